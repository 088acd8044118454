package com.welretor.event;

/**
 * Confirm-user screen event. 111 carries a status code.
 */
public class SelectMalfunctionRecordConfirmUserEvent extends Event {

    private int statusCode;

    /**
     * Only the event type is set, so getStatusCode returns 0 for events built here.
     */
    public SelectMalfunctionRecordConfirmUserEvent(int eventType) {
        super(eventType);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
