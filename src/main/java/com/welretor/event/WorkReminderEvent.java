package com.welretor.event;

/**
 * Work reminders and reports. 9117 carries the offline reminder, 9122 a page, 9923 a
 * status code.
 */
public class WorkReminderEvent extends Event {

    private Object value;

    public WorkReminderEvent(int eventType) {
        super(eventType);
    }

    public WorkReminderEvent(int eventType, Object value) {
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
