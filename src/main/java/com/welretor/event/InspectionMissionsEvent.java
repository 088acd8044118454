package com.welretor.event;

/**
 * Type-only event of the inspection mission screen.
 */
public class InspectionMissionsEvent extends Event {

    /**
     * Carries no payload; only eventType tells one event from another.
     */
    public InspectionMissionsEvent(int eventType) {
        super(eventType);
    }
}
