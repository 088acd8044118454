package com.welretor.event;

/**
 * Attendance post screen event. 1 carries the location text, 3 the failure message, 111 a status
 * code.
 */
public class AttendancePostEvent extends Event {

    /**
     * Null for the status-code and type-only constructors; statusCode reads 0 unless set.
     */
    private String value;
    private int statusCode;

    public AttendancePostEvent(int eventType) {
        super(eventType);
    }

    public AttendancePostEvent(int eventType, String value) {
        super(eventType);
        this.value = value;
    }

    public AttendancePostEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public String getValue() {
        return value;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
