/*
 * Downloads one page of keep-watch records, optionally limited to one mission, reads them as
 * patrol loops, stores the loops and reports them through a KeepWatchRecordCallback.
 * downloadKeepWatchRecords runs in the background and passes an anonymous HttpClient callback to
 * getSync. That callback parses a JSON array, skips entries the parser returns as null, saves the
 * rest with KeepWatchService and then notifies the caller. Each outcome calls onSuccess or
 * onFailure on a non-null callback, and an exception thrown inside onSuccess leads to onFailure as
 * well.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class KeepWatchRecordTask extends
        AsyncTask<Void, Void, Void> {
    private long lastRecordId = 0;
    /**
     * 0 means no mission filter: the keepWatchMissionId parameter is then left out of the request.
     */
    private long keepWatchMissionId = 0;
    private String tag = KeepWatchRecordTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);

    private String moduleName = "KeepWatch";
    /**
     * Both constructors assign page and pageSize, so these initial values are never what a task
     * sends.
     */
    private int page = 1;
    private int pageSize = 20;
    private KeepWatchRecordCallback callback;

    public KeepWatchRecordTask(int page, int pageSize, long keepWatchMissionId,
                               KeepWatchRecordCallback callback) {
        super();
        this.page = page;
        this.pageSize = pageSize;
        this.keepWatchMissionId = keepWatchMissionId;
        this.callback = callback;
    }

    /**
     * Leaves keepWatchMissionId at 0, so the request carries only page and pageSize.
     */
    public KeepWatchRecordTask(int page, int pageSize,
                               KeepWatchRecordCallback callback) {
        super();
        this.page = page;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadKeepWatchRecords(params);
    }

    protected Void downloadKeepWatchRecords(Void... params) {
        logger.debug("begin to download PatrollingRecord");
        RequestParams requestParams = new RequestParams();
        // For mission 42, page 2 and size 20 the request holds keepWatchMissionId=42, page=2 and
        // pageSize=20; with the shorter constructor the first pair is missing.
        if (keepWatchMissionId != 0) {
            requestParams.add("keepWatchMissionId",
                    String.valueOf(keepWatchMissionId));
        }
        requestParams.add("page", String.valueOf(page));
        requestParams.add("pageSize", String.valueOf(pageSize));
        final String requestTag = "get keepWatchRecord" + ",RandomTag:" + StringUtils.randomString(6);
        final String url = "api/keepwatch/record";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams,
                new Callback() {

                    @Override
                    public void onSuccess(int statusCode, Headers headers,
                                          String response) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
                                url, headers, requestParams, response, requestTag));
                        // Created before the empty check, so an empty body hands the caller this
                        // same empty list with nothing saved.
                        List<PatrolLoop> mList = new ArrayList<PatrolLoop>();
                        if (StringUtils.isEmpty(response)) {
                            if (callback != null) {
                                callback.onSuccess(mList);
                            }
                            return;
                        }
                        try {
                            JsonReader reader = new JsonReader(new StringReader(response));
                            reader.beginArray();
                            while (reader.hasNext()) {
                                PatrolLoop patrolLoop = KeepWatchJsonParser.parseLoop(reader);
                                // A null from parseLoop drops that entry, and reading continues
                                // with the next one.
                                if (patrolLoop != null) {
                                    mList.add(patrolLoop);
                                }
                            }
                            reader.endArray();
                            reader.close();
                            // Saved only after the full array has been read, so a parse error
                            // saves no loops.
                            KeepWatchService.getInstance().saveLoops(mList);
                            if (callback != null) {
                                callback.onSuccess(mList);
                            }
                        } catch (IOException e) {
                            // I/O errors from the reader are reported and turned into onFailure
                            // like any other exception, only without the stack trace print.
                            MobclickAgent.reportError(EwinApplication.getInstance(), e);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        } catch (Exception e) {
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
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
                                url, headers, requestParams, responseString, requestTag));
                        // Status 0 skips the analytics report; onFailure is still called.
                        if (statusCode != 0) {
                            MobclickAgent.reportError(EwinApplication.getInstance(), error);
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
        return null;

    }

    public interface KeepWatchRecordCallback {
        public void onSuccess(List<PatrolLoop> loops);

        public void onFailure();
    }
}
