package com.welretor.event;

/**
 * Equipment ledger. 111 and 112 carry equipment types, 114 a mission count.
 */
public class EquipmentLedgerEvent extends Event {

    private Object value;

    public EquipmentLedgerEvent(int eventType) {
        super(eventType);
    }

    public EquipmentLedgerEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Payload type depends on the code, so callers cast by eventType.
     */
    public Object getValue() {
        return value;
    }
}
