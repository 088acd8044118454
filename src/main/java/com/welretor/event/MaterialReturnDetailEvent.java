package com.welretor.event;

/**
 * Return detail event. 111 carries the status code of a failed request.
 */
public class MaterialReturnDetailEvent extends Event {

    private int statusCode;

    public MaterialReturnDetailEvent(int eventType) {
        super(eventType);
    }

    public MaterialReturnDetailEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    /**
     * Reads 0 when built with the type-only constructor; no HTTP status is 0.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
