/*
 * Holds one material application as a mission record: persisted scalar fields plus in-memory
 * associations (details, creator, reject user, recipients, observers). Setting the creator, reject
 * user or recipients also copies their unique ids into the matching id fields, so the ids stay
 * usable without the objects. Display helpers turn state into text. getStatusText maps
 * apply-status codes to string resources, getRecipientsNames resolves receiverIds, and
 * getMaterialNames reloads details through MaterialManager by applyId.
 */
package com.welretor.dao;

import android.content.Context;

import com.welretor.R;
import com.welretor.bean.BaseMission;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.io.Serializable;
import java.util.List;

public class MaterialApply extends BaseMission implements Serializable {

	/**
	 * Codes stored in applyStatus; getStatusText has one label for each of these seven values.
	 */
	public interface ApplyStatus {
		int Cancel_Apply = -1;
		int UN_Recipient = 0;
		int Recipient = 1;
		int Return = 2;
		int Reject =3;
		int Un_Confirm_Recipient = 4;
		int Un_Confirm_Return = 5;
	}

	/**
	 * Codes stored in status. Cancel_Apply uses -1, the same value as ApplyStatus.Cancel_Apply.
	 */
	public interface Status {
		int Cancel_Apply = -1;
		int Normal = 0;
	}

	private Long materialRelationId;
	/**
	 * Primitive, so it is 0 until set and never null; getMaterialNames looks up details with it.
	 */
	private long applyId;
	private String buildingId;
	private String applySequence;
	private String linkSequence;
	private Long creatorId;
	/**
	 * Comma-separated recipient unique ids, for example "5,9", as written by setRecipients.
	 */
	private String receiverIds;
	private String note;
	private Long rejectUserId;
	private String rejectNote;
	private java.util.Date createTime;
	private java.util.Date updateTime;
	private java.util.Date applyTime;
	private Integer applyStatus;
	private Integer status;
	// read flag
	private Integer readStatus;

	/**
	 * In-memory only: not among the full constructor's arguments.
	 */
	private List<MaterialApplyDetail> details;
	private User creator;
	private User rejectUser;

	public User getRejectUser() {
		return rejectUser;
	}

	public void setRejectUser(User rejectUser) {
		this.rejectUser = rejectUser;
		// A null user leaves the previous rejectUserId in place rather than clearing it.
		if (rejectUser != null) {
			setRejectUserId(rejectUser.getUniqueId());
		}
	}

	private List<User> recipients;

	public List<User> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<User> recipients) {
		this.recipients = recipients;
		// Builds receiverIds from the non-null users, so ids 5, null, 9 give "5,9". If the list is
		// null, empty or holds only nulls, receiverIds keeps its previous value.
		if (recipients !=null) {
			StringBuilder rs = new StringBuilder();
			for (User user : recipients) {
				if (user!=null) {
					rs.append(user.getUniqueId());
					rs.append(",");
				}
			}
			if (rs.length() > 0) {
				rs.setLength(rs.length()-1); // remove the last ","
				setReceiverIds(rs.toString());
			}
		}
	}


	public String getRecipientsNames(Context context) {
		// Works from receiverIds, not from the recipients list, so it reflects whatever ids were
		// last stored.
		return UserUtils.getUserNamesFromIds(getReceiverIds(), 2, context);
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
		// As with setRejectUser, a null creator keeps the old creatorId.
		if (creator != null) {
			setCreatorId(creator.getUniqueId());
		}
	}

	private List<Observer> observers;
	public List<Observer> getObservers() {
		return observers;
	}

	public void setObservers(List<Observer> observers) {
		this.observers = observers;
	}

	public List<MaterialApplyDetail> getDetails() {
		return details;
	}

	public void setDetails(List<MaterialApplyDetail> details) {
		this.details = details;
	}

	/**
	 * Loads details through MaterialManager by applyId rather than using the details field. Each
	 * entry becomes name*quantity, or the unknown_material text when the name is empty or the
	 * quantity is 0, and entries are joined with commas. A detail named Bolt with quantity 3 plus
	 * a zero-quantity detail give "Bolt*3," followed by the unknown text. No details yields the
	 * none text.
	 */
	public String getMaterialNames(Context cxt) {
		StringBuilder names = new StringBuilder();
		List<MaterialApplyDetail> details = MaterialManager.getInstance().loadApplyDetails(getApplyId());
		if (details != null && details.size() > 0) {
			for (MaterialApplyDetail detail : details) {
				String matName = MaterialManager.getInstance().getInfoName(detail.getStockId());
				if (StringUtils.isEmpty(matName) || detail.getQuantity() == 0) {
					names.append(cxt.getString(R.string.unknown_material));
				} else {
					names.append(matName);
					names.append("*");
					names.append(detail.getQuantity());
				}
				names.append(",");
			}
			// Always true at this point, because every detail appended a trailing comma.
			if (names.length() > 0) names.setLength(names.length()-1); // remove the last ","
		} else {
			names.append(cxt.getString(R.string.none));
		}
		return names.toString();
	}

	@Override
	public Long getMissionId() {
		// The mission id is materialRelationId, not applyId.
		return getMaterialRelationId();
	}

	@Override
	public Integer getMaintenanceTypeId() {
		// A fixed value, independent of instance state.
		return 11;
	}

	public static String getStatusText(int applyStatus,Context context){

        // Values outside ApplyStatus match no case and fall through to the empty string.
        switch (applyStatus){
            case MaterialApply.ApplyStatus.UN_Recipient:
                return context.getString(R.string.un_consumed);
            case MaterialApply.ApplyStatus.Recipient:
                return context.getString(R.string.consumed);
            case MaterialApply.ApplyStatus.Return:
                return context.getString(R.string.returned);
            case MaterialApply.ApplyStatus.Reject:
                return context.getString(R.string.rejected);
            case MaterialApply.ApplyStatus.Un_Confirm_Recipient:
                return context.getString(R.string.consumed_to_be_confirmed);
            case MaterialApply.ApplyStatus.Un_Confirm_Return:
                return context.getString(R.string.return_to_be_confirmed);
            case MaterialApply.ApplyStatus.Cancel_Apply:
                return context.getString(R.string.canceled);

        }
        return "";

    }

	
	public MaterialApply() {
	}

	public MaterialApply(Long materialRelationId) {
		this.materialRelationId = materialRelationId;
	}
	
	/**
	 * Sets only the persisted scalar fields; details, creator, rejectUser, recipients and
	 * observers stay null.
	 */
	public MaterialApply(Long materialRelationId, long applyId, String buildingId, String applySequence, String linkSequence, Long creatorId, String receiverIds, String note, Long rejectUserId, String rejectNote, java.util.Date createTime, java.util.Date updateTime, java.util.Date applyTime, Integer applyStatus, Integer status, Integer readStatus) {
		this.materialRelationId = materialRelationId;
		this.applyId = applyId;
		this.buildingId = buildingId;
		this.applySequence = applySequence;
		this.linkSequence = linkSequence;
		this.creatorId = creatorId;
		this.receiverIds = receiverIds;
		this.note = note;
		this.rejectUserId = rejectUserId;
		this.rejectNote = rejectNote;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.applyTime = applyTime;
		this.applyStatus = applyStatus;
		this.status = status;
		this.readStatus = readStatus;
	}

	public Long getMaterialRelationId() {
		return materialRelationId;
	}

	public void setMaterialRelationId(Long materialRelationId) {
		this.materialRelationId = materialRelationId;
	}

	public long getApplyId() {
		return applyId;
	}

	public void setApplyId(long applyId) {
		this.applyId = applyId;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public String getApplySequence() {
		return applySequence;
	}

	public void setApplySequence(String applySequence) {
		this.applySequence = applySequence;
	}

	public String getLinkSequence() {
		return linkSequence;
	}

	public void setLinkSequence(String linkSequence) {
		this.linkSequence = linkSequence;
	}

	@Override
	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public String getReceiverIds() {
		return receiverIds;
	}

	public void setReceiverIds(String receiverIds) {
		this.receiverIds = receiverIds;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getRejectUserId() {
		return rejectUserId;
	}

	public void setRejectUserId(Long rejectUserId) {
		this.rejectUserId = rejectUserId;
	}

	public String getRejectNote() {
		return rejectNote;
	}

	public void setRejectNote(String rejectNote) {
		this.rejectNote = rejectNote;
	}

	public java.util.Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public java.util.Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(java.util.Date updateTime) {
		this.updateTime = updateTime;
	}

	public java.util.Date getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(java.util.Date applyTime) {
		this.applyTime = applyTime;
	}

	public Integer getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(Integer applyStatus) {
		this.applyStatus = applyStatus;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(Integer readStatus) {
		this.readStatus = readStatus;
	}
    @Override
	public Integer getReplyType() {
        // A fixed value, independent of instance state, like getMaintenanceTypeId.
        return 14;
    }
}
