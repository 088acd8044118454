package com.welretor.event;

/**
 * Execute mission screen event. 1 and 3 carry a text, 10086 a mission item. The screen reads
 * value directly.
 */
public class ExecuteEquipmentsEvent extends Event {

    /**
     * Public and mutable; null for the type-only constructor, cast by code.
     */
    public Object value;

    public ExecuteEquipmentsEvent(int eventType) {
        super(eventType);
    }

    public ExecuteEquipmentsEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }
}
