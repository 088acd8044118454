/*
 * Holds one row of the BUILDING table as mutable fields and also acts as a BaseLocation. It
 * exposes its key and name through the getId and getName overrides and a fixed type code through
 * getType. BuildingDao persists the nineteen scalar fields in constructor order, while the
 * apartments list exists only in memory.
 */
package com.welretor.dao;

import com.welretor.bean.BaseLocation;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "BUILDING".
 */
public class Building extends BaseLocation {

    /**
     * Primary key. BuildingDao binds it without a null check, so it must be set before saving;
     * getId also returns it.
     */
    private String buildingId;
    private String buildingName;
    private String description;
    private Integer natureId;
    /**
     * BuildingDao stores this as epoch milliseconds in an INTEGER column and rebuilds it with new
     * Date(long). createTime is handled the same way.
     */
    private Date foundDate;
    private String legalPerson;
    private String contact;
    private String contactNumber;
    private String email;
    private String address;
    private String website;
    /**
     * floorArea and buildArea are whole numbers that the DAO writes with bindLong and reads back
     * with getInt.
     */
    private Integer floorArea;
    private Integer buildArea;
    private String surfacePicture;
    private String note;
    private String coordinate;
    private Integer durableYears;
    private Date createTime;
    private Integer status;

    /**
     * Not a column. BuildingDao neither writes nor reads it, so after a load it is null until
     * setApartments is called.
     */
    private List<Apartment> apartments;

    public Building() {
    }

    /**
     * Creates a key-only instance; every other field, including apartments, stays null.
     */
    public Building(String buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Parameter order matches column order 0 to 18, which BuildingDao.readEntity depends on when
     * it passes cursor values by position. apartments is not a parameter.
     */
    public Building(String buildingId, String buildingName, String description, Integer natureId, Date foundDate, String legalPerson, String contact, String contactNumber, String email, String address, String website, Integer floorArea, Integer buildArea, String surfacePicture, String note, String coordinate, Integer durableYears, Date createTime, Integer status) {
        this.buildingId = buildingId;
        this.buildingName = buildingName;
        this.description = description;
        this.natureId = natureId;
        this.foundDate = foundDate;
        this.legalPerson = legalPerson;
        this.contact = contact;
        this.contactNumber = contactNumber;
        this.email = email;
        this.address = address;
        this.website = website;
        this.floorArea = floorArea;
        this.buildArea = buildArea;
        this.surfacePicture = surfacePicture;
        this.note = note;
        this.coordinate = coordinate;
        this.durableYears = durableYears;
        this.createTime = createTime;
        this.status = status;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getNatureId() {
        return natureId;
    }

    public void setNatureId(Integer natureId) {
        this.natureId = natureId;
    }

    public Date getFoundDate() {
        return foundDate;
    }

    public void setFoundDate(Date foundDate) {
        this.foundDate = foundDate;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Integer getFloorArea() {
        return floorArea;
    }

    public void setFloorArea(Integer floorArea) {
        this.floorArea = floorArea;
    }

    public Integer getBuildArea() {
        return buildArea;
    }

    public void setBuildArea(Integer buildArea) {
        this.buildArea = buildArea;
    }

    public String getSurfacePicture() {
        return surfacePicture;
    }

    public void setSurfacePicture(String surfacePicture) {
        this.surfacePicture = surfacePicture;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public Integer getDurableYears() {
        return durableYears;
    }

    public void setDurableYears(Integer durableYears) {
        this.durableYears = durableYears;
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

    public List<Apartment> getApartments() {
        // Returns the stored list reference itself, so changes made through it are seen by this
        // entity.
        return apartments;
    }

    public void setApartments(List<Apartment> apartments) {
        this.apartments = apartments;
    }

    @Override
    public int getType() {
        // Fixed type code reported to BaseLocation callers for every building. getId and getName
        // below map the BaseLocation identity onto buildingId and buildingName.
        return 1;
    }

    @Override
    public String getId() {
        return buildingId;
    }

    @Override
    public String getName() {
        return buildingName;
    }
}
