/*
 * Carries an event code and one malfunction mission. Its single constructor requires both and
 * assigns the inherited code field directly. It declares no codes of its own.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionMission;

public class MalfunctionMissionListEvent extends Event {

    public MalfunctionMissionListEvent(int eventType, MalfunctionMission mission) {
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
