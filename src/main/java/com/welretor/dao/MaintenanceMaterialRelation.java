package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "MAINTENANCE_MATERIAL_RELATION".
 */
public class MaintenanceMaterialRelation implements Serializable {

    private Long relationId;
    private Long materialRelationId;
    private Integer maintenanceTypeId;

    public MaintenanceMaterialRelation() {
    }

    public MaintenanceMaterialRelation(Long relationId, Long materialRelationId, Integer maintenanceTypeId) {
        this.relationId = relationId;
        this.materialRelationId = materialRelationId;
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

}
