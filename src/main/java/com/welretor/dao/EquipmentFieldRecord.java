/*
 * Data holder for one field value recorded against a piece of equipment: a relation id and type,
 * the equipment id, and the field's id, name, code, type code and value. Every member is text
 * except the numeric relation type and field id. It has no key field of its own.
 * EquipmentFieldRecordDao maps it by column position and builds instances through the
 * eight-argument constructor.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_FIELD_RECORD".
 */
public class EquipmentFieldRecord implements Serializable {

    /**
     * Every field is a String or a boxed number, so any of them may be null. The DAO binds nothing
     * for a null and reads SQL NULL back as null.
     */
    private String relationId;
    private Integer relationType;
    private String equipmentId;
    private Long fieldId;
    private String fieldName;
    private String fieldCode;
    private String fieldTypeCode;
    /**
     * fieldValue is always kept as a String, whatever fieldTypeCode says. No conversion by type
     * happens here.
     */
    private String fieldValue;

    public EquipmentFieldRecord() {
    }

    /**
     * The parameter order matches the DAO's columns 0 to 7, which readEntity relies on when it
     * passes cursor values by position.
     */
    public EquipmentFieldRecord(String relationId, Integer relationType, String equipmentId, Long fieldId, String fieldName, String fieldCode, String fieldTypeCode, String fieldValue) {
        this.relationId = relationId;
        this.relationType = relationType;
        this.equipmentId = equipmentId;
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.fieldCode = fieldCode;
        this.fieldTypeCode = fieldTypeCode;
        this.fieldValue = fieldValue;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getFieldTypeCode() {
        return fieldTypeCode;
    }

    public void setFieldTypeCode(String fieldTypeCode) {
        this.fieldTypeCode = fieldTypeCode;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

}
