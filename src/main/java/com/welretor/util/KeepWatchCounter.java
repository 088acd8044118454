package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class KeepWatchCounter {
    private static String READ_TIME_KEY = "keep_watch_read_time";
    private static String COUNT_KEY = "keep_watch_count";
    private static String UNREAD_COUNT_KEY = "keep_watch_unread_count";
    private static String TAG = "al";
    private static String LOG_MODULE = "KeepWatch";
    private static Logger logger = Logger.getLogger(TAG);

    public static void setReadTime(long time) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), READ_TIME_KEY, time, EwinApplication.getAccountCompanyKey());
    }

    public static long getReadTime() {
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), READ_TIME_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static int getCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void setCount(int value){
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    public static int getUnreadCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), UNREAD_COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void decreaseCount(int value) {
        int count = getCount();
        count = count - value;
        if (count < 0) {
            count = 0;
        }
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), COUNT_KEY, count, EwinApplication.getAccountCompanyKey());
    }

    public static void setUnreadCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), UNREAD_COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    public static void increaseUnreadCount(int value) {
        int count = getUnreadCount();
        count = count + value;
        if (count < 0) {
            count = 0;
        }

        setUnreadCount(count);
    }

    public static void fetchUnreadCount(final TaskListener listener) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("keepWatchTime", String.valueOf(getReadTime()));

        String randomTag = "query keepwatch unread count,RandomTag:" + StringUtils.randomString(6);
        String url = "api/mix/index/unread/keepwatch";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));

        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, responseString, randomTag));

                try {
                    JSONObject json = new JSONObject(responseString);
                    int count = json.getInt("unreadCount");
                    int total = json.getInt("total");
                    if (listener != null) {
                        listener.onProgress(count, total);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, java.lang.Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, responseString, statusCode, randomTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }
}
