/*
 * Fetches the counts shown on the home screen at most once per 30 seconds and broadcasts the
 * outcome over EventBus. The constructor loads the stored time of the last fetch. doInBackground
 * then either skips the request when that time is too recent or calls api/mix/remind. On success
 * it records the current time, saves the parsed WorkReminder in ReminderManager and
 * ReminderCounts, and posts refresh events. The optional listener receives the same outcome, and
 * onPostExecute logs how long the run took.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.WorkReminder;
import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.event.IndexEvent;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.ReminderManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.ReminderParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.ReminderCounts;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 获取首页各项待办数，距上次获取不足30秒时不重复请求
 */
public class ReminderTask extends AsyncTask<Void, Long, Void> {
    private ReminderListenerAdapter listener;
    /**
     * Throttle window in milliseconds, 30 000.
     */
    private long timeoutMillis=1000 * 30;
    private String className = ReminderTask.class
            .getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String moduleName="Reminder";

    /**
     * The preference key and the third argument are both built from the account and company key,
     * so each account and company pair keeps its own last-fetch time.
     */
    public ReminderTask() {
        super();
        // 读取上次获取分类提醒的时间
        lastFetchTime = SharedPreferencesUtil
                .getLong(EwinApplication.getInstance(),
                        EwinApplication.getAccountCompanyKey()
                                +"lastGetReminderClassifyTime", EwinApplication.getAccountCompanyKey());
    }

    public void setListener(ReminderListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Declared below the constructor, but its 0 initializer runs before the constructor body, so
     * the value read from preferences is kept.
     */
    private long lastFetchTime = 0;
    /**
     * Wall-clock stamps in milliseconds, used only for the duration log.
     */
    private long startTime = 0, endTime = 0;

    @Override
    protected Void doInBackground(Void... voids) {
        this.startTime = System.currentTimeMillis();
        Log.d("**task**", "--------\u4e0b\u8f7d\u63d0\u9192\u6570\u5b57-----[\u5f00\u59cb]----");
        //距上次获取不足30秒时不重新请求
        if ((System.currentTimeMillis() - lastFetchTime) < timeoutMillis) {
            // Example: a fetch 10 000 ms ago gives 10 000 < 30 000, so only event 9924 is posted
            // and the listener is not called; a stored time of 0 lets the request run.
            EventBus.getDefault().post(
                    new WorkReminderClassifyEvent(9924));
        } else {
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            String path = "api/mix/remind";
            String randomTag = "get ReminderClassify,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, path, params, randomTag));

            HttpClient.getQuery(path, params, new HttpClient.Callback() {
                @Override
                public void onSuccess(int statusCode, okhttp3.Headers headers,
                                      String responseString) {
                    // The current time is stored as soon as a success arrives, before the body is
                    // checked, so an empty body also records it.
                    SharedPreferencesUtil.putLong(
                            EwinApplication.getInstance(),
                            EwinApplication.getUserAccount()
                                    + "lastGetReminderClassifyTime",
                            System.currentTimeMillis(),
                            EwinApplication.getAccountCompanyKey());

                    // An empty body posts the same 9924 event as the throttled path and gives the
                    // listener null.
                    if (StringUtils.isEmpty(responseString)) {
                        //下载完成
                        EventBus.getDefault().post(
                                new WorkReminderClassifyEvent(9924));

                        if (listener != null) {
                            listener.onReminder(null);
                        }
                        //得到所有的记录数字
                    } else {
                        WorkReminder reminder = new ReminderParser()
                                .parseWorkReminder(responseString);
                        // The reminder is stored in both places before any event is posted, so
                        // subscribers to the events that follow run after the save.
                        ReminderManager.getInstance().saveWorkReminder(reminder);
                        ReminderCounts.saveReminder(reminder);
                        //发送通知修改界面
                        EventBus.getDefault().post(
                                new WorkReminderClassifyEvent(9121));
                        EventBus.getDefault().post(
                                new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));

                        if (listener != null) {
                            listener.onReminder(reminder);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, okhttp3.Headers headers,
                                      Exception exception, String responseString) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, path, headers, params, responseString, statusCode, randomTag));

                    // The failure event carries the status code along with 9923.
                    EventBus.getDefault().post(
                            new WorkReminderClassifyEvent(
                                    9923, statusCode));

                    if (listener != null) {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            });
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Measures from the start of doInBackground to this point, which runs on the UI thread.
        endTime = System.currentTimeMillis();
        Log.d("**task**", "--------\u4e0b\u8f7d\u63d0\u9192\u6570\u5b57-----[\u7ed3\u675f]----\u6d88\u8017\u65f6\u95f4\uff1a"
                + (endTime - startTime));
        logger.debug("--------\u4e0b\u8f7d\u63d0\u9192\u6570\u5b57-----[\u7ed3\u675f]----\u6d88\u8017\u65f6\u95f4\uff1a"
                + (endTime - startTime));
    }
}
