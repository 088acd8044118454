/*
 * Holds one QRCODE row as a mutable bean keyed by a caller-supplied string, with nullable status,
 * user type, location text and coordinates that QrcodeDao reads and writes. A static helper turns
 * a userType into display text from an Android string-array resource.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "QRCODE".
 */
public class Qrcode implements Serializable {

    /**
     * Must be non-null before QrcodeDao binds the entity, because that DAO binds it without a null
     * check into a NOT NULL primary key column.
     */
    private String qrcodeId;
    private String coordinate;
    private String locationText;
    private Integer status;
    private Integer userType;
    /**
     * longitude and latitude are kept in their own REAL columns, apart from the coordinate string.
     */
    private Double longitude;
    private Double latitude;

    public Qrcode() {
    }

    public Qrcode(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public Qrcode(String qrcodeId, String coordinate, String locationText, Integer status, Integer userType, Double longitude, Double latitude) {
        this.qrcodeId = qrcodeId;
        this.coordinate = coordinate;
        this.locationText = locationText;
        this.status = status;
        this.userType = userType;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /** The name of a qrcode use type, an index into the qrcode_use_type array; null reads as 0. */
    public static String getQrcodeUseTypeString(android.content.Context context, Integer userType) {
        // The array is loaded from resources on every call, so its length decides which userType
        // values have a name.
        String[] types = context.getResources().getStringArray(com.welretor.R.array.qrcode_use_type);
        int index = userType == null ? 0 : userType;
        // With a three-entry array, userType 2 gives the third entry and null gives the first; 3
        // or -1 falls outside the range and returns the empty string instead of throwing.
        return index >= 0 && index < types.length ? types[index] : "";
    }
}
