/*
 * Holds one meter's record: ten fields that the full constructor sets together, plus Building and
 * Apartment objects and two spelling strings that no constructor sets and only their setters fill.
 * Because it implements Serializable, serializing an instance also serializes its building and
 * apartment, which must then be Serializable or null. A static helper turns a charge-type string
 * into a code.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "METER_INFO".
 */
public class MeterInfo implements Serializable {

    private Long meterInfoId;
    private String ownCode;
    private String meterType;
    private String companyName;
    private String place;
    /**
     * Nullable Float, so a missing rate stays null instead of reading as 0.
     */
    private Float rate;
    private Integer rowNum;
    /**
     * apartmentId and buildingId are plain id values; this class does not use them to fill the
     * apartment and building fields below.
     */
    private Long apartmentId;
    private String buildingId;
    private Integer status;

    /**
     * Set only through setBuilding and setApartment, so they are null after any constructor.
     */
    private Building building;
    private Apartment apartment;
    /**
     * Filled only by setCompanyNameSpell and setPlaceSpell; this class never derives them from
     * companyName or place.
     */
    private String companyNameSpell;
    private String placeSpell;

    public MeterInfo() {
    }

    public MeterInfo(Long meterInfoId) {
        this.meterInfoId = meterInfoId;
    }

    public MeterInfo(Long meterInfoId, String ownCode, String meterType, String companyName, String place, Float rate, Integer rowNum, Long apartmentId, String buildingId, Integer status) {
        this.meterInfoId = meterInfoId;
        this.ownCode = ownCode;
        this.meterType = meterType;
        this.companyName = companyName;
        this.place = place;
        this.rate = rate;
        this.rowNum = rowNum;
        this.apartmentId = apartmentId;
        this.buildingId = buildingId;
        this.status = status;
    }

    public Long getMeterInfoId() {
        return meterInfoId;
    }

    public void setMeterInfoId(Long meterInfoId) {
        this.meterInfoId = meterInfoId;
    }

    public String getOwnCode() {
        return ownCode;
    }

    public void setOwnCode(String ownCode) {
        this.ownCode = ownCode;
    }

    public String getMeterType() {
        return meterType;
    }

    public void setMeterType(String meterType) {
        this.meterType = meterType;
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

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public Long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(Long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public String getCompanyNameSpell() {
        return companyNameSpell;
    }

    public void setCompanyNameSpell(String companyNameSpell) {
        this.companyNameSpell = companyNameSpell;
    }

    public String getPlaceSpell() {
        return placeSpell;
    }

    public void setPlaceSpell(String placeSpell) {
        this.placeSpell = placeSpell;
    }

    /**
     * Returns whatever MeterRecordApi.getUsageTypeCode yields for the given chargeType string and
     * does no lookup of its own.
     */
    public static int getChargeType(android.content.Context context, String chargeType) {
        return com.welretor.util.MeterRecordApi.getUsageTypeCode(chargeType);
    }
}
