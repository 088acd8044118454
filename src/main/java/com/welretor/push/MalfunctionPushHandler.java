/*
 * Keeps the stored malfunction reports and repair missions in step with server pushes, and tells
 * the open lists through EventBus. Each handler first changes the store through
 * MalfunctionManager, then posts list events with codes 9117, 9118, 9119 or 9121, and always ends
 * with a home refresh. Removals fetch the objects before deleting them so the events can still
 * carry them. Returns and completions store nothing and only ask lists to reload.
 */
package com.welretor.push;

import android.content.Context;

import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.event.TakeMalfunctionsEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.parser.MalfunctionJsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Pushes about malfunction reports and their repair missions. A new report comes as the report, a
 * new assignment as the repair mission; the other pushes hold the troubleId of the report.
 */
class MalfunctionPushHandler {

    /**
     * A new report: it is stored, offered to take, and the list to assign reloads.
     */
    static void handleNewReport(JSONObject content) {
        MalfunctionReport report = new MalfunctionJsonParser().parseReport(content.toString());
        // A null parse result ends the handler before anything is stored or posted, and no home
        // refresh is sent either.
        if (report == null) {
            return;
        }
        // saveReport stores the report with its linked rows.
        MalfunctionManager.getInstance().saveReport(report);
        // This posts only after the save, so a list that reloads from the store already finds the
        // report.
        EventBus.getDefault().post(new TakeMalfunctionsEvent(9119, report));
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(9121));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * A repair mission was assigned to the current user.
     */
    static void handleAssign(Context context, JSONObject content) {
        MalfunctionMission mission = new MalfunctionJsonParser().parseMission(content.toString());
        if (mission == null) {
            return;
        }
        // saveMission stores the mission with its report, records and executors.
        MalfunctionManager.getInstance().saveMission(mission);
        EventBus.getDefault().post(new MalfunctionMissionListEvent(9117, mission));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * The reporter cancelled the report: it and its mission leave every list and the store.
     */
    static void handleTroubleCancel(Context context, JSONObject content) {
        // optLong gives 0 when troubleId is absent, and that 0 is then used for both lookups and
        // both deletes.
        long troubleId = content.optLong("troubleId");
        MalfunctionReport report = MalfunctionManager.getInstance().getReport(troubleId);
        // The mission is looked up by the report's troubleId, so one id keys both the report and
        // its mission.
        MalfunctionMission mission = MalfunctionManager.getInstance().getMission(troubleId);
        // Both deletes run even when the lookups found nothing. Events are posted only for the
        // objects that were found.
        MalfunctionManager.getInstance().deleteMissionById(troubleId);
        MalfunctionManager.getInstance().deleteReportById(troubleId);
        // A removed report is posted to three lists: the user's own reports, the reports to take
        // and the reports to assign.
        if (report != null) {
            EventBus.getDefault().post(new MyMalfunctionReportEvent(9118, report));
            EventBus.getDefault().post(new TakeMalfunctionsEvent(9118, report));
            EventBus.getDefault().post(new AssignMalfunctionReportEvent(9118, report));
        }
        if (mission != null) {
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9118, mission));
        }
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * The repair mission was taken back from the current user.
     */
    static void handleWithdraw(Context context, JSONObject content) {
        // Only the mission is removed. The report under the same troubleId stays stored.
        long troubleId = content.optLong("troubleId");
        MalfunctionMission mission = MalfunctionManager.getInstance().getMission(troubleId);
        MalfunctionManager.getInstance().deleteMissionById(troubleId);
        if (mission != null) {
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9118, mission));
        }
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * The repairer returned the mission, so the report is to be assigned again.
     */
    static void handleReturn(Context context, JSONObject content) {
        // Neither the report nor the mission is touched in the store here; only the list to assign
        // is asked to reload.
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(9121));
        IndexRefresher.sendIndexRefresh();
    }

    /**
     * The repair of a report was finished.
     */
    static void handleComplete(Context context, JSONObject content) {
        // The report comes from the store, not from the push, so the 9119 event goes out only for
        // a report stored on this device. The assign-list reload below is sent either way.
        MalfunctionReport report = MalfunctionManager.getInstance().getReport(content.optLong("troubleId"));
        if (report != null) {
            EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
        }
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(9121));
        IndexRefresher.sendIndexRefresh();
    }
}
