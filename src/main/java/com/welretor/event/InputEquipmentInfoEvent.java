/*
 * Carries only an event code, passed to the superclass, with no payload.
 */
package com.welretor.event;

public class InputEquipmentInfoEvent extends Event {

    public InputEquipmentInfoEvent(int eventType) {
        super(eventType);
    }
}
