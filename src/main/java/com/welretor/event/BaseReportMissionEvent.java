package com.welretor.event;

/**
 * Report list event. 9121 and 9122 carry the number of reports loaded.
 */
public class BaseReportMissionEvent extends Event {

    private Object value;

    public BaseReportMissionEvent(int eventType) {
        super(eventType);
    }

    public BaseReportMissionEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast the count themselves.
     */
    public Object getValue() {
        return value;
    }
}
