/*
 * Plain record of one traffic snapshot: a Long id, a time string, and four Long counters split by
 * Wi-Fi and mobile, download and upload. TrafficStatusDao keys rows by id and fills it after an
 * insert.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "TRAFFIC_STATUS".
 */
public class TrafficStatus {

    /**
     * Null until set by the caller or by TrafficStatusDao after an insert.
     */
    private Long id;
    /**
     * Kept as a string; the table stores it as TEXT, so ordering by it is textual.
     */
    private String time;
    /**
     * Boxed Long, so an unknown count stays null rather than 0.
     */
    private Long wifiDown;
    private Long wifiUp;
    private Long mobileDown;
    private Long mobileUp;

    public TrafficStatus() {
    }

    public TrafficStatus(Long id) {
        this.id = id;
    }

    public TrafficStatus(Long id, String time, Long wifiDown, Long wifiUp, Long mobileDown, Long mobileUp) {
        this.id = id;
        this.time = time;
        this.wifiDown = wifiDown;
        this.wifiUp = wifiUp;
        this.mobileDown = mobileDown;
        this.mobileUp = mobileUp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getWifiDown() {
        return wifiDown;
    }

    public void setWifiDown(Long wifiDown) {
        this.wifiDown = wifiDown;
    }

    public Long getWifiUp() {
        return wifiUp;
    }

    public void setWifiUp(Long wifiUp) {
        this.wifiUp = wifiUp;
    }

    public Long getMobileDown() {
        return mobileDown;
    }

    public void setMobileDown(Long mobileDown) {
        this.mobileDown = mobileDown;
    }

    public Long getMobileUp() {
        return mobileUp;
    }

    public void setMobileUp(Long mobileUp) {
        this.mobileUp = mobileUp;
    }

}
