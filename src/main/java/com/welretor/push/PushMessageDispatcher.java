/*
 * Receives a raw push message string, unwraps it, and routes it by action to the feature handlers.
 * onPushMessage parses the outer JSON and takes its action and content strings. It parses content
 * a second time as a JSON object and passes both to dispatchAction. dispatchAction logs the
 * message and calls the handler whose action string matches. The only shared state is
 * lastJsonRefreshTime, which throttles JSON refresh requests across calls, and nothing is returned
 * to the caller.
 */
package com.welretor.push;

import android.content.Context;
import android.util.Log;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送消息，进行分发
 */
public class PushMessageDispatcher {

    /**
     * Action strings compared with exact equality in dispatchAction. A value equal to none of
     * those tested there reaches the final else and is only logged.
     */
    private static final String REPLY_ACTION = "com.ewin.push.REPLY";
    private static final String REPLY_DELETE_ACTION = "com.ewin.push.REPLY.DELETE";

    private static final String WORK_NOTICE_MODIFY_ACTION = "com.ewin.push.WORK.NOTICE.MODIFY";
    private static final String WORK_TASK_MODIFY_ACTION = "com.ewin.push.WORK.TASK.MODIFY";

    private static final String WORK_NOTICE_DELETE_ACTION = "com.ewin.push.WORK.NOTICE.DELETE";
    private static final String WORK_TASK_DELETE_ACTION = "com.ewin.push.WORK.TASK.DELETE";

    public static final String TROUBLE_CANCEL_ACTION = "com.ewin.push.TROUBLE.CANCEL";
    public static final String TROUBLE_MISSION_CANCEL_ACTION = "com.ewin.push.TROUBLE.MISSION.CANCEL";
    public static final String TROUBLE_MISSION_REJECT_ACTION = "com.ewin.push.TROUBLE.MISSION.REJECT";
    public static final String TROUBLE_PROGRESS_ACTION = "com.ewin.push.TROUBLE_PROGRESS";

    public static final String MATERIAL_APPLY_ACTION = "com.ewin.push.MATERIAL_APPLY";
    public static final String MATERIAL_RETURN_ACTION = "com.ewin.push.MATERIAL_RETURN";
    public static final String MATERIAL_APPLY_CANCEL_ACTION = "com.ewin.push.MATERIAL_APPLY_AT_CANCEL";
    public static final String MATERIAL_STOCK_OUT_CANCEL_ACTION = "com.ewin.push.MATERIAL_STOCK_OUT_CANCEL";
    public static final String MATERIAL_RETURN_CANCEL_ACTION = "com.ewin.push.MATERIAL_RETURN_CANCEL";

    public static final String MISSION_PROGRESS_ACTION = "com.ewin.push.MISSION_PROGRESS";
    public static final String MISSION_CANCEL_ACTION = "com.ewin.push.MISSION_CANCEL";
    public static final String MISSION_MODIFY_ACTION = "com.ewin.push.MISSION_MODIFY";

    public static final String KEEPWATCH_MISSION_FINISH_ACTION = "com.ewin.push.KEEPWATCH_MISSION_FINISH";
    public static final String KEEPWATCH_MISSION_PROGRESS_ACTION = "com.ewin.push.KEEPWATCH_MISSION_PROGRESS";
    public static final String INSPECTION_MISSION_PROGRESS_ACTION = "com.ewin.push.INSPECTION_MISSION_PROGRESS";

    public static final String INSPECTION_MISSION_MODIFY_ACTION = "com.ewin.push.INSPECTION_MISSION_MODIFY";
    public static final String KEEPWATCH_MISSION_MODIFY_ACTION = "com.ewin.push.KEEPWATCH_MISSION_MODIFY";
    public static final String INSPECTION_MISSION_CANCEL_ACTION = "com.ewin.push.INSPECTION_MISSION_CANCEL";
    public static final String KEEPWATCH_MISSION_CANCEL_ACTION = "com.ewin.push.KEEPWATCH_MISSION_CANCEL";
    public static final String INSPECTION_MISSION_FINISH_ACTION = "com.ewin.push.INSPECTION_MISSION_FINISH";

    /**
     * These two strings equal NotificationPushHandler's system-record actions, and both paths call
     * the same handleNoExecutor methods with only the context.
     */
    public static final String INSPECTION_SYSTEM_RECORD_ACTION = "com.ewin.push.INSPECTION_SYSTEM_RECORD";
    public static final String KEEPWATCH_SYSTEM_RECORD_ACTION = "com.ewin.push.KEEPWATCH_SYSTEM_RECORD";

    public static final String JSON_REFRESH_ACTION = "com.ewin.push.JSON.REFRESH";

    private static Logger pushLogger = Logger.getLogger("MessagePush");
    /**
     * Time in milliseconds of the last JSON refresh that was acted on. Because it starts at 0, the
     * first refresh after the class loads always passes the one-minute check. Being static, it is
     * shared by every call.
     */
    private static long lastJsonRefreshTime = 0;

    /**
     * Expects a JSON object whose action and content keys are both present and whose content is
     * itself a JSON object encoded as a string. Only JSONException is caught: a missing key or
     * malformed JSON stops the call before any dispatch. Any unchecked exception thrown by a
     * handler propagates to the caller.
     */
    public static void onPushMessage(String message, Context context) {
        try {
            JSONObject payload = new JSONObject(message);
            // getString throws when a key is absent, so the call never reaches dispatch without
            // both values.
            String action = payload.getString("action");
            String content = payload.getString("content");
            // Second parse: content arrives as a string and must hold a JSON object, otherwise a
            // JSONException ends the call before dispatchAction.
            JSONObject contentJson = new JSONObject(content);
            dispatchAction(action, contentJson, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests action against each constant in turn. All the tested strings are distinct, so at most
     * one branch runs and the branch order does not change the outcome. Handlers receive the
     * already-parsed content and, for most actions, the context as well.
     */
    private static void dispatchAction(String action, JSONObject content,
            Context context) {
        // Every message is logged with its content under the UmengMessage tag before routing,
        // including ones that no branch matches.
        Log.d("UmengMessage", "收到推送-----"+action+",content:"+content.toString());
        if (WORK_NOTICE_DELETE_ACTION.equals(action)) {
            pushLogger.debug("receive delete notice push message,content:"+content.toString());
            // The notice, work-task and reply-delete actions pass only the content. The reply and
            // modify branches also pass the context.
            PushMessageHandler.onNoticeRead(content);
        } else if (WORK_TASK_DELETE_ACTION.equals(action)) {
            pushLogger.debug("receive cancel work task push message,content:"+content.toString());
            PushMessageHandler.onWorkTaskRead(content);
        } else if (REPLY_ACTION.equals(action)) {
            pushLogger.debug("receive reply push message,content:"+content.toString());
            PushMessageHandler.onReply(context, content);
        } else if (REPLY_DELETE_ACTION.equals(action)) {
            pushLogger.debug("receive cancel reply push message,content:"+content.toString());
            PushMessageHandler.onReplyRead(content);
        } else if (WORK_NOTICE_MODIFY_ACTION.equals(action)) {
            pushLogger.debug("receive modify notice push message,content:"+content.toString());
            PushMessageHandler.queryNotice(content, context);
        } else if (WORK_TASK_MODIFY_ACTION.equals(action)) {
            pushLogger.debug("receive modify work task push message,content:"+content.toString());
            PushMessageHandler.queryWorkTask(content, context);
        } else if (MISSION_PROGRESS_ACTION.equals(action)) {
            pushLogger.debug("receive maintenance mission progress push message,content:"+content.toString());
            MaintenancePushHandler.handleMissionProgress(context, content);
        } else if (MISSION_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive cancel maintenance mission push message,content:"+content.toString());
            MaintenancePushHandler.handleMissionCancel(context, content);
        } else if (MISSION_MODIFY_ACTION.equals(action)) {
            pushLogger.debug("receive maintenance mission modify push message,content:"+content.toString());
            MaintenancePushHandler.handleMissionModify(context, content);
        } else if (KEEPWATCH_MISSION_FINISH_ACTION.equals(action)) {
            pushLogger.debug("receive finish keep watch mission push message,content:"+content.toString());
        } else if (KEEPWATCH_MISSION_PROGRESS_ACTION.equals(action)) {
            pushLogger.debug("receive keep watch mission progress push message,content:"+content.toString());
        } else if (INSPECTION_MISSION_PROGRESS_ACTION.equals(action)) {
            pushLogger.debug("receive inspection mission progress push message,content:"+content.toString());
        } else if (INSPECTION_MISSION_MODIFY_ACTION.equals(action)) {
            pushLogger.debug("receive modify inspection mission push message,content:"+content.toString());
            // Modify and cancel for inspection and keep watch missions go to the handler of the
            // matching mission type, one method per action.
            InspectionPushHandler.handleMissionChange(context, content);
        }  else if (KEEPWATCH_MISSION_MODIFY_ACTION.equals(action)) {
            pushLogger.debug("receive modify keep watch mission push message,content:"+content.toString());
            KeepWatchPushHandler.handleMissionChange(context, content);
        } else if (INSPECTION_MISSION_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive cancel inspection mission push message,content:"+content.toString());
            InspectionPushHandler.handleMissionCancel(context, content);
        } else if (KEEPWATCH_MISSION_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive cancel keep watch mission push message,content:"+content.toString());
            KeepWatchPushHandler.handleMissionCancel(context, content);
        }
        else if (INSPECTION_MISSION_FINISH_ACTION.equals(action)) {
            pushLogger.debug("receive finish inspection mission push message,content:"+content.toString());
        }else if (INSPECTION_SYSTEM_RECORD_ACTION.equals(action)) {
            pushLogger.debug("receive inspection mission no executor push message,content:"+content.toString());
            InspectionPushHandler.handleNoExecutor(context);
        } else if (KEEPWATCH_SYSTEM_RECORD_ACTION.equals(action)) {
            pushLogger.debug("receive keep watch mission no executor push message,content:"+content.toString());
            KeepWatchPushHandler.handleNoExecutor(context);
        } else if (JSON_REFRESH_ACTION.equals(action)) {
            pushLogger.debug("receive json refresh push message,content:"+content.toString());
            // Example: the last handled refresh was at 1,000,000 ms. A push at 1,050,000 gives
            // 50,000 and is dropped, while one at 1,060,001 gives 60,001 and runs. Exactly 60,000
            // is also dropped because the test is strict.
            if ((System.currentTimeMillis() - lastJsonRefreshTime) > 60 * 1000) { // 小于1分钟不进行处理
                EquipmentDataSyncer sync = EquipmentDataSyncer.newInstance();
                sync.onSyncRequest(context, content);
                // The time is recorded only after onSyncRequest returns, and dropped requests
                // never move it. A sync that throws leaves the earlier time in place, so the next
                // refresh is judged against that earlier time.
                lastJsonRefreshTime = System.currentTimeMillis();
            }
        } else if (TROUBLE_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive cancel malfunction report push message,content:" + content.toString());
            // Each malfunction action maps to its own handler method: cancel, withdraw, return and
            // complete, all given context and content.
            MalfunctionPushHandler.handleTroubleCancel(context, content);
        } else if (TROUBLE_MISSION_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive cancel malfunction mission push message,content:" + content.toString());
            MalfunctionPushHandler.handleWithdraw(context, content);
        } else if (TROUBLE_MISSION_REJECT_ACTION.equals(action)) {
            pushLogger.debug("receive reject malfunction mission push message,content:" + content.toString());
            MalfunctionPushHandler.handleReturn(context, content);
        } else if (TROUBLE_PROGRESS_ACTION.equals(action)) {
            pushLogger.debug("receive malfunction mission done push message,content:" + content.toString());
            MalfunctionPushHandler.handleComplete(context, content);
        } else if (MATERIAL_APPLY_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive delete material apply push message,content:" + content.toString());
            // The three material cancel actions each go to the handler for the matching deleted
            // record: apply, receipt or return.
            MaterialPushHandler.handleApplyDeleted(context, content);
        } else if (MATERIAL_STOCK_OUT_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive delete material stock out push message,content:" + content.toString());
            MaterialPushHandler.handleReceiptDeleted(context, content);
        } else if (MATERIAL_RETURN_CANCEL_ACTION.equals(action)) {
            pushLogger.debug("receive delete material return push message,content:" + content.toString());
            MaterialPushHandler.handleReturnDeleted(context, content);
        }
        else {
            // Any unmatched action is logged at debug level and otherwise ignored.
            pushLogger.debug("receive other message,content:"+content.toString());
        }
    }
}
