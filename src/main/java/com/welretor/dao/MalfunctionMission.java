/*
 * Represents one malfunction task as a BaseMission, carrying the task's scalar fields plus
 * attached data: creator, executors, report, records, confirmation relations and material
 * relations. Its identity is troubleId: getMissionId returns it and equals compares it. The
 * maintenance type and reply type are fixed values for every instance. isExecutor scans the
 * executors list to tell whether a given user id is among them.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;

import java.util.Date;
import java.util.List;

public class MalfunctionMission extends BaseMission {
    private Long troubleId;

    private Long executorId;

    private Long creatorId;

    private String demand;

    private Date cutoffTime;

    private Integer missionType;

    private String rejectReason;

    private Integer troubleStatus;

    private Date createTime;

    private Date updateTime;

    private Integer status;

    private String troubleSequence;

    private String qrcodeId;

    /**
     * Primitive, so it is 0 until set and never null.
     */
    private long locationId;

    private String equipmentId;

    /**
     * Primitive like locationId; setEquipmentTypeId maps a null argument to 0, so this field
     * always holds a number.
     */
    private long equipmentTypeId;

    private User creator;

    private List<User> executors;

    private MalfunctionReport report;

    private List<MalfunctionRecord> records;

    private List<MalfunctionConfirmRelations> confirmRelations;

    private List<MaintenanceMaterialRelation> maintenanceMaterialRelations;

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof fails on null.
        if (!(obj instanceof MalfunctionMission)) {
            return false;
        }
        MalfunctionMission mission = (MalfunctionMission) obj;

        // Both ids must be non-null, so a mission without a troubleId is unequal even to itself.
        // longValue compares numbers rather than Long references; for example, two separate Long
        // objects holding 1000 compare equal here, while == on the boxed values would not.
        return mission.getTroubleId() != null && getTroubleId() != null
                && getTroubleId().longValue() == mission.getTroubleId().longValue();
    }

    public List<MalfunctionConfirmRelations> getConfirmRelations() {
        return confirmRelations;
    }

    public void setConfirmRelations(List<MalfunctionConfirmRelations> confirmRelations) {
        this.confirmRelations = confirmRelations;
    }

    public List<MaintenanceMaterialRelation> getMaintenanceMaterialRelations() {
        return maintenanceMaterialRelations;
    }

    public void setMaintenanceMaterialRelations(List<MaintenanceMaterialRelation> maintenanceMaterialRelations) {
        this.maintenanceMaterialRelations = maintenanceMaterialRelations;
    }

    public interface MissionType {
        int Assign = 0;
        int Take = 1;
    }

    /**
     * Returns false when executors is null or empty; otherwise it stops at the first executor
     * whose unique id equals confirmerId.
     */
    public boolean isExecutor(long confirmerId) {
        if (executors != null && executors.size() > 0) {
            for (User executor : executors) {
                if (executor.getUniqueId() == confirmerId) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<User> getExecutors() {
        return executors;
    }

    public void setExecutors(List<User> executors) {
        this.executors = executors;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public String getTroubleSequence() {
        return troubleSequence;
    }

    public void setTroubleSequence(String troubleSequence) {
        this.troubleSequence = troubleSequence;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    @Override
    public Long getEquipmentTypeId() {
        // Autoboxes the primitive field, so this never returns null; the value is 0 when the field
        // was never set or was set from null.
        return equipmentTypeId;
    }

    /** A report without equipment (null type) leaves 0. */
    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId == null ? 0 : equipmentTypeId;
    }

    public MalfunctionReport getReport() {
        return report;
    }

    public void setReport(MalfunctionReport report) {
        this.report = report;
    }

    public List<MalfunctionRecord> getRecords() {
        return records;
    }

    public void setRecords(List<MalfunctionRecord> records) {
        this.records = records;
    }

    @Override
    public Long getMissionId() {
        // The mission id is troubleId itself, the same value that equals relies on.
        return troubleId;
    }

    @Override
    public Integer getMaintenanceTypeId() {
        // Returns the same value for every MalfunctionMission, whatever its fields hold;
        // getReplyType below does likewise.
        return 4;
    }

    @Override
    public Integer getReplyType() {
        return 7;
    }

    public MalfunctionMission() {
    }

    public MalfunctionMission(Long troubleId) {
        this.troubleId = troubleId;
    }

    /**
     * Sets only the listed scalar fields. creator, executors, report, records, both relation
     * lists, qrcodeId, troubleSequence, equipmentId, locationId and equipmentTypeId keep their
     * defaults: null, or 0 for the primitives.
     */
    public MalfunctionMission(Long troubleId, Long executorId, Long creatorId, String demand, Date cutoffTime, Integer missionType, String rejectReason, Integer troubleStatus, Date createTime, Date updateTime, Integer status) {
        this.troubleId = troubleId;
        this.executorId = executorId;
        this.creatorId = creatorId;
        this.demand = demand;
        this.cutoffTime = cutoffTime;
        this.missionType = missionType;
        this.rejectReason = rejectReason;
        this.troubleStatus = troubleStatus;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        // Changing troubleId changes both getMissionId and equality with other missions.
        this.troubleId = troubleId;
    }

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    @Override
    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public Date getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(Date cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public Integer getMissionType() {
        return missionType;
    }

    public void setMissionType(Integer missionType) {
        this.missionType = missionType;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Integer getTroubleStatus() {
        return troubleStatus;
    }

    public void setTroubleStatus(Integer troubleStatus) {
        this.troubleStatus = troubleStatus;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
