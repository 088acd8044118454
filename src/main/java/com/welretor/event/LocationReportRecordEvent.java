/*
 * Carries an event code with either a list of malfunction reports or an int status code, chosen by
 * constructor. The one not set keeps its default, null or 0.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionReport;

import java.util.List;

public class LocationReportRecordEvent extends Event {
    /**
     * Package-private, so classes in this package can read or replace both fields without the
     * accessors.
     */
    List<MalfunctionReport> value;



    int statusCode;

    public List<MalfunctionReport> getValue() {
        return value;
    }

    public void setValue(List<MalfunctionReport> value) {
        this.value = value;
    }

    public LocationReportRecordEvent(int eventType) {
        super(eventType);
    }

    public LocationReportRecordEvent(int eventType, List<MalfunctionReport> value) {
        super(eventType);
        this.value = value;
    }

    public LocationReportRecordEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
