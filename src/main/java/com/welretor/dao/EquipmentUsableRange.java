package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_USABLE_RANGE".
 */
public class EquipmentUsableRange {


    public EquipmentUsableRange() {
    }

}
