package com.welretor.dao;

/**
 * Entity mapped to table "INSPECTION_EQUIPMENT".
 */
public class InspectionEquipment {


    public InspectionEquipment() {
    }

}
