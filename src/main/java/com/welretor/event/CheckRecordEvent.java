package com.welretor.event;

/**
 * Check record list event. 9119 and 13 carry a check record.
 */
public class CheckRecordEvent extends Event {

    private Object value;

    public CheckRecordEvent(int eventType) {
        super(eventType);
    }

    public CheckRecordEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast it to the record type.
     */
    public Object getValue() {
        return value;
    }
}
