/*
 * Floor record with two added letter strings for search; setFloor copies a base floor's fields
 * into it.
 */
package com.welretor.bean;

import com.welretor.dao.Floor;

/**
 * 区域Model
 * 
 * 
 */
public class FloorSearchModel extends Floor {

	private String firstLetter;
	private String nameLetter;

    /**用一个基础对象填充本对象的一些基础属性*/
    public void setFloor(Floor floor){
        // Eight fields are copied. Any other Floor field keeps its default, so a new field must be
        // added here to survive the copy.
        setFloorId(floor.getFloorId());
        setFloorName(floor.getFloorName());
        setNote(floor.getNote());
        setCode(floor.getCode());
        setStatus(floor.getStatus());
        setCreateTime(floor.getCreateTime());
        setApartmentId(floor.getApartmentId());
        setHeight(floor.getHeight());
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
