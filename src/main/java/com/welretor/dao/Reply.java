/*
 * Holds one row of the REPLY table as a mutable Serializable bean: ten column-backed fields that
 * ReplyDao binds and reads by position, plus two User references that ReplyDao never writes or
 * reads.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "REPLY".
 */
public class Reply implements Serializable {

    /**
     * Primary key; being primitive, it is 0 on a Reply built without one, and ReplyDao always
     * binds it, so two unset replies would collide on REPLY_ID 0.
     */
    private long replyId;
    /**
     * Boxed types such as Integer let each nullable column round-trip as null rather than 0,
     * because ReplyDao skips binding null and maps NULL back to null.
     */
    private Integer replyType;
    private String relationId;
    private Integer relationType;
    private Long replyTime;
    private String content;
    private Long replierId;
    private Long atUserId;
    private Integer status;
    private Integer readStatus;

    /**
     * Not columns: ReplyDao neither stores these nor fills them when loading, so they stay null on
     * a loaded Reply until other code sets them.
     */
    private User replier;
    private User atUser;

    public Reply() {
    }

    public Reply(long replyId) {
        this.replyId = replyId;
    }

    /**
     * Argument order matches the column order ReplyDao reads, ordinals 0 to 9, which lets
     * readEntity build an instance in one call; the two User fields are left null.
     */
    public Reply(long replyId, Integer replyType, String relationId, Integer relationType, Long replyTime, String content, Long replierId, Long atUserId, Integer status, Integer readStatus) {
        this.replyId = replyId;
        this.replyType = replyType;
        this.relationId = relationId;
        this.relationType = relationType;
        this.replyTime = replyTime;
        this.content = content;
        this.replierId = replierId;
        this.atUserId = atUserId;
        this.status = status;
        this.readStatus = readStatus;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public Integer getReplyType() {
        return replyType;
    }

    public void setReplyType(Integer replyType) {
        this.replyType = replyType;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
    }

    public Long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(Long replyTime) {
        this.replyTime = replyTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getReplierId() {
        return replierId;
    }

    public void setReplierId(Long replierId) {
        this.replierId = replierId;
    }

    public Long getAtUserId() {
        return atUserId;
    }

    public void setAtUserId(Long atUserId) {
        this.atUserId = atUserId;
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

    public User getReplier() {
        return replier;
    }

    public void setReplier(User replier) {
        this.replier = replier;
    }

    public User getAtUser() {
        return atUser;
    }

    public void setAtUser(User atUser) {
        this.atUser = atUser;
    }

}
