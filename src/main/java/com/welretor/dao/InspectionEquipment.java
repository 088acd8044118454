/*
 * Describes one equipment point on an inspection line. InspectionEquipmentDao stores only
 * inspectionLineId and equipmentId; the name, location and execute texts, execute time, status,
 * post status and attached record live in memory only. It is Serializable, so a point can be
 * passed whole wherever Java serialization is used.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "INSPECTION_EQUIPMENT".
 */
public class InspectionEquipment implements Serializable, Comparable<InspectionEquipment> {

    /**
     * These two fields are the whole stored row; the table has no key or unique constraint on the
     * pair.
     */
    private Long inspectionLineId;
    private String equipmentId;

    private String equipmentName;
    private String locationText;
    private String executeText;
    private Date executeTime;
    private Integer status;
    /** 0 (nothing waiting to be sent) until a record of the point says otherwise; the lists read it as an int. */
    private Integer postStatus = 0;
    /**
     * Not a column, so reloading the point from the table leaves this null until some caller sets
     * it again.
     */
    private InspectionRecord record;

    public InspectionEquipment() {
    }

    /**
     * Takes only the two persisted fields, in the order InspectionEquipmentDao.readEntity reads
     * them.
     */
    public InspectionEquipment(Long inspectionLineId, String equipmentId) {
        this.inspectionLineId = inspectionLineId;
        this.equipmentId = equipmentId;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getExecuteText() {
        return executeText;
    }

    public void setExecuteText(String executeText) {
        this.executeText = executeText;
    }

    public Date getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public InspectionRecord getRecord() {
        return record;
    }

    public void setRecord(InspectionRecord record) {
        this.record = record;
    }

    /** Equipment points have no position of their own and keep the order the line lists them in. */
    @Override
    public int compareTo(InspectionEquipment other) {
        return 0;
    }
}
