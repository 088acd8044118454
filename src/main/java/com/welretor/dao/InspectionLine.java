package com.welretor.dao;

/**
 * Entity mapped to table "INSPECTION_LINE".
 */
public class InspectionLine {


    public InspectionLine() {
    }

}
