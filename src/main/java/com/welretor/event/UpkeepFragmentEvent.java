/*
 * Carries an upkeep-list event type code and, optionally, the MaintenanceMission it concerns.
 */
package com.welretor.event;

import com.welretor.dao.MaintenanceMission;

public class UpkeepFragmentEvent extends Event {

    /**
     * 刷新待办
     */
    public static final int RefreshDone = 11;
    /**
     * 添加任务
     */
    public static final int AddMission = 14;
    /**
     * 刷新条目
     */
    public static final int RefreshItem = 15;


    private MaintenanceMission mission;

    /**
     * Runs the implicit no-argument Event constructor and then sets the type through setEventType,
     * unlike the two-argument form, which hands it to super.
     */
    public UpkeepFragmentEvent(int eventType) {
        setEventType(eventType);
    }

    public UpkeepFragmentEvent(int eventType, MaintenanceMission mission) {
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
