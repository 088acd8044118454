/*
 * Carries an int upload progress with the event code.
 */
package com.welretor.event;

/**
 * Log upload event. 9116 carries the percentage uploaded.
 */
public class LogUploadEvent extends Event {

    /**
     * Zero when the event is built with the type alone.
     */
    private int value;

    public LogUploadEvent(int eventType) {
        super(eventType);
    }

    public LogUploadEvent(int eventType, int value) {
        super(eventType);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
