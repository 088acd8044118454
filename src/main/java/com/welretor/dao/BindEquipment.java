/*
 * Holds one row of the BIND_EQUIPMENT table as plain mutable fields, which BindEquipmentDao fills
 * from query cursors and reads back when writing rows. The string equipmentId is the row key, and
 * the other six fields may be null, in which case they are stored as NULL columns.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "BIND_EQUIPMENT".
 */
public class BindEquipment {

    private String buildingId;
    private Long apartmentId;
    private Long floorId;
    private Long locationId;
    /**
     * Primary key column. BindEquipmentDao binds it without a null check and hasKey tests it, so
     * it must be set before the entity is inserted or updated.
     */
    private String equipmentId;
    private String qrcodeId;
    private Integer postStatus;

    public BindEquipment() {
    }

    /**
     * Creates a key-only instance; every other field stays null.
     */
    public BindEquipment(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * Argument order matches column order 0 to 6, which BindEquipmentDao.readEntity relies on when
     * it passes cursor values by position.
     */
    public BindEquipment(String buildingId, Long apartmentId, Long floorId, Long locationId, String equipmentId, String qrcodeId, Integer postStatus) {
        this.buildingId = buildingId;
        this.apartmentId = apartmentId;
        this.floorId = floorId;
        this.locationId = locationId;
        this.equipmentId = equipmentId;
        this.qrcodeId = qrcodeId;
        this.postStatus = postStatus;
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

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

}
