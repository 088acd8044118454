package com.welretor.event;

/**
 * Inspection records of an equipment. 9121 and 9122 carry a page of records.
 */
public class EquipmentInspectionRecordEvent extends Event {

    private Object value;

    public EquipmentInspectionRecordEvent(int eventType) {
        super(eventType);
    }

    public EquipmentInspectionRecordEvent(int eventType, Object value) {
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
