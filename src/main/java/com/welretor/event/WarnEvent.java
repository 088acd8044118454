/*
 * Carries an int code alongside the event type.
 */
package com.welretor.event;

/**
 * Warning list event. 9923 carries the error code.
 */
public class WarnEvent extends Event {

    /**
     * Zero when the event is built with the type alone.
     */
    private int value;

    public WarnEvent(int eventType) {
        super(eventType);
    }

    public WarnEvent(int eventType, int value) {
        super(eventType);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
