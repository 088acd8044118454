/*
 * Holds one EQUIPMENT_TYPE row plus extra fields that have no column. The eight fields from
 * equipmentTypeId to updateTime are what EquipmentTypeDao reads and writes. equipmentCount, the
 * location fields, the name spell and first-letter strings and the two type objects are kept only
 * in memory. The two type-object setters copy the related id into systemTypeId or subSystemTypeId,
 * so assigning an object also changes what the DAO saves for that column.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "EQUIPMENT_TYPE".
 */
public class EquipmentType implements Serializable {

    /**
     * Primitive long, so a bean built with the no-argument constructor has id 0, and the DAO binds
     * that 0 as the key on insert.
     */
    private long equipmentTypeId;
    private String equipmentTypeName;
    /**
     * Refers to EquipmentSystemType.systemTypeId by value; it is boxed so an unassigned system
     * type is stored as NULL.
     */
    private Long systemTypeId;
    private Long subSystemTypeId;
    private Integer status;
    private String ownCode;
    private String shortName;
    private Date updateTime;

    /**
     * From here to equipmentTypeNameFirstLetter the fields have no column and no constructor
     * parameter, so an entity read from the database has them null until a caller sets them.
     */
    private Integer equipmentCount;
    private Long locationId;
    private String locationText;
    private String equipmentTypeNameSpell;
    private String equipmentTypeNameFirstLetter;

    public EquipmentType() {
    }

    public EquipmentType(long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    /**
     * Takes the column fields in the same order that EquipmentTypeDao reads them from the cursor;
     * the unmapped fields stay null.
     */
    public EquipmentType(long equipmentTypeId, String equipmentTypeName, Long systemTypeId, Long subSystemTypeId, Integer status, String ownCode, String shortName, Date updateTime) {
        this.equipmentTypeId = equipmentTypeId;
        this.equipmentTypeName = equipmentTypeName;
        this.systemTypeId = systemTypeId;
        this.subSystemTypeId = subSystemTypeId;
        this.status = status;
        this.ownCode = ownCode;
        this.shortName = shortName;
        this.updateTime = updateTime;
    }

    public long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public String getEquipmentTypeName() {
        return equipmentTypeName;
    }

    public void setEquipmentTypeName(String equipmentTypeName) {
        this.equipmentTypeName = equipmentTypeName;
    }

    public Long getSystemTypeId() {
        return systemTypeId;
    }

    public void setSystemTypeId(Long systemTypeId) {
        this.systemTypeId = systemTypeId;
    }

    public Long getSubSystemTypeId() {
        return subSystemTypeId;
    }

    public void setSubSystemTypeId(Long subSystemTypeId) {
        this.subSystemTypeId = subSystemTypeId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOwnCode() {
        return ownCode;
    }

    public void setOwnCode(String ownCode) {
        this.ownCode = ownCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getEquipmentCount() {
        return equipmentCount;
    }

    public void setEquipmentCount(Integer equipmentCount) {
        this.equipmentCount = equipmentCount;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getEquipmentTypeNameSpell() {
        return equipmentTypeNameSpell;
    }

    public void setEquipmentTypeNameSpell(String equipmentTypeNameSpell) {
        this.equipmentTypeNameSpell = equipmentTypeNameSpell;
    }

    public String getEquipmentTypeNameFirstLetter() {
        return equipmentTypeNameFirstLetter;
    }

    public void setEquipmentTypeNameFirstLetter(String equipmentTypeNameFirstLetter) {
        this.equipmentTypeNameFirstLetter = equipmentTypeNameFirstLetter;
    }

    /**
     * Not persisted; only its id reaches the database, through systemTypeId.
     */
    private EquipmentSystemType equipmentSystemType;
    private EquipmentSubSystemType equipmentSubSystemType;

    public EquipmentSystemType getEquipmentSystemType() {
        return equipmentSystemType;
    }

    /** A non-null system type also sets systemTypeId, which the stored type is queried by. */
    public void setEquipmentSystemType(EquipmentSystemType equipmentSystemType) {
        this.equipmentSystemType = equipmentSystemType;
        // Passing null clears the object but keeps the previous id: after setting a system type
        // with id 5 and then null, systemTypeId is still 5 and is saved as 5.
        if (equipmentSystemType != null) {
            this.systemTypeId = equipmentSystemType.getSystemTypeId();
        }
    }

    public EquipmentSubSystemType getEquipmentSubSystemType() {
        return equipmentSubSystemType;
    }

    /** A non-null subsystem type also sets subSystemTypeId, which the stored type is queried by. */
    public void setEquipmentSubSystemType(EquipmentSubSystemType equipmentSubSystemType) {
        this.equipmentSubSystemType = equipmentSubSystemType;
        // As with the system type, passing null keeps the earlier subSystemTypeId unchanged.
        if (equipmentSubSystemType != null) {
            this.subSystemTypeId = equipmentSubSystemType.getSubSystemTypeId();
        }
    }
}
