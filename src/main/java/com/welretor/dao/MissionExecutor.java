/*
 * Links a mission, given by missionId and missionType, to one uniqueId. Unlike the reminder
 * entities it extends no base class and has no separate id field.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "MISSION_EXECUTOR".
 */
public class MissionExecutor {

    private Long missionId;
    private Integer missionType;
    private Long uniqueId;

    public MissionExecutor() {
    }

    /**
     * All three values may be null; no constructor takes a key alone.
     */
    public MissionExecutor(Long missionId, Integer missionType, Long uniqueId) {
        this.missionId = missionId;
        this.missionType = missionType;
        this.uniqueId = uniqueId;
    }

    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public Integer getMissionType() {
        return missionType;
    }

    public void setMissionType(Integer missionType) {
        this.missionType = missionType;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

}
