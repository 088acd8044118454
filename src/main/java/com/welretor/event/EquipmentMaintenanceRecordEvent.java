package com.welretor.event;

/**
 * Records of an equipment. 6001-6005 carry one list of records each.
 */
public class EquipmentMaintenanceRecordEvent extends Event {

    private Object value;

    public EquipmentMaintenanceRecordEvent(int eventType) {
        super(eventType);
    }

    public EquipmentMaintenanceRecordEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast the list by the code received.
     */
    public Object getValue() {
        return value;
    }
}
