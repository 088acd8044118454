/*
 * Turns maintenance pushes into local store changes, UI events and notifications. New, changed and
 * progressed missions are parsed from the push and saved through MissionManager before anything is
 * posted, so subscribers that read the store see the new data. A cancelled mission is looked up by
 * id and deleted, and its removal is then posted. isDetection sends every path to either the
 * detection events or the upkeep events, and new missions and cancellations also refresh the home
 * screen through IndexRefresher.
 */
package com.welretor.push;

import android.app.Notification;
import android.content.Context;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.maintenance.DetectionMissionsActivity;
import com.welretor.activity.maintenance.UpkeepMissionsActivity;
import com.welretor.dao.MaintenanceMission;
import com.welretor.event.DetectionEvent;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.UpkeepEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.manager.MissionManager;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.UpkeepPrefs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

/**
 * Pushes about detection (type 2) and upkeep (type 3) missions. The content of a new, changed or
 * progressed mission is the mission itself; that of a cancelled one holds its missionId.
 */
class MaintenancePushHandler {

    /**
     * One id is shared by all maintenance notifications, so a newer one replaces the earlier one
     * instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 111;

    static void handleNewMission(Context context, JSONObject content) {
        MaintenanceMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        boolean detection = isDetection(mission);
        // A new mission counts as unread, as one assigned on this device does.
        if (detection) {
            DetectionUnreadStore.decreaseCount(-1);
            EventBus.getDefault().post(new DetectionFragmentEvent(14, mission));
            EventBus.getDefault().post(new DetectionEvent(110));
        } else {
            UpkeepPrefs.reduceCount(-1);
            EventBus.getDefault().post(new UpkeepFragmentEvent(UpkeepFragmentEvent.AddMission, mission));
            EventBus.getDefault().post(new UpkeepEvent(UpkeepEvent.RefreshMissionCount));
        }
        // The mission name, the detection or upkeep label and the matching missions activity class
        // are passed to NotificationHelper, and all three depend on the same isDetection result.
        Notification notification = NotificationHelper.buildNotification(mission.getMissionName(),
                context.getString(detection ? R.string.detection : R.string.upkeep), context,
                detection ? DetectionMissionsActivity.class : UpkeepMissionsActivity.class, null);
        EwinApplication.getInstance().getNotificationManager().notify(NOTIFICATION_ID, notification);
        IndexRefresher.sendIndexRefresh();
    }

    static void handleMissionModify(Context context, JSONObject content) {
        MaintenanceMission mission = saveMission(content);
        if (mission == null) {
            return;
        }
        if (isDetection(mission)) {
            EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
        } else {
            EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
        }
    }

    static void handleMissionProgress(Context context, JSONObject content) {
        // A progress push is handled exactly like a change: the mission is saved again and 9119 is
        // posted. There is no notification and no home refresh.
        handleMissionModify(context, content);
    }

    static void handleMissionCancel(Context context, JSONObject content) {
        // optLong gives 0 when missionId is absent, and 0 is then looked up like any other id.
        long missionId = content.optLong("missionId");
        MaintenanceMission mission = MissionManager.getInstance().getMission(missionId);
        // An unknown id does nothing: no delete, no events and no home refresh.
        if (mission == null) {
            return;
        }
        // The lookup runs before the delete because the events below still need the mission
        // object, both to choose detection or upkeep and to carry it.
        MissionManager.getInstance().deleteMission(missionId);
        if (isDetection(mission)) {
            EventBus.getDefault().post(new DetectionFragmentEvent(9118, mission));
            EventBus.getDefault().post(new DetectionEvent(110));
        } else {
            EventBus.getDefault().post(new UpkeepFragmentEvent(9118, mission));
            EventBus.getDefault().post(new UpkeepEvent(UpkeepEvent.RefreshMissionCount));
        }
        IndexRefresher.sendIndexRefresh();
    }

    private static boolean isDetection(MaintenanceMission mission) {
        // Only a type id of 2 counts as detection. A null id or any other value, 3 included, takes
        // the upkeep path.
        return mission.getMaintenanceTypeId() != null && mission.getMaintenanceTypeId().intValue() == 2;
    }

    private static MaintenanceMission saveMission(JSONObject content) {
        try {
            // The JSONObject is turned back into text so the streaming parser can read it.
            MaintenanceMission mission = MaintenanceJsonParser.parseMission(new JsonReader(new StringReader(content.toString())));
            MissionManager.getInstance().saveMissionDetails(mission);
            return mission;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
