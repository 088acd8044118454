/*
 * Carries an event code plus either a material return or an int status code, chosen by
 * constructor. Only the code-and-status constructor calls the superclass constructor; the others
 * assign the inherited field, and the no-argument one leaves the code at 0. Its codes 110 to 114
 * reuse the numbers of the material application event.
 */
package com.welretor.event;

import com.welretor.dao.MaterialReturn;

public class MaterialReturnFragmentEvent extends Event {
    public static final int AddReturn = 110;

    public static final int ChangeReturn = 111;

    public static final int PullDownFinish = 112;

    public static final int PullUpFinish = 113;

    public static final int PullError = 114;

    private MaterialReturn materialReturn;

    /**
     * Package-private, so other classes in this package can set it directly. It is 0 when not
     * given.
     */
    int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public MaterialReturnFragmentEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public MaterialReturnFragmentEvent() {
    }

    public MaterialReturnFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    public MaterialReturnFragmentEvent(int eventType, MaterialReturn materialReturn) {
        this.eventType = eventType;
        this.materialReturn = materialReturn;
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    @Override
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public MaterialReturn getMaterialReturn() {
        return materialReturn;
    }

    public void setMaterialReturn(MaterialReturn materialReturn) {
        this.materialReturn = materialReturn;
    }
}
