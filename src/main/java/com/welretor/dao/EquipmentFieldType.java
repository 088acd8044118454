package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_FIELD_TYPE".
 */
public class EquipmentFieldType {


    public EquipmentFieldType() {
    }

}
