/*
 * Sends malfunction workflow actions to the server: accepting, assigning and cancelling a report,
 * rejecting a mission and cancelling an assignment. Once a request succeeds, it mirrors the change
 * into local storage through the manager singletons, records circulation entries and posts
 * EventBus events, then calls the MalfunctionCallback. On failure nothing local changes; the error
 * is logged and only its code reaches the callback. A random tag per request pairs its request and
 * result log lines. Circulation entries get negative ids from the synchronized nextInfoId, which
 * keeps lastInfoId across calls.
 */
package com.welretor.util;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.User;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.event.TakeMalfunctionsEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class MalfunctionMissionUtil {

    /**
     * TAG names the log4j logger and also tags the android Log lines written on some failures.
     */
    private static String TAG = "j";
    private static Logger logger = Logger.getLogger(TAG);
    /**
     * Passed as the module to every KeepWatchLogFormatter call in this class.
     */
    private static String MODULE_NAME = "Malfunction";
    /**
     * Last circulation id handed out. It starts at 0 and is read and written only inside the
     * synchronized nextInfoId, so the ids it hands out stay strictly decreasing.
     */
    private static long lastInfoId = 0;

    /**
     * 受理故障的默认任务
     *
     * @param report   故障
     * @param listener 受理成功、失败回调
     */
    public static void takeMalfunction(MalfunctionReport report, long cutOffTime, String demand, MalfunctionCallback listener) {
        // cutOffTime is sent as its decimal string and later turned into a Date as epoch
        // milliseconds; for example, 1000 becomes "1000" and new Date(1000).
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("cutoffTime", String.valueOf(cutOffTime));
        params.add("demand", demand);
        // The report's mission id fills the single %1$d slot in the path; Locale.CHINA only
        // governs number formatting.
        final String url = String.format(Locale.CHINA, "api/trouble/mission/accept/%1$d", report.getMissionId());
        // Six random characters make the tag unique per call, so the request log can be paired
        // with the later success or failure log.
        String randomTag = "takeMalfunction,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(MODULE_NAME,url,params,randomTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {
                // Local state changes only here, after the server accepted: the trouble status
                // becomes 1 and a matching mission record is built and saved.
                MalfunctionManager.getInstance().updateTroubleStatus(report.getTroubleId(), 1);
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(MODULE_NAME,url,headers,params,content,randomTag));
                MalfunctionMission mission = new MalfunctionMission();
                Date now = new Date();

                mission.setTroubleStatus(1);
                mission.setCreatorId(EwinApplication.getUserUniqueId());
                mission.setUpdateTime(now);
                mission.setCreateTime(now);
                mission.setCutoffTime(new Date(cutOffTime));
                mission.setDemand(demand);
                // Accepting creates a mission of type 1 whose only executor is the current user,
                // looked up by unique id; assignMalfunction builds type 0 with the caller's
                // executors.
                mission.setMissionType(1);
                mission.setTroubleId(report.getTroubleId());
                List<User> executors = new ArrayList<>();
                executors.add(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId()));
                mission.setExecutors(executors);

                // The locally built mission is handed to saveMission; the same pattern appears
                // in assignMalfunction.
                MalfunctionManager.getInstance().saveMission(mission);
                Log.d("EventBus", "发送报障信息变更的消息,接收人:MyMalfunctionReportFragment");
                // Both events carry the same report object. The listener runs only after storage
                // and events are updated, so callers see the new state.
                EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9118, report));
                if (listener != null) {
                    listener.onSuccess(report);
                }
            }

            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(MODULE_NAME,url,headers,params,content,errorCode,randomTag));
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Result callback for the actions here. onSuccess gets the caller's report, or, for
     * rejectMission and cancelAssign, a report read back from local storage. onFailure gets
     * HttpClient's error code.
     */
    public interface MalfunctionCallback {
        void onSuccess(MalfunctionReport report);

        void onFailure(int reason);
    }

    /**
     * 指派故障
     */
    public static void assignMalfunction(final List<User> executors, final MalfunctionReport report, long cutOff, final String demand, final MalfunctionCallback listener) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("troubleId", String.valueOf(report.getMissionId()));
        // Executor ids are combined into one form value by UserUtils.joinUserIds.
        params.add("executorIds", UserUtils.joinUserIds(executors));
        params.add("cutoffTime", String.valueOf(cutOff));
        params.add("demand", demand);
        final String url = "api/trouble/mission";
        final String randomTag = "assignMalfunction,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(MODULE_NAME,url,params,randomTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {

                logger.debug(KeepWatchLogFormatter.buildSuccessLog(MODULE_NAME,url,headers,params,content,randomTag));
                // Unlike takeMalfunction, the in-memory report is also set to status 1, so the
                // mission copies it and the events and listener carry the updated status.
                report.setTroubleStatus(1);
                MalfunctionManager.getInstance().updateTroubleStatus(report.getTroubleId(), 1);
                Date now = new Date();
                MalfunctionMission mission = new MalfunctionMission();
                mission.setTroubleStatus(report.getTroubleStatus());
                mission.setTroubleId(report.getTroubleId());
                mission.setUpdateTime(now);
                // The mission holds the caller's executors list itself, not a copy.
                mission.setExecutors(executors);
                mission.setCreatorId(EwinApplication.getUserUniqueId());
                mission.setDemand(demand);
                mission.setCutoffTime(DateUtils.toDate(cutOff));
                mission.setCreateTime(now);
                mission.setMissionType(0);

                MalfunctionManager.getInstance().saveMission(mission);
                Log.d("EventBus", "发送报障信息变更的消息,接收人:AssignMalfunctionReportFragment");
                // Assignment posts AssignMalfunctionReportEvent where takeMalfunction posts
                // MyMalfunctionReportEvent; both then post TakeMalfunctionsEvent with 9118.
                EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9118, report));
                if (listener != null) {
                    listener.onSuccess(report);
                }
            }

            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(MODULE_NAME,url,headers,params,content,errorCode,randomTag));
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 撤销故障
     */
    public static void cancelMalfunction(final MalfunctionReport report, final String cancelNote, final MalfunctionCallback listener) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("cancelNote", cancelNote);
        final String url = String.format(Locale.CHINA, "api/trouble/report/cancel/%1$d", report.getMissionId());
        final String randomTag = "cancelMalfunction,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(MODULE_NAME,url,params,randomTag));
        // Cancelling a report is sent as a PUT whose only parameter is the note.
        HttpClient.put(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(MODULE_NAME,url,headers,params,content,randomTag));
                // The report gets status 3 and the note, then the whole report is saved, and a
                // type 2 circulation entry with recipient 0 records the cancellation.
                report.setTroubleStatus(3);
                report.setCancelNote(cancelNote);

                MalfunctionManager.getInstance().saveReport(report);
                saveCirculationInfo(report.getTroubleId(), 2, cancelNote, 0);
                Log.d("EventBus", "发送报障信息变更的消息,接收人:MyMalfunctionReportFragment");
                // Receivers of both MyMalfunctionReportEvent and AssignMalfunctionReportEvent get
                // code 9119 with the same report.
                EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
                Log.d("EventBus", "发送报障信息变更的消息,接收人:AssignMalfunctionReportFragment");
                EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
                if (listener != null) {
                    listener.onSuccess(report);
                }
            }

            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(MODULE_NAME,url,headers,params,content,errorCode,randomTag));
                Log.d(TAG, " cancelMalfunction Failed,statusCode:" + errorCode);
                logger.debug(" cancelMalfunction Failed,statusCode:" + errorCode);
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 拒绝任务
     */
    public static void rejectMission(final MalfunctionMission mission, final String rejectReason, final MalfunctionCallback listener) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("rejectReason", rejectReason);
        // Here the path id comes from the mission's troubleId.
        final String url = String.format(Locale.CHINA, "api/trouble/mission/reject/%1$d", mission.getTroubleId());
        final String randomTag = "rejectTrouble,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(MODULE_NAME,url,params,randomTag));
        HttpClient.put(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(MODULE_NAME,url,headers,params,content,randomTag));
                // Executor role 4 is removed for the current user here and again below; both calls
                // pass the same arguments.
                MissionExecutorManager.getInstance().removeExecutor(mission.getTroubleId(), 4, EwinApplication.getUserUniqueId());
                // The rejection reason becomes the note of a type 5 circulation entry with
                // recipient 0.
                saveCirculationInfo(mission.getTroubleId(), 5, rejectReason, 0);
                Log.d("EventBus", "发送报障信息移除的消息,接收人:MalfunctionMissionFragment");
                EventBus.getDefault().post(new MalfunctionMissionListEvent(9118, mission));
                // The report is read from storage for the events and the listener.
                MalfunctionReport report = MalfunctionManager.getInstance().loadReport(mission.getTroubleId());
                MissionExecutorManager.getInstance().removeExecutor(mission.getTroubleId(), 4, EwinApplication.getUserUniqueId());

                // With the current user removed, the remaining role-4 executors decide the
                // outcome. If none are left (null or empty), the report status returns to 0 and
                // role-4 material relations are cleared. Example: of two executors, one rejects
                // and one remains, so the status is unchanged.
                List<User> executors = MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4);
                if (executors == null || executors.size() == 0) {
                    MalfunctionManager.getInstance().updateReportTroubleStatus(mission.getTroubleId(), 0);
                    MaterialManager.getInstance().clearRelations(mission.getTroubleId(), 4);
                }

                Log.d("EventBus", "发送报障信息变更的消息,接收人:MyMalfunctionReportFragment");
                EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));

                // The report is re-announced to the assignment list with code 9117 only when
                // getTroubleServer() returns 1.
                if (EwinApplication.getTroubleServer() == 1) {
                    Log.d("EventBus", "发送新增待分配报障信息的消息,接收人:AssignMalfunctionReportFragment");
                    EventBus.getDefault().post(new AssignMalfunctionReportEvent(9117, report));
                }

                if (listener != null) {
                    listener.onSuccess(report);
                }
                // The material refresh event is posted after the listener has run.
                EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaintenanceMaterialRelation));
            }

            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(MODULE_NAME,url,headers,params,content,errorCode,randomTag));
                Log.d(TAG, " rejectMalfunction Failed,statusCode:" + errorCode);
                logger.debug(" rejectMalfunction Failed,statusCode:" + errorCode);
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 取消指派
     */
    public static void cancelAssign(final MalfunctionMission mission, final MalfunctionCallback listener) {
        // The cancel request sends no parameters, so the RunLog and NoParams log formatters are
        // used.
        final String url = String.format(Locale.CHINA, "api/trouble/mission/cancel/%1$d", mission.getTroubleId());
        final String randomTag = "cancelAssign,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(MODULE_NAME,url,randomTag));
        HttpClient.put(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(MODULE_NAME,url,headers,content,randomTag));
                // The status goes back to 0 and the mission is deleted before the executors are
                // processed.
                MalfunctionManager.getInstance().updateReportTroubleStatus(mission.getTroubleId(), 0);
                MalfunctionManager.getInstance().deleteMissionById(mission.getTroubleId());
                // Each role-4 executor is removed one by one and gets a type 4 circulation entry,
                // with no note, addressed to them. Three executors yield three entries, each with
                // its own id from nextInfoId.
                List<User> Executors = MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4);
                for (User user : Executors) {
                    MissionExecutorManager.getInstance().removeExecutor(mission.getTroubleId(), 4, user.getUniqueId());
                    saveCirculationInfo(mission.getTroubleId(), 4, null, user.getUniqueId());
                }

                // Role-4 material relations are cleared unconditionally here, whereas
                // rejectMission clears them only when no executor remains.
                MaterialManager.getInstance().clearRelations(mission.getTroubleId(), 4);

                Log.d("EventBus", "发送报障信息移除的消息,接收人:MalfunctionMissionFragment");
                EventBus.getDefault().post(new MalfunctionMissionListEvent(9118, mission));
                // The report is fetched with getReport after the local changes, and that object
                // goes to the events and the listener.
                MalfunctionReport report = MalfunctionManager.getInstance().getReport(mission.getTroubleId());
                Log.d("EventBus", "发送报障信息变更的消息,接收人:MyAssignMalfunctionReportFragment");
                EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
                if (EwinApplication.getTroubleServer() == 1) {
                    Log.d("EventBus", "发送新增报障信息的消息,接收人:AssignMalfunctionReportFragment");
                    EventBus.getDefault().post(new AssignMalfunctionReportEvent(9117, report));
                }
                if (listener != null) {
                    listener.onSuccess(report);
                }
                EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaintenanceMaterialRelation));
            }

            @Override
            public void onFailure(int errorCode, Headers headers, Exception error, String content) {
                // On failure the listener is told first, then the failure is also written to Log
                // and to the logger.
                logger.debug(KeepWatchLogFormatter.buildFailureLog(MODULE_NAME,url,headers,content,errorCode,randomTag));
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
                Log.d(TAG, " cancelAssign Failed,statusCode:" + errorCode);
                logger.debug(" cancelAssign Failed,statusCode:" + errorCode);
            }
        });
    }

    /**
     * Builds and saves one local circulation entry authored by the current user, unread (read
     * status 0) and stamped with the current time. cancelMalfunction and rejectMission pass 0 as
     * recipientId, and cancelAssign passes each executor's id.
     */
    public static void saveCirculationInfo(long troubleId, int type, String note, long recipientId) {
        Date now = new Date();
        CirculationInfo info = new CirculationInfo();
        // The negative timestamp id keeps local records apart from positive server ids; a call
        // within the same millisecond as an earlier one takes the next lower id.
        info.setInfoId(nextInfoId(now.getTime())); //使用负的时间戳作为id
        info.setTroubleId(troubleId);
        info.setAuthorId(EwinApplication.getUserUniqueId());
        info.setRecipientId(recipientId);
        info.setCreateTime(now);
        info.setNote(note);
        info.setReadStatus(0);
        info.setType(type);
        MalfunctionManager.getInstance().saveCirculation(info);
    }

    /**
     * Worked example: with lastInfoId 0, time 1000 gives -1000. A second call still at 1000
     * computes -1000, which is not below lastInfoId, so it gets -1001. A call at 1005 gives -1005,
     * already lower, and is kept. If the clock then went back to 990, -990 would be replaced by
     * -1006.
     */
    private static synchronized long nextInfoId(long time) {
        long id = -time;
        if (id >= lastInfoId) {
            id = lastInfoId - 1;
        }
        lastInfoId = id;
        return id;
    }
}
