/*
 * Synchronously requests api/mix/meter/info for one building on the AsyncTask worker thread,
 * adding updateTime only when it is nonzero. It then parses the body with MeterJsonParser and
 * saves the meters through MeterManager. The task has no callback and no onPostExecute, so the
 * caller cannot learn whether anything was saved, and a failed request reaches only the log.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.MeterInfo;
import com.welretor.manager.MeterManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MeterJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads the meter information of one building and stores it. An update time of 0 asks for
 * all of it.
 */
public class DownloadMeterInfoTask extends AsyncTask<Void, Void, Void> {

    private String tag = DownloadMeterInfoTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String label = "data download";

    private String buildingId;
    private long updateTime;

    public DownloadMeterInfoTask(String buildingId, long updateTime) {
        this.buildingId = buildingId;
        this.updateTime = updateTime;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        final RequestParams params = new RequestParams();
        params.add("buildingId", buildingId);
        if (updateTime != 0) {
            params.add("updateTime", String.valueOf(updateTime));
        }
        final String url = "api/mix/meter/info";
        // The random suffix ties this call's request, success and failure log lines together.
        final String randomTag = "get meter info,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(label, url, params, randomTag));
        HttpClient.getSync(url, params, new Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(label, url, headers, params, response, randomTag));
                // Only an empty body stops here; a whitespace-only body goes on to the parser, and
                // a parse error from it ends in the catch below.
                if (StringUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(response));
                    List<MeterInfo> infos = MeterJsonParser.parseMeterInfos(reader);
                    reader.close();
                    // Meters are saved only after the whole body has parsed, so a parse error
                    // saves none of them.
                    MeterManager.getInstance().saveMeters(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception e, String response) {
                // Request failures are logged only; unlike the exceptions caught above, they are
                // not sent to MobclickAgent.
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(label, url, headers, params, response, statusCode, randomTag));
            }
        });
        return null;
    }
}
