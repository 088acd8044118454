/*
 * Carries a WorkTask with an event type code. Both constructors assign the type field directly and
 * rely on the implicit no-argument Event constructor.
 */
package com.welretor.event;

import com.welretor.dao.WorkTask;

public class WorkTaskListEvent extends Event {

    private WorkTask value;

    public WorkTask getValue() {
        return value;
    }

    public void setValue(WorkTask value) {
        this.value = value;
    }

    public WorkTaskListEvent(int eventType, WorkTask task) {
        this.eventType = eventType;
        this.value = task;
    }

    public WorkTaskListEvent(int eventType) {
        this.eventType = eventType;
    }
}
