/*
 * Holds one row of the ATTENDANCE_CLAZZ table as a plain bean with nullable fields.
 * AttendanceClazzDao builds it from a cursor through the nine-argument constructor and writes it
 * back through the getters. Attendance rows point to it by clazzId.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "ATTENDANCE_CLAZZ".
 */
public class AttendanceClazz implements Serializable {

    /**
     * Primary key. It stays null until AttendanceClazzDao sets it from the SQLite row id after an
     * insert.
     */
    private Long clazzId;
    private String clazzName;
    /**
     * Start and end times are kept and stored as raw TEXT. Nothing here parses or validates them.
     */
    private String startTime;
    private String endTime;
    /**
     * Unlike the other location ids this one is a String, and it is stored in a TEXT column.
     */
    private String buildingId;
    private Long apartmentId;
    private Long floorId;
    private Long locationId;
    private Integer status;

    public AttendanceClazz() {
    }

    public AttendanceClazz(Long clazzId) {
        this.clazzId = clazzId;
    }

    /**
     * The argument order must match column indexes 0 to 8 read by AttendanceClazzDao.readEntity,
     * because the values are passed by position.
     */
    public AttendanceClazz(Long clazzId, String clazzName, String startTime, String endTime, String buildingId, Long apartmentId, Long floorId, Long locationId, Integer status) {
        this.clazzId = clazzId;
        this.clazzName = clazzName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.buildingId = buildingId;
        this.apartmentId = apartmentId;
        this.floorId = floorId;
        this.locationId = locationId;
        this.status = status;
    }

    public Long getClazzId() {
        return clazzId;
    }

    public void setClazzId(Long clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(Long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
