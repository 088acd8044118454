/*
 * Carries only an event type code, which is handed to the Event base constructor.
 */
package com.welretor.event;

public class SelectEquipmentTypeEvent extends Event {

    public SelectEquipmentTypeEvent(int i) {
        super(i);
    }

}
