/*
 * Serializable holder for one confirmation link, carrying two Long ids, a note, two Integer status
 * codes and an optional User, all read and set through plain accessors.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "MALFUNCTION_CONFIRM_RELATIONS".
 */
public class MalfunctionConfirmRelations implements Serializable {

    private Long troubleId;
    private Long confirmorId;
    private String note;
    private Integer confirmStatus;
    private Integer postStatus;

    /**
     * Not set by either constructor, so it stays null until setConfirmUser is called; because the
     * class is Serializable, a non-null value is serialized with the rest and must itself be
     * serializable.
     */
    private User confirmUser;

    public MalfunctionConfirmRelations() {
    }

    /**
     * Fills every field except confirmUser, and any argument may be null.
     */
    public MalfunctionConfirmRelations(Long troubleId, Long confirmorId, String note, Integer confirmStatus, Integer postStatus) {
        this.troubleId = troubleId;
        this.confirmorId = confirmorId;
        this.note = note;
        this.confirmStatus = confirmStatus;
        this.postStatus = postStatus;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Long getConfirmorId() {
        return confirmorId;
    }

    public void setConfirmorId(Long confirmorId) {
        this.confirmorId = confirmorId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(Integer confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public User getConfirmUser() {
        return confirmUser;
    }

    public void setConfirmUser(User confirmUser) {
        this.confirmUser = confirmUser;
    }

}
