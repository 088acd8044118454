package com.welretor.event;

import com.welretor.dao.User;

/**
 * Participant event. 9119 carries the reply text and the user it is sent to.
 */
public class MissionParticipantEvent extends Event {

    private String content;
    private User user;

    /**
     * The only constructor, so every event holds both fields, either of which may be null.
     */
    public MissionParticipantEvent(int eventType, String content, User user) {
        super(eventType);
        this.content = content;
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }
}
