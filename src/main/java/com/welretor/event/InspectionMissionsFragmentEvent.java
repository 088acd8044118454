/*
 * Carries an event code with either a list of inspection missions or one mission, depending on the
 * constructor, and the slot not set stays null. Codes 10001 to 10007 pair pull-down and pull-up
 * outcomes, success or failure. It does not extend the shared event base and holds its own code
 * field, so it cannot be handled as one of those events.
 */
package com.welretor.event;

import com.welretor.dao.InspectionMission;

import java.util.List;

public class InspectionMissionsFragmentEvent  {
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

    private List<InspectionMission> missions;

    private InspectionMission mission;

    public InspectionMissionsFragmentEvent(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets only the list, stored by reference, so getMission returns null.
     */
    public InspectionMissionsFragmentEvent(int eventType, List<InspectionMission> missions) {
        this.eventType = eventType;
        this.missions = missions;
    }

    /**
     * Sets only the single mission, so getMissions returns null, not an empty list.
     */
    public InspectionMissionsFragmentEvent(int eventType, InspectionMission mission) {
        this.eventType = eventType;
        this.mission = mission;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public InspectionMission getMission() {
        return mission;
    }

    public void setMission(InspectionMission mission) {
        this.mission = mission;
    }

    public List<InspectionMission> getMissions() {
        return missions;
    }

    public void setMissions(List<InspectionMission> missions) {
        this.missions = missions;
    }
}
