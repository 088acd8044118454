/*
 * Downloads the patrol loop for one unique code, parses the JSON body into a PatrolLoop, saves it
 * through KeepWatchService and reports the outcome to an optional callback. Each request is logged
 * through log4j before it runs and again on success or failure, with a random tag tying the
 * entries together. Errors are sent to MobclickAgent.reportError.
 */
package com.welretor.util;

import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.parser.KeepWatchJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;

import org.apache.log4j.Logger;

/**
 * 巡更数据同步任务
 */
public class KeepWatchSync {

    private static String tag = "bg";
    private static String keepWatchTag = "KeepWatch";

    private static Logger logger = Logger.getLogger(tag);

    public static void downloadKeepWatchRecord(String uniqueCode, final KeepWatchCallback callback) {
        // The code is inserted unchanged, so "A12" gives the path "api/keepwatch/record/A12".
        final String path = String.format("api/keepwatch/record/%1$s", uniqueCode);
        final String requestTag = "query keepWatchRecord by uniqueTag" + ",RandomTag:" + StringUtils.randomString(6);

        // Logged before the request, so a request that never answers still leaves an entry under
        // its requestTag.
        logger.debug(KeepWatchLogFormatter.buildRunLog(keepWatchTag, path, requestTag));
        HttpClient.getQuery(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(keepWatchTag, path, headers, responseString, requestTag));
                Log.d(tag, "download PatrollingRecord success JSONObject");
                // An empty body counts as success with nothing to save.
                if (StringUtils.isEmpty(responseString)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // Parsing and saving share one try block, so a malformed body or a failed save
                    // both end in onFailure, and a parse error stores nothing.
                    try {
                        JsonReader reader = new JsonReader(new StringReader(responseString));
                        PatrolLoop loop = KeepWatchJsonParser.parseLoop(reader);
                        reader.close();
                        KeepWatchService.getInstance().saveLoop(loop);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }

            // On a request failure nothing is saved; the error is reported and the callback, if
            // any, gets onFailure.
            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                Log.d(tag, "download PatrollingRecord failed");
                logger.debug(KeepWatchLogFormatter.buildFailureLog(keepWatchTag, path, headers, responseString, statusCode, requestTag));
                MobclickAgent.reportError(EwinApplication.getInstance(), error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Carries only the outcome and no data; every call site checks for null, so callers may pass
     * none.
     */
    public interface KeepWatchCallback {
        void onSuccess();

        void onFailure();
    }
}
