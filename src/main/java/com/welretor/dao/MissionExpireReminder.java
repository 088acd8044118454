/*
 * Holds one mission-expiry reminder row: a Long id, mission type, sequence, title and expiry date,
 * with plain accessors and no other logic.
 */
package com.welretor.dao;

public class MissionExpireReminder extends Reminder {

    private Long id;
    private Integer missionType;
    private String missionSequence;
    private String missionTitle;
    /**
     * The expiry date is kept as a Date; MissionExpireReminderDao stores it as the millisecond
     * value from getTime.
     */
    private java.util.Date expDate;

    public MissionExpireReminder() {
    }

    public MissionExpireReminder(Long id) {
        this.id = id;
    }

    /**
     * The argument order is id, type, sequence, title, date, and
     * MissionExpireReminderDao.readEntity passes its cursor columns 0 to 4 in exactly this order.
     */
    public MissionExpireReminder(Long id, Integer missionType, String missionSequence, String missionTitle, java.util.Date expDate) {
        this.id = id;
        this.missionType = missionType;
        this.missionSequence = missionSequence;
        this.missionTitle = missionTitle;
        this.expDate = expDate;
    }

    /**
     * Overrides Reminder's id accessors. The id stays null until it is set here or by the DAO
     * after an insert.
     */
    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMissionType() {
        return this.missionType;
    }

    public void setMissionType(Integer missionType) {
        this.missionType = missionType;
    }

    public String getMissionSequence() {
        return this.missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

    public String getMissionTitle() {
        return this.missionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        this.missionTitle = missionTitle;
    }

    public java.util.Date getExpDate() {
        return this.expDate;
    }

    public void setExpDate(java.util.Date expDate) {
        this.expDate = expDate;
    }

}
