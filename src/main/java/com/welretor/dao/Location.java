/*
 * Carries one location row. The eight fields from locationId through uniqueTag are the ones
 * LocationDao writes to and reads from LOCATION, and the remaining fields are held only in memory.
 * Through the BaseLocation methods it reports a fixed type value, its id as text and its name.
 */
package com.welretor.dao;

import com.welretor.bean.BaseLocation;
import java.util.Date;

/**
 * Entity mapped to table "LOCATION".
 */
public class Location extends BaseLocation {

    private Long locationId;
    /**
     * A primitive long, so it is never null and defaults to 0; the matching FLOOR_ID column is
     * declared NOT NULL.
     */
    private long floorId;
    private String locationName;
    private String note;
    private String code;
    private Date createTime;
    private Integer status;
    private String uniqueTag;

    /**
     * LocationDao does not map these fields, so they stay null on objects loaded from the database
     * until other code sets them.
     */
    private String locationText;
    private Integer equipmentCount;
    private Integer qrcodeCount;
    private Long apartmentId;
    private String buildingId;

    public Location() {
    }

    /**
     * Sets only the key; floorId stays 0 and every other field stays null.
     */
    public Location(Long locationId) {
        this.locationId = locationId;
    }

    public Location(Long locationId, long floorId, String locationName, String note, String code, Date createTime, Integer status, String uniqueTag) {
        this.locationId = locationId;
        this.floorId = floorId;
        this.locationName = locationName;
        this.note = note;
        this.code = code;
        this.createTime = createTime;
        this.status = status;
        this.uniqueTag = uniqueTag;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public Integer getEquipmentCount() {
        return equipmentCount;
    }

    public void setEquipmentCount(Integer equipmentCount) {
        this.equipmentCount = equipmentCount;
    }

    public Integer getQrcodeCount() {
        return qrcodeCount;
    }

    public void setQrcodeCount(Integer qrcodeCount) {
        this.qrcodeCount = qrcodeCount;
    }

    public Long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(Long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public int getType() {
        // Every Location returns the same value, 4, whatever its data.
        return 4;
    }

    @Override
    public String getId() {
        // String.valueOf turns the Long into its decimal text, so 42 becomes "42". A null
        // locationId, as on an object made with the no-argument constructor, gives the text "null"
        // rather than a null reference.
        return String.valueOf(locationId);
    }

    @Override
    public String getName() {
        return locationName;
    }
}
