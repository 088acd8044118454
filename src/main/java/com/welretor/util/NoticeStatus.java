/*
 * Keeps the notice read time, the notice count and the unread notice count in SharedPreferences,
 * in a file named by EwinApplication.getAccountCompanyKey(). It also asks the server how many
 * notices are unread since the stored read time. The getters return 0 when nothing is stored. The
 * fetch only passes its result to a TaskListener and writes nothing to preferences.
 */
package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.callback.TaskListener;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeStatus {

    private static String readTimeKey = "notice_read_time";
    private static String countKey = "notice_count";
    private static String unreadCountKey = "notice_unread_count";
    private static String tag = "bc";
    private static String noticeTag = "Notice";
    private static Logger logger = Logger.getLogger(tag);

    public static void setNoticeReadTime(long time) {
        // Each value of getAccountCompanyKey() names its own file, so changing that key switches
        // to a separate set of values.
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), readTimeKey, time, EwinApplication.getAccountCompanyKey());
    }

    public static long getNoticeReadTime() {
        // Returns 0 before any read time is stored, so the first unread query sends noticeTime=0.
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), readTimeKey, EwinApplication.getAccountCompanyKey());
    }

    public static int getNoticeCount() {
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), countKey, EwinApplication.getAccountCompanyKey());
    }

    /**
     * 获取Notice未读数
     */
    public static int getNoticeUnreadCount() {
        // An unset unread count reads as 0, so it adds nothing to a sum of counts.
        return SharedPreferencesUtil.getInt(EwinApplication.getInstance(), unreadCountKey, EwinApplication.getAccountCompanyKey());
    }

    public static void setNoticeCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), countKey, count, EwinApplication.getAccountCompanyKey());
    }

    /**
     * 设置Notice未读数
     *
     * @param count 未查看的数量
     */
    public static void setNoticeUnreadCount(int count) {
        SharedPreferencesUtil.putInt(EwinApplication.getInstance(), unreadCountKey, count, EwinApplication.getAccountCompanyKey());
    }

    public static void fetchUnreadNoticeCount(final TaskListener listener) {
        RequestParams params = new RequestParams();
        // The read time is sent as a decimal string; a stored 12345 goes out as "12345".
        params.add("noticeTime", String.valueOf(getNoticeReadTime()));
        final String url = "api/mix/index/unread/notice";
        final String requestTag = "query notice unread count" + ",RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(noticeTag, url, params, requestTag));
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(noticeTag, url, headers, params, responseString, requestTag));
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // A missing or non-numeric unreadCount throws JSONException; that case is only
                    // printed, and the listener gets no call.
                    int unreadCount = jsonObject.getInt("unreadCount");
                    if (listener != null) {
                        // The count arrives as the second onProgress argument, with 0 as the
                        // first.
                        listener.onProgress(0, unreadCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(noticeTag, url, headers, params, responseString, statusCode, requestTag));
                if (listener != null) {
                    // Status 0 is sent to onStart rather than onFailed; any other code goes to
                    // onFailed with the response body.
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
