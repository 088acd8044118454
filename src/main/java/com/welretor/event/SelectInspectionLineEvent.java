/*
 * Tells receivers which inspection line to delete or change, carrying either its id or the full
 * InspectionLine depending on the constructor used.
 */
package com.welretor.event;

import com.welretor.dao.InspectionLine;

public class SelectInspectionLineEvent extends Event {
    /**
     * These codes equal the ones in SelectKeepWatchLineEvent, so receivers must tell the two apart
     * by event class and not by code alone.
     */
    public static final int DeleteInspectionLine = 11114;
    public static final int ChangeInspectionLine = 11115;
    private long lineId;
    private InspectionLine inspectionLine;

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public SelectInspectionLineEvent(int i) {
        super(i);
    }

    public SelectInspectionLineEvent(int i, long lineId) {
        super(i);
        this.lineId = lineId;
    }

    public SelectInspectionLineEvent(int i, InspectionLine inspectionLine) {
        super(i);
        this.inspectionLine = inspectionLine;
    }

    public InspectionLine getInspectionLine() {
        return inspectionLine;
    }

    public void setInspectionLine(InspectionLine inspectionLine) {
        this.inspectionLine = inspectionLine;
    }

}
