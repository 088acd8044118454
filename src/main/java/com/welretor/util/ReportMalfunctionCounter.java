package com.welretor.util;

import com.welretor.EwinApplication;

import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Malfunction report counts shown on the home menu. Every value is stored under the current account-company key, so
 * counts are kept apart per account.
 */
public class ReportMalfunctionCounter {
    private static String READ_TIME_KEY = "report_malfunction_read_time";
    private static String COUNT_KEY = "report_malfunction_count";
    private static String UNREAD_COUNT_KEY = "report_malfunction_unread_count";
    private static String LOG_MODULE = "Malfunction";
    private static Logger logger = Logger.getLogger("ReportMalfunctionCounter");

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
    public static void decreaseCount(int value) {
        int count = getCount() - value;
        setCount(count < 0 ? 0 : count);
    }

    /**
     * Raises the unread count by value, never below 0.
     */
    public static void increaseUnreadCount(int value) {
        int count = getUnreadCount() + value;
        setUnreadCount(count < 0 ? 0 : count);
    }

    /**
     * Asks the server for the unread and total counts since the stored read time. The result goes to
     * listener.onProgress(unreadCount, total); a network error (status 0) to onStart, any other
     * failure to onFailed.
     */
    public static void fetchUnreadCount(final TaskListener listener) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("troubleTime", String.valueOf(getReadTime()));

        final String randomTag = "query report_malfunction unread count,RandomTag:" + StringUtils.randomString(6);
        final String url = "api/mix/index/unread/trouble";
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
