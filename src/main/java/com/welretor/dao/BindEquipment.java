package com.welretor.dao;

/**
 * Entity mapped to table "BIND_EQUIPMENT".
 */
public class BindEquipment {


    public BindEquipment() {
    }

}
