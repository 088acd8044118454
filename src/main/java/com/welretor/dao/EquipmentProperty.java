/*
 * Holds one equipment property definition: a primitive long id, the equipment type it belongs to,
 * a name, minimum and maximum field values kept as strings, a required flag, a field type id, an
 * update time and a status. It also carries an in-memory EquipmentFieldType reference that no
 * constructor fills. setFieldType brings fieldTypeId in line with that reference. setFieldTypeId
 * on its own leaves the reference untouched.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "EQUIPMENT_PROPERTY".
 */
public class EquipmentProperty implements Serializable {

    /**
     * The id is a primitive long, so a property built with no arguments has id 0, never null.
     */
    private long propertyId;
    private Long equipmentTypeId;
    private String propertyName;
    /**
     * The bounds are Strings, so any numeric comparison needs parsing by the caller. Nothing here
     * checks that the minimum is below the maximum.
     */
    private String maxFieldValue;
    private String minFieldValue;
    /**
     * required is a boxed Integer that may be null. No meaning for its values is fixed here.
     */
    private Integer required;
    private Long fieldTypeId;
    private Date updateTime;
    private Integer status;

    public EquipmentProperty() {
    }

    public EquipmentProperty(long propertyId) {
        this.propertyId = propertyId;
    }

    public EquipmentProperty(long propertyId, Long equipmentTypeId, String propertyName, String maxFieldValue, String minFieldValue, Integer required, Long fieldTypeId, Date updateTime, Integer status) {
        this.propertyId = propertyId;
        this.equipmentTypeId = equipmentTypeId;
        this.propertyName = propertyName;
        this.maxFieldValue = maxFieldValue;
        this.minFieldValue = minFieldValue;
        this.required = required;
        this.fieldTypeId = fieldTypeId;
        this.updateTime = updateTime;
        this.status = status;
    }

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getMaxFieldValue() {
        return maxFieldValue;
    }

    public void setMaxFieldValue(String maxFieldValue) {
        this.maxFieldValue = maxFieldValue;
    }

    public String getMinFieldValue() {
        return minFieldValue;
    }

    public void setMinFieldValue(String minFieldValue) {
        this.minFieldValue = minFieldValue;
    }

    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    public Long getFieldTypeId() {
        return fieldTypeId;
    }

    /**
     * Setting only the id leaves fieldType pointing at whatever object was set before, so the id
     * and the object can disagree.
     */
    public void setFieldTypeId(Long fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * No constructor assigns fieldType, so it stays null until setFieldType is called.
     */
    private EquipmentFieldType fieldType;

    public EquipmentFieldType getFieldType() {
        return fieldType;
    }

    /** A non-null type also sets fieldTypeId, as EquipmentField.setFieldType does. */
    public void setFieldType(EquipmentFieldType fieldType) {
        this.fieldType = fieldType;
        // A null argument clears the reference but keeps the old id. For example, with fieldTypeId
        // 5, calling setFieldType(null) leaves fieldTypeId at 5.
        if (fieldType != null) {
            this.fieldTypeId = fieldType.getFieldTypeId();
        }
    }
}
