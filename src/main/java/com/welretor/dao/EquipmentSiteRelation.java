/*
 * Ties one piece of equipment, by text id and QR code id, to where it sits: its location, floor,
 * apartment and building ids. Alongside the ids it holds in-memory Building, Apartment, Floor and
 * Location objects. Each object setter also overwrites the matching id, and a null object sets
 * that id to null. The plain id setters do not touch the objects, so either path can leave an id
 * and its object out of step.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_SITE_RELATION".
 */
public class EquipmentSiteRelation implements Serializable {

    /**
     * equipmentId and buildingId are Strings, while locationId, floorId and apartmentId are Longs.
     */
    private String equipmentId;
    private String qrcodeId;
    private Long locationId;
    private Long floorId;
    private Long apartmentId;
    private String buildingId;

    /**
     * No constructor sets the four object fields, so they start null even when the six-argument
     * constructor fills in the ids.
     */
    private Building building;
    private Apartment apartment;
    private Floor floor;
    private Location location;

    public EquipmentSiteRelation() {
    }

    public EquipmentSiteRelation(String equipmentId, String qrcodeId, Long locationId, Long floorId, Long apartmentId, String buildingId) {
        this.equipmentId = equipmentId;
        this.qrcodeId = qrcodeId;
        this.locationId = locationId;
        this.floorId = floorId;
        this.apartmentId = apartmentId;
        this.buildingId = buildingId;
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

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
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

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
        // A null building clears both fields. This differs from EquipmentProperty.setFieldType,
        // which keeps its old id when given null.
        this.buildingId = building == null ? null : building.getBuildingId();
    }

    public Apartment getApartment() {
        return apartment;
    }

    /**
     * Follows the same rule as setBuilding: the id always follows the object, and null clears
     * both.
     */
    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
        this.apartmentId = apartment == null ? null : apartment.getApartmentId();
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
        this.floorId = floor == null ? null : floor.getFloorId();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        this.locationId = location == null ? null : location.getLocationId();
    }

}
