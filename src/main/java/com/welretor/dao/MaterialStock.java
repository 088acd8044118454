/*
 * Entity for one stock entry of a material item in a building, placed by apartment, floor and
 * location ids, with quantity, status and times. The related apartment, floor, location and
 * material-info objects and a count sit beside the columns and are set only through setters. A
 * static helper turns a stock's ids into a place text through BuildingManager, preferring the most
 * specific id that is set.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "MATERIAL_STOCK".
 */
public class MaterialStock implements Serializable {

    private Long stockId;
    /**
     * The building id is a string, while the apartment, floor and location ids are Longs.
     */
    private String buildingId;
    private Long apartmentId;
    private Long floorId;
    private Long locationId;
    private Long materialInfoId;
    private Integer quantity;
    private Integer status;
    private Date createTime;
    private Date updateTime;

    /**
     * None of the constructors set these; each is null until assigned.
     */
    private Apartment apartment;
    private Floor floor;
    private Location location;
    private MaterialInfo materialInfo;
    /**
     * A primitive int, unlike quantity, so it defaults to 0 and is never null; no constructor sets
     * it.
     */
    private int count;

    public MaterialStock() {
    }

    /**
     * Only the key is set; all other fields stay null.
     */
    public MaterialStock(Long stockId) {
        this.stockId = stockId;
    }

    public MaterialStock(Long stockId, String buildingId, Long apartmentId, Long floorId, Long locationId, Long materialInfoId, Integer quantity, Integer status, Date createTime, Date updateTime) {
        this.stockId = stockId;
        this.buildingId = buildingId;
        this.apartmentId = apartmentId;
        this.floorId = floorId;
        this.locationId = locationId;
        this.materialInfoId = materialInfoId;
        this.quantity = quantity;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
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

    public Long getMaterialInfoId() {
        return materialInfoId;
    }

    public void setMaterialInfoId(Long materialInfoId) {
        this.materialInfoId = materialInfoId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Apartment getApartment() {
        return apartment;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public MaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    public void setMaterialInfo(MaterialInfo materialInfo) {
        this.materialInfo = materialInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The place of a stock: its location path, else its floor or apartment. */
    public static String getMaterialStockLocation(MaterialStock stock) {
        // A null stock gives an empty text rather than an exception.
        if (stock == null)
            return "";
        com.welretor.manager.BuildingManager manager = com.welretor.manager.BuildingManager.getInstance();
        // Null and 0 both count as no id, so location wins over floor, which wins over apartment.
        // For example, locationId 0, floorId 12 and apartmentId 3 give the floor label for 12.
        if (stock.getLocationId() != null && stock.getLocationId() != 0)
            return manager.getLocationPath(stock.getLocationId());
        if (stock.getFloorId() != null && stock.getFloorId() != 0)
            return manager.getFloorLabel(stock.getFloorId());
        if (stock.getApartmentId() != null && stock.getApartmentId() != 0)
            return manager.getApartmentPath(stock.getApartmentId());
        // With none of the three ids set, the place text is empty.
        return "";
    }
}
