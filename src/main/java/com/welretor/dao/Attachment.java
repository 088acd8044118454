/*
 * Attachment row entity stored through AttachmentDao, holding an attachment's ids, name, size,
 * addresses, type, status and times. Every field is boxed, so any can be null and is then stored
 * as NULL. In particular, attachmentId may stay null before the first insert, letting the table
 * assign one. It implements Serializable, so an instance can be passed in an Intent or Bundle, and
 * all its fields are of serializable types.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "ATTACHMENT".
 */
public class Attachment implements Serializable {

    /**
     * Null until the first insert, after which AttachmentDao writes the row id back here.
     */
    private Long attachmentId;
    private Long relateId;
    private String attachmentName;
    private Long fileSize;
    private String fullUrl;
    private String url;
    private String path;
    private Integer type;
    private Integer status;
    /**
     * Times are kept as plain Long numbers and stored unchanged, unlike Apartment, whose dates the
     * DAO converts.
     */
    private Long createTime;
    private Long updateTime;

    public Attachment() {
    }

    public Attachment(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * Argument order matches columns 0 to 10 of ATTACHMENT as read by AttachmentDao.readEntity;
     * keep them aligned when adding fields.
     */
    public Attachment(Long attachmentId, Long relateId, String attachmentName, Long fileSize, String fullUrl, String url, String path, Integer type, Integer status, Long createTime, Long updateTime) {
        this.attachmentId = attachmentId;
        this.relateId = relateId;
        this.attachmentName = attachmentName;
        this.fileSize = fileSize;
        this.fullUrl = fullUrl;
        this.url = url;
        this.path = path;
        this.type = type;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public Long getRelateId() {
        return relateId;
    }

    public void setRelateId(Long relateId) {
        this.relateId = relateId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
