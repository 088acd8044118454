/*
 * Carries one untyped value, which a receiver must cast to the shape its event code implies.
 */
package com.welretor.event;

/**
 * Qrcode equipment preview. 9998 carries Object[]{location id, location}.
 */
public class PreviewQrcodeEquipmentEvent extends Event {

    private Object value;

    public PreviewQrcodeEquipmentEvent(int eventType) {
        super(eventType);
    }

    public PreviewQrcodeEquipmentEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null when the type-only constructor was used.
     */
    public Object getValue() {
        return value;
    }
}
