package com.welretor.bean;

import com.welretor.dao.Reply;
import com.welretor.manager.MissionParticipantManager;
import com.welretor.manager.ReplyManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mission with participants and replies that are loaded on demand and cached on the instance.
 */
public abstract class BaseMission extends Record implements Serializable {

	public abstract Long getMissionId();

	/**
	 * @return the replyType
	 */
	public abstract Integer getReplyType();

	private List<MissionParticipant> participants;
	private int replyCount;
	private List<Reply> replies;

	public Long getEquipmentTypeId() {
		// Always 0 here; subclasses that carry an equipment type override this.
		return 0L;
	}

	/**
	 * @return the maintenanceTypeId
	 */
	public abstract Integer getMaintenanceTypeId();

	/**
	 * @return the creatorId
	 */
	public abstract Long getCreatorId();

	public BaseMission() {
	}

	/**
	 * @return the participantList
	 */
	public List<MissionParticipant> getParticipantList() {
		// A null or empty list triggers a reload, so a mission with no participants is queried
		// again on every call.
		if (this.participants == null || this.participants.size() == 0) {
			// Throws NullPointerException when getMissionId or getReplyType returns null.
			this.participants = MissionParticipantManager.getInstance()
					.loadParticipants(getMissionId().longValue(), getReplyType().intValue());
		}

		return participants;
	}

	/**
	 * @return the repliesList
	 */
	public List<Reply> getRepliesList() {
		// As with participants, an empty list is fetched again on each call.
		if (this.replies == null || this.replies.size() == 0) {
			this.replies = ReplyManager.getInstance().listReplies(getMissionId().longValue(), getReplyType().intValue());
		}
		return replies;
	}

	/**
	 * @return the participants
	 */
	public List<MissionParticipant> getParticipants() {
		return participants;
	}
	
	/**
	 * @param participants
	 *            the participants to set
	 */
	public void setParticipants(List<MissionParticipant> participants) {
		this.participants = participants;
	}

	/**
	 * @return the replyCount
	 */
	public int getReplyCount() {
		return replyCount;
	}

	/**
	 * @param replyCount
	 *            the replyCount to set
	 */
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * @param reply
	 *            the reply of Reply to add
	 */
	public void addReplyAtFirst(Reply reply) {

		// Only the local list is used and no load is triggered; when it is null a new list holding
		// just this reply is created.
		if (getReplies() == null) {
			List<Reply> replies = new ArrayList<Reply>();
			replies.add(reply);
			setReplies(replies);
		} else {
			// Requires a mutable list; a list from setReplies that cannot be changed throws here.
			getReplies().add(0, reply);
		}

		// The count is kept separately from the list size and always goes up by one.
		setReplyCount(getReplyCount() + 1);

	}

	/**
	 * @return the replies
	 */
	public List<Reply> getReplies() {
		return replies;
	}

	/**
	 * @param replies
	 *            the replies to set
	 */
	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}
}
