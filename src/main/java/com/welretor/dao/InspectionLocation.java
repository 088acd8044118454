package com.welretor.dao;

/**
 * Entity mapped to table "INSPECTION_LOCATION".
 */
public class InspectionLocation {


    public InspectionLocation() {
    }

}
