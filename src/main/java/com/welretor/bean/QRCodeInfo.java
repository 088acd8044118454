/*
 * Holds what is known about a scanned QR code: its id, a location id, pictures, location text, a
 * coordinate, and an equipment type and count. The location id is not kept as set; each read looks
 * it up again from the qrcode id through EquipmentManager.
 */
package com.welretor.bean;

import com.welretor.dao.Picture;
import com.welretor.manager.EquipmentManager;

import java.io.Serializable;
import java.util.List;

public class QRCodeInfo implements Serializable{
    private long locationId;
    private String qrcodeId;//二维码id(不等同于locationcode),进行解码后获得
    private List<Picture> pictures;
    private String locationText;
    private String coordinate;
    //设备种类
    private int equipmentType;
    //设备个数
    private int equipmentCount;

    /**
     * The lookup result overwrites the field before it is returned. A value passed to
     * setLocationId is therefore replaced on the next read, and setQrcodeId must be called first
     * so the lookup uses the intended id.
     */
    public long getLocationId() {
        // 每次读取时按二维码id重新查询并缓存
        setLocationId(EquipmentManager.getInstance().getLocationIdByQrcode(getQrcodeId()));
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(int equipmentType) {
        this.equipmentType = equipmentType;
    }

    public int getEquipmentCount() {
        return equipmentCount;
    }

    public void setEquipmentCount(int equipmentCount) {
        this.equipmentCount = equipmentCount;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
}
