/*
 * Holds one PICTURE row as a mutable bean with ten nullable fields, one per column, which
 * PictureDao fills from the table and writes back. The full constructor takes the fields in column
 * order, and PictureDao's readEntity passes cursor values in that same order. clone gives a
 * shallow copy.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "PICTURE".
 */
public class Picture implements Serializable, Cloneable {

    /**
     * Key of the row; it stays null until the entity is inserted, and then PictureDao's
     * updateKeyAfterInsert sets it to the SQLite row id.
     */
    private Long pictureId;
    private String relationId;
    private Integer type;
    private String pictureName;
    private String path;
    private String url;
    private String previewUrl;
    private String thumbnailUrl;
    private Integer status;
    /**
     * PictureDao stores this as epoch milliseconds, so a Date of 1500 ms is written as the number
     * 1500 and read back as new Date(1500).
     */
    private Date createTime;

    public Picture() {
    }

    public Picture(Long pictureId) {
        this.pictureId = pictureId;
    }

    /**
     * Argument order must match the PictureDao.Properties ordinals 0 to 9, because readEntity
     * passes cursor columns by position; swapping two String parameters here would silently swap
     * their columns.
     */
    public Picture(Long pictureId, String relationId, Integer type, String pictureName, String path, String url, String previewUrl, String thumbnailUrl, Integer status, Date createTime) {
        this.pictureId = pictureId;
        this.relationId = relationId;
        this.type = type;
        this.pictureName = pictureName;
        this.path = path;
        this.url = url;
        this.previewUrl = previewUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.status = status;
        this.createTime = createTime;
    }

    public Long getPictureId() {
        return pictureId;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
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

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Object.clone copies each field by reference, so the clone shares the original's createTime
     * Date object; since the class implements Cloneable, this call does not throw the declared
     * exception.
     */
    @Override
    public Picture clone() throws CloneNotSupportedException {
        return (Picture) super.clone();
    }
}
