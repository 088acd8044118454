/*
 * Refreshes the status of locally held repair, maintenance, inspection and keep-watch missions
 * from the server. It is an AsyncTask: the background step does the network work and the UI-thread
 * step reports that it ended. updateStatus gathers the ids of the missions each manager returns,
 * joins them into comma-separated strings and hands each non-blank string to one of four update
 * methods. Each update method sends a getSync request with those ids and logs the request and its
 * outcome under a shared random tag. It then parses the reply and writes the server's missions
 * back through the matching manager. After the background step, onTaskFinished posts an index
 * refresh event and logs the total elapsed time.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.IndexEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 更新任务状态Task
 */
public class UpdateMissionStatusTask extends AsyncTask<Void, Void, Void> {
    /**
     * className is both the log4j logger name and the Log tag used in updateRepairStatus; taskName
     * is the label on every KeepWatchLogFormatter entry this class writes.
     */
    private String className = UpdateMissionStatusTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String taskName = "UpdateMissionStatus";
    /**
     * startTime is written in updateStatus on the worker thread and read in onTaskFinished on the
     * UI thread; endTime is only written in onTaskFinished.
     */
    private long startTime = 0, endTime = 0;


    @Override
    protected Void doInBackground(Void... params) {
        // All network work runs here on the AsyncTask worker thread; the result is always null, so
        // onPostExecute gets no data, only the signal that the work ended.
        return updateStatus(params);
    }

    protected void onPostExecute(Void v) {
        // Delegates to onTaskFinished, which runs even when updateStatus returned early for a
        // logged-out user.
        onTaskFinished(v);
    }

    protected Void updateStatus(Void[] params) {
        // Without a logged-in session nothing is fetched and startTime is not set, yet
        // onPostExecute still runs and posts the refresh event.
        if (!EwinApplication.isLoggedIn()) {
            return null;
        }
        startTime = System.currentTimeMillis();
        Log.d("**task**", "--------更新任务状态-----[开始]----");
        try {
            // Each list comes from a different manager call; the update methods later write back
            // into these same managers, so these lists are only used to build the id strings.
            List<MalfunctionMission> malfunctionMissions = MalfunctionManager.getInstance().getAllMissions();
            List<MaintenanceMission> maintenanceMissions = MissionManager
                    .getInstance().getAllMissions();
            List<InspectionMission> inspectionMissions = InspectionManager
                    .getInstance().getMissionsNow();
            List<KeepWatchMission> keepWatchMissions = KeepWatchService.getInstance().getCurrentMissions();
            StringBuilder maintenanceIds = new StringBuilder();  //检测保养任务
            StringBuilder repairIds = new StringBuilder();
            StringBuilder keepWatchIds = new StringBuilder();
            StringBuilder inspectionIds = new StringBuilder();
            // Each id gets a trailing comma, so missions 5 and 9 give "5,9,", and the string is
            // sent with that trailing comma; an empty list leaves an empty builder, which the
            // blank checks below use to skip that request.
            for (MalfunctionMission mm : malfunctionMissions) {
                repairIds.append(mm.getTroubleId());
                repairIds.append(",");
            }
            for (KeepWatchMission kw : keepWatchMissions) {
                keepWatchIds.append(kw.getMissionId());
                keepWatchIds.append(",");
            }
            for (InspectionMission im : inspectionMissions) {
                inspectionIds.append(im.getInspectionMissionId());
                inspectionIds.append(",");
            }
            for (MaintenanceMission mission : maintenanceMissions) {
                maintenanceIds.append(mission.getMissionId());
                maintenanceIds.append(",");
            }
            if (!StringUtils.isBlank(repairIds.toString())) {
                // The four requests go out one after another in this order, each handled before
                // the next.
                this.updateRepairStatus(repairIds.toString());
            }
            if (!StringUtils.isBlank(maintenanceIds.toString())) {
                this.updateMaintenanceStatus(maintenanceIds.toString());
            }
            if (!StringUtils.isBlank(inspectionIds.toString())) {
                this.updateInspectionStatus(inspectionIds.toString());
            }
            if (!StringUtils.isBlank(keepWatchIds.toString())) {
                this.updateKeepWatchStatus(keepWatchIds.toString());
            }
        } catch (Exception ex) {
            // One catch covers both id collection and all four calls, so an exception thrown while
            // building ids or inside an update method skips every request after it; the error goes
            // to stderr and to MobclickAgent's error report.
            ex.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), ex);
        }
        return null;
    }

    /**
     * Sends the inspection ids to api/inspection/mission/status and saves the parsed reply through
     * InspectionManager.
     */
    private void updateInspectionStatus(String missionIds) {
        final long begin_time = System.currentTimeMillis();
        Log.d("**task**", "--------更新巡查任务状态-----[开始]----");
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("missionIds", missionIds);
        // The six-character random suffix ties the request log entry to its matching success or
        // failure entry, since every run shares the same taskName and path.
        final String randomTag = "update inspectionMission status,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/inspection/mission/status", params, randomTag));
        HttpClient.getSync("api/inspection/mission/status", params,
                new HttpClient.Callback() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Headers headers, String responseText) {
                        Log.d("**task**", "--------更新巡查任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新巡查任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/inspection/mission/status", headers, params, responseText, randomTag));
                        // A blank reply ends the callback with nothing saved, so local inspection
                        // missions stay as they were.
                        if (StringUtils.isBlank(responseText)) return;
                        try {
                            // Parsing and saving share one try block, so a malformed reply saves
                            // nothing and is reported instead of escaping the callback.
                            JsonReader jsonReader = new JsonReader(new StringReader(responseText));
                            List<InspectionMission> missions = InspectionJsonParser.parseMissionList(jsonReader);
                            jsonReader.close();
                            InspectionManager.getInstance().saveMissions(missions);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Headers headers, Exception error,
                                          String errorResponse) {
                        // Failures are only logged; unlike the repair update they are not sent to
                        // MobclickAgent, and stored missions are left untouched.
                        Log.d("**task**", "--------更新巡查任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新巡查任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/inspection/mission/status", headers, params, errorResponse, statusCode, randomTag));
                        Log.d("T", statusCode + "--");
                    }
                });
    }

    /**
     * Same request, logging and parse-then-save flow as updateInspectionStatus, against
     * api/keepwatch/mission/status, with the result saved through KeepWatchService.
     */
    private void updateKeepWatchStatus(String missionIds) {
        final long begin_time = System.currentTimeMillis();
        Log.d("**task**", "--------更新巡更任务状态-----[开始]----");
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("missionIds", missionIds);
        final String randomTag = "update keepWatchMission status,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/keepwatch/mission/status", params, randomTag));

        HttpClient.getSync("api/keepwatch/mission/status", params,
                new HttpClient.Callback() {

                    @Override
                    public void onFailure(int statusCode,
                                          Headers headers, Exception error,
                                          String errorResponse) {
                        Log.d("**task**", "--------更新巡更任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新巡更任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/keepwatch/mission/status", headers, params, errorResponse, statusCode, randomTag));
                        Log.d("T", statusCode + "--");
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Headers headers, String responseText) {
                        Log.d("**task**", "--------更新巡更任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新巡更任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/keepwatch/mission/status", headers, params, responseText, randomTag));
                        if (StringUtils.isBlank(responseText)) return;
                        try {
                            JsonReader jsonReader = new JsonReader(new StringReader(responseText));
                            List<KeepWatchMission> missions = KeepWatchJsonParser.parseMissionList(jsonReader);
                            jsonReader.close();
                            KeepWatchService.getInstance().saveMissions(missions);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        }
                    }

                });
    }

    /**
     * Sends maintenance mission ids to api/du/mission/status and merges the reply into
     * MissionManager, keeping local progress when the device's completed count is ahead of the
     * server's.
     */
    private void updateMaintenanceStatus(String missionIds) {
        final long begin_time = System.currentTimeMillis();
        Log.d("**task**", "--------更新检测保养任务状态-----[开始]----");
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("missionIds", missionIds);
        final String randomTag = "update maintenanceMission status,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/du/mission/status", params, randomTag));

        HttpClient.getSync("api/du/mission/status", params,
                new HttpClient.Callback() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Headers headers, String responseText) {
                        Log.d("**task**", "--------更新检测保养任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新检测保养任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/du/mission/status", headers, params, responseText, randomTag));
                        // The reply goes straight to MaintenanceJsonParser, with no blank check
                        // and no local try block as in the other three handlers.
                        List<MaintenanceMission> maintenanceMissions = MaintenanceJsonParser.parseMissions(responseText);
                        // The list is saved before the per-mission loop, leaving out missions whose
                        // local completed quantity is higher than the server value.
                        List<MaintenanceMission> missionsToSave = new ArrayList<>();
                        for (MaintenanceMission mission : maintenanceMissions) {
                            MaintenanceMission stored = MissionManager.getInstance().getMission(mission.getMissionId());
                            // Worked example: local completed 3 and server 5 saves the server
                            // copy; local 5 and server 3 keeps the local copy; equal counts save
                            // the server copy; a mission not stored locally is always saved.
                            if (stored == null || stored.getCompletedQuantity() <= mission.getCompletedQuantity()) {
                                missionsToSave.add(mission);
                            }
                        }
                        MissionManager.getInstance().saveMissions(missionsToSave);
                        if (maintenanceMissions.size() > 0) {
                            for (MaintenanceMission mission : maintenanceMissions) {
                                long missionId = mission.getMissionId();
                                // Status -1 removes the mission locally; the delete runs after the
                                // batch save, so a -1 mission that was just saved is removed again
                                // rather than left in the store.
                                if (mission.getStatus() == -1) {
                                    MissionManager.getInstance().deleteMission(missionId);
                                    switch (mission.getMaintenanceTypeId()) {
                                    }
                                    continue;

                                }
                                // This read comes after saveMissions, so it sees what the batch
                                // save wrote; the extra saveMission only fires if the stored count
                                // is still below the server's.
                                MaintenanceMission localModel = MissionManager.getInstance().getMission(missionId);
                                if (localModel != null) {
                                    if (localModel.getCompletedQuantity() < mission.getCompletedQuantity()) {
                                        MissionManager.getInstance().saveMission(mission);
                                        switch (mission.getMaintenanceTypeId()) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Headers headers, Exception error,
                                          String errorResponse) {
                        Log.d("**task**", "--------更新检测保养任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug("--------更新检测保养任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/du/mission/status", headers, params, errorResponse, statusCode, randomTag));
                        Log.d("T", statusCode + "--");
                    }

                });
    }

    /**
     * Sends the repair trouble ids to api/trouble/report/status under the parameter name
     * troubleIds, not missionIds, and applies the returned malfunction reports.
     */
    private void updateRepairStatus(String missionIds) {
        final long begin_time = System.currentTimeMillis();
        Log.d("**task**", "--------更新维修任务状态-----[开始]----");
        Log.d(className, "Update RepairMission!missionIds" + missionIds);
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("troubleIds", missionIds);
        final String randomTag = "update repairMission status,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(taskName, "api/trouble/report/status", params, randomTag));

        HttpClient.getSync("api/trouble/report/status", params, new HttpClient.Callback() {
            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String errorResponseText) {
                Log.d("**task**", "--------更新维修任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                logger.debug("--------更新维修任务状态-----[失败]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(taskName, "api/trouble/report/status", headers, params, errorResponseText, errorCode, randomTag));

                // An error code of 0 is not reported; any other code sends the exception to
                // MobclickAgent.
                if (errorCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseText) {
                Log.d("**task**", "--------更新维修任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                logger.debug("--------更新维修任务状态-----[成功]----消耗时间：" + (System.currentTimeMillis() - begin_time));
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(taskName, "api/trouble/report/status", headers, params, responseText, randomTag));
                try {
                    // The blank check sits inside the try, so a blank reply returns quietly, while
                    // parser or save errors are reported and logged with their message.
                    if (StringUtils.isBlank(responseText)) return;
                    MalfunctionJsonParser parser = new MalfunctionJsonParser();
                    List<MalfunctionReport> reports = parser.parseReports(responseText);
                    Log.d(className, "mission size " + reports.size());
                    // All reports are saved before the status loop, so a report with status 0 is
                    // still stored while the mission for that trouble id is deleted.
                    MalfunctionManager.getInstance().saveReports(reports);
                    for (MalfunctionReport report : reports) {
                        if (report.getTroubleStatus() == 0) {//故障单已关闭
                            MalfunctionManager.getInstance().deleteMissionById(report.getTroubleId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    logger.debug("Update Repair Mission Status,message:" + e.getMessage());
                }
            }

        });

    }

    /**
     * Runs on the UI thread after doInBackground. It posts IndexEvent 8888 so the index screen
     * refreshes its unread count. The elapsed time logged here includes the requests.
     */
    protected void onTaskFinished(Void v) {
        Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
        endTime = System.currentTimeMillis();
        Log.d("**task**", "--------更新任务状态-----[结束]----消耗时间：" + (endTime - startTime));
        logger.debug("--------更新任务状态-----[结束]----消耗时间：" + (endTime - startTime));
    }
}
