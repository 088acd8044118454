package com.welretor.event;

import com.welretor.dao.Notice;

/**
 * Result of a notice upload: 200 with the saved notice, otherwise the status code alone.
 */
public class CreateNoticeEvent extends Event {

    private Notice value;

    public CreateNoticeEvent(int eventType) {
        super(eventType);
    }

    public CreateNoticeEvent(int eventType, Notice value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for any event built with the type-only constructor, such as failures.
     */
    public Notice getValue() {
        return value;
    }
}
