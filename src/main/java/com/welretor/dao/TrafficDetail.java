/*
 * Plain record of one traffic entry: a Long id, url, type, up, down and time as strings, and an
 * Integer HTTP status, all nullable. TrafficDetailDao uses id as the table key and fills it after
 * an insert.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "TRAFFIC_DETAIL".
 */
public class TrafficDetail {

    /**
     * Null until the caller sets it or the row is inserted; TrafficDetailDao writes the assigned
     * row id back here.
     */
    private Long id;
    private String url;
    private String type;
    /**
     * Held as text, not numbers; TrafficDetailDao stores up and down in TEXT columns.
     */
    private String up;
    private String down;
    private String time;
    /**
     * Boxed, so an absent status stays null instead of 0.
     */
    private Integer httpStatus;

    public TrafficDetail() {
    }

    public TrafficDetail(Long id) {
        this.id = id;
    }

    public TrafficDetail(Long id, String url, String type, String up, String down, String time, Integer httpStatus) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.up = up;
        this.down = down;
        this.time = time;
        this.httpStatus = httpStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

}
