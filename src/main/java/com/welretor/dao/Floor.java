/*
 * Holds one row of the FLOOR table as a location node that BaseLocation callers can handle
 * generically. FloorDao fills the eight column fields through the full constructor or the setters
 * and reads them back through the getters. The locations list and building id are never written to
 * or read from the table. getId and getName expose floorId and floorName through the BaseLocation
 * contract.
 */
package com.welretor.dao;

import com.welretor.bean.BaseLocation;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "FLOOR".
 */
public class Floor extends BaseLocation {

    private long floorId;
    private long apartmentId;
    private String floorName;
    private String code;
    private Integer height;
    private String note;
    private Date createTime;
    private Integer status;

    /**
     * Neither field is one of FloorDao's columns, so both are lost when a Floor is saved and
     * reloaded.
     */
    private List<Location> locations;
    private String buildingId;

    public Floor() {
    }

    public Floor(long floorId) {
        this.floorId = floorId;
    }

    /**
     * Argument order matches the column order FloorDao.readEntity reads, floorId at 0 through
     * status at 7; reordering the parameters would silently swap same-typed values such as code
     * and note.
     */
    public Floor(long floorId, long apartmentId, String floorName, String code, Integer height, String note, Date createTime, Integer status) {
        this.floorId = floorId;
        this.apartmentId = apartmentId;
        this.floorName = floorName;
        this.code = code;
        this.height = height;
        this.note = note;
        this.createTime = createTime;
        this.status = status;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getId() {
        // The numeric key as decimal text, so floor 42 gives "42"; a Floor built with the
        // no-argument constructor gives "0".
        return String.valueOf(floorId);
    }

    @Override
    public String getName() {
        return floorName;
    }
}
