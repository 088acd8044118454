package com.welretor.util;

import com.welretor.EwinApplication;

import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home-menu module's counts (read time, total and unread), each stored under the current
 * account-company key so that counts are kept apart per account, and the query of its unread count.
 * DetectionUnreadStore, InspectionUnreadCounter, UpkeepPrefs, RepairMalfunctionCounter and
 * ReportMalfunctionCounter each keep one.
 */
public class UnreadCounter {
    private final String name;
    private final String readTimeKey;
    private final String countKey;
    private final String unreadCountKey;
    private final String logModule;
    private final String timeParam;
    private final String url;
    private final Logger logger;

    /**
     * @param name      the prefix of the stored keys and the query's log tag
     * @param logModule the module named in the request log
     * @param timeParam the query parameter that carries the read time
     * @param url       the unread-count query
     * @param loggerName the logger's name
     */
    public UnreadCounter(String name, String logModule, String timeParam, String url, String loggerName) {
        this.name = name;
        this.readTimeKey = name + "_read_time";
        this.countKey = name + "_count";
        this.unreadCountKey = name + "_unread_count";
        this.logModule = logModule;
        this.timeParam = timeParam;
        this.url = url;
        this.logger = Logger.getLogger(loggerName);
    }

    public void setReadTime(long time) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), readTimeKey, time, EwinApplication.getAccountCompanyKey());
    }

    public long getReadTime() {
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), readTimeKey, EwinApplication.getAccountCompanyKey());
    }

    public int getCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), countKey, EwinApplication.getAccountCompanyKey());
    }

    public void setCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), countKey, value, EwinApplication.getAccountCompanyKey());
    }

    public int getUnreadCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), unreadCountKey, EwinApplication.getAccountCompanyKey());
    }

    public void setUnreadCount(int value) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), unreadCountKey, value, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Lowers the count by value (a negative value raises it), never below 0.
     */
    public void decreaseCount(int value) {
        int count = getCount() - value;
        setCount(count < 0 ? 0 : count);
    }

    /**
     * Raises the unread count by value, never below 0.
     */
    public void increaseUnreadCount(int value) {
        int count = getUnreadCount() + value;
        setUnreadCount(count < 0 ? 0 : count);
    }

    /**
     * Asks the server for the unread and total counts since the stored read time. The result goes to
     * listener.onProgress(unreadCount, total); a network error (status 0) to onStart, any other
     * failure to onFailed.
     */
    public void fetchUnreadCount(final TaskListener listener) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add(timeParam, String.valueOf(getReadTime()));

        final String randomTag = "query " + name + " unread count,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule, url, params, randomTag));

        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, url, headers, params, responseString, randomTag));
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
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, url, headers, params, responseString, statusCode, randomTag));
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
