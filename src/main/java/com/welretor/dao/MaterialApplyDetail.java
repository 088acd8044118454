package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_APPLY_DETAIL".
 */
public class MaterialApplyDetail {


    public MaterialApplyDetail() {
    }

}
