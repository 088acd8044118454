/*
 * Plain data holder for one equipment FAQ entry: an id, the equipment type it applies to, the
 * phenomenon text with its cause and solution, create and update times, and a status code. The
 * three constructors fill no fields, only the id, or every field in declaration order. The
 * accessors get and set each field without validation.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "EQUIPMENT_FAQ".
 */
public class EquipmentFaq implements Serializable {

    private Long equipmentFaqId;
    private Long equipmentTypeId;
    private String phenomenon;
    private String cause;
    private String solution;
    /**
     * createTime and updateTime are mutable Date objects held by reference. A caller that later
     * changes a Date it passed in or received also changes this entry.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * status is a boxed Integer, so it stays null unless set. No meaning for its values is defined
     * here.
     */
    private Integer status;

    public EquipmentFaq() {
    }

    public EquipmentFaq(Long equipmentFaqId) {
        this.equipmentFaqId = equipmentFaqId;
    }

    /**
     * Each argument goes straight into its field in the listed order, and nulls are stored as
     * given.
     */
    public EquipmentFaq(Long equipmentFaqId, Long equipmentTypeId, String phenomenon, String cause, String solution, Date createTime, Date updateTime, Integer status) {
        this.equipmentFaqId = equipmentFaqId;
        this.equipmentTypeId = equipmentTypeId;
        this.phenomenon = phenomenon;
        this.cause = cause;
        this.solution = solution;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
    }

    public Long getEquipmentFaqId() {
        return equipmentFaqId;
    }

    public void setEquipmentFaqId(Long equipmentFaqId) {
        this.equipmentFaqId = equipmentFaqId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public String getPhenomenon() {
        return phenomenon;
    }

    public void setPhenomenon(String phenomenon) {
        this.phenomenon = phenomenon;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
