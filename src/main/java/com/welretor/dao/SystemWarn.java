/*
 * Serializable warning record with six persisted values (title, content, value, equipment id,
 * field id, creation time) and three extra references that callers attach after loading.
 * SystemWarnDao reads and writes only the first six, through the six-argument constructor and the
 * matching getters and setters.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "SYSTEM_WARN".
 */
public class SystemWarn implements Serializable {

    private String title;
    private String content;
    /**
     * Boxed, so a missing value stays null; SystemWarnDao stores it in a REAL column and skips
     * binding it when it is null.
     */
    private Double warnValue;
    private String equipmentId;
    private Long fieldId;
    /**
     * SystemWarnDao saves this as epoch milliseconds and builds a new Date from that number on
     * read.
     */
    private Date createTime;

    /**
     * Not among SystemWarnDao's columns, so this, field and locationText are not saved and come
     * back null after a load until a caller sets them.
     */
    private Equipment equipment;
    private EquipmentField field;
    private String locationText;

    public SystemWarn() {
    }

    public SystemWarn(String title, String content, Double warnValue, String equipmentId, Long fieldId, Date createTime) {
        this.title = title;
        this.content = content;
        this.warnValue = warnValue;
        this.equipmentId = equipmentId;
        this.fieldId = fieldId;
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Double getWarnValue() {
        return warnValue;
    }

    public void setWarnValue(Double warnValue) {
        this.warnValue = warnValue;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public EquipmentField getField() {
        return field;
    }

    public void setField(EquipmentField field) {
        this.field = field;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

}
