/*
 * Extends Reminder with an analysis date, held both as a Long key and as a string, and with a
 * grouping of WorkReportDetail items by building. setDetails builds the grouping and
 * getBuildingDetails returns it; the grouping is null until setDetails has run.
 */
package com.welretor.dao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table "WORK_REPORT".
 */
public class WorkReport extends Reminder {

    private Long analysisDateKey;
    private String analysisDate;

    public WorkReport() {
    }

    public WorkReport(Long analysisDateKey) {
        this.analysisDateKey = analysisDateKey;
    }

    public WorkReport(Long analysisDateKey, String analysisDate) {
        this.analysisDateKey = analysisDateKey;
        this.analysisDate = analysisDate;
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

    /**
     * Building id to that building's details, in first-seen order. It is replaced as a whole by
     * each setDetails call.
     */
    private Map<String, List<WorkReportDetail>> buildingDetails;

    public Map<String, List<WorkReportDetail>> getBuildingDetails() {
        return buildingDetails;
    }

    /** Groups the details by building, keeping their order. */
    public void setDetails(List<WorkReportDetail> details) {
        // A fresh map replaces any earlier grouping, so a null list leaves it empty rather than
        // null. LinkedHashMap keeps buildings in first-seen order: details d1, d2, d3 for
        // buildings A, B, A give {A: [d1, d3], B: [d2]}. A detail whose building id is null is
        // grouped under the null key.
        buildingDetails = new LinkedHashMap<>();
        if (details == null)
            return;
        for (WorkReportDetail detail : details) {
            List<WorkReportDetail> list = buildingDetails.get(detail.getBuildingId());
            if (list == null) {
                list = new ArrayList<>();
                buildingDetails.put(detail.getBuildingId(), list);
            }
            list.add(detail);
        }
    }
}
