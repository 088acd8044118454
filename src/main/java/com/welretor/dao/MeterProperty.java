/*
 * Holds per-equipment meter settings, keyed by the equipmentId text. MeterPropertyDao maps these
 * six fields to METER_PROPERTY columns in constructor order.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "METER_PROPERTY".
 */
public class MeterProperty implements Serializable {

    /**
     * The primary key. It must be set before inserting, because MeterPropertyDao binds it without
     * a null check and SQLite never assigns it.
     */
    private String equipmentId;
    private String companyName;
    private String place;
    private Float rate;
    private Integer priceType;
    private Integer rowNum;

    public MeterProperty() {
    }

    public MeterProperty(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * MeterPropertyDao.readEntity passes cursor values in this parameter order.
     */
    public MeterProperty(String equipmentId, String companyName, String place, Float rate, Integer priceType, Integer rowNum) {
        this.equipmentId = equipmentId;
        this.companyName = companyName;
        this.place = place;
        this.rate = rate;
        this.priceType = priceType;
        this.rowNum = rowNum;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

}
