/*
 * Carries an event code together with either a list of inspection loops or a single loop,
 * whichever constructor was used, and the other stays null. It does not extend the shared event
 * base and keeps its own code field. Codes run 11 to 17, with 13 unassigned.
 */
package com.welretor.event;

import com.welretor.dao.InspectionLoop;

import java.util.List;

public class InspectionHistoryMissionsFragmentEvent {
    /**
     * 刷新完毕
     **/
    public static final int Refresh_Done = 11;

    public static final int Load_Done = 12;

    public static final int Add_Loop = 14;

    public static final int Pull_Up_Failed = 15;

    public static final int Pull_Down_Failed = 16;

    public static final int Loop_Change = 17;

    private int eventType;

    private List<InspectionLoop> loops;

    private InspectionLoop loop;

    public InspectionHistoryMissionsFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets only the list, so getLoop returns null for events built this way.
     */
    public InspectionHistoryMissionsFragmentEvent(int eventType, List<InspectionLoop> loops) {
        this.eventType = eventType;
        this.loops = loops;
    }

    /**
     * Sets only the single loop, so getLoops returns null.
     */
    public InspectionHistoryMissionsFragmentEvent(int eventType, InspectionLoop loop) {
        this.eventType = eventType;
        this.loop = loop;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<InspectionLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<InspectionLoop> loops) {
        this.loops = loops;
    }

    public InspectionLoop getLoop() {
        return loop;
    }

    public void setLoop(InspectionLoop loop) {
        this.loop = loop;
    }
}
