/*
 * Holds one inspection route as read from or written to the INSPECTION_LINE table, whose ten
 * columns match the ten scalar fields and the full constructor. The creator, equipment list,
 * location relations and week list are not columns, so InspectionLineDao neither saves nor
 * restores them and they stay null on a loaded line until set. Week text is produced from the
 * weeks string by PatrolLine, so both kinds of line share one formatting.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "INSPECTION_LINE".
 */
public class InspectionLine implements Serializable {

    /**
     * Nullable so a new line can be inserted without an id; InspectionLineDao then stores the
     * SQLite-assigned row id here.
     */
    private Long inspectionLineId;
    private String inspectionLineName;
    private Integer intervalMinute;
    private Integer lineType;
    private Long creatorId;
    private Date createTime;
    private Date updateTime;
    private Integer status;
    private String note;
    /**
     * Raw stored form of the schedule days; weekList is a separate list, and nothing here derives
     * it from this string or keeps the two in step.
     */
    private String weeks;

    private User creator;
    private List<InspectionEquipment> equipments;
    private List<InspectionLocation> locationRels;
    private List<Integer> weekList;

    public InspectionLine() {
    }

    public InspectionLine(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    /**
     * Parameter order is column order 0 to 9, as read by InspectionLineDao.readEntity; neighbours
     * such as createTime and updateTime, or note and weeks, share a type, so a swap would still
     * compile.
     */
    public InspectionLine(Long inspectionLineId, String inspectionLineName, Integer intervalMinute, Integer lineType, Long creatorId, Date createTime, Date updateTime, Integer status, String note, String weeks) {
        this.inspectionLineId = inspectionLineId;
        this.inspectionLineName = inspectionLineName;
        this.intervalMinute = intervalMinute;
        this.lineType = lineType;
        this.creatorId = creatorId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
        this.note = note;
        this.weeks = weeks;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
    }

    public String getInspectionLineName() {
        return inspectionLineName;
    }

    public void setInspectionLineName(String inspectionLineName) {
        this.inspectionLineName = inspectionLineName;
    }

    public Integer getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(Integer intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    public Integer getLineType() {
        return lineType;
    }

    public void setLineType(Integer lineType) {
        this.lineType = lineType;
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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public List<InspectionEquipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<InspectionEquipment> equipments) {
        this.equipments = equipments;
    }

    public List<InspectionLocation> getLocationRels() {
        return locationRels;
    }

    public void setLocationRels(List<InspectionLocation> locationRels) {
        this.locationRels = locationRels;
    }

    public List<Integer> getWeekList() {
        return weekList;
    }

    public void setWeekList(List<Integer> weekList) {
        this.weekList = weekList;
    }

    public String getWeekString() {
        // Formats the stored weeks string, not weekList, so a change made only to weekList doesn't
        // show here.
        return PatrolLine.getWeekString(weeks);
    }

    public static String getWeekText(String week) {
        // Static pass-through to PatrolLine for a single week value; it uses no line state.
        return PatrolLine.getWeekText(week);
    }
}
