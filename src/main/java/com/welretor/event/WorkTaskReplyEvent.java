/*
 * Pairs an event type code, passed to the Event constructor, with an optional WorkTask that stays
 * null when only the code is given.
 */
package com.welretor.event;

import com.welretor.dao.WorkTask;

public class WorkTaskReplyEvent extends Event {

    private WorkTask value;

    public WorkTaskReplyEvent(int i) {
        super(i);
    }

    public WorkTaskReplyEvent(int i, WorkTask value) {
        super(i);
        this.value = value;
    }

    public WorkTask getValue() {
        return value;
    }

    public void setValue(WorkTask value) {
        this.value = value;
    }
}
