/*
 * Carries only an event code, passed to the superclass, and declares code 110.
 */
package com.welretor.event;

public class MatchMissionListEvent extends Event {

    public static final int RefreshMission = 110;

    public MatchMissionListEvent(int eventType) {
        super(eventType);
    }

}
