/*
 * Holds one property value for a piece of equipment: a nullable Long id, the equipment id as text,
 * the property id and name, the value as text, and a status. The constructors set no fields, only
 * the id, or all six. The accessors perform no checks.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_PROPERTY_VALUE".
 */
public class EquipmentPropertyValue implements Serializable {

    /**
     * The id is a boxed Long, so it stays null until set.
     */
    private Long id;
    private String equipmentId;
    private Long propertyId;
    /**
     * propertyName is stored separately from propertyId, and nothing here keeps the two in step.
     */
    private String propertyName;
    /**
     * The value is always held as a String, whatever kind of property it belongs to.
     */
    private String propertyValue;
    private Integer status;

    public EquipmentPropertyValue() {
    }

    public EquipmentPropertyValue(Long id) {
        this.id = id;
    }

    public EquipmentPropertyValue(Long id, String equipmentId, Long propertyId, String propertyName, String propertyValue, Integer status) {
        this.id = id;
        this.equipmentId = equipmentId;
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(Long propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
