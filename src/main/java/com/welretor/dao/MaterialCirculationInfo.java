/*
 * Plain serializable holder for one row of the MATERIAL_CIRCULATION_INFO table, with a no-argument
 * constructor, a key-only constructor and an all-fields constructor whose parameter order matches
 * the column order that MaterialCirculationInfoDao reads from a cursor. Every field is a nullable
 * wrapper type or String, so null stands for a NULL column, and the DAO binds and reads each field
 * through the getters and setters here.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "MATERIAL_CIRCULATION_INFO".
 */
public class MaterialCirculationInfo implements Serializable {

    /**
     * Primary key; left null on a new entity so SQLite assigns the row id on insert, after which
     * the DAO writes that id back through setInfoId.
     */
    private Long infoId;
    private Long materialRelationId;
    private Long authorId;
    private Long recipientId;
    private Integer type;
    private String note;
    /**
     * Persisted by the DAO as milliseconds since the epoch in an INTEGER column and rebuilt as a
     * new Date on read.
     */
    private Date createTime;
    private Integer readStatus;

    public MaterialCirculationInfo() {
    }

    public MaterialCirculationInfo(Long infoId) {
        this.infoId = infoId;
    }

    /**
     * Argument order must stay in step with column offsets 0 to 7 in
     * MaterialCirculationInfoDao.readEntity, which calls this constructor positionally.
     */
    public MaterialCirculationInfo(Long infoId, Long materialRelationId, Long authorId, Long recipientId, Integer type, String note, Date createTime, Integer readStatus) {
        this.infoId = infoId;
        this.materialRelationId = materialRelationId;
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

    public Long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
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

}
