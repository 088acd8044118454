package com.welretor.dao;

/**
 * Entity mapped to table "METER_INFO".
 */
public class MeterInfo {


    public MeterInfo() {
    }

}
