package com.welretor.event;

/**
 * Equipment types grouped by location. 111 and 112 carry a list of equipment types.
 */
public class EquipmentTypeLedgerGroupByLocationEvent extends Event {

    private Object value;

    public EquipmentTypeLedgerGroupByLocationEvent(int eventType) {
        super(eventType);
    }

    public EquipmentTypeLedgerGroupByLocationEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast the list to the equipment type list.
     */
    public Object getValue() {
        return value;
    }
}
