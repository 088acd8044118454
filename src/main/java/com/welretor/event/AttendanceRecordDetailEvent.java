package com.welretor.event;

/**
 * Attendance record detail event; 112 carries the unique id of the removed participant.
 */
public class AttendanceRecordDetailEvent extends Event {

    private Object value;

    public AttendanceRecordDetailEvent(int eventType) {
        super(eventType);
    }

    public AttendanceRecordDetailEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Untyped; callers cast it to the id type. Null for the type-only constructor.
     */
    public Object getValue() {
        return value;
    }
}
