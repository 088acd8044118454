package com.welretor.dao;

import java.util.Date;

/**
 * Entity mapped to table "INSPECTION_LOOP".
 */
public class InspectionLoop {

    private Long inspectionMissionId;
    private Long inspectionLineId;
    private Date startTime;
    private Date endTime;
    private String uniqueTag;
    private String executorIds;
    private Integer status;
    private Integer resultCode;
    private Date headTime;
    private Date cutoffTime;
    private Integer source;
    private String recordSequence;
    private Integer recordType;
    private Integer fieldStatus;
    private Integer missionPointCount;
    private Integer finishPointCount;

    public InspectionLoop() {
    }

    public InspectionLoop(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public InspectionLoop(Long inspectionMissionId, Long inspectionLineId, Date startTime, Date endTime, String uniqueTag, String executorIds, Integer status, Integer resultCode, Date headTime, Date cutoffTime, Integer source, String recordSequence, Integer recordType, Integer fieldStatus, Integer missionPointCount, Integer finishPointCount) {
        this.inspectionMissionId = inspectionMissionId;
        this.inspectionLineId = inspectionLineId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.uniqueTag = uniqueTag;
        this.executorIds = executorIds;
        this.status = status;
        this.resultCode = resultCode;
        this.headTime = headTime;
        this.cutoffTime = cutoffTime;
        this.source = source;
        this.recordSequence = recordSequence;
        this.recordType = recordType;
        this.fieldStatus = fieldStatus;
        this.missionPointCount = missionPointCount;
        this.finishPointCount = finishPointCount;
    }

    public Long getInspectionMissionId() {
        return inspectionMissionId;
    }

    public void setInspectionMissionId(Long inspectionMissionId) {
        this.inspectionMissionId = inspectionMissionId;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getExecutorIds() {
        return executorIds;
    }

    public void setExecutorIds(String executorIds) {
        this.executorIds = executorIds;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Date getHeadTime() {
        return headTime;
    }

    public void setHeadTime(Date headTime) {
        this.headTime = headTime;
    }

    public Date getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(Date cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getRecordSequence() {
        return recordSequence;
    }

    public void setRecordSequence(String recordSequence) {
        this.recordSequence = recordSequence;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public Integer getFieldStatus() {
        return fieldStatus;
    }

    public void setFieldStatus(Integer fieldStatus) {
        this.fieldStatus = fieldStatus;
    }

    public Integer getMissionPointCount() {
        return missionPointCount;
    }

    public void setMissionPointCount(Integer missionPointCount) {
        this.missionPointCount = missionPointCount;
    }

    public Integer getFinishPointCount() {
        return finishPointCount;
    }

    public void setFinishPointCount(Integer finishPointCount) {
        this.finishPointCount = finishPointCount;
    }

}
