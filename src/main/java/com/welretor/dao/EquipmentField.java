/*
 * A serializable record for one equipment field definition. It holds its ids, name, code, current
 * value, min and max as text, the required flag, the status and the update time. fieldId alone
 * decides equality. Objects sort by the length of their name. The thirteen stored values travel
 * together through the full constructor, which EquipmentFieldDao and clone both use. The fieldType
 * and options links sit outside that set, so neither the DAO nor clone carries them. setFieldType
 * keeps fieldTypeId in step with the linked type.
 */
package com.welretor.dao;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 设备字段
 */
public class EquipmentField implements Serializable, Cloneable, Comparable<EquipmentField> {

    /**
     * 维护字段ID
     */
    private long fieldId;
    /**
     * 设备类型ID
     */
    private Long equipmentTypeId;
    /**
     * 字段类型ID
     */
    private Long fieldTypeId;
    /**
     * 字段名称
     */
    private String fieldName;
    /**
     * 字段编号
     */
    private String fieldCode;
    /**
     * 字段值
     */
    private String fieldValue;
    /**
     * 字段值本地列
     */
    private String fieldValueColumn;
    /**
     * 是否必填
     */
    private Integer required;
    /**
     * 最大值
     */
    private String maxFieldValue;
    /**
     * 最小值
     */
    private String minFieldValue;
    /**
     * 更新时间
     */
    private Date updateTime;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 维护类型ID
     */
    private Integer maintenanceTypeId;
    /**
     * Not a table column; setting it through setFieldType also overwrites fieldTypeId with the
     * type's own id.
     */
    private EquipmentFieldType fieldType;
    /**
     * Option rows for this field; EquipmentFieldDao does not read or write this list, and clone
     * leaves it null on the copy.
     */
    private List<EquipmentFieldOptions> options;


    /**
     * super.clone() runs only for the Cloneable check, and its result is discarded. The copy is
     * built from the thirteen stored values, so fieldType and options start as null. The
     * updateTime Date object is shared with the original, not duplicated.
     */
    @Override
    public EquipmentField clone() throws CloneNotSupportedException {
        super.clone();
        return new EquipmentField(this.fieldId, this.equipmentTypeId, this.fieldTypeId, this.fieldName, this.fieldCode, this.fieldValue, this.fieldValueColumn, this.required, this.maxFieldValue, this.minFieldValue, this.updateTime, this.status, this.maintenanceTypeId);
    }

    /**
     * Orders by name length alone: a 2-character name against a 3-character name gives 2 - 3 = -1,
     * so shorter names sort first. Names of equal length compare as 0 even when fieldId differs,
     * and a null fieldName on either side throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull EquipmentField equipmentField) {
        return this.getFieldName().length() - equipmentField.getFieldName().length();
    }

    public EquipmentFieldType getFieldType() {
        return fieldType;
    }

    /**
     * A null type leaves fieldTypeId at its previous value instead of clearing it.
     */
    public void setFieldType(EquipmentFieldType fieldType) {
        this.fieldType = fieldType;
        if (fieldType != null) {
            this.setFieldTypeId(fieldType.getFieldTypeId());
        }
    }

    public List<EquipmentFieldOptions> getOptions() {
        return options;
    }

    public void setOptions(List<EquipmentFieldOptions> options) {
        this.options = options;
    }

    /**
     * Two objects are equal whenever their fieldId matches, whatever their other values. An
     * instance of a subclass is never equal to a plain EquipmentField because of the exact class
     * check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        EquipmentField entity = (EquipmentField) obj;
        return entity.getFieldId() == this.fieldId;
    }

    /**
     * fieldId stays 0 and all wrapper fields stay null until set.
     */
    public EquipmentField() {
    }

    public EquipmentField(long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Parameter order matches column offsets 0 to 12 in EquipmentFieldDao.readEntity.
     */
    public EquipmentField(long fieldId, Long equipmentTypeId, Long fieldTypeId, String fieldName, String fieldCode, String fieldValue, String fieldValueColumn, Integer required, String maxFieldValue, String minFieldValue, Date updateTime, Integer status, Integer maintenanceTypeId) {
        this.fieldId = fieldId;
        this.equipmentTypeId = equipmentTypeId;
        this.fieldTypeId = fieldTypeId;
        this.fieldName = fieldName;
        this.fieldCode = fieldCode;
        this.fieldValue = fieldValue;
        this.fieldValueColumn = fieldValueColumn;
        this.required = required;
        this.maxFieldValue = maxFieldValue;
        this.minFieldValue = minFieldValue;
        this.updateTime = updateTime;
        this.status = status;
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public long getFieldId() {
        return fieldId;
    }

    /**
     * Also called by EquipmentFieldDao to store the row id produced by an insert.
     */
    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Long getFieldTypeId() {
        return fieldTypeId;
    }

    public void setFieldTypeId(Long fieldTypeId) {
        this.fieldTypeId = fieldTypeId;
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

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldValueColumn() {
        return fieldValueColumn;
    }

    public void setFieldValueColumn(String fieldValueColumn) {
        this.fieldValueColumn = fieldValueColumn;
    }

    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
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

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }


    /**
     * Values meant for the status field: 0 for a live row, -1 for a deleted one.
     */
    public interface Status {
        int Normal = 0;
        int Delete = -1;
    }

    /**
     * Values meant for the required field: 1 when the field must be filled in, 0 when it is
     * optional.
     */
    public interface Require {
        int Required = 1;
        int Not_Required = 0;
    }

}
