package com.welretor.push;

import android.app.Notification;
import android.content.Context;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.inspection.InspectionMissionsActivity;
import com.welretor.alarm.InspectionAlarmScheduler;
import com.welretor.dao.InspectionMission;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.parser.InspectionJsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.StringReader;

/**
 * Pushes about inspection missions. The content of a new or changed mission is the mission
 * itself; that of a cancelled one holds its inspectionMissionId.
 */
class InspectionPushHandler {

    /**
     * All inspection notifications share one id, so a newer one replaces the one shown; keep-watch
     * notifications use 113.
     */
    private static final int NOTIFICATION_ID = 112;

    static void handleNewMission(Context context, JSONObject content) {
        // A mission that fails to parse or store yields null, and the push is then dropped with no
        // event and no notification.
        InspectionMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9117, mission));
        // With no line, the notification text falls back to the mission name.
        String text = mission.getInspectionLine() != null ? mission.getInspectionLine().getInspectionLineName()
                : mission.getInspectionMissionName();
        Notification notification = NotificationHelper.buildNotification(text, context.getString(R.string.inspection),
                context, InspectionMissionsActivity.class, null);
        EwinApplication.getInstance().getNotificationManager().notify(NOTIFICATION_ID, notification);
        IndexRefresher.sendIndexRefresh();
    }

    static void handleMissionChange(Context context, JSONObject content) {
        InspectionMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        // A change only updates the list; it raises no notification and no index refresh.
        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, mission));
    }

    /**
     * The mission is kept with status -1 and leaves the list.
     */
    static void handleMissionCancel(Context context, JSONObject content) {
        // optLong reads a missing id as 0. A mission not stored here is ignored.
        InspectionMission mission = InspectionManager.getInstance().getMissionById(content.optLong("inspectionMissionId"));
        if (mission == null) {
            return;
        }
        mission.setStatus(-1);
        InspectionManager.getInstance().updateMission(mission);
        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9118, mission));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * A mission time slot passed without any executor: the list reloads from the server.
     */
    static void handleNoExecutor(Context context) {
        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9121));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * Stores the mission with its line and executors, and sets its alarms when the current user
     * executes it.
     */
    private static InspectionMission saveMission(JSONObject content) {
        try {
            // The JSONObject is written back to text so that the streaming parser can read it.
            final InspectionMission mission = InspectionJsonParser.parseMission(new JsonReader(new StringReader(content.toString())));
            InspectionManager.getInstance().saveMissionWithRelations(mission);
            // The mission is stored whatever the user's role, but alarms are set only for its
            // executors.
            if (InspectionManager.getInstance().isMissionExecutor(mission, EwinApplication.getUserUniqueId())) {
                InspectionAlarmScheduler.scheduleInspectionAlarms(mission);
            }
            return mission;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
