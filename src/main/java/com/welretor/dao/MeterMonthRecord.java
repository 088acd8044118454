/*
 * Holds one meter reading record: the twelve column values that MeterMonthRecordDao stores in
 * METER_MONTH_RECORD, plus an Equipment reference and a Picture list that the DAO does not map.
 * Pictures come either from the list set on the object or, through getPictureList, from
 * PictureManager.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "METER_MONTH_RECORD".
 */
public class MeterMonthRecord implements Serializable {

    /**
     * Null until the record is inserted. MeterMonthRecordDao then sets it from the SQLite row id.
     */
    private Long meterRecordId;
    private String equipmentId;
    private String type;
    private String day;
    private Float reading;
    private Float rate;
    private Float usedAmount;
    private Float price;
    private Float payment;
    private String readingMonth;
    private String note;
    private Long createTime;

    /**
     * Neither field appears in any constructor or in the DAO's bind and read code, so both are
     * only filled through their setters. They stay null on objects built by readEntity.
     */
    private Equipment equipment;
    private List<Picture> pictures;

    public MeterMonthRecord() {
    }

    public MeterMonthRecord(Long meterRecordId) {
        this.meterRecordId = meterRecordId;
    }

    /**
     * readEntity calls this constructor with arguments in column order. Keep the parameter order
     * and the column ordinals in step.
     */
    public MeterMonthRecord(Long meterRecordId, String equipmentId, String type, String day, Float reading, Float rate, Float usedAmount, Float price, Float payment, String readingMonth, String note, Long createTime) {
        this.meterRecordId = meterRecordId;
        this.equipmentId = equipmentId;
        this.type = type;
        this.day = day;
        this.reading = reading;
        this.rate = rate;
        this.usedAmount = usedAmount;
        this.price = price;
        this.payment = payment;
        this.readingMonth = readingMonth;
        this.note = note;
        this.createTime = createTime;
    }

    public Long getMeterRecordId() {
        return meterRecordId;
    }

    public void setMeterRecordId(Long meterRecordId) {
        this.meterRecordId = meterRecordId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Float getReading() {
        return reading;
    }

    public void setReading(Float reading) {
        this.reading = reading;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public Float getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Float usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPayment() {
        return payment;
    }

    public void setPayment(Float payment) {
        this.payment = payment;
    }

    public String getReadingMonth() {
        return readingMonth;
    }

    public void setReadingMonth(String readingMonth) {
        this.readingMonth = readingMonth;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    /**
     * Returns the attached list when it has at least one element. If the list is null or empty, it
     * asks PictureManager for pictures keyed by this record's id.
     */
    public List<Picture> getPictureList() {
        if (pictures != null && pictures.size() != 0)
            return pictures;
        // The result is not stored in pictures, so each call repeats the lookup while the field
        // stays null or empty. A null meterRecordId becomes the text "null" through
        // String.valueOf.
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(meterRecordId), 9);
    }
}
