package com.welretor.event;

/**
 * Open malfunctions. 9117-9119 carry a report, 9121 and 9122 a list of reports.
 */
public class TakeMalfunctionsEvent extends Event {

    private Object value;

    public TakeMalfunctionsEvent(int eventType) {
        super(eventType);
    }

    public TakeMalfunctionsEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * The payload is untyped: the handler casts it by event type, to a report or a list of
     * reports.
     */
    public Object getValue() {
        return value;
    }
}
