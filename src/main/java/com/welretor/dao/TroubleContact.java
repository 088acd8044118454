/*
 * Serializable record linking a trouble id to a contact: contact id, number and name, creation and
 * update times, a Long status and a building id string. TroubleContactDao uses troubleId as the
 * table's primary key, so each troubleId maps to at most one stored row. Fields are set through
 * the full constructor, the troubleId-only constructor or the setters.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity mapped to table "TROUBLE_CONTACT".
 */
public class TroubleContact implements Serializable {

    /**
     * Primary key in TroubleContactDao; if left null, it is written back from the row id after an
     * insert.
     */
    private Long troubleId;
    private Long contactId;
    private String contactNo;
    private String contactName;
    /**
     * Stored as epoch milliseconds, as is updateTime; a loaded value is a new Date built from that
     * number.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * Boxed Long, null when unset; TroubleContactDao keeps it in an INTEGER column.
     */
    private Long status;
    private String buildingId;

    public TroubleContact() {
    }

    public TroubleContact(Long troubleId) {
        this.troubleId = troubleId;
    }

    public TroubleContact(Long troubleId, Long contactId, String contactNo, String contactName, Date createTime, Date updateTime, Long status, String buildingId) {
        this.troubleId = troubleId;
        this.contactId = contactId;
        this.contactNo = contactNo;
        this.contactName = contactName;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.buildingId = buildingId;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

}
