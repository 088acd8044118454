package com.welretor.dao;

/**
 * Entity mapped to table "MATERIAL_STOCK".
 */
public class MaterialStock {


    public MaterialStock() {
    }

}
