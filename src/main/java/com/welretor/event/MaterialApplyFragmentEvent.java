/*
 * Carries an event code plus either one material application or an int status code, chosen by
 * constructor, and the one not set stays null or 0. It does not extend the shared event base and
 * holds its own code field.
 */
package com.welretor.event;

import com.welretor.dao.MaterialApply;

public class MaterialApplyFragmentEvent{
    public static final int AddApply = 110;

    public static final int ChangeApply = 111;

    public static final int PullDownFinish = 112;

    public static final int PullUpFinish = 113;

    public static final int PullError = 114;

    /**
     * Package-private, so classes in this package may set both ints directly, bypassing the
     * setters.
     */
    int eventType;

    int statusCode;

    private MaterialApply materialApply;


    /**
     * Leaves eventType at 0, which matches none of the codes 110 to 114, until setEventType is
     * called.
     */
    public MaterialApplyFragmentEvent() {

    }

    public MaterialApplyFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    public MaterialApplyFragmentEvent(int eventType, MaterialApply materialApply) {
        this.eventType = eventType;
        this.materialApply = materialApply;
    }

    public MaterialApplyFragmentEvent(int eventType, int statusCode) {
        this.eventType = eventType;
        this.statusCode = statusCode;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public MaterialApply getMaterialApply() {
        return materialApply;
    }

    public void setMaterialApply(MaterialApply materialApply) {
        this.materialApply = materialApply;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
