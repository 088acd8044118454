/*
 * Turns a notification-bar push message into a call on the matching feature handler and reports
 * whether it was handled. handleNotification passes straight through to processNotification.
 * processNotification reads the action and content values from the message's extra map, tests the
 * action against the fixed action strings, parses content as JSON for the handlers that need it,
 * and logs each receipt. The boolean result is true only for branches that fall through to the end
 * of the try block. Branches with their own return, an unknown action and any exception all yield
 * false.
 */
package com.welretor.push;

import android.content.Context;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.WorkReminder;
import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.manager.ObserverManager;
import com.welretor.util.ReminderSync;
import com.welretor.util.SystemWarnPrefs;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * 响应通知栏推送的类
 */
class NotificationPushHandler {
    /**
     * Action strings compared with exact equality against the extra map's action value, so
     * NOTIFY_TROUBLE never catches NOTIFY_TROUBLE_MISSION. A value matching none of them reaches
     * the final else and yields false.
     */
    private static final String NOTIFY_WORK_NOTICE = "com.ewin.push.WORK.NOTICE";
    private static final String NOTIFY_WORK_TASK = "com.ewin.push.WORK.TASK";
    private static final String NOTIFY_TROUBLE = "com.ewin.push.TROUBLE";
    private static final String NOTIFY_TROUBLE_MISSION = "com.ewin.push.TROUBLE.MISSION";
    private static final String NOTIFY_MATERIAL_APPLY = "com.ewin.push.MATERIAL_APPLY";
    private static final String NOTIFY_MATERIAL_CANCEL = "com.ewin.push.MATERIAL_CANCEL";
    private static final String NOTIFY_MATERIAL_REJECT = "com.ewin.push.MATERIAL_REJECT";
    private static final String NOTIFY_MATERIAL_STOCK_OUT = "com.ewin.push.MATERIAL_STOCK_OUT";
    private static final String NOTIFY_MATERIAL_RETURN = "com.ewin.push.MATERIAL_RETURN";
    private static final String NOTIFY_EXIT = "com.ewin.push.EXIT";
    private static final String NOTIFY_MISSION = "com.ewin.push.MISSION";
    private static final String NOTIFY_KEEPWATCH_MISSION = "com.ewin.push.KEEPWATCH_MISSION";
    private static final String NOTIFY_INSPECTION_MISSION = "com.ewin.push.INSPECTION_MISSION";
    private static final String NOTIFY_EQUIPMENT_FIELD_WARN = "com.ewin.push.EQUIPMENT_FIELD_WARN";
    private static final String NOTIFY_INSPECTION_SYSTEM_RECORD = "com.ewin.push.INSPECTION_SYSTEM_RECORD";
    private static final String NOTIFY_KEEPWATCH_SYSTEM_RECORD = "com.ewin.push.KEEPWATCH_SYSTEM_RECORD";


    private static final String NOTIFY_REMIND_OBSERVER = "com.ewin.push.REMIND_OBSERVER";

    /**
     * Shared log4j logger named NotificationPush; most branches record the raw content string here
     * at debug level before handling it.
     */
    static Logger notificationLogger = Logger.getLogger("NotificationPush");

    static boolean handleNotification(UMessage message, Context context) {
        return processNotification(context, message);
    }

    /**
     * Example: an extra map with action NOTIFY_WORK_TASK and valid JSON content ends at result =
     * true. The same map with NOTIFY_MISSION is handled but returns false. A missing content value
     * makes the JSONObject constructor throw, so the catch leaves result false.
     */
    private static boolean processNotification(Context context, UMessage message) {
        boolean result = false;
        try {
            // If extra is null the map access throws and the method returns false. A missing key
            // reads as null, and a null action matches no constant, so it lands in the final else.
            Map<String, String> params = message.extra;
            String action = params.get("action");
            String content = params.get("content");
            Log.d("UmengMessage", "收到推送-----"+action);
            if (NOTIFY_WORK_NOTICE.equals(action)) {
                notificationLogger.debug("receive new notice notification message,content:"+content);
                // Only the notice and work-task branches pass the message's title and text along
                // with the parsed content.
                PushMessageHandler.notifyNotice(context, new JSONObject(content), message.title, message.text);
            } else if (NOTIFY_WORK_TASK.equals(action)) {
                notificationLogger.debug("receive new work task notification message,content:"+content);
                PushMessageHandler.notifyWorkTask(context, new JSONObject(content), message.title, message.text);
            } else if (NOTIFY_MATERIAL_APPLY.equals(action)) {
                notificationLogger.debug("receive new material apply notification message,content:"+content);
                MaterialPushHandler.handleApplyNotice(context,new JSONObject(content));
            } else if (NOTIFY_MATERIAL_CANCEL.equals(action)) {
                notificationLogger.debug("receive new material cancel notification message,content:"+content);
                MaterialPushHandler.handleApplyRejected(context,new JSONObject(content));
            } else if (NOTIFY_MATERIAL_REJECT.equals(action)) {
                notificationLogger.debug("receive reject material apply notification message,content:"+content);
                MaterialPushHandler.handleApplyApproved(context,new JSONObject(content));
            } else if (NOTIFY_MATERIAL_STOCK_OUT.equals(action)) {
                notificationLogger.debug("receive new material stock out notification message,content:"+content);
                MaterialPushHandler.handleReceiptNotice(context,new JSONObject(content));
            } else if (NOTIFY_MATERIAL_RETURN.equals(action)) {
                notificationLogger.debug("receive new material return notification message,content:"+content);
                MaterialPushHandler.handleReturnNotice(context,new JSONObject(content));
            } else if (NOTIFY_TROUBLE.equals(action)) {
                notificationLogger.debug("receive new malfunction report notification message,content:"+content);
                MalfunctionPushHandler.handleNewReport(new JSONObject(content));
                // The report is handled first in every case; only when getTroubleServer returns 1
                // does the branch return false instead of reaching result = true.
                if (EwinApplication.getTroubleServer() == 1) {
                    return false;
                }
            } else if (NOTIFY_TROUBLE_MISSION.equals(action)) {
                notificationLogger.debug("receive new malfunction assign notification message,content:" + content);
                MalfunctionPushHandler.handleAssign(context, new JSONObject(content));
                // The mission branches hand the content off and then return false, while the
                // material branches end with true.
                return false;
            } else if (NOTIFY_MISSION.equals(action)) {
                notificationLogger.debug("receive new maintenance mission notification message,content:"+content);
                MaintenancePushHandler.handleNewMission(context, new JSONObject(content));
                return false;
            } else if (NOTIFY_KEEPWATCH_MISSION.equals(action)) {
                notificationLogger.debug("receive new keep watch mission notification message,content:"+content);
                KeepWatchPushHandler.handleNewMission(context, new JSONObject(content));
                return false;
            } else if (NOTIFY_INSPECTION_MISSION.equals(action)) {
                notificationLogger.debug("receive new inspection mission notification message,content:"+content);
                InspectionPushHandler.handleNewMission(context, new JSONObject(content));
                return false;
            } else if (NOTIFY_EXIT.equals(action)) {
                notificationLogger.debug("receive login conflict notification message,content:"+content);
                EquipmentDataSyncer sync = EquipmentDataSyncer.newInstance();
                sync.onLoginConflict(context, new JSONObject(content));
            } else if (NOTIFY_EQUIPMENT_FIELD_WARN.equals(action)) {
                notificationLogger.debug("receive new system warn notification message,content:"+content);
                // The unread counter rises by exactly one per push and the index is told to
                // refresh. Content is only logged here, never parsed, so malformed content cannot
                // make this branch throw.
                SystemWarnPrefs.addUnreadCount(1);
                IndexRefresher.sendIndexRefresh();
                return false;
            } else if (NOTIFY_INSPECTION_SYSTEM_RECORD.equals(action)) {
                notificationLogger.debug("receive new inspection mission no executor notification message,content:"+content);
                // This branch needs only the context. PushMessageDispatcher routes the same action
                // string to the same handleNoExecutor call.
                InspectionPushHandler.handleNoExecutor(context);
            } else if (NOTIFY_KEEPWATCH_SYSTEM_RECORD.equals(action)) {
                notificationLogger.debug("receive new keep watch mission no executor notification message,content:"+content);
                KeepWatchPushHandler.handleNoExecutor(context);
            } else if (NOTIFY_REMIND_OBSERVER.equals(action)) {
                Log.d("reminder","receive observer reminder,begin to download ");
                // The adapter's onReminder forwards a reminder's observer to ObserverManager only
                // when that observer is non-null. The method returns false once downloadReminders
                // returns.
                ReminderSync.downloadReminders(context, new ReminderListenerAdapter() {

                    @Override
                    public void onReminder(WorkReminder remind) {
                        if (remind.getRemindObserver() != null) {
                            ObserverManager.getInstance().handleReminder(remind.getRemindObserver());
                        }
                    }
                });
                return false;
            } else {
                notificationLogger.debug("receive other notification message,content:"+content);
                return false;
            }
            result = true;
        } catch (Exception e) {
            // An exception from parsing or from any handler is printed and swallowed, leaving
            // result false.
            e.printStackTrace();
        }
        return result;
    }

}
