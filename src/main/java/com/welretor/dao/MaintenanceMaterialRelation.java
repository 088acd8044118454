package com.welretor.dao;

/**
 * Entity mapped to table "MAINTENANCE_MATERIAL_RELATION".
 */
public class MaintenanceMaterialRelation {


    public MaintenanceMaterialRelation() {
    }

}
