package com.welretor.dao;

/**
 * Entity mapped to table "METER_MONTH_RECORD".
 */
public class MeterMonthRecord {


    public MeterMonthRecord() {
    }

}
