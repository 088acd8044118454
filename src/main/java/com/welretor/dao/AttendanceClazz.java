package com.welretor.dao;

/**
 * Entity mapped to table "ATTENDANCE_CLAZZ".
 */
public class AttendanceClazz {


    public AttendanceClazz() {
    }

}
