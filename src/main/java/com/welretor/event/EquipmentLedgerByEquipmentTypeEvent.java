package com.welretor.event;

/**
 * Equipment ledger of one type. 111 and 112 carry a list of equipments.
 */
public class EquipmentLedgerByEquipmentTypeEvent extends Event {

    private Object value;

    public EquipmentLedgerByEquipmentTypeEvent(int eventType) {
        super(eventType);
    }

    public EquipmentLedgerByEquipmentTypeEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for the type-only constructor; callers cast the list to the equipment list type.
     */
    public Object getValue() {
        return value;
    }
}
