package com.welretor.bean;

import com.welretor.event.Event;

/**
 * Steps of the login screen's flow, posted from network callbacks to the screen.
 */
public class LoginEvent extends Event {

    /**
     * Carries only the step number, with no other data.
     */
    public LoginEvent(int eventType) {
        super(eventType);
    }
}
