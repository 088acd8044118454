/*
 * Apartment row entity stored through ApartmentDao; it also serves as a BaseLocation by exposing
 * its id, name and a fixed type. The constructor taking every column follows the DAO's column
 * order and is what readEntity calls, so adding a field means changing both together. floors and
 * building have no column in the table, so they are set separately and come back null from a fresh
 * read.
 */
package com.welretor.dao;

import com.welretor.bean.BaseLocation;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "APARTMENT".
 */
public class Apartment extends BaseLocation {

    /**
     * Primary key as a primitive long: it cannot be null, and an Apartment made with the
     * no-argument constructor has id 0 until set.
     */
    private long apartmentId;
    private String apartmentName;
    private String code;
    private String buildingId;
    /**
     * Boxed Integer and Date fields may be null; the DAO then leaves their column NULL and reads
     * NULL back as null.
     */
    private Integer natureId;
    private Date foundDate;
    private String note;
    private Integer overgroundCount;
    private Integer undergroundCount;
    private Integer durableYears;
    private Date createTime;
    private Integer status;

    private List<Floor> floors;
    private Building building;

    public Apartment() {
    }

    public Apartment(long apartmentId) {
        this.apartmentId = apartmentId;
    }

    /**
     * Parameter order mirrors columns 0 to 11 of APARTMENT, so a swapped argument silently stores
     * a value in the wrong field.
     */
    public Apartment(long apartmentId, String apartmentName, String code, String buildingId, Integer natureId, Date foundDate, String note, Integer overgroundCount, Integer undergroundCount, Integer durableYears, Date createTime, Integer status) {
        this.apartmentId = apartmentId;
        this.apartmentName = apartmentName;
        this.code = code;
        this.buildingId = buildingId;
        this.natureId = natureId;
        this.foundDate = foundDate;
        this.note = note;
        this.overgroundCount = overgroundCount;
        this.undergroundCount = undergroundCount;
        this.durableYears = durableYears;
        this.createTime = createTime;
        this.status = status;
    }

    public long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getNatureId() {
        return natureId;
    }

    public void setNatureId(Integer natureId) {
        this.natureId = natureId;
    }

    public Date getFoundDate() {
        return foundDate;
    }

    public void setFoundDate(Date foundDate) {
        this.foundDate = foundDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getOvergroundCount() {
        return overgroundCount;
    }

    public void setOvergroundCount(Integer overgroundCount) {
        this.overgroundCount = overgroundCount;
    }

    public Integer getUndergroundCount() {
        return undergroundCount;
    }

    public void setUndergroundCount(Integer undergroundCount) {
        this.undergroundCount = undergroundCount;
    }

    public Integer getDurableYears() {
        return durableYears;
    }

    public void setDurableYears(Integer durableYears) {
        this.durableYears = durableYears;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    @Override
    public int getType() {
        // Every apartment reports the same constant 2 as its BaseLocation type.
        return 2;
    }

    @Override
    public String getId() {
        // The numeric key is turned into text to fit BaseLocation's String id, so 1024 becomes
        // "1024".
        return String.valueOf(apartmentId);
    }

    @Override
    public String getName() {
        return apartmentName;
    }
}
