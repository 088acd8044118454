/*
 * Holds one row of the EQUIPMENT_USABLE_RANGE table as a plain object that EquipmentUsableRangeDao
 * fills from cursors and reads when binding statements. Every field except id is a nullable
 * wrapper or reference, so a SQL NULL column maps to Java null.
 */
package com.welretor.dao;

import java.util.Date;

/**
 * Entity mapped to table "EQUIPMENT_USABLE_RANGE".
 */
public class EquipmentUsableRange {

    /**
     * Primary key kept as a primitive, so it can never be null and defaults to 0 until set or
     * filled in after an insert.
     */
    private long id;
    private String content;
    private Long equipmentTypeId;
    private Long organizationNo;
    private Integer status;
    /**
     * The DAO stores this as epoch milliseconds in an INTEGER column, so any precision below one
     * millisecond is lost.
     */
    private Date createTime;
    private Date updateTime;

    public EquipmentUsableRange() {
    }

    public EquipmentUsableRange(long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order used by EquipmentUsableRangeDao.readEntity, which
     * builds each loaded row through this constructor.
     */
    public EquipmentUsableRange(long id, String content, Long equipmentTypeId, Long organizationNo, Integer status, Date createTime, Date updateTime) {
        this.id = id;
        this.content = content;
        this.equipmentTypeId = equipmentTypeId;
        this.organizationNo = organizationNo;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Long getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
