/*
 * Serializable holder for one row of the MATERIAL_INFO table, read and written by MaterialInfoDao
 * through its getters, setters and all-fields constructor. The key is a primitive long, so it can
 * never be null and a new instance starts with id 0. Every other field is a nullable wrapper or
 * String, where null stands for a NULL column.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "MATERIAL_INFO".
 */
public class MaterialInfo implements Serializable {

    /**
     * Primitive key: MaterialInfoDao always binds it and reads it back without a NULL check,
     * because its column is declared NOT NULL.
     */
    private long materialInfoId;
    private String buildingId;
    private String materialName;
    private String materialCode;
    private String model;
    private String brand;
    private String unit;
    private Integer typeId;
    private Integer status;
    /**
     * Both dates are stored by the DAO as epoch milliseconds in INTEGER columns and rebuilt with
     * new Date(long).
     */
    private Date createTime;
    private Date updateTime;

    public MaterialInfo() {
    }

    public MaterialInfo(long materialInfoId) {
        this.materialInfoId = materialInfoId;
    }

    /**
     * Parameter order follows column offsets 0 to 10, which MaterialInfoDao.readEntity passes
     * positionally.
     */
    public MaterialInfo(long materialInfoId, String buildingId, String materialName, String materialCode, String model, String brand, String unit, Integer typeId, Integer status, Date createTime, Date updateTime) {
        this.materialInfoId = materialInfoId;
        this.buildingId = buildingId;
        this.materialName = materialName;
        this.materialCode = materialCode;
        this.model = model;
        this.brand = brand;
        this.unit = unit;
        this.typeId = typeId;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public long getMaterialInfoId() {
        return materialInfoId;
    }

    public void setMaterialInfoId(long materialInfoId) {
        this.materialInfoId = materialInfoId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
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

}
