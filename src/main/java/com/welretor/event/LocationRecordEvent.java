/*
 * Carries only an event code, passed to the superclass.
 */
package com.welretor.event;

public class LocationRecordEvent extends Event {

    public LocationRecordEvent(int eventType) {
        super(eventType);
    }

}
