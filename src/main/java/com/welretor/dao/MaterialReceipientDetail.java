package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_RECEIPIENT_DETAIL".
 */
public class MaterialReceipientDetail {


    public MaterialReceipientDetail() {
    }

}
