package com.welretor.event;

/**
 * Reminder categories. 9117 carries the offline reminder, 9923 a status code.
 */
public class WorkReminderClassifyEvent extends Event {

    private Object value;

    public WorkReminderClassifyEvent(int eventType) {
        super(eventType);
    }

    public WorkReminderClassifyEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * The payload is untyped: handlers cast it by event type and get null when none was given.
     */
    public Object getValue() {
        return value;
    }
}
