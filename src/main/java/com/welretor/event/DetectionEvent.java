package com.welretor.event;

/**
 * Type-only event of the detection mission screen.
 */
public class DetectionEvent extends Event {

    /**
     * Carries no payload; only eventType tells one event from another.
     */
    public DetectionEvent(int eventType) {
        super(eventType);
    }
}
