package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_RETURN".
 */
public class MaterialReturn {


    public MaterialReturn() {
    }

}
