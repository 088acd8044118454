/*
 * Holds one notice as a row of the NOTICE table, plus lists that callers fill in or that are
 * fetched on demand, and exposes it through the BaseMission getters. NoticeDao reads and writes
 * the scalar fields through the twelve-argument constructor and the plain setters. The picture,
 * attachment, department and organization lists and releaseUser are not columns. Attachments and
 * pictures are fetched from the manager singletons by id, so id must be set before those getters
 * are used. The creator is stored only as a user id, which setCreator(User) and setReleaseUser
 * take from a User.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "NOTICE".
 */
public class Notice extends BaseMission implements Serializable {

    /**
     * Primitive, so a notice built with the no-argument constructor has id 0 rather than null;
     * equals, hashCode and the manager lookups all key on it.
     */
    private long id;
    private String title;
    private String content;
    private Long createTime;
    private Long creator;
    private Integer status;
    private Integer readStatus;
    private String workSequence;
    private String linkUrl;
    private String receivers;
    private String departments;
    private String organizations;

    /**
     * These four lists and releaseUser are not among the columns NoticeDao binds or reads, so they
     * are lost on a database round trip and start null on entities loaded from it.
     */
    private List<Picture> imagesList;
    private List<Attachment> attachmentList;
    private List<Department> receiveDepartments;
    private List<Organization> receiveOrganizations;

    public Notice() {
    }

    public Notice(long id) {
        this.id = id;
    }

    /**
     * Used by NoticeDao.readEntity; the argument order matches the column order of the table.
     */
    public Notice(long id, String title, String content, Long createTime, Long creator, Integer status, Integer readStatus, String workSequence, String linkUrl, String receivers, String departments, String organizations) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.creator = creator;
        this.status = status;
        this.readStatus = readStatus;
        this.workSequence = workSequence;
        this.linkUrl = linkUrl;
        this.receivers = receivers;
        this.departments = departments;
        this.organizations = organizations;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getWorkSequence() {
        return workSequence;
    }

    public void setWorkSequence(String workSequence) {
        this.workSequence = workSequence;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    public String getOrganizations() {
        return organizations;
    }

    public void setOrganizations(String organizations) {
        this.organizations = organizations;
    }

    public List<Picture> getImagesList() {
        return imagesList;
    }

    public void setImagesList(List<Picture> imagesList) {
        this.imagesList = imagesList;
    }

    /** As a to-many relation: read from the database once when not set. */
    public List<Attachment> getAttachmentList() {
        // Caches whatever the manager returns, an empty list included, so later calls skip the
        // query; if it returns null, the next call queries again, and setAttachmentList(null)
        // forces a new fetch.
        if (attachmentList == null)
            attachmentList = com.welretor.manager.AttachmentManager.getInstance().getAttachments(id, 11);
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public List<Department> getReceiveDepartments() {
        return receiveDepartments;
    }

    public void setReceiveDepartments(List<Department> receiveDepartments) {
        this.receiveDepartments = receiveDepartments;
    }

    public List<Organization> getReceiveOrganizations() {
        return receiveOrganizations;
    }

    public void setReceiveOrganizations(List<Organization> receiveOrganizations) {
        this.receiveOrganizations = receiveOrganizations;
    }

    private User releaseUser;

    /** The creating user is kept by id. */
    public void setCreator(User creator) {
        // A null user clears the creator id, unlike setReleaseUser, which leaves it unchanged on
        // null.
        this.creator = creator == null ? null : creator.getUniqueId();
    }

    public User getReleaseUser() {
        return releaseUser;
    }

    /** The releasing user is the notice's creator. */
    public void setReleaseUser(User releaseUser) {
        this.releaseUser = releaseUser;
        // Only a non-null user overwrites creator, so clearing releaseUser keeps the last creator
        // id.
        if (releaseUser != null)
            this.creator = releaseUser.getUniqueId();
    }

    public List<Picture> getNoticeImagesList() {
        // A null or empty imagesList falls through to a fresh query on every call; the result is
        // not stored, so imagesList stays as it was.
        if (imagesList != null && imagesList.size() != 0)
            return imagesList;
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(id), 1);
    }

    public List<Attachment> getNoticeAttachmentList() {
        // Unlike getAttachmentList, this does not cache the queried list and does not treat an
        // empty cached list as final: an empty attachmentList triggers the query again.
        if (attachmentList != null && attachmentList.size() != 0)
            return attachmentList;
        return com.welretor.manager.AttachmentManager.getInstance().getAttachments(id, 11);
    }

    @Override
    public Long getMissionId() {
        // Autoboxes the primitive id, so this is never null; an unsaved notice reports 0.
        return id;
    }

    @Override
    public Integer getReplyType() {
        return 1;
    }

    /** A notice has no maintenance type. */
    @Override
    public Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    public Long getCreatorId() {
        return creator;
    }

    /** Two copies of one notice (from the list, a detail screen or an event) are equal by id. */
    @Override
    public boolean equals(Object obj) {
        // Compares with getClass rather than instanceof, so an instance of a subclass never equals
        // a plain Notice, even with the same id.
        return obj != null && obj.getClass() == getClass() && id == ((Notice) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same formula as Long.hashCode, so equal
        // ids give equal hashes; for id 0x100000005 the xor is 0x100000004, and the int cast keeps
        // 4.
        return (int) (id ^ (id >>> 32));
    }
}
