package com.welretor.event;

/**
 * Detection mission history. 9118 and 15 carry a maintenance mission.
 */
public class DetectionHistoryFragmentEvent extends Event {

    private Object value;

    /**
     * The only constructor; callers cast the value to the mission type.
     */
    public DetectionHistoryFragmentEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
