package com.welretor.event;

/**
 * Repair records of an equipment. 9121 and 9122 carry a page of records.
 */
public class EquipmentRepairRecordEvent extends Event {

    private Object value;

    public EquipmentRepairRecordEvent(int eventType) {
        super(eventType);
    }

    public EquipmentRepairRecordEvent(int eventType, Object value) {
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
