/*
 * Holds one link between a maintenance mission and a piece of equipment, with a status for that
 * equipment within the mission. The Equipment, EquipmentSiteRelation and MaintenanceRecord
 * references are carried alongside the link but are not set by the constructor. Equality and
 * hashing depend only on equipmentId, so hash-based collections keep one entry per equipment.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * 维护任务与设备关系
 */
public class MaintenanceMissionEquipment implements Serializable {
    /**
     * 任务ID
     */
    private Long missionId;
    /**
     * 任务设备ID
     */
    private String equipmentId;
    /**
     * 任务设备状态
     */
    private Integer status;

    /**
     * Serializing an instance that has these objects attached requires their classes to be
     * Serializable as well, or serialization fails.
     */
    private Equipment equipment;


    private EquipmentSiteRelation siteRelation;

    private MaintenanceRecord record;

    public EquipmentSiteRelation getSiteRelation() {
        return siteRelation;
    }

    public void setSiteRelation(EquipmentSiteRelation siteRelation) {
        this.siteRelation = siteRelation;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public MaintenanceRecord getRecord() {
        return record;
    }

    public void setRecord(MaintenanceRecord record) {
        this.record = record;
    }

    /**
     * Equality compares only equipmentId and ignores missionId and status, so the same equipment
     * under two missions counts as equal. A null equipmentId on this object throws
     * NullPointerException. hashCode is derived from equipmentId alone, consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;

        MaintenanceMissionEquipment equipment = (MaintenanceMissionEquipment)obj;
        // Because missionId is ignored, adding links for the same equipment from two missions to a
        // HashSet keeps only the first link added.
        return getEquipmentId().equals(equipment.getEquipmentId());
    }

    @Override
    public int hashCode() {
        return equipmentId == null ? 0 : equipmentId.hashCode();
    }

    public MaintenanceMissionEquipment() {
        super();
    }

    /**
     * Only the three link fields are set here; the attached objects stay null until their setters
     * are called.
     */
    public MaintenanceMissionEquipment(Long missionId, String equipmentId, Integer status) {
        super();
        this.missionId = missionId;
        this.equipmentId = equipmentId;
        this.status = status;
    }

    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
