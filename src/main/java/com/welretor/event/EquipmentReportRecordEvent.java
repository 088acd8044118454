package com.welretor.event;

/**
 * Malfunction reports of an equipment. 9121 and 9122 carry a page of reports.
 */
public class EquipmentReportRecordEvent extends Event {

    private Object value;

    public EquipmentReportRecordEvent(int eventType) {
        super(eventType);
    }

    public EquipmentReportRecordEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast the page to its list type.
     */
    public Object getValue() {
        return value;
    }
}
