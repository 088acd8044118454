/*
 * Entity for one round of an inspection mission along an inspection line, with its times,
 * executors, status, result code and point counts. The related line, mission, executor users and
 * records are held beside the columns and set separately. Besides plain accessors it turns the
 * result code into display text, using the finished and mission point counts for the not-done
 * cases. It also joins the executors' user names for display, and getRecordsType gives this Record
 * subclass a fixed kind value.
 */
package com.welretor.dao;

import android.content.Context;
import com.welretor.R;
import com.welretor.bean.Record;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "INSPECTION_LOOP".
 */
public class InspectionLoop extends Record implements Serializable {

    private Long inspectionMissionId;
    private Long inspectionLineId;
    private Date startTime;
    private Date endTime;
    private String uniqueTag;
    /**
     * Executor ids are kept as one string; nothing in this class fills the executors list from it.
     */
    private String executorIds;
    private Integer status;
    private Integer resultCode;
    private Date headTime;
    private Date cutoffTime;
    private Integer source;
    private String recordSequence;
    private Integer recordType;
    private Integer fieldStatus;
    /**
     * Total points and points done; getRate divides the second by the first.
     */
    private Integer missionPointCount;
    private Integer finishPointCount;

    /**
     * No constructor sets these related objects; they stay null until their setters run.
     */
    private InspectionLine inspectionLine;
    private InspectionMission inspectionMission;
    private List<User> executors;
    private List<InspectionRecord> inspectionRecords;

    public InspectionLoop() {
    }

    /**
     * Builds a loop that knows only its unique tag; every other field stays null.
     */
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

    public InspectionLine getInspectionLine() {
        return inspectionLine;
    }

    public void setInspectionLine(InspectionLine inspectionLine) {
        this.inspectionLine = inspectionLine;
    }

    public InspectionMission getInspectionMission() {
        return inspectionMission;
    }

    public void setInspectionMission(InspectionMission inspectionMission) {
        this.inspectionMission = inspectionMission;
    }

    public List<User> getExecutors() {
        return executors;
    }

    public void setExecutors(List<User> executors) {
        this.executors = executors;
    }

    public List<InspectionRecord> getInspectionRecords() {
        return inspectionRecords;
    }

    public void setInspectionRecords(List<InspectionRecord> inspectionRecords) {
        this.inspectionRecords = inspectionRecords;
    }

    public String getResultCodeText(Context context) {
        // A null result code becomes -1 and falls to the default branch, so it shows the same done
        // text as code 3. Codes 0 and 1 insert the completion rate into a format string; for
        // example, 3 of 4 points gives "75%".
        switch (getResultCode() == null ? -1 : getResultCode()) {
            case 0:
                return String.format(context.getString(R.string.undone_format), getRate());
            case 1:
                return String.format(context.getString(R.string.undone_with_malfunction_format), getRate());
            case 2:
                return context.getString(R.string.done_with_malfunction);
            case 3:
                return context.getString(R.string.status_mission_done);
            case 4:
                return context.getString(R.string.no_inspection);
            default:
                return context.getString(R.string.status_mission_done);
        }
    }

    private String getRate() {
        // Gives "0%" when either count is null or there are no mission points, so the division
        // below never divides by zero.
        if (getMissionPointCount() == null || getMissionPointCount() == 0 || getFinishPointCount() == null) {
            return "0%";
        }
        // The division is done on integers before the float conversion, so the percentage is
        // truncated: 2 of 3 points gives 200 / 3 = 66, shown as "66%".
        float rate = getFinishPointCount() * 100 / getMissionPointCount();
        // Pattern "0" prints no decimals, so the whole number is printed unchanged.
        return new java.text.DecimalFormat("0").format(rate) + "%";
    }

    /**
     * Joins user names with commas, so users A and B give "A,B"; a null or empty list gives "".
     */
    public String getExecutorsNames() {
        if (getExecutors() != null && getExecutors().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (User user : getExecutors()) {
                builder.append(user.getUserName());
                builder.append(",");
            }
            // The list is non-empty here, so there is always one trailing comma to drop.
            builder.setLength(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }

    @Override
    public int getRecordsType() {
        // Always 1 for an inspection loop, whatever its field values.
        return 1;
    }
}
