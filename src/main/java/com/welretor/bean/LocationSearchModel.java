/*
 * Location with two added letter strings for search; setLocation copies a base location's fields
 * into it.
 */
package com.welretor.bean;

import com.welretor.dao.Location;

/**
 * 设备地点搜索使用的model，在Location的基础上添加了
 * 一些搜索使用的字段
 * 
 */
public class LocationSearchModel extends Location {
    private String firstLetter;
    private String nameLetter;

    /**用一个基础对象填充本对象的一些基础属性*/
    public void setLocation(Location location){
        // Seven fields are copied. Any other Location field keeps its default, so a new one must
        // be added here to survive the copy.
        setLocationId(location.getLocationId());
        setFloorId(location.getFloorId());
        setStatus(location.getStatus());
        setNote(location.getNote());
        setCode(location.getCode());
        setLocationName(location.getLocationName());
        setCreateTime(location.getCreateTime());
    }

	public String getNameLetter() {
		return nameLetter;
	}

	public void setNameLetter(String nameLetter) {
		this.nameLetter = nameLetter;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
