/*
 * Walks the given map and, for each entry, makes a synchronous GET of api/inspection/line/
 * followed by the line id on the AsyncTask worker thread, one line after another. Each non-blank
 * body is parsed by InspectionJsonParser, and a non-null line is saved through InspectionManager.
 * A failed request or a parse error affects only that line, and the loop goes on. When all entries
 * are done, onPostExecute calls the callback on the main thread.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionLine;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Downloads the inspection lines of a mission list and stores them; the caller hears only
 * onComplete, which does not say whether lines were saved.
 */
public class InspectionLineTask extends AsyncTask<Void, Void, Void> {

    private String tag = InspectionLineTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Inspection";
    private InspectionLineCallback callback;
    /**
     * A HashMap has no set iteration order, so lines are requested in no particular order.
     */
    private HashMap<Long, Long> lastUpdateTimes;

    /**
     * Map from inspection line id to its last update time; an entry with time 0 sends only the id.
     */
    public InspectionLineTask(HashMap<Long, Long> lastUpdateTimes, InspectionLineCallback callback) {
        // The map is kept by reference, not copied, so changes made to it before the task runs are
        // seen by doInBackground.
        this.lastUpdateTimes = lastUpdateTimes;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null map sends no request, yet onPostExecute still calls onComplete.
        if (lastUpdateTimes != null) {
            for (Map.Entry<Long, Long> entry : lastUpdateTimes.entrySet()) {
                // The Long values are unboxed into the long parameter, so an entry whose time is
                // null throws a NullPointerException here.
                downloadLine(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    private void downloadLine(long lineId, long updateTime) {
        final RequestParams requestParams = new RequestParams();
        if (updateTime != 0) {
            requestParams.add("updateTime", String.valueOf(updateTime));
        }
        final String requestTag = "get inspectionLine" + ",RandomTag:" + StringUtils.randomString(6);
        final String url = String.format("api/inspection/line/%1$d", lineId);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams, new Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, requestParams, response, requestTag));
                // A blank body leaves the stored line as it is.
                if (StringUtils.isBlank(response)) {
                    return;
                }
                try {
                    InspectionLine line = InspectionJsonParser.parseLine(new JsonReader(new StringReader(response)));
                    // A null result from the parser saves nothing for this line.
                    if (line != null) {
                        InspectionManager.getInstance().saveLine(line);
                    }
                } catch (Exception e) {
                    // A parse or save error is reported and swallowed, so the loop continues with
                    // the next line.
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                Log.d(tag, "download inspection line failed");
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, requestParams, responseString, statusCode, requestTag));
                // Errors are sent to MobclickAgent only when statusCode is nonzero; with 0 the
                // failure is just logged.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), error);
                }
            }
        });
    }

    /**
     * HttpClient.getSync runs on this thread, so every line is stored before this is called.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface InspectionLineCallback {
        public void onComplete();
    }
}
