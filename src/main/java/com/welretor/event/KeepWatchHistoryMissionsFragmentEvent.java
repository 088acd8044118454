/*
 * Carries an event code with either a list of patrol loops or one loop, depending on the
 * constructor, and leaves the other null. It keeps its own code field rather than extending the
 * shared event base. Its codes equal numbers used by the inspection history event (11, 12, 14,
 * 15), so the event class, not the number, tells the two apart.
 */
package com.welretor.event;

import com.welretor.dao.PatrolLoop;

import java.util.List;

public class KeepWatchHistoryMissionsFragmentEvent {
    /**
     * 刷新完毕
     **/
    public static final int Refresh_Done = 11;

    public static final int Load_Done = 12;

    public static final int Add_Loop = 14;

    public static final int Pull_Failed = 15;

    private int eventType;

    private List<PatrolLoop> loops;

    private PatrolLoop loop;

    public KeepWatchHistoryMissionsFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    public KeepWatchHistoryMissionsFragmentEvent(int eventType, List<PatrolLoop> loops) {
        this.eventType = eventType;
        this.loops = loops;
    }

    public KeepWatchHistoryMissionsFragmentEvent(int eventType, PatrolLoop loop) {
        this.eventType = eventType;
        this.loop = loop;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<PatrolLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<PatrolLoop> loops) {
        this.loops = loops;
    }

    public PatrolLoop getLoop() {
        return loop;
    }

    public void setLoop(PatrolLoop loop) {
        this.loop = loop;
    }
}
