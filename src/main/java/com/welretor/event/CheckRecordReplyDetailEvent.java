package com.welretor.event;

/**
 * Type-only event of the check record detail screen.
 */
public class CheckRecordReplyDetailEvent extends Event {

    /**
     * Carries no payload; only eventType tells one event from another.
     */
    public CheckRecordReplyDetailEvent(int eventType) {
        super(eventType);
    }
}
