/*
 * Fetches one page of keep-watch missions, schedules alarms for the missions that involve the
 * current user, stores every mission and reports the list through a KeepWatchMissionCallback.
 * downloadKeepWatchMissions runs in the background, builds the page request and passes an
 * anonymous HttpClient callback to getSync. That callback does all the parsing, saving and caller
 * notification. The AsyncTask result type is a mission list, but the method always returns null
 * and no onPostExecute is overridden, so the list reaches the caller only through onSuccess.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.alarm.KeepWatchAlarmScheduler;
import com.welretor.dao.KeepWatchMission;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class KeepWatchMissionTask extends
        AsyncTask<Void, Void, List<KeepWatchMission>> {
    private String tag = KeepWatchMissionTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);

    private String moduleName = "KeepWatch";
    private int page = 0;
    /**
     * May be null; each use is null-checked.
     */
    private KeepWatchMissionCallback callback;

    public KeepWatchMissionTask(int page, KeepWatchMissionCallback callback) {
        super();
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected List<KeepWatchMission> doInBackground(Void... params) {
        return downloadKeepWatchMissions(params);
    }


    protected List<KeepWatchMission> downloadKeepWatchMissions(Void... params) {
        Log.d(tag, "begin to download patrolling mission");
        logger.debug("begin to download patrolling mission");
        RequestParams requestParams = new RequestParams();
        requestParams.add("page", String.valueOf(page));
        final String requestTag = "get keepWatchMission" + ",RandomTag:" + StringUtils.randomString(6);
        final String url = "api/keepwatch/mission";
        // The random requestTag ties this request log line to the matching success or failure
        // line.
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams,
                new Callback() {

                    @Override
                    public void onSuccess(int statusCode, Headers headers,
                                          String response) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
                                url, headers, requestParams, response, requestTag));
                        // isBlank also treats a whitespace-only body as empty; the caller then
                        // gets an empty list and nothing is saved.
                        if (StringUtils.isBlank(response)) {
                            if (callback != null) {
                                callback.onSuccess(new ArrayList<KeepWatchMission>());
                            }
                            return;
                        }

                        try {
                            JsonReader reader = new JsonReader(new StringReader(response));
                            // Assumes the body is JSON that KeepWatchJsonParser.parseMissionList
                            // can read; any exception it throws is caught below and turned into
                            // onFailure.
                            List<KeepWatchMission> mList = KeepWatchJsonParser.parseMissionList(reader);
                            reader.close();

                            // Each involved mission gets its own thread for alarm scheduling,
                            // started and not joined, so scheduling may overlap with saveMissions
                            // and the callback.
                            for (final KeepWatchMission mission : mList) {
                                if (KeepWatchService.getInstance().isUserInvolved(mission,
                                        EwinApplication.getUserUniqueId())) {
                                    new Thread() {
                                        public void run() {
                                            KeepWatchAlarmScheduler
                                                    .scheduleKeepWatchAlarms(mission);
                                        }
                                    }.start();
                                }
                            }

                            // All parsed missions are saved, not only those that involve the user.
                            KeepWatchService.getInstance().saveMissions(mList);
                            if (callback != null) {
                                callback.onSuccess(mList);
                            }
                        } catch (Exception e) {
                            // This catch also covers callback.onSuccess, so an exception from the
                            // caller's own handler results in onFailure after onSuccess.
                            e.printStackTrace();
                            MobclickAgent.reportError(EwinApplication.getInstance(), e);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers,
                                          Exception error, String responseString) {
                        Log.d(tag, "download patrolling mission failed");
                        logger.debug(KeepWatchLogFormatter
                                .buildFailureLogWithParams(moduleName, url,
                                        headers, requestParams, responseString,
                                        statusCode, requestTag));
                        // A status code of 0 is not sent to analytics; the caller gets onFailure
                        // in every case.
                        if (statusCode != 0) {
                            MobclickAgent.reportError(EwinApplication.getInstance(), error);
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
        // Always null; the downloaded list is delivered only through the callback.
        return null;
    }

    public interface KeepWatchMissionCallback {
        public void onSuccess(List<KeepWatchMission> missions);

        public void onFailure();
    }
}
