/*
 * Holds one circulation entry: which trouble it belongs to, who wrote it and for whom, a type, a
 * note, a creation time and a read status, all persisted by CirculationInfoDao. The author and
 * recipient User objects are not columns and stay null after loading until set. compareTo gives a
 * newest-first order on createTime, so sorting a list puts the latest entry at the front.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "CIRCULATION_INFO".
 */
public class CirculationInfo implements Serializable, Comparable<CirculationInfo> {

    /**
     * The key is nullable: a new entry may leave it null and receive an id from the database on
     * insert.
     */
    private Long infoId;
    private Long troubleId;
    private Long authorId;
    private Long recipientId;
    private Integer type;
    private String note;
    private Date createTime;
    private Integer readStatus;

    private User author;
    private User recipient;

    public CirculationInfo() {
    }

    /** Newest first, the order the store lists them in (sorted so on the detail screens). */
    @Override
    public int compareTo(CirculationInfo other) {
        // A null createTime counts as 0 ms, so an undated entry sorts after every entry dated
        // later than the epoch.
        long mine = createTime == null ? 0 : createTime.getTime();
        long theirs = other.createTime == null ? 0 : other.createTime.getTime();
        // The arguments are reversed to get descending order. With this at 1000 ms and other at
        // 2000 ms, Long.compare(2000, 1000) gives 1, placing this after the newer entry; equal
        // times give 0.
        return Long.compare(theirs, mine);
    }

    public CirculationInfo(Long infoId) {
        this.infoId = infoId;
    }

    /**
     * The argument order matches the column order read by CirculationInfoDao.readEntity.
     */
    public CirculationInfo(Long infoId, Long troubleId, Long authorId, Long recipientId, Integer type, String note, Date createTime, Integer readStatus) {
        this.infoId = infoId;
        this.troubleId = troubleId;
        this.authorId = authorId;
        this.recipientId = recipientId;
        this.type = type;
        this.note = note;
        this.createTime = createTime;
        this.readStatus = readStatus;
    }

    public Long getInfoId() {
        return infoId;
    }

    public void setInfoId(Long infoId) {
        this.infoId = infoId;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public User getRecipient() {
        return recipient;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

}
