/*
 * Carries an event code, passed to the superclass, with an optional untyped payload that stays
 * null when only a code is given.
 */
package com.welretor.event;

public class LocationLedgerEvent extends Event {

    public LocationLedgerEvent(int eventType) {
        super(eventType);
    }

    public LocationLedgerEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Codes are consecutive from 110 to 113.
     */
    public static final int Load_Done = 110;


    public static final int Load_Success = 111;

    public static final int ReLoad_Locations = 112;

    public static final int ReLoad_Locations_Count = 113;

}
