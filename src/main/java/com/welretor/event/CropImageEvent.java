package com.welretor.event;

/**
 * Type-only event of the crop screen.
 */
public class CropImageEvent extends Event {

    /**
     * Carries no payload; only eventType tells one event from another.
     */
    public CropImageEvent(int eventType) {
        super(eventType);
    }
}
