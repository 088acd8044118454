/*
 * Holds one row of the maintenance material relation table as three nullable wrapper fields. The
 * matching DAO binds and reads these fields in the same order: key, relation id, maintenance type
 * id.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "MAINTENANCE_MATERIAL_RELATION".
 */
public class MaintenanceMaterialRelation implements Serializable {

    /**
     * Primary key. When it is null, the DAO's hasKey reports false, and an insert then fills it
     * with the new row id.
     */
    private Long materialRelationId;
    private Long relationId;
    private Integer maintenanceTypeId;

    public MaintenanceMaterialRelation() {
    }

    public MaintenanceMaterialRelation(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public MaintenanceMaterialRelation(Long materialRelationId, Long relationId, Integer maintenanceTypeId) {
        this.materialRelationId = materialRelationId;
        this.relationId = relationId;
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

}
