/*
 * Turns incoming reminders into system notifications and then posts an IndexEvent asking for an
 * unread-count refresh. showReminder filters the three mission reminder kinds by whether their
 * module is enabled, mapping mission type to a module name through RecordTypeUtil, and passes
 * every other reminder straight on. sendNotification picks the activity to open and its extras
 * from the reminder type and, for change and expire reminders, the mission type. It then posts the
 * notification with the reminder type as its id. One timestamp per instance throttles all
 * notifications together, so separate notifier instances throttle independently.
 */
package com.welretor.reminder;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.remind.WorkRemindersClassifyActivity;
import com.welretor.dao.MissionChangeReminder;
import com.welretor.dao.MissionExpireReminder;
import com.welretor.dao.MissionNoExecuteReminder;
import com.welretor.dao.Reminder;
import com.welretor.event.IndexEvent;
import com.welretor.push.NotificationHelper;
import com.welretor.util.RecordTypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReminderNotifier {

    final String TAG = ReminderNotifier.class.getSimpleName();

    /**
     * Minimum gap between posted notifications, 30 000 ms, shared by all reminder types.
     */
    final long minIntervalMillis;
    /**
     * Time of the last posted notification. Starting at 0 lets the first reminder through, since
     * the current time far exceeds 30 s.
     */
    long lastNotifyTime ;

    public ReminderNotifier(){
        minIntervalMillis = 30 * 1000;
        lastNotifyTime = 0;
    }

    public void showReminder(Context context, Reminder reminder) {
        try {
            // Mission reminders are notified only when the module named for their mission type is
            // enabled, and a disabled module drops the notification silently.
            if(reminder instanceof MissionChangeReminder){
                int missionType = ((MissionChangeReminder)reminder).getMissionType();
                String moduleName = RecordTypeUtil.getRecordTypeName(missionType);
                if(EwinApplication.isFunctionEnabled(moduleName)){
                    sendNotification(context, reminder);
                }
            }else if(reminder instanceof MissionExpireReminder){
                int missionType = ((MissionExpireReminder)reminder).getMissionType();
                String moduleName = RecordTypeUtil.getRecordTypeName(missionType);
                if(EwinApplication.isFunctionEnabled(moduleName)){
                    sendNotification(context, reminder);
                }
            }else if(reminder instanceof MissionNoExecuteReminder){
                int missionType = ((MissionNoExecuteReminder)reminder).getMissionType();
                String moduleName = RecordTypeUtil.getRecordTypeName(missionType);
                if(EwinApplication.isFunctionEnabled(moduleName)){
                    sendNotification(context, reminder);
                }
            }else{
                // Reminders of any other class skip the module check.
                sendNotification(context, reminder);
            }
            //发送更新首页未读消息通知

            Log.d("EventBus","发送更新首页未读数的消息,接收人:IndexActivity");
            // Runs after every branch, including when a reminder was filtered out, so the
            // unread-count refresh happens either way. An exception from the module lookup above
            // skips it.
            EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.getMessage());
        }
    }

    private void sendNotification(Context context, Reminder reminder) {
        try {
            // Every branch below assigns this, including the defaults, so it is always set when
            // the notification is built.
            Class targetActivity;
            // Extras for the target activity. Relation ids are parsed to long, and a non-numeric
            // id throws NumberFormatException, which the catch at the end logs without posting
            // anything.
            Map<String, Object> params = new HashMap<String, Object>();
            switch (reminder.getType()) {
                case 4: {
                    targetActivity = KeepWatchMissionDetailActivity.class;
                    params.put("keep_watch_id", Long.parseLong(reminder.getRelationId()));
                    break;
                }
                case 12: {
                    targetActivity = MalfunctionProcessActivity.class;
                    params.put("trouble_id", Long.parseLong(reminder.getRelationId()));
                    break;
                }
                case 5: {
                    targetActivity = InspectionMissionDetailActivity.class;
                    params.put("inspection_mission_id", Long.parseLong(reminder.getRelationId()));
                    break;
                }
                // mission change reminder
                case 2: {
                    // Type 2 is cast to MissionChangeReminder, so a reminder of another class
                    // carrying this type throws ClassCastException and ends in the catch below.
                    int missionType = ((MissionChangeReminder) reminder).getMissionType();
                    // For example, mission type 1 with relation id "42" opens
                    // InspectionMissionDetailActivity with path=1 and inspection_mission_id=42L.
                    // Only change reminders add the path extra.
                    switch (missionType) {
                        case 4:
                            targetActivity = MalfunctionProcessActivity.class;
                            params.put("trouble_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        case 1:
                            targetActivity = InspectionMissionDetailActivity.class;
                            params.put("path",1);
                            params.put("inspection_mission_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        case 6:
                            targetActivity = KeepWatchMissionDetailActivity.class;
                            params.put("path",1);
                            params.put("keep_watch_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        // Mission type 22 and unknown mission types open
                        // WorkRemindersClassifyActivity with no extras.
                        case 22:
                            targetActivity = WorkRemindersClassifyActivity.class;
                            break;
                        // Mission types 2 and 3 both open the maintenance detail screen, keyed by
                        // mission_id.
                        case 2:
                            targetActivity = MaintenanceMissionDetailActivity.class;
                            params.put("path",1);
                            params.put("mission_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        case 3:
                            targetActivity = MaintenanceMissionDetailActivity.class;
                            params.put("path",1);
                            params.put("mission_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        default:
                            targetActivity = WorkRemindersClassifyActivity.class;
                            break;
                    }
                    break;
                }
                // Type 3 and types 6 to 10 route the same as the default, to the classify screen
                // with empty extras.
                case 3:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                // mission expire reminder
                case 1:{
                    // Expire reminders follow the same casting rule with MissionExpireReminder.
                    // They map mission types 2, 3 and 4 like change reminders but without the path
                    // extra.
                    int missionType = ((MissionExpireReminder) reminder).getMissionType();
                    switch (missionType) {
                        case 2:
                            targetActivity = MaintenanceMissionDetailActivity.class;
                            params.put("mission_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        case 3:
                            targetActivity = MaintenanceMissionDetailActivity.class;
                            params.put("mission_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        case 4:
                            targetActivity = MalfunctionProcessActivity.class;
                            params.put("trouble_id", Long.parseLong(reminder.getRelationId()));
                            break;
                        default:
                            targetActivity = WorkRemindersClassifyActivity.class;
                            break;
                    }
                    break;
                }
                case 6:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                case 7:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                case 8:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                case 9:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                case 10:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
                default:{
                    targetActivity = WorkRemindersClassifyActivity.class;
                    break;
                }
            }

            // The notification is built before the throttle check, so a throttled reminder's
            // notification is created and then discarded.
            Notification notification = NotificationHelper.buildNotification(reminder.getContent(), reminder.getTitle(), context, targetActivity, params);
            // The comparison is strict: with the last post at t, a reminder at t+30000 ms is
            // dropped and one at t+30001 ms is shown. Dropped reminders are not queued or retried.
            if((System.currentTimeMillis() - lastNotifyTime) > minIntervalMillis){
                // Using the reminder type as the id means a new reminder of the same type replaces
                // the visible one instead of stacking.
                EwinApplication.getInstance().getNotificationManager().notify(reminder.getType(), notification);
                // Updated only after a successful post, so dropped reminders do not extend the
                // quiet period.
                lastNotifyTime = System.currentTimeMillis();
            }
        }catch (Exception e){
            // Any failure here is logged and swallowed, so showReminder still goes on to post the
            // unread-count refresh.
            e.printStackTrace();
            EwinApplication.getLogger().debug("create reminder notification error:"+ e.getMessage());
        }
    }

}
