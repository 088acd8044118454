package com.welretor.dao;

/**
 * Entity mapped to table "CIRCULATION_INFO".
 */
public class CirculationInfo {


    public CirculationInfo() {
    }

}
