package com.welretor.event;

/**
 * Stock-out detail event. 111 carries the status code of a failed request.
 */
public class MaterialReceipientDetailEvent extends Event {

    private int statusCode;

    public MaterialReceipientDetailEvent(int eventType) {
        super(eventType);
    }

    public MaterialReceipientDetailEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    /**
     * Reads 0 when built with the type-only constructor, which no HTTP status uses.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
