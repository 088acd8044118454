/*
 * Carries either a status code or an attendance record, depending on the constructor used.
 */
package com.welretor.event;

import com.welretor.dao.Attendance;

/**
 * Attendance list event. 113 carries a status code, 114 and 115 an attendance record.
 */
public class AttendanceEvent extends Event {

    private Attendance attendance;
    /**
     * Stays 0 unless the int constructor is used, so events carrying a record report 0 here.
     */
    private int statusCode;

    public AttendanceEvent(int eventType) {
        super(eventType);
    }

    public AttendanceEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public AttendanceEvent(int eventType, Attendance attendance) {
        super(eventType);
        this.attendance = attendance;
    }

    /**
     * Null unless the record constructor was used.
     */
    public Attendance getAttendance() {
        return attendance;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
