package com.welretor.dao;

/**
 * Entity mapped to table "ATTENDANCE".
 */
public class Attendance {


    public Attendance() {
    }

}
