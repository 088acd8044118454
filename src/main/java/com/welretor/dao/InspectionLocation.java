/*
 * Holds one point of an inspection line. The line id, location id, position and note are the four
 * fields InspectionLocationDao stores and loads. The text, execution time, status, post status and
 * attached record fields live only in memory, and that DAO never reads or writes them. Instances
 * are serializable and order themselves by position, so a line's points can be sorted with the
 * standard sort methods.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "INSPECTION_LOCATION".
 */
public class InspectionLocation implements Serializable, Comparable<InspectionLocation> {

    private Long inspectionLineId;
    private Long locationId;
    private Integer sort;
    private String note;

    /**
     * The fields from here down are not in the table mapping. On an object loaded from the
     * database they start null, except postStatus, and other code has to fill them.
     */
    private String locationText;
    private String executeText;
    private Date executeTime;
    private Integer status;
    /** 0 (nothing waiting to be sent) until a record of the point says otherwise; the lists read it as an int. */
    private Integer postStatus = 0;
    private InspectionRecord record;

    public InspectionLocation() {
    }

    /**
     * Takes the four mapped columns in table order; InspectionLocationDao.readEntity builds each
     * loaded point through this constructor.
     */
    public InspectionLocation(Long inspectionLineId, Long locationId, Integer sort, String note) {
        this.inspectionLineId = inspectionLineId;
        this.locationId = locationId;
        this.sort = sort;
        this.note = note;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    /** Points follow their position in the line. */
    @Override
    public int compareTo(InspectionLocation other) {
        // A missing position counts as 0, so a point without a sort value ties with sort 0 and
        // comes before any positive position. For example, sort 3 against null gives a=3 and b=0,
        // and the method returns 1.
        int a = sort == null ? 0 : sort;
        int b = other.sort == null ? 0 : other.sort;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
