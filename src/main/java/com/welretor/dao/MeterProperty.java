package com.welretor.dao;

/**
 * Entity mapped to table "METER_PROPERTY".
 */
public class MeterProperty {


    public MeterProperty() {
    }

}
