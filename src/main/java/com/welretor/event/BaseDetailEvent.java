package com.welretor.event;

/**
 * Detail screen event. 112 and 113 carry the added or deleted reply.
 */
public class BaseDetailEvent extends Event {

    private Object value;

    public BaseDetailEvent(int eventType) {
        super(eventType);
    }

    public BaseDetailEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast it to the reply type.
     */
    public Object getValue() {
        return value;
    }
}
