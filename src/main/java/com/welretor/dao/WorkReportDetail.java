/*
 * Serializable holder for one WORK_REPORT_DETAIL row: for an analysis date, building and
 * maintenance type, it keeps a set of task counts plus a percent held as text. WorkReportDetailDao
 * builds it with the ten-argument constructor and refills it with the setters, so the
 * constructor's argument order must match the DAO's column order. buildingName has no column and
 * exists only in memory.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "WORK_REPORT_DETAIL".
 */
public class WorkReportDetail implements Serializable {

    /**
     * Not a key here: the detail table declares no constraint on this column, so several rows may
     * carry the same value.
     */
    private Long analysisDateKey;
    private String analysisDate;
    private String buildingId;
    /**
     * Boxed Integer fields let a NULL column stay null instead of turning into 0.
     */
    private Integer maintenanceTypeId;
    private Integer missionCount;
    private Integer finishCount;
    private Integer unFinishCount;
    private Integer unDistributeCount;
    private Integer repairTotal;
    /**
     * Stored and read as TEXT, so whatever formatting the value has is kept exactly as given.
     */
    private String percent;

    /**
     * No column in WORK_REPORT_DETAIL maps to this field, so it does not survive a save and reload
     * through the DAO.
     */
    private String buildingName;

    public WorkReportDetail() {
    }

    /**
     * Parameter order follows the DAO's columns 0 to 9 and leaves out buildingName.
     */
    public WorkReportDetail(Long analysisDateKey, String analysisDate, String buildingId, Integer maintenanceTypeId, Integer missionCount, Integer finishCount, Integer unFinishCount, Integer unDistributeCount, Integer repairTotal, String percent) {
        this.analysisDateKey = analysisDateKey;
        this.analysisDate = analysisDate;
        this.buildingId = buildingId;
        this.maintenanceTypeId = maintenanceTypeId;
        this.missionCount = missionCount;
        this.finishCount = finishCount;
        this.unFinishCount = unFinishCount;
        this.unDistributeCount = unDistributeCount;
        this.repairTotal = repairTotal;
        this.percent = percent;
    }

    public Long getAnalysisDateKey() {
        return analysisDateKey;
    }

    public void setAnalysisDateKey(Long analysisDateKey) {
        this.analysisDateKey = analysisDateKey;
    }

    public String getAnalysisDate() {
        return analysisDate;
    }

    public void setAnalysisDate(String analysisDate) {
        this.analysisDate = analysisDate;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Integer getMissionCount() {
        return missionCount;
    }

    public void setMissionCount(Integer missionCount) {
        this.missionCount = missionCount;
    }

    public Integer getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(Integer finishCount) {
        this.finishCount = finishCount;
    }

    public Integer getUnFinishCount() {
        return unFinishCount;
    }

    public void setUnFinishCount(Integer unFinishCount) {
        this.unFinishCount = unFinishCount;
    }

    public Integer getUnDistributeCount() {
        return unDistributeCount;
    }

    public void setUnDistributeCount(Integer unDistributeCount) {
        this.unDistributeCount = unDistributeCount;
    }

    public Integer getRepairTotal() {
        return repairTotal;
    }

    public void setRepairTotal(Integer repairTotal) {
        this.repairTotal = repairTotal;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

}
