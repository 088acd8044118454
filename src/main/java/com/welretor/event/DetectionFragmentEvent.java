/*
 * Carries at most one maintenance mission for the pending detection list.
 */
package com.welretor.event;

import com.welretor.dao.MaintenanceMission;

/**
 * Pending detection missions. 9119 adds, 9118 updates and 14 replaces the mission carried.
 */
public class DetectionFragmentEvent extends Event {

    private MaintenanceMission mission;

    /**
     * Leaves mission null, so receivers of this form get null from getMission.
     */
    public DetectionFragmentEvent(int eventType) {
        super(eventType);
    }

    public DetectionFragmentEvent(int eventType, MaintenanceMission mission) {
        super(eventType);
        this.mission = mission;
    }

    public MaintenanceMission getMission() {
        return mission;
    }
}
