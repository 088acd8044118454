package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_TEMPLATE".
 */
public class EquipmentTemplate {


    public EquipmentTemplate() {
    }

}
