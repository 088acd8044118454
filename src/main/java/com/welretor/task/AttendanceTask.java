/*
 * Requests one page of attendance records from api/mix/attendance/record with page and pageSize,
 * synchronously on the AsyncTask worker thread. A successful response is read through a JsonReader
 * by AttendanceParser, saved through AttendanceManager and handed to callback.onSuccess. A failed
 * request hands only the status code to callback.onError. No onPostExecute is overridden, so the
 * callback is the only signal the caller gets.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.Attendance;
import com.welretor.manager.AttendanceManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.AttendanceParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads one page of attendance records and stores them; the caller reads them back from the
 * local store when onSuccess arrives.
 */
public class AttendanceTask extends AsyncTask<Void, Void, Void> {

    private String tag = AttendanceTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Attendance";

    private int page;
    private int pageSize;
    private AttendanceCallback callback;

    public AttendanceTask(int page, int pageSize, AttendanceCallback callback) {
        this.page = page;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final RequestParams requestParams = new RequestParams();
        // page and pageSize are sent as given, with no range check; page 2 and pageSize 20 go out
        // as "2" and "20".
        requestParams.add("page", String.valueOf(page));
        requestParams.add("pageSize", String.valueOf(pageSize));
        final String requestTag = "get attendance record" + ",RandomTag:" + StringUtils.randomString(6);
        final String url = "api/mix/attendance/record";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams, new Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, requestParams, response, requestTag));
                // Starting from an empty list means a blank body reports success with no records.
                List<Attendance> attendances = new ArrayList<Attendance>();
                if (!StringUtils.isBlank(response)) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(response));
                        // attendances is assigned before saving, so if saveAttendances throws, the
                        // callback still receives the parsed list even though it was not stored.
                        // If parsing throws, the callback receives the empty list.
                        attendances = new AttendanceParser().parse(reader);
                        reader.close();
                        AttendanceManager.getInstance().saveAttendances(attendances);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    }
                }
                // onSuccess is called for every successful response, including one whose parse or
                // save failed.
                if (callback != null) {
                    callback.onSuccess(attendances);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, requestParams, responseString, statusCode, requestTag));
                if (callback != null) {
                    // Only the status code reaches the caller; the exception and response text are
                    // logged and then dropped.
                    callback.onError(statusCode);
                }
            }
        });
        return null;
    }

    public interface AttendanceCallback {
        public void onSuccess(List<Attendance> attendances);

        public void onError(int status);
    }
}
