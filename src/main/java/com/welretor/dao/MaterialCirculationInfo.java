package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_CIRCULATION_INFO".
 */
public class MaterialCirculationInfo {


    public MaterialCirculationInfo() {
    }

}
