package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_FIELD_RECORD".
 */
public class EquipmentFieldRecord {


    public EquipmentFieldRecord() {
    }

}
