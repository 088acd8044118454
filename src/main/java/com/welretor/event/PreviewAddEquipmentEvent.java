package com.welretor.event;

/**
 * Preview of added equipments. 8812 and 8813 carry Object[]{old id, location or floor}.
 */
public class PreviewAddEquipmentEvent extends Event {

    private Object value;

    public PreviewAddEquipmentEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Callers cast to Object[] and read the old id at index 0.
     */
    public Object getValue() {
        return value;
    }
}
