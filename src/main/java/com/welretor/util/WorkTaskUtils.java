package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskUtils {

    /**
     * These values are per account and company, because every accessor passes
     * getAccountCompanyKey() as the store name.
     */
    private static String readTimeKey = "work_task_read_time";
    private static String countKey = "work_task_count";
    private static String unreadCountKey = "work_task_unread_count";

    public static void setReadTime(long readTime) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), readTimeKey, readTime, EwinApplication.getAccountCompanyKey());
    }

    public static long getReadTime() {
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), readTimeKey, EwinApplication.getAccountCompanyKey());
    }

    public static int getCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), countKey, EwinApplication.getAccountCompanyKey());
    }

    public static int getUnreadCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), unreadCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), countKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static void setUnreadCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), unreadCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Sends the saved read time as taskTime, so the server counts the tasks after that moment. The
     * result goes to listener.onProgress(0, count) and is not stored through setUnreadCount.
     */
    public static void loadUnreadCount(TaskListener listener) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("taskTime", String.valueOf(getReadTime()));
        String uri = "api/mix/index/unread/task";
        String requestTag = "get task unread count,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(workTaskTag, uri, params, requestTag));
        HttpClient.getQuery(uri, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int retCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(workTaskTag, uri, headers, params, responseString, requestTag));

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int count = jsonObject.getInt("unreadCount");
                    if (listener != null) {
                        listener.onProgress(0, count);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int retCode, okhttp3.Headers headers, Exception exception, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(workTaskTag, uri, headers, params, responseString, retCode, requestTag));
                if (listener != null) {
                    // A retCode of 0 on failure is reported through onStart rather than onFailed.
                    // Listeners must treat onStart as this failure case too.
                    if (retCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(retCode, responseString);
                    }
                }
            }
        });
    }

    private static String classTag = "cj";
    private static String workTaskTag = "WorkTask";
    private static Logger logger = Logger.getLogger(classTag);
}
