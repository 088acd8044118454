package com.welretor.bean;

import com.welretor.dao.User;

import java.io.Serializable;

/**
 * Participant in a mission, wrapping a user with flags for original membership and for being the
 * creator.
 */
public class MissionParticipant implements Serializable{
	private User user;
	private boolean original;
    private boolean creator;
	
	/**
	 * The third argument sets the creator flag; original and creator are separate and can both be
	 * true.
	 */
	public MissionParticipant(User user,boolean original, boolean isCreator) {
		this.user = user;
        this.original = original;
        this.creator = isCreator;
	}
	
	public MissionParticipant() {
        super();
    }

    public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    /**
     * Equality depends only on the wrapped user, so the original and creator flags are ignored.
     * Two participants that both lack a user are not equal, and neither is a null argument.
     * hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || this.getClass() != o.getClass()) return false;
        MissionParticipant m = (MissionParticipant) o;
        if(m.getUser() != null && this.getUser() != null){
            return m.getUser().equals(this.getUser());
        }
        return false;
    }
}
