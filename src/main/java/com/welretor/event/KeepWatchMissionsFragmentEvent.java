/*
 * Carries an event code with either a list of patrol missions or one mission, depending on the
 * constructor, and the other slot stays null. It uses the same code numbers, 10001 to 10007, as
 * the inspection missions event, so receivers tell the two apart by class, not by number. It keeps
 * its own code field and does not extend the shared event base.
 */
package com.welretor.event;

import com.welretor.dao.KeepWatchMission;

import java.util.List;

public class KeepWatchMissionsFragmentEvent {
    /**
     * 刷新完毕
     **/
    public static final int DownToRefreshDone = 10001;

    public static final int UpToRefreshDone = 10002;

    public static final int Refresh_List = 10003;

    /**
     * 下拉获取任务成功
     **/
    public static final int GetMissionDoneForDown = 10004;

    /**
     * 上拉获取任务成功
     **/
    public static final int GetMissionDoneForUp = 10005;

    /**
     * 下拉获取任务失败
     **/
    public static final int GetMissionErrorForDown = 10006;

    /**
     * 上拉获取任务失败
     **/
    public static final int GetMissionErrorForUp = 10007;

    private int eventType;

    private List<KeepWatchMission> missions;

    private KeepWatchMission mission;

    public KeepWatchMissionsFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets only the list, kept by reference, so getMission returns null.
     */
    public KeepWatchMissionsFragmentEvent(int eventType, List<KeepWatchMission> missions) {
        this.eventType = eventType;
        this.missions = missions;
    }

    /**
     * Sets only the single mission, so getMissions returns null.
     */
    public KeepWatchMissionsFragmentEvent(int eventType, KeepWatchMission mission) {
        this.eventType = eventType;
        this.mission = mission;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public KeepWatchMission getMission() {
        return mission;
    }

    public void setMission(KeepWatchMission mission) {
        this.mission = mission;
    }

    public List<KeepWatchMission> getMissions() {
        return missions;
    }

    public void setMissions(List<KeepWatchMission> missions) {
        this.missions = missions;
    }
}
