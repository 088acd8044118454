package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_SYSTEM_TYPE".
 */
public class EquipmentSystemType {


    public EquipmentSystemType() {
    }

}
