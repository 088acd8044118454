/*
 * Holds one check record: seven fields that CheckRecordDao reads and writes, plus creator,
 * executor and a detail list that the DAO never touches and that stay null after loading unless
 * set. It extends BaseMission, and its overrides of getMissionId, getReplyType and
 * getMaintenanceTypeId let a record be handled wherever that base type is used.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "CHECK_RECORD".
 */
public class CheckRecord extends BaseMission implements Serializable {

    /**
     * A primitive key is never null. A record built with the no-arg constructor carries 0 until it
     * is set, and CheckRecordDao always binds this value on insert.
     */
    private long checkRecordId;
    private Long locationId;
    private String note;
    private Integer checkResult;
    private Long creatorId;
    private Date createTime;
    private Integer status;

    /**
     * This is not a table column, so it stays null after a record is loaded from the database
     * until it is set explicitly.
     */
    private User creator;
    private User executor;
    /**
     * Like creator, this list is neither stored nor loaded by the DAO; each entry carries its own
     * checkRecordId value.
     */
    private List<CheckRecordDetail> recordDetails;

    public CheckRecord() {
    }

    public CheckRecord(long checkRecordId) {
        this.checkRecordId = checkRecordId;
    }

    /**
     * The argument order matches the column order in CheckRecordDao.readEntity. Reordering one
     * without the other misplaces values without any error where the types coincide, since
     * locationId and creatorId are both Long.
     */
    public CheckRecord(long checkRecordId, Long locationId, String note, Integer checkResult, Long creatorId, Date createTime, Integer status) {
        this.checkRecordId = checkRecordId;
        this.locationId = locationId;
        this.note = note;
        this.checkResult = checkResult;
        this.creatorId = creatorId;
        this.createTime = createTime;
        this.status = status;
    }

    public long getCheckRecordId() {
        return checkRecordId;
    }

    public void setCheckRecordId(long checkRecordId) {
        this.checkRecordId = checkRecordId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(Integer checkResult) {
        this.checkResult = checkResult;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getExecutor() {
        return executor;
    }

    public void setExecutor(User executor) {
        this.executor = executor;
    }

    public List<CheckRecordDetail> getRecordDetails() {
        return recordDetails;
    }

    public void setRecordDetails(List<CheckRecordDetail> recordDetails) {
        this.recordDetails = recordDetails;
    }

    @Override
    public Long getMissionId() {
        // This autoboxes the primitive key, so it never returns null; a record whose id was never
        // set yields 0.
        return checkRecordId;
    }

    @Override
    public Integer getReplyType() {
        // This is a fixed value of 6, the same for every check record whatever its fields hold.
        return 6;
    }

    /** A check record has no maintenance type. */
    @Override
    public Integer getMaintenanceTypeId() {
        return null;
    }
}
