/*
 * Serializable work task that greenDAO persists in WORK_TASK and that also serves as a
 * BaseMission, reporting its id as mission id, its creator as creator id and a fixed reply type of
 * 2. Ten fields map to columns, while images, attachments, executors and releaseUser live only in
 * memory. The setters for executors and release user also update the stored executorIds and
 * creator fields, which keeps those columns in step with the relations. Attachments and images
 * that are not held in memory are fetched by task id through AttachmentManager and PictureManager.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import com.welretor.util.UserUtils;
import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "WORK_TASK".
 */
public class WorkTask extends BaseMission implements Serializable {

    /**
     * Primary key; it also serves as the mission id and is the sole basis of equals and hashCode.
     */
    private Long id;
    private String title;
    private String content;
    private Long createTime;
    private Long completionTime;
    /**
     * Holds a user's unique id, set directly or taken from the User passed to setCreator or
     * setReleaseUser.
     */
    private Long creator;
    private Integer status;
    private String workSequence;
    private Integer readStatus;
    /**
     * Persisted form of executors, rebuilt by setExecutors; writing ids here directly does not
     * change the executors list.
     */
    private String executorIds;

    /**
     * No column backs this list; getWorkTaskImagesList falls back to PictureManager when it is
     * null or empty.
     */
    private List<Picture> imagesList;
    private List<Attachment> attachmentList;
    private List<User> executors;

    public WorkTask() {
    }

    public WorkTask(Long id) {
        this.id = id;
    }

    public WorkTask(Long id, String title, String content, Long createTime, Long completionTime, Long creator, Integer status, String workSequence, Integer readStatus, String executorIds) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.completionTime = completionTime;
        this.creator = creator;
        this.status = status;
        this.workSequence = workSequence;
        this.readStatus = readStatus;
        this.executorIds = executorIds;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(Long completionTime) {
        this.completionTime = completionTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getWorkSequence() {
        return workSequence;
    }

    public void setWorkSequence(String workSequence) {
        this.workSequence = workSequence;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getExecutorIds() {
        return executorIds;
    }

    public void setExecutorIds(String executorIds) {
        this.executorIds = executorIds;
    }

    public List<Picture> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<Picture> imagesList) {
        this.imagesList = imagesList;
    }

    /** As a to-many relation: read from the database once when not set. */
    public List<Attachment> getAttachmentList() {
        // Fetches at most once: a non-null fetched list, even an empty one, is kept, and with a
        // null id nothing is fetched and null is returned.
        if (attachmentList == null && id != null)
            attachmentList = com.welretor.manager.AttachmentManager.getInstance().getAttachments(id, 12);
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public List<User> getExecutors() {
        return executors;
    }

    /** Keeps executorIds, which the screens read, as the executors' comma-joined ids. */
    public void setExecutors(List<User> executors) {
        this.executors = executors;
        // A null list leaves the previous executorIds in place instead of clearing them.
        if (executors != null)
            this.executorIds = UserUtils.joinUserIds(executors);
    }

    private User releaseUser;

    /** The creating user is kept by id. */
    public void setCreator(User creator) {
        // Passing null clears the stored creator id.
        this.creator = creator == null ? null : creator.getUniqueId();
    }

    public User getReleaseUser() {
        return releaseUser;
    }

    /** The releasing user is the task's creator. */
    public void setReleaseUser(User releaseUser) {
        this.releaseUser = releaseUser;
        // A null release user clears releaseUser but keeps the existing creator id.
        if (releaseUser != null)
            this.creator = releaseUser.getUniqueId();
    }

    public List<Picture> getWorkTaskImagesList() {
        // Unlike getAttachmentList, an empty list counts as unset and the fetched result is not
        // stored, so each call on an empty list queries PictureManager again.
        if (imagesList != null && imagesList.size() != 0)
            return imagesList;
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(id), 2);
    }

    public List<Attachment> getWorkTaskAttachmentList() {
        // Same check on attachmentList, but the list fetched here is not cached, whereas
        // getAttachmentList stores what it fetches.
        if (attachmentList != null && attachmentList.size() != 0)
            return attachmentList;
        return com.welretor.manager.AttachmentManager.getInstance().getAttachments(id, 12);
    }

    @Override
    public Long getMissionId() {
        return id;
    }

    @Override
    public Integer getReplyType() {
        return 2;
    }

    /** A work task has no maintenance type. */
    @Override
    public Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    public Long getCreatorId() {
        return creator;
    }

    /** Two copies of one work task (from the list, a detail screen or an event) are equal by id. */
    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same class, so a subclass instance never equals a WorkTask, and two
        // tasks without ids are never equal.
        return obj != null && obj.getClass() == getClass() && id != null && id.equals(((WorkTask) obj).id);
    }

    @Override
    public int hashCode() {
        // Tasks without an id all hash to 0, which stays consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
