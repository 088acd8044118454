/*
 * Wraps a MalfunctionReport with an event type code. The constructor assigns the type field
 * directly instead of passing it to an Event constructor.
 */
package com.welretor.event;

import com.welretor.dao.MalfunctionReport;

public class MyMalfunctionReportEvent extends Event {
    private MalfunctionReport report;

    public MyMalfunctionReportEvent(int eventType,MalfunctionReport malfunctionReport){
        this.eventType = eventType;
        this.report = malfunctionReport;
    }


    public MalfunctionReport getReport() {
        return report;
    }

    public void setReport(MalfunctionReport report) {
        this.report = report;
    }
}
