/*
 * Holds one row of the EQUIPMENT_SYSTEM_TYPE table as a plain serializable bean with an id, a name
 * and a nullable status. EquipmentSystemTypeDao fills it from cursors and reads it back through
 * the getters when it binds a statement.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_SYSTEM_TYPE".
 */
public class EquipmentSystemType implements Serializable {

    /**
     * Primitive long, so an id that was never set is 0 rather than null, and the DAO binds it on
     * every write.
     */
    private long systemTypeId;
    private String systemTypeName;
    private Integer status;

    public EquipmentSystemType() {
    }

    public EquipmentSystemType(long systemTypeId) {
        this.systemTypeId = systemTypeId;
    }

    public EquipmentSystemType(long systemTypeId, String systemTypeName, Integer status) {
        this.systemTypeId = systemTypeId;
        this.systemTypeName = systemTypeName;
        this.status = status;
    }

    public long getSystemTypeId() {
        return systemTypeId;
    }

    public void setSystemTypeId(long systemTypeId) {
        this.systemTypeId = systemTypeId;
    }

    public String getSystemTypeName() {
        return systemTypeName;
    }

    public void setSystemTypeName(String systemTypeName) {
        this.systemTypeName = systemTypeName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
