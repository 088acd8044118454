package com.welretor.event;

import com.welretor.dao.WorkTask;

/**
 * Result of a work task upload: 200 with the saved task, otherwise the status code alone.
 */
public class CreateWorkTaskEvent extends Event {

    private WorkTask value;

    public CreateWorkTaskEvent(int eventType) {
        super(eventType);
    }

    public CreateWorkTaskEvent(int eventType, WorkTask value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null for any event built with the type-only constructor, such as a failed upload.
     */
    public WorkTask getValue() {
        return value;
    }
}
