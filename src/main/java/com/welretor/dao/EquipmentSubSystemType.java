/*
 * Holds one equipment subsystem type as a plain Serializable object: its id, name, parent system
 * type id, status and an optional list of the EquipmentType objects under it, each reached through
 * a getter and setter.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.List;

public class EquipmentSubSystemType implements Serializable {
    /**
     * 设备子系统类型ID
     */

    private long subSystemTypeId;

    /**
     * 子系统类型名称
     */

    private String subSystemTypeName;

    /**
     * 系统类型ID
     */

    private Long systemTypeId;

    /**
     * 状态
     */

    private Integer status;

    /**
     * 子系统下的设备类型
     */
    private List<EquipmentType> equipmentTypes;

    public List<EquipmentType> getEquipmentTypes() {
        return equipmentTypes;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show
     * through getEquipmentTypes.
     */
    public void setEquipmentTypes(List<EquipmentType> equipmentTypes) {
        this.equipmentTypes = equipmentTypes;
    }

    /**
     * subSystemTypeId is a primitive long, so this constructor leaves it 0 rather than null.
     */
    public EquipmentSubSystemType() {
    }

    public EquipmentSubSystemType(long subSystemTypeId) {
        this.subSystemTypeId = subSystemTypeId;
    }

    /**
     * Sets the four scalar fields only; equipmentTypes stays null until setEquipmentTypes is
     * called.
     */
    public EquipmentSubSystemType(long subSystemTypeId, String subSystemTypeName, Long systemTypeId, Integer status) {
        this.subSystemTypeId = subSystemTypeId;
        this.subSystemTypeName = subSystemTypeName;
        this.systemTypeId = systemTypeId;
        this.status = status;
    }

    public long getSubSystemTypeId() {
        return subSystemTypeId;
    }

    public void setSubSystemTypeId(long subSystemTypeId) {
        this.subSystemTypeId = subSystemTypeId;
    }

    public String getSubSystemTypeName() {
        return subSystemTypeName;
    }

    public void setSubSystemTypeName(String subSystemTypeName) {
        this.subSystemTypeName = subSystemTypeName;
    }

    public Long getSystemTypeId() {
        return systemTypeId;
    }

    public void setSystemTypeId(Long systemTypeId) {
        this.systemTypeId = systemTypeId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
