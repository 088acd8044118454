/*
 * Carries one maintenance mission: scalar fields plus related objects (building, creator,
 * equipment type, executors, observers, mission equipments, material relations) that are set only
 * through setters. The long constructor fills the scalars alone, so an instance built with it has
 * every related field null until the matching setters are called. setCreator is the only setter
 * that also updates a scalar, copying the creator's unique id into creatorId. The two overrides
 * supply BaseMission with a fixed reply type and a records type taken from maintenanceTypeId.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import com.welretor.bean.MissionParticipant;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "MAINTENANCE_MISSION".
 */
public class MaintenanceMission extends BaseMission {

    /**
     * Mission key. The one-argument constructor sets only this field and leaves all others null.
     */
    private Long missionId;
    private String missionName;
    private Integer maintenanceTypeId;
    private Date startTime;
    private Date cutoffTime;
    private Integer missionStatus;
    /**
     * status and missionStatus are separate fields with separate accessors, and neither is derived
     * from the other here.
     */
    private Integer status;
    private Date createTime;
    private Date updateTime;
    private Long equipmentTypeId;
    private Integer equipmentQuantity;
    private Integer completedQuantity;
    /**
     * Kept as a single String next to the executors list. Setting either one leaves the other
     * unchanged.
     */
    private String executorIds;
    private String note;
    private Long creatorId;
    /**
     * This id is a String, whereas the other id fields are Long or Integer. setBuilding does not
     * update it.
     */
    private String buildingId;
    private String missionSequence;
    private Integer readStatus;
    /**
     * missionCycle and missionCycleDays are independent, and nothing in this class computes one
     * from the other.
     */
    private Integer missionCycle;
    private Integer missionCycleDays;
    private Integer type;

    /**
     * These related objects appear in no constructor and start as null. Their getters return
     * whatever was last set, with no loading.
     */
    private Building building;
    private User creator;
    private EquipmentType equipmentType;
    private List<User> executors;
    private List<Observer> observers;
    private List<MaintenanceMissionEquipment> missionEquipments;
    private List<MaintenanceMaterialRelation> maintenanceMaterialRelations;

    public MaintenanceMission() {
    }

    public MaintenanceMission(Long missionId) {
        this.missionId = missionId;
    }

    /**
     * Arguments follow the scalar fields in declaration order, and callers pass them by position,
     * so reordering parameters silently shifts values between same-typed fields. Related objects
     * are not parameters.
     */
    public MaintenanceMission(Long missionId, String missionName, Integer maintenanceTypeId, Date startTime, Date cutoffTime, Integer missionStatus, Integer status, Date createTime, Date updateTime, Long equipmentTypeId, Integer equipmentQuantity, Integer completedQuantity, String executorIds, String note, Long creatorId, String buildingId, String missionSequence, Integer readStatus, Integer missionCycle, Integer missionCycleDays, Integer type) {
        this.missionId = missionId;
        this.missionName = missionName;
        this.maintenanceTypeId = maintenanceTypeId;
        this.startTime = startTime;
        this.cutoffTime = cutoffTime;
        this.missionStatus = missionStatus;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.equipmentTypeId = equipmentTypeId;
        this.equipmentQuantity = equipmentQuantity;
        this.completedQuantity = completedQuantity;
        this.executorIds = executorIds;
        this.note = note;
        this.creatorId = creatorId;
        this.buildingId = buildingId;
        this.missionSequence = missionSequence;
        this.readStatus = readStatus;
        this.missionCycle = missionCycle;
        this.missionCycleDays = missionCycleDays;
        this.type = type;
    }

    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(Date cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public Integer getMissionStatus() {
        return missionStatus;
    }

    public void setMissionStatus(Integer missionStatus) {
        this.missionStatus = missionStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Integer getEquipmentQuantity() {
        return equipmentQuantity;
    }

    public void setEquipmentQuantity(Integer equipmentQuantity) {
        this.equipmentQuantity = equipmentQuantity;
    }

    public Integer getCompletedQuantity() {
        return completedQuantity;
    }

    public void setCompletedQuantity(Integer completedQuantity) {
        this.completedQuantity = completedQuantity;
    }

    public String getExecutorIds() {
        return executorIds;
    }

    public void setExecutorIds(String executorIds) {
        this.executorIds = executorIds;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getMissionCycle() {
        return missionCycle;
    }

    public void setMissionCycle(Integer missionCycle) {
        this.missionCycle = missionCycle;
    }

    public Integer getMissionCycleDays() {
        return missionCycleDays;
    }

    public void setMissionCycleDays(Integer missionCycleDays) {
        this.missionCycleDays = missionCycleDays;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        // The reference is stored before the null check. So setCreator(null) clears creator but
        // leaves the previous creatorId in place.
        this.creator = creator;
        if (creator != null) {
            // Keeps creatorId in step with the creator object. A creator whose unique id is 42
            // leaves creatorId at 42.
            this.setCreatorId(creator.getUniqueId());
        }
    }

    public EquipmentType getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(EquipmentType equipmentType) {
        // Unlike setCreator, this leaves equipmentTypeId unchanged.
        this.equipmentType = equipmentType;
    }

    public List<User> getExecutors() {
        return executors;
    }

    public void setExecutors(List<User> executors) {
        // Stores the caller's list itself, so later changes to that list show through
        // getExecutors.
        this.executors = executors;
    }

    public List<Observer> getObservers() {
        return observers;
    }

    public void setObservers(List<Observer> observers) {
        this.observers = observers;
    }

    public List<MaintenanceMissionEquipment> getMissionEquipments() {
        return missionEquipments;
    }

    public void setMissionEquipments(List<MaintenanceMissionEquipment> missionEquipments) {
        this.missionEquipments = missionEquipments;
    }

    public List<MaintenanceMaterialRelation> getMaintenanceMaterialRelations() {
        return maintenanceMaterialRelations;
    }

    public void setMaintenanceMaterialRelations(List<MaintenanceMaterialRelation> maintenanceMaterialRelations) {
        this.maintenanceMaterialRelations = maintenanceMaterialRelations;
    }

    @Override
    public Integer getReplyType() {
        // Returns 8 for every mission, whatever its fields hold.
        return 8;
    }

    @Override
    public int getRecordsType() {
        // Unboxes with a default: a maintenanceTypeId of 3 returns 3, and null returns 0. Plain
        // unboxing of null would throw a NullPointerException instead.
        return maintenanceTypeId == null ? 0 : maintenanceTypeId;
    }
}
