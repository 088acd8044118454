/*
 * Pairs an event type code with an optional Notice. The one-argument constructor leaves the notice
 * null until setValue is called.
 */
package com.welretor.event;

import com.welretor.dao.Notice;

public class NoticeReplyEvent extends Event {

    private Notice value;

    public NoticeReplyEvent(int i) {
        super(i);
    }

    public NoticeReplyEvent(int i, Notice value) {
        super(i);
        this.value = value;
    }

    public Notice getValue() {
        return value;
    }

    public void setValue(Notice value) {
        this.value = value;
    }
}
