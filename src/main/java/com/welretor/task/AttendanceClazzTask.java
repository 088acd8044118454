/*
 * Runs a synchronous GET of api/mix/attendance/clazz on the AsyncTask worker thread. It sends
 * pullTime only when a previous pull time is stored for the current account company key. It parses
 * a non-blank response with AttendanceParser, saves the classes through AttendanceManager and then
 * stores the current device time as the next pull time. onPostExecute then calls the optional
 * callback.
 */
package com.welretor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welretor.EwinApplication;
import com.welretor.dao.AttendanceClazz;
import com.welretor.manager.AttendanceManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.AttendanceParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads the attendance classes changed since the last pull and stores them. The pull time is
 * kept per company under the same key as the record screen uses.
 */
public class AttendanceClazzTask extends AsyncTask<Void, Void, Void> {

    private String tag = AttendanceClazzTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Attendance";

    private Context context;
    private AttendanceClazzCallback callback;

    public AttendanceClazzTask(Context context, AttendanceClazzCallback callback) {
        // Keeping the application context means the task does not hold the passed Context, such as
        // an Activity, while the request runs.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final RequestParams requestParams = new RequestParams();
        // A missing value reads as 0, so the first pull sends no pullTime.
        long lastUpdateTime = SharedPreferencesUtil.getLong(context, "sign_class_pull_time", EwinApplication.getAccountCompanyKey());
        if (lastUpdateTime != 0) {
            requestParams.add("pullTime", String.valueOf(lastUpdateTime));
        }
        // The six random characters are repeated in the request, success and failure logs, so the
        // lines of one call can be matched.
        final String requestTag = "get sign class ,RandomTag:" + StringUtils.randomString(6);
        final String url = "api/mix/attendance/clazz";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams, new Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, requestParams, response, requestTag));
                if (StringUtils.isBlank(response)) {
                    return;
                }
                try {
                    List<AttendanceClazz> clazzes = new AttendanceParser().parse(response);
                    AttendanceManager.getInstance().saveClazzes(clazzes);
                    // The pull time moves forward only after parsing and saving succeed. A blank
                    // body, a thrown exception or a failed request leaves it unchanged, so the
                    // next run asks from the old time again.
                    SharedPreferencesUtil.putLong(context, "sign_class_pull_time", new Date().getTime(), EwinApplication.getAccountCompanyKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, requestParams, responseString, statusCode, requestTag));
            }
        });
        return null;
    }

    /**
     * HttpClient.getSync runs on the task thread, so the classes are stored before this is called,
     * whatever the result.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            // AsyncTask runs onPostExecute on the main thread, so the callback may touch views.
            callback.onComplete();
        }
    }

    public interface AttendanceClazzCallback {
        public void onComplete();
    }
}
