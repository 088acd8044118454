/*
 * Holds one point of a patrol line. Five fields are passed together to the full constructor. The
 * rest hold the resolved Location, display texts, an execution time, two status values and a
 * KeepWatchRecord, and no constructor sets any of them. compareTo orders instances by sort, so
 * sorting a list of points puts them in the line's order.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "PATROL_LINE_LOCATION".
 */
public class PatrolLineLocation implements Serializable, Comparable<PatrolLineLocation> {

    private Long patrolLineId;
    private Long id;
    private Integer sort;
    private Long locationId;
    private String note;

    /**
     * No constructor sets these fields; postStatus alone starts non-null.
     */
    private Location location;
    private String locationText;
    private String executeText;
    private Date executeTime;
    private Integer status;
    /** 0 (nothing waiting to be sent) until a record of the location says otherwise; the lists read it as an int. */
    private Integer postStatus = 0;
    private KeepWatchRecord record;

    public PatrolLineLocation() {
    }

    public PatrolLineLocation(Long id) {
        this.id = id;
    }

    public PatrolLineLocation(Long patrolLineId, Long id, Integer sort, Long locationId, String note) {
        this.patrolLineId = patrolLineId;
        this.id = id;
        this.sort = sort;
        this.locationId = locationId;
        this.note = note;
    }

    public Long getPatrolLineId() {
        return patrolLineId;
    }

    public void setPatrolLineId(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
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

    /**
     * Accepts null, which replaces the 0 default; code that then unboxes the value gets a
     * NullPointerException.
     */
    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public KeepWatchRecord getRecord() {
        return record;
    }

    public void setRecord(KeepWatchRecord record) {
        this.record = record;
    }

    /** Points follow their position in the line. */
    @Override
    public int compareTo(PatrolLineLocation other) {
        // A null sort counts as 0. For example, points with sorts null, 2 and -1 order as -1,
        // null, 2.
        int a = getSort() == null ? 0 : getSort();
        int b = other.getSort() == null ? 0 : other.getSort();
        // Compares rather than subtracts, so values such as Integer.MIN_VALUE against 1 cannot
        // overflow into the wrong sign, and other must not be null. Equal sorts give 0 even for
        // different points, so a TreeSet or TreeMap keyed this way keeps only one of them.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
