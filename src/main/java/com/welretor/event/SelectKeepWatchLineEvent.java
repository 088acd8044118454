/*
 * Patrol-line counterpart of SelectInspectionLineEvent, carrying an event type code with either a
 * line id or a PatrolLine; the id stays 0 unless given.
 */
package com.welretor.event;

import com.welretor.dao.PatrolLine;

public class SelectKeepWatchLineEvent extends Event {
    public static final int DeleteKeepWatchLine = 11114;
    public static final int ChangeKeepWatchLine = 11115;
    private long lineId;
    private PatrolLine patrolLine;

    public long getLineId() {
        return lineId;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public SelectKeepWatchLineEvent(int i) {
        super(i);
    }

    public SelectKeepWatchLineEvent(int i, long lineId) {
        super(i);
        this.lineId = lineId;
    }

    /**
     * The parameter is named inspectionLine but is stored as the patrol line, and lineId keeps its
     * default of 0.
     */
    public SelectKeepWatchLineEvent(int i, PatrolLine inspectionLine) {
        super(i);
        this.patrolLine = inspectionLine;
    }

    public PatrolLine getPatrolLine() {
        return patrolLine;
    }

    public void setPatrolLine(PatrolLine patrolLine) {
        this.patrolLine = patrolLine;
    }

}
