package com.welretor.dao;

/**
 * Entity mapped to table "METER_RECORD".
 */
public class MeterRecord {


    public MeterRecord() {
    }

}
