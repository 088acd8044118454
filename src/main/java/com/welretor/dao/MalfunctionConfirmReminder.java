/*
 * Holds one row of the reminder table that MalfunctionConfirmReminderDao reads and writes, with
 * fields in the same order as its columns; every field is boxed so a NULL column stays null.
 */
package com.welretor.dao;

import java.io.Serializable;

public class MalfunctionConfirmReminder extends Reminder implements Serializable {

    /**
     * Null until the row is inserted; the DAO's updateKeyAfterInsert then sets it to the SQLite
     * row id.
     */
    private Long id;
    private Long troubleId;
    private Integer operationType;
    private Long observerId;
    private String missionSequence;

    public MalfunctionConfirmReminder() {
    }

    public MalfunctionConfirmReminder(Long id) {
        this.id = id;
    }

    public MalfunctionConfirmReminder(Long id, Long troubleId, Integer operationType, Long observerId, String missionSequence) {
        this.id = id;
        this.troubleId = troubleId;
        this.operationType = operationType;
        this.observerId = observerId;
        this.missionSequence = missionSequence;
    }

    /**
     * Overrides the id accessors of Reminder, so code holding a Reminder reads and writes this
     * same field.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Integer getOperationType() {
        return operationType;
    }

    public void setOperationType(Integer operationType) {
        this.operationType = operationType;
    }

    public Long getObserverId() {
        return observerId;
    }

    public void setObserverId(Long observerId) {
        this.observerId = observerId;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }
}
