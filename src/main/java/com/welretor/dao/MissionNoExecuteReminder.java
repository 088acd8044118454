/*
 * Holds one reminder for a mission that has not been executed: its type, sequence text, start and
 * end times and patrol line name, on top of what Reminder provides. MissionNoExecuteReminderDao
 * stores the two Date fields as millisecond counts.
 */
package com.welretor.dao;

import java.util.Date;

/**
 * Entity mapped to table "MISSION_NO_EXECUTE_REMINDER".
 */
public class MissionNoExecuteReminder extends Reminder {

    /**
     * Primary key. The DAO fills it from the database row id after an insert made with a null id.
     */
    private Long id;
    private Integer missionType;
    private String missionSequence;
    /**
     * Start and end are separate nullable Dates; nothing here requires the start to come before
     * the end.
     */
    private Date missionStartTime;
    private Date missionEndTime;
    private String patrolLineName;

    public MissionNoExecuteReminder() {
    }

    public MissionNoExecuteReminder(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches cursor columns 0 to 5 in MissionNoExecuteReminderDao.readEntity, so
     * the two must change together.
     */
    public MissionNoExecuteReminder(Long id, Integer missionType, String missionSequence, Date missionStartTime, Date missionEndTime, String patrolLineName) {
        this.id = id;
        this.missionType = missionType;
        this.missionSequence = missionSequence;
        this.missionStartTime = missionStartTime;
        this.missionEndTime = missionEndTime;
        this.patrolLineName = patrolLineName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMissionType() {
        return missionType;
    }

    public void setMissionType(Integer missionType) {
        this.missionType = missionType;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

    public Date getMissionStartTime() {
        return missionStartTime;
    }

    public void setMissionStartTime(Date missionStartTime) {
        this.missionStartTime = missionStartTime;
    }

    public Date getMissionEndTime() {
        return missionEndTime;
    }

    public void setMissionEndTime(Date missionEndTime) {
        this.missionEndTime = missionEndTime;
    }

    public String getPatrolLineName() {
        return patrolLineName;
    }

    public void setPatrolLineName(String patrolLineName) {
        this.patrolLineName = patrolLineName;
    }

}
