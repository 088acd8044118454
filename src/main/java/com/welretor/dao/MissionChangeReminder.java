/*
 * Holds one reminder about a change to a mission on top of what Reminder provides. Its fields are
 * a Long id, Integer change and mission type codes, and the mission's title and sequence text, all
 * nullable.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "MISSION_CHANGE_REMINDER".
 */
public class MissionChangeReminder extends Reminder {

    private Long id;
    /**
     * changeType and missionType are plain Integer codes; nothing here checks their range or
     * meaning.
     */
    private Integer changeType;
    private Integer missionType;
    private String missionTitle;
    private String missionSequence;

    public MissionChangeReminder() {
    }

    public MissionChangeReminder(Long id) {
        this.id = id;
    }

    /**
     * Sets every field at once; the id-only constructor leaves the other four null.
     */
    public MissionChangeReminder(Long id, Integer changeType, Integer missionType, String missionTitle, String missionSequence) {
        this.id = id;
        this.changeType = changeType;
        this.missionType = missionType;
        this.missionTitle = missionTitle;
        this.missionSequence = missionSequence;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getChangeType() {
        return changeType;
    }

    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }

    public Integer getMissionType() {
        return missionType;
    }

    public void setMissionType(Integer missionType) {
        this.missionType = missionType;
    }

    public String getMissionTitle() {
        return missionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        this.missionTitle = missionTitle;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

}
