/*
 * Requests one page of trouble missions filtered by a status list and the current user's id,
 * passes the parsed list to MalfunctionManager.saveMissions, and reports how many missions came
 * back. The request starts from doInBackground, and its success callback stores the list size in
 * missionCount. onPostExecute then reads that field on the main thread and hands it to the
 * listener, so the count is the only result the listener sees.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads one page of trouble missions assigned to the current user and passes them to
 * MalfunctionManager.saveMissions.
 */
public class MalfunctionMissionDownloadTask extends AsyncTask<Void, Void, Void> {

    private String tag = MalfunctionMissionDownloadTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private int page;
    private MissionCountListener listener;
    /**
     * Written by the success callback and read by onDownloadDone. Holds the size of the last
     * parsed list.
     */
    private int missionCount = 0;
    /**
     * Sent unchanged as the troubleStatusList parameter.
     */
    private String troubleStatuses;
    private String logName = "Malfunction";

    public interface MissionCountListener {
        void onMissionCount(int count);
    }

    /**
     * page is sent as the page parameter, with pageSize fixed at 10.
     */
    public MalfunctionMissionDownloadTask(int page, String statuses, MissionCountListener listener) {
        this.page = page;
        this.listener = listener;
        this.troubleStatuses = statuses;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadMissions();
    }

    /**
     * The missionCount it resets is filled in by the callback, which HttpClient.getSync runs before
     * this method returns.
     */
    protected Void downloadMissions() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Both branches send the page as given, since for page 1 the literal 1 is the same string.
        // For example, page 3 sends page=3.
        if (this.page != 1) {
            params.add("page", String.valueOf(this.page));
        } else {
            params.add("page", String.valueOf(1));
        }
        params.add("pageSize", String.valueOf(10));
        params.add("troubleStatusList", troubleStatuses);
        // The current user's id goes out as executorId, so the result depends on who is logged in
        // when the task runs.
        params.add("executorId", String.valueOf(EwinApplication.getUserUniqueId()));
        final String tag = "get trouble Mission,RandomTag:" + StringUtils.randomString(6);
        // Reset before each request, so a failed or empty call reports 0 instead of the count from
        // an earlier call on this instance.
        missionCount = 0;
        final Date startTime = new Date();
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName, "api/trouble/mission", params, tag));
        HttpClient.getSync("api/trouble/mission", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName, "api/trouble/mission", headers, params, responseString, tag));
                Log.d(MalfunctionMissionDownloadTask.this.tag, "download trouble  success");
                try {
                    Date endTime=new Date();
                    // Milliseconds since just before the request was logged. It is only logged,
                    // and only when the body is empty.
                    long consumeTime=endTime.getTime()-startTime.getTime();
                    if (StringUtils.isEmpty(responseString)) {
                        Log.d(MalfunctionMissionDownloadTask.this.tag, "download trouble mission success size:0,consumeTime:"+consumeTime);
                        logger.debug("download trouble mission success size:0,consumeTime:"+consumeTime);
                        return;
                    }
                    List missions = new MalfunctionJsonParser().parseMissions(responseString);
                    // Set before saveMissions runs, so a save error still leaves the parsed size.
                    // For example, 7 parsed missions followed by an exception in saveMissions
                    // still report 7.
                    missionCount = missions.size();
                    Log.d(MalfunctionMissionDownloadTask.this.tag, "mission size " + missions.size());
                    MalfunctionManager.getInstance().saveMissions(missions);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(MalfunctionMissionDownloadTask.this.tag, "error" + e.getMessage());
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                Log.d(MalfunctionMissionDownloadTask.this.tag, "download upkeep mission failed responseString,statusCode:" + statusCode);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, "api/trouble/mission", headers, params, responseString, statusCode, tag));
                // Status 0 is only logged. Other statuses go to analytics, as a message string
                // when no exception came with them, and missionCount stays 0.
                if (statusCode != 0) {
                    if (exception == null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download mission failed,headers:" + headers + "response:" + responseString + ",statusCode:" + statusCode);
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                    }
                }
            }
        });
        return null;
    }


    /**
     * Runs on the main thread, so the listener is called there.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        onDownloadDone();
    }


    /**
     * Reports missionCount as the callback set it. It stays 0 when the request failed or the body
     * was empty or could not be parsed.
     */
    protected void onDownloadDone() {
        Log.d(tag, "download trouble mission done");
        if (listener != null) {
            listener.onMissionCount(missionCount);
        }
    }
}
