package com.welretor.event;

/**
 * Type-only event of the record detail screen.
 */
public class BaseRecordDetailEvent extends Event {

    /**
     * Subscribers tell these events apart by eventType alone.
     */
    public BaseRecordDetailEvent(int eventType) {
        super(eventType);
    }
}
