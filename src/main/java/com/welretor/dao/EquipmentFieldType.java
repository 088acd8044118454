/*
 * Holds one field type: a primitive long id and a text code. EquipmentFieldTypeDao binds the id as
 * its table's primary key.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_FIELD_TYPE".
 */
public class EquipmentFieldType implements Serializable {

    /**
     * Because the id is a primitive long, it can never be null. An unset id reads as 0, for
     * example after the no-argument constructor.
     */
    private long fieldTypeId;
    private String fieldTypeCode;

    public EquipmentFieldType() {
    }

    public EquipmentFieldType(long fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
    }

    public EquipmentFieldType(long fieldTypeId, String fieldTypeCode) {
        this.fieldTypeId = fieldTypeId;
        this.fieldTypeCode = fieldTypeCode;
    }

    public long getFieldTypeId() {
        return fieldTypeId;
    }

    public void setFieldTypeId(long fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
    }

    public String getFieldTypeCode() {
        return fieldTypeCode;
    }

    public void setFieldTypeCode(String fieldTypeCode) {
        this.fieldTypeCode = fieldTypeCode;
    }

}
