/*
 * Extends the apartment record with two letter strings used for search. A caller builds an empty
 * instance, copies an existing apartment into it with setApartment, then fills the two letter
 * fields.
 */
package com.welretor.bean;

import com.welretor.dao.Apartment;

/**
 * 搜索使用的Apartment
 * 增加了拼音字段
 * 
 */
public class ApartmentSearchModel extends Apartment{
    private String firstLetter;
    private String nameLetter;
    
    /**用一个基础对象填充本对象的一些基础属性*/
    public void setApartment(Apartment apartment){
        // Copies only the fields listed below, one by one. Any other field of the source stays at
        // its default here, so a field added to the base type must also be added to this list.
        setApartmentId(apartment.getApartmentId());
        setApartmentName(apartment.getApartmentName());
        setBuildingId(apartment.getBuildingId());
        setCode(apartment.getCode());
        setCreateTime(apartment.getCreateTime());
        setNatureId(apartment.getNatureId());
        setDurableYears(apartment.getDurableYears());
        setFoundDate(apartment.getFoundDate());
        setUndergroundCount(apartment.getUndergroundCount());
        setOvergroundCount(apartment.getOvergroundCount());
        setNote(apartment.getNote());
        setStatus(apartment.getStatus());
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
