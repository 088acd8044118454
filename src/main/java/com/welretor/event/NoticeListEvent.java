package com.welretor.event;

/**
 * Notice list event. 9117, 9118 and 9119 may carry a notice.
 */
public class NoticeListEvent extends Event {

    private Object value;

    public NoticeListEvent(int eventType) {
        super(eventType);
    }

    public NoticeListEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    /**
     * Null when the type-only constructor is used; callers cast to the notice type.
     */
    public Object getValue() {
        return value;
    }
}
