/*
 * Fetches one page of work tasks from the server in the background, parses the reply, saves the
 * parsed tasks locally and hands them to the listener. Request failures go to the log, analytics
 * and the listener's onFailure.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.WorkTask;
import com.welretor.net.HttpClient;
import com.welretor.parser.WorkTaskParser;
import com.welretor.manager.WorkTaskManager;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import okhttp3.Headers;

/**
 * 异步获取最新的工记列表
 */
public class FetchWorkTaskTask extends AsyncTask<Void, Void, Void> {
    private String tag = FetchWorkTaskTask.class.getSimpleName();

    private Logger logger = Logger.getLogger(tag);

    private String entityName = "WorkTask";
    /**
     * Page 0 means no page parameter is sent at all.
     */
    private int page = 0;

    private WorkTaskListener listener;
    public FetchWorkTaskTask(int page, WorkTaskListener listener) {
        super();
        this.listener = listener;
        this.page = page;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        if (this.page != 0) {
            params.add("page", String.valueOf(this.page));
        }
        // Page size is fixed at 10 whatever the page.
        params.add("pageSize", String.valueOf(10));
        final String tag = "get workTask,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(entityName, "api/mix/workTask", params, tag));
        HttpClient.getSync("api/mix/workTask", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(entityName, "api/mix/workTask", headers, params, response, tag));
                List<WorkTask> tasks = new ArrayList<WorkTask>();
                // A blank body gives the listener an empty list and skips the local save.
                if (StringUtils.isBlank(response)) {
                    if (listener != null) {
                        listener.onSuccess(tasks);
                    }
                    return;
                }
                try {
                    // If parsing throws, tasks stays the empty list from above. An empty list is
                    // then saved and passed on, so the listener cannot tell a bad body from an
                    // empty page.
                    tasks = new WorkTaskParser().parseTasks(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.debug("download workTask,error:" + e.getMessage());
                }
                WorkTaskManager.getInstance().saveWorkTasks(tasks);
                if (listener != null) {
                    listener.onSuccess(tasks);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception e, String response) {
                // The field is qualified because this request's local tag shadows it.
                Log.d(FetchWorkTaskTask.this.tag, "Get workTask Failure!status code:" + statusCode + ",message:" + e + ",response:" + response + ",headers:" + headers);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(entityName, "api/mix/workTask", headers, params, response, statusCode, tag));
                // The listener gets no details; the status code and error reach only the logs and
                // analytics.
                MobclickAgent.reportError(EwinApplication.getInstance(), e);
                if (listener != null) {
                    listener.onFailure();
                }
            }

        });
        return null;
    }

    public interface WorkTaskListener {
        void onFailure();

        void onSuccess(List<WorkTask> task);
    }


}
