/*
 * Carries either one assigned report or a list of them, depending on the constructor used; the
 * other field stays null.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionReport;

import java.util.List;

/**
 * Assigned reports (history). Codes 113/114 carry a page of reports; 9117-9121 carry one changed
 * report or none.
 */
public class AssignMalfunctionReportHistoryEvent extends Event {

    private MalfunctionReport report;
    private List<MalfunctionReport> reports;

    /**
     * Type-only form: getReport and getReports both return null.
     */
    public AssignMalfunctionReportHistoryEvent(int eventType) {
        super(eventType);
    }

    public AssignMalfunctionReportHistoryEvent(int eventType, MalfunctionReport report) {
        super(eventType);
        this.report = report;
    }

    public AssignMalfunctionReportHistoryEvent(int eventType, List<MalfunctionReport> reports) {
        super(eventType);
        this.reports = reports;
    }

    public MalfunctionReport getReport() {
        return report;
    }

    /**
     * Null unless the list constructor was used.
     */
    public List<MalfunctionReport> getReports() {
        return reports;
    }
}
