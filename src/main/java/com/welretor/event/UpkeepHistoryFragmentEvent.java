/*
 * Carries an event type code and an optional MaintenanceMission for upkeep history. AddMission
 * here is 15, the value of UpkeepFragmentEvent.RefreshItem, so codes only have meaning within
 * their own event class.
 */
package com.welretor.event;

import com.welretor.dao.MaintenanceMission;

public class UpkeepHistoryFragmentEvent extends Event {

    /**
     * 添加任务
     */
    public static final int AddMission = 15;


    private MaintenanceMission mission;

    public UpkeepHistoryFragmentEvent(int eventType) {
        super(eventType);
    }

    public UpkeepHistoryFragmentEvent(int eventType, MaintenanceMission mission) {
        super(eventType);
        this.mission = mission;
    }

    public MaintenanceMission getMission() {
        return mission;
    }

    public void setMission(MaintenanceMission mission) {
        this.mission = mission;
    }
}
