/*
 * Keeps three material values in shared preferences: the last read time, the total count and the
 * unread count. Each read and write passes the account-company key from EwinApplication.
 * fetchUnreadCount sends the stored read time to the server and passes the returned unread count
 * to the listener's onProgress; this class does not store that count itself.
 */
package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;

public class MaterialPrefs {
    private static String logTag = "aw";
    private static Logger logger =  Logger.getLogger(logTag);
    private static String moduleName = "Material";
    /**
     * Preference key names, always passed together with the account-company key.
     */
    private static String readTimeKey = "material_read_time";
    private static String countKey = "material_count";
    private static String unreadCountKey = "material_unread_count";

    /**
     * 设置物料的阅读时间。
     *
     * @param timestamp 时间戳。
     */
    public static void setReadTime(long timestamp) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(),
                readTimeKey, timestamp, EwinApplication.getAccountCompanyKey());
    }

    /**
     * 获取物料的阅读时间。
     *
     * @return long
     */
    public static long getReadTime() {
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), readTimeKey, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 获取物料总数。
     *
     * @return int
     */
    public static int getCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), countKey, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 获取物料的未读条数。
     *
     * @return int
     */
    public static int getUnreadCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), unreadCountKey, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 更新物料总数。
     *
     * @param count 新总数。
     */
    public static void setCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), countKey, count, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 依次执行本地计数减少的操作。
     *
     * @param delta 减少步长。
     */
    public static void decrementCount(int delta) {
        // The result is clamped at zero. A count of 3 with delta 5 stores 0, not -2; a negative
        // delta raises the count.
        int newCount = getCount() - delta;
        newCount = newCount < 0 ? 0 : newCount;
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), countKey, newCount, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 设置物料的未读条数。
     *
     * @param unreadCount 未读条数。
     */
    public static void setUnreadCount(int unreadCount) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), unreadCountKey, unreadCount, EwinApplication
                .getAccountCompanyKey());
    }

    /**
     * 获取物料未读数。
     */
    public static void fetchUnreadCount(final TaskListener listener) {
        RequestParams params = new RequestParams();
        // The stored read time is sent as materialTime, so setReadTime changes what this request
        // asks for.
        params.add("materialTime", String.valueOf(getReadTime()));
        final String tag="query inspectionLine by missionId,RandomTag:"+StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/mix/index/unread/material",
                        params,tag));
        HttpClient.getQuery("api/mix/index/unread/material", params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers,
                                          String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/mix/index/unread/material",
                                headers, params, responseString,tag));
                        try {
                            JSONObject joData = new JSONObject(responseString);
                            // If unreadCount is missing or is not an integer, the JSONException is
                            // only printed and the listener is not called.
                            int unreadCount = joData.getInt("unreadCount");

                            if (listener != null) {
                                // The unread count is delivered as the second onProgress argument;
                                // the first is always 0.
                                listener.onProgress(0, unreadCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, Exception error,
                                          String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/mix/index/unread/material",
                                headers,params,responseString,statusCode,tag));
                        if (listener != null) {
                            // Status code 0 calls onStart; any other code calls onFailed with the
                            // body.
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
