/*
 * Empty start and finish hooks for missions: one untyped pair, plus one pair for each of
 * inspection, malfunction, maintenance, keep-watch and malfunction-report missions, each taking
 * that mission object. Every body is empty, so a subclass overrides only the hooks it cares about,
 * and calls to the others do nothing.
 */
package com.welretor.callback;

import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;

/**
 * 任务开始/完成监听适配器
 *
 */
public abstract class MissionListenerAdapter {
    public void start(){}

    public void startInspection(InspectionMission inspection){}

    public void startMalfunction(MalfunctionMission malfunction){}

    public void startMaintenance(MaintenanceMission maintenance){}

    public void startKeepWatch(KeepWatchMission keepWatch){}

    public void startMalfunctionReport(MalfunctionReport report) {}


    public void finish(){}

    public void finishInspection(InspectionMission inspection){}

    public void finishMalfunction(MalfunctionMission malfunction){}

    public void finishMaintenance(MaintenanceMission maintenance){}

    public void finishKeepWatch(KeepWatchMission keepWatch){}

    public void finishMalfunctionReport(MalfunctionReport report) {}
}
