package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_USAGE".
 */
public class EquipmentUsage {


    public EquipmentUsage() {
    }

}
