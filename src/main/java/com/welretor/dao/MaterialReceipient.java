package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_RECEIPIENT".
 */
public class MaterialReceipient {


    public MaterialReceipient() {
    }

}
