/*
 * Carries an event code and one malfunction mission. The only constructor takes both and writes
 * the inherited code field directly. No codes are declared here.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionMission;

public class MalfunctionMissionHistoryListEvent extends Event {

    public MalfunctionMissionHistoryListEvent(int eventType, MalfunctionMission mission) {
        this.eventType = eventType;
        this.mission = mission;
    }

    private MalfunctionMission mission;

    public MalfunctionMission getMission() {
        return mission;
    }

    public void setMission(MalfunctionMission mission) {
        this.mission = mission;
    }
}
