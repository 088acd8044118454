/*
 * Carries either one report or a list of reports, depending on the constructor used; the other
 * field stays null.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionReport;

import java.util.List;

/**
 * Reports to assign. Codes 113/114 carry a page of reports; 9117-9121 carry one changed report
 * or none.
 */
public class AssignMalfunctionReportEvent extends Event {

    private MalfunctionReport report;
    private List<MalfunctionReport> reports;

    /**
     * Type-only form: getReport and getReports both return null.
     */
    public AssignMalfunctionReportEvent(int eventType) {
        super(eventType);
    }

    public AssignMalfunctionReportEvent(int eventType, MalfunctionReport report) {
        super(eventType);
        this.report = report;
    }

    public AssignMalfunctionReportEvent(int eventType, List<MalfunctionReport> reports) {
        super(eventType);
        this.reports = reports;
    }

    /**
     * Null unless the single-report constructor was used.
     */
    public MalfunctionReport getReport() {
        return report;
    }

    public List<MalfunctionReport> getReports() {
        return reports;
    }
}
