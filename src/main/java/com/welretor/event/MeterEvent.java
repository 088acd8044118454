package com.welretor.event;

/**
 * Meter screen event. 1 carries the done and total counts per meter type.
 */
public class MeterEvent extends Event {

    private int[] value;

    public MeterEvent(int eventType) {
        super(eventType);
    }

    public MeterEvent(int eventType, int[] value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Returns the array held, not a copy; null for the type-only constructor.
     */
    public int[] getValue() {
        return value;
    }
}
