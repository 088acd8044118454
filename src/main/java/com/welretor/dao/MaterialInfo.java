package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_INFO".
 */
public class MaterialInfo {


    public MaterialInfo() {
    }

}
