/*
 * Carries an event code with either a list of check records or an int status code, both optional
 * and chosen by constructor. The list and code-only constructors leave the status at 0, so that
 * value cannot be told apart from an explicit 0.
 */
package com.welretor.event;

import com.welretor.dao.CheckRecord;

import java.util.List;

public class LocationCheckRecordEvent extends Event {
    private List<CheckRecord> value;
    private int statusCode;

    public LocationCheckRecordEvent(int eventType) {
        super(eventType);
    }

    public LocationCheckRecordEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public LocationCheckRecordEvent(int eventType, List<CheckRecord> value) {
        super(eventType);
        this.value = value;
    }

    public List<CheckRecord> getValue() {
        return value;
    }

    public void setValue(List<CheckRecord> value) {
        this.value = value;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
