package com.welretor.event;

/**
 * Type-only event of the keep-watch mission screen.
 */
public class KeepWatchMissionsEvent extends Event {

    /**
     * Carries no payload; only eventType tells one event from another.
     */
    public KeepWatchMissionsEvent(int eventType) {
        super(eventType);
    }
}
