/*
 * Holds one REMINDER row as a mutable bean that ReminderDao fills and writes, and orders reminders
 * by createTime for sorting. unreadCount is carried on the object but has no column in
 * ReminderDao.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "REMINDER".
 */
public class Reminder implements Serializable, Comparable<Reminder> {

    private Long id;
    private String title;
    private String content;
    private Date createTime;
    private String relationId;
    private Integer type;
    private String linkUrl;
    private Integer readStatus;

    /**
     * ReminderDao neither writes nor reads this field, so a reminder loaded from the table has 0
     * here until a caller sets it, and the value is lost when the row is saved and reloaded.
     */
    private int unreadCount;

    public Reminder() {
    }

    public Reminder(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches ReminderDao's column ordinals 0 to 7, which readEntity relies on
     * when it passes cursor values by position.
     */
    public Reminder(Long id, String title, String content, Date createTime, String relationId, Integer type, String linkUrl, Integer readStatus) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.relationId = relationId;
        this.type = type;
        this.linkUrl = linkUrl;
        this.readStatus = readStatus;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** Newest first; reminders without a time come last. */
    @Override
    public int compareTo(Reminder other) {
        // Trace: if this reminder was created at 2000 ms and other at 1000 ms, the last line
        // returns a negative number, so this one sorts first; a timed reminder compared with an
        // untimed one gets -1, and two untimed ones compare equal.
        if (getCreateTime() == null)
            return other.getCreateTime() == null ? 0 : 1;
        if (other.getCreateTime() == null)
            return -1;
        return other.getCreateTime().compareTo(getCreateTime());
    }
}
