package com.welretor.dao;

/**
 * Entity mapped to table "CHECK_RECORD".
 */
public class CheckRecord {


    public CheckRecord() {
    }

}
