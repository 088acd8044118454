package com.welretor.push;

import android.app.Notification;
import android.content.Context;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.keepwatch.KeepWatchMissionsActivity;
import com.welretor.alarm.KeepWatchAlarmScheduler;
import com.welretor.dao.KeepWatchMission;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.manager.KeepWatchService;
import com.welretor.parser.KeepWatchJsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.StringReader;

/**
 * Pushes about keep-watch (patrol) missions. The content of a new or changed mission is the
 * mission itself; that of a cancelled one holds its keepWatchMissionId.
 */
class KeepWatchPushHandler {

    /**
     * All keep-watch notifications share one id, so a newer one replaces the one shown; inspection
     * notifications use 112.
     */
    private static final int NOTIFICATION_ID = 113;

    static void handleNewMission(Context context, JSONObject content) {
        KeepWatchMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9117, mission));
        // With no patrol line the notification text is empty; there is no fallback to a mission
        // name.
        String text = mission.getPatrolLine() != null ? mission.getPatrolLine().getPatrolLineName() : "";
        Notification notification = NotificationHelper.buildNotification(text, context.getString(R.string.keep_watch),
                context, KeepWatchMissionsActivity.class, null);
        EwinApplication.getInstance().getNotificationManager().notify(NOTIFICATION_ID, notification);
        IndexRefresher.sendIndexRefresh();
    }

    static void handleMissionChange(Context context, JSONObject content) {
        KeepWatchMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        // A change only updates the list; it raises no notification and no index refresh.
        EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9119, mission));
    }

    /**
     * The mission is kept with status -1 and leaves the list.
     */
    static void handleMissionCancel(Context context, JSONObject content) {
        // optLong reads a missing id as 0. A mission not stored here is ignored.
        KeepWatchMission mission = KeepWatchService.getInstance().getMissionById(content.optLong("keepWatchMissionId"));
        if (mission == null) {
            return;
        }
        mission.setStatus(-1);
        KeepWatchService.getInstance().saveMission(mission);
        EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9118, mission));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * A patrol time slot passed without any executor: the home counts are refreshed.
     */
    static void handleNoExecutor(Context context) {
        // Only the home counts refresh here; no list event is posted.
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * Stores the mission with its line and executors, and sets its alarms when the current user
     * takes part in it.
     */
    private static KeepWatchMission saveMission(JSONObject content) {
        try {
            // The JSONObject is written back to text so that the streaming parser can read it.
            KeepWatchMission mission = KeepWatchJsonParser.parseMission(new JsonReader(new StringReader(content.toString())));
            KeepWatchService.getInstance().saveMissionFully(mission);
            // The mission is stored whatever the user's role, but alarms are set only when the
            // user takes part in it.
            if (KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
                KeepWatchAlarmScheduler.scheduleKeepWatchAlarms(mission);
            }
            return mission;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
