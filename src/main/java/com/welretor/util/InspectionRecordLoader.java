/*
 * Fetches a loop with a GET to api/inspection/record/<tag>, parses the JSON body into an
 * InspectionLoop and stores it through InspectionManager before telling the callback. Every
 * outcome reaches the callback as a bare onSuccess or onFailure. A blank body, a saved loop, a
 * parse or save error and an HTTP failure each map to one of the two, and no status code or loop
 * is passed on.
 */
package com.welretor.util;

import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionLoop;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;

import org.apache.log4j.Logger;

/**
 * Downloads one inspection loop with its records by the loop's unique tag and saves it locally.
 */
public class InspectionRecordLoader {
    private static String LOG_MODULE = "Inspection";
    private static Logger logger = Logger.getLogger("InspectionRecordLoader");

    public static void downloadRecord(String uniqueTag, final RecordLoadCallback callback) {
        final String url = String.format("api/inspection/record/%1$s", uniqueTag);
        // A random 6-character tag goes into every log line of this request, so its run log and
        // its result log can be matched.
        final String randomTag = "query inspectionRecord by uniqueTag,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(LOG_MODULE, url, randomTag));
        HttpClient.getQuery(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                // An empty answer means there is nothing to save.
                if (StringUtils.isBlank(response)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(response));
                    InspectionLoop loop = InspectionJsonParser.parseLoop(reader);
                    reader.close();
                    // The loop is saved before onSuccess, so a caller that reloads from local
                    // storage inside the callback already sees it.
                    InspectionManager.getInstance().saveLoop(loop);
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

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface RecordLoadCallback {
        void onSuccess();

        void onFailure();
    }
}
