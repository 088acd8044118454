package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_RETURN_DETAIL".
 */
public class MaterialReturnDetail {


    public MaterialReturnDetail() {
    }

}
