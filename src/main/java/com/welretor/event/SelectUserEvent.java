/*
 * Passes a selected User together with an event type code. RemoveUser and Finish are the type
 * codes, and the one-argument constructor leaves the user null.
 */
package com.welretor.event;

import com.welretor.dao.User;

public class SelectUserEvent extends Event {
    public static final int RemoveUser = 1111;
    public static final int Finish = 1112;
    private User value;

    public SelectUserEvent(int i, User value) {
        super(i);
        this.value = value;
    }

    public SelectUserEvent(int i) {
        super(i);
    }

    public User getValue() {
        return value;
    }

    public void setValue(User value) {
        this.value = value;
    }
}
