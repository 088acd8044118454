package com.welretor.event;

/**
 * Base of the EventBus events: carries the event code that subscribers switch on. Subclasses set it
 * through the constructor, the setter or the protected field.
 */
public class Event {

    /**
     * Defaults to 0 when the no-argument constructor is used and nothing sets it later.
     */
    protected int eventType;

    public Event() {
    }

    public Event(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
