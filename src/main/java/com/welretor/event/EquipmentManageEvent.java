package com.welretor.event;

/**
 * Equipment management event. 114 carries equipments, 116 an equipment, 117 and 118 a pair of
 * ids.
 */
public class EquipmentManageEvent extends Event {

    private Object value;

    public EquipmentManageEvent(int eventType) {
        super(eventType);
    }

    public EquipmentManageEvent(int eventType, Object value) {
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
