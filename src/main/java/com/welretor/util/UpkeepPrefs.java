package com.welretor.util;

import com.welretor.EwinApplication;

import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upkeep mission counts shown on the home menu. Every value is stored under the current account-company key, so
 * counts are kept apart per account.
 */
public class UpkeepPrefs {
    private static String READ_TIME_KEY = "upkeep_read_time";
    private static String COUNT_KEY = "upkeep_count";
    private static String UNREAD_COUNT_KEY = "upkeep_unread_count";
    private static String LOG_MODULE = "Upkeep";
    private static Logger logger = Logger.getLogger("UpkeepPrefs");

    public static void setReadTime(long time) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), READ_TIME_KEY, time, EwinApplication.getAccountCompanyKey());
    }

    public static long getReadTime() {
        return SharedPreferencesUtil.getLong2(EwinApplication.getInstance(), READ_TIME_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static int getCount() {
        return SharedPreferencesUtil.getInt2(EwinApplication.getInstance(), COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void setCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    public static int getUnreadCount() {
        return SharedPreferencesUtil.getInt2(EwinApplication.getInstance(), UNREAD_COUNT_KEY, EwinApplication.getAccountCompanyKey());
    }

    public static void setUnreadCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), UNREAD_COUNT_KEY, value, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Lowers the count by value (a negative value raises it), never below 0.
     */
    public static void reduceCount(int value) {
        int count = getCount() - value;
        setCount(count < 0 ? 0 : count);
    }

    /**
     * Asks the server for the unread and total counts since the stored read time. The result goes to
     * listener.onProgress(unreadCount, total); a network error (status 0) to onStart, any other
     * failure to onFailed.
     */
    public static void refreshUnreadCount(final TaskListener listener) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("upkeepTime", String.valueOf(getReadTime()));

        final String randomTag = "query upkeep unread count,RandomTag:" + StringUtils.randomString(6);
        final String url = "api/mix/index/unread/upkeep";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));

        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, response, params, responseString, randomTag));
                try {
                    JSONObject json = new JSONObject(responseString);
                    int count = json.getInt("unreadCount");
                    int total = json.optInt("total", getCount());
                    if (listener != null) {
                        listener.onProgress(count, total);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, response, params, responseString, statusCode, randomTag));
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
