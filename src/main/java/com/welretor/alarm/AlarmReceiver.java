/*
 * Handles the broadcasts set through AlarmHelper. Begin and remind actions become notifications
 * for the logged-in user. New-circle actions rebuild the next round of alarms through the
 * schedulers, which keeps the alarm chain going. Each branch reloads the mission from the
 * relation_id extra, so a mission that has vanished or has status -1 produces no notification.
 * Failures are caught at the top: bad ids are only printed, and other errors are also reported to
 * the analytics service.
 */
package com.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.inspection.InspectionMissionsActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionsActivity;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.push.NotificationHelper;
import com.welretor.util.RecordTypeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Alarms still fire after logout, and returning here drops them, new-circle alarms
            // included, so no further rounds are scheduled.
            if (!EwinApplication.isLoggedIn())
                return;

            String action = intent.getAction();
            // The extra holds the id written by AlarmHelper.setAlarm. A missing or non-numeric
            // value makes Long.parseLong throw NumberFormatException, which is caught below.
            String id = intent.getStringExtra("relation_id");

            if (action.equals(AlarmHelper.ACTION_KEEP_WATCH_BEGIN)) {
                // The keep-watch begin and remind branches stop here unless EwinApplication
                // reports the function named by RecordTypeUtil.getRecordTypeName(6) as enabled.
                if (!EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(6)))
                    return;
                KeepWatchMission mission = KeepWatchService.getInstance().getMissionById(Long.parseLong(id));
                // The empty branches mean no notification: a missing mission, status -1, or a user
                // who is not involved in the mission is silently ignored.
                if (mission == null || mission.getStatus().intValue() == -1) {
                } else if (!KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
                } else {
                    // The patrol line only supplies the name used in the message; without a line
                    // id or a line, a generic text is used.
                    PatrolLine patrolLine = mission.getPatrolLineId() != null ? KeepWatchService.getInstance().getPatrolLine(mission.getPatrolLineId().longValue()) : null;
                    String message;
                    if (patrolLine != null) {
                        message = patrolLine.getPatrolLineName() + "要开始巡更了";
                    } else {
                        message = "您有一条巡更任务要开始执行了";
                    }
                    Map<String, Object> intentParams = new HashMap<>();
                    intentParams.put("keep_watch_id", mission.getKeepWatchMissionId());

                    Notification notification = NotificationHelper.buildNotification(message, "巡更提醒", context, KeepWatchMissionDetailActivity.class, intentParams);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int missionId = mission.getKeepWatchMissionId().intValue();
                    // The notification id is the mission id, so a later remind notification for
                    // the same mission replaces this begin notification instead of stacking beside
                    // it.
                    notificationManager.notify(missionId, notification);
                }

            } else if (action.equals(AlarmHelper.ACTION_KEEP_WATCH_REMIND)) {
                if (!EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(6)))
                    return;
                KeepWatchMission mission = KeepWatchService.getInstance().getMissionById(Long.parseLong(id));
                // Besides the checks used for begin, a remind is also dropped when
                // KeepWatchService.isLoopPending reports the mission's loop as pending.
                if (mission == null || mission.getStatus().intValue() == -1) {

                } else if (!KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
                } else if (KeepWatchService.getInstance().isLoopPending(mission)) {

                } else {
                    PatrolLine patrolLine = mission.getPatrolLineId() != null ? KeepWatchService.getInstance().getPatrolLine(mission.getPatrolLineId().longValue()) : null;
                    String message;
                    if (patrolLine != null) {
                        message = patrolLine.getPatrolLineName() + "尚未完成，请及时完成任务";
                    } else {
                        message = "您有一条巡更任务尚未完成，请及时完成任务";
                    }

                    // Remind notifications open the mission list rather than one mission, so no
                    // params are passed.
                    Notification notification = NotificationHelper.buildNotification(message, "巡更提醒", context, KeepWatchMissionsActivity.class, null);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int missionId = mission.getKeepWatchMissionId().intValue();
                    notificationManager.notify(missionId, notification);

                }

            } else if (action.equals(AlarmHelper.ACTION_KEEP_WATCH_NEW_CIRCLE)) {
                // This branch has no function check and no null check. scheduleKeepWatchAlarms
                // returns on a null mission; otherwise it schedules the following round, including
                // the next new-circle alarm.
                KeepWatchMission mission = KeepWatchService.getInstance().getMissionById(Long.parseLong(id));
                KeepWatchAlarmScheduler.scheduleKeepWatchAlarms(mission);

            } else if (action.equals(AlarmHelper.ACTION_INSPECTION_BEGIN)) {
                // Every inspection branch, new-circle included, stops unless the function named by
                // RecordTypeUtil.getRecordTypeName(1) is enabled.
                if (!EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(1)))
                    return;
                InspectionMission mission = InspectionManager.getInstance().getMissionById(Long.parseLong(id));
                if (mission == null || mission.getStatus().intValue() == -1) {
                } else if (!InspectionManager.getInstance().isMissionExecutor(mission, EwinApplication.getUserUniqueId())) {
                } else {
                    // A missing line only changes the message text; the notification is still
                    // shown.
                    InspectionLine line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
                    String message;
                    if (line != null) {
                        message = line.getInspectionLineName() + "要开始巡查了";
                    } else {
                        message = "您有一条巡查任务要开始执行了";
                    }
                    Map<String, Object> intentParams = new HashMap<>();
                    intentParams.put("inspection_mission_id", mission.getInspectionMissionId());
                    Log.d("AlarmReceiver", "创建巡查提醒，任务ID：" + mission.getInspectionMissionId() + "内容:" + message);

                    Notification notification = NotificationHelper.buildNotification(message, "巡查提醒", context, InspectionMissionDetailActivity.class, intentParams);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int lineId = mission.getInspectionLineId().intValue();
                    // Unlike the other notifications, this one is keyed by the inspection line id,
                    // so a later begin notification for another mission on the same line replaces
                    // it.
                    notificationManager.notify(lineId, notification);
                }

            } else if (action.equals(AlarmHelper.ACTION_INSPECTION_NEW_CIRCLE)) {
                if (!EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(1)))
                    return;
                InspectionMission mission = InspectionManager.getInstance().getMissionById(Long.parseLong(id));
                // Rebuilds the next inspection round, which keeps the chain of new-circle alarms
                // going while the function stays enabled.
                InspectionAlarmScheduler.scheduleInspectionAlarms(mission);

            } else if (action.equals(AlarmHelper.ACTION_INSPECTION_REMIND)) {
                if (!EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(1)))
                    return;
                InspectionMission mission = InspectionManager.getInstance().getMissionById(Long.parseLong(id));
                // Besides the checks used for begin, a remind is also dropped once
                // InspectionManager.isMissionFinished reports the mission as finished.
                if (mission == null || mission.getStatus().intValue() == -1) {
                } else if (!InspectionManager.getInstance().isMissionExecutor(mission, EwinApplication.getUserUniqueId())) {
                } else if (InspectionManager.getInstance().isMissionFinished(mission)) {
                } else {
                    InspectionLine line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
                    String message;
                    if (line != null) {
                        message = line.getInspectionLineName() + "尚未完成，请及时完成任务";
                    } else {
                        message = "您有一条巡查任务尚未完成，请及时完成任务";
                    }

                    Notification notification = NotificationHelper.buildNotification(message, "巡查提醒",
                            context, InspectionMissionsActivity.class, null);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int missionId = mission.getInspectionMissionId().intValue();
                    // Keyed by mission id, so repeated reminds for one mission replace each other.
                    notificationManager.notify(missionId, notification);

                }
            }

        } catch (NumberFormatException ne) {
            // Bad ids are only printed; they are not sent to the error reporter.
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Every other failure, such as a null action or a mission with a null status, is
            // printed and also reported through MobclickAgent.
            MobclickAgent.reportError(context, e);
        }
    }


}
