package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_TYPE".
 */
public class EquipmentType {


    public EquipmentType() {
    }

}
