/*
 * Downloads the full record of one building by id on a background thread and saves it through
 * BuildingParser, announcing the outcome on the default EventBus as EquipmentManageEvent codes.
 * Code 112 is posted on the UI thread before the request; 110 follows a successful save or an
 * empty body, and 111 follows a parse error or a request failure. onPostExecute then calls
 * onDownloadComplete, which is empty here and can be overridden.
 */
package com.welretor.task;

import android.os.AsyncTask;

import com.welretor.EwinApplication;
import com.welretor.event.EquipmentManageEvent;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.BuildingParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BuildingDetailTask extends AsyncTask<Void, Void, Void> {
    private String tag = BuildingDetailTask.class.getSimpleName();
    private Logger logger = Logger.getLogger("DownloadBuildingTask");
    private String buildingId;
    private String label = "data download";

    public BuildingDetailTask(String buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new EquipmentManageEvent(112));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runDownload(voids);
    }

    @Override
    protected void onPostExecute(Void unused) {
        onDownloadComplete(unused);
    }

    protected Void runDownload(Void... voids) {
        // Returns without posting 110 or 111, after 112 has already gone out from onPreExecute.
        if (!EwinApplication.isLoggedIn()) return null;
        logger.debug("begin to download buildings");
        // %1$s takes the building id, e.g. id b12 gives /api/base/building/full/b12; the request
        // itself sends no parameters, and params only feeds the log lines.
        final String URL_BUILDING_FULL = "/api/base/building/full/%1$s";
        final String url = String.format(Locale.CHINA, URL_BUILDING_FULL, buildingId);

        final RequestParams params = new RequestParams();
        String randomTag = "Get BuildingInfo,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(label, "api/base/building/info", params, randomTag));
        HttpClient.getSync(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                try {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(label, "api/base/building/info", headers, params, response, randomTag));
                    // A blank body saves nothing but still posts success code 110.
                    if (!StringUtils.isBlank(response)) {
                        BuildingParser parser = new BuildingParser();
                        parser.parseAndSave(response);
                    }

                    EventBus.getDefault().post(new EquipmentManageEvent(110));
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.debug("download building failed,statusCode:" + statusCode + ",message:" + e.getMessage() + "response:" + response);
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    EventBus.getDefault().post(new EquipmentManageEvent(111));
                } catch (Exception e) {
                    logger.debug("download building failed,statusCode:" + statusCode + ",message:" + e.getMessage() + "response:" + response);
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    EventBus.getDefault().post(new EquipmentManageEvent(111));
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(label, "api/base/building/info", headers, params, response, statusCode, randomTag));
                // Non-zero statuses go to analytics, as the exception when there is one and
                // otherwise as a message; 111 is posted for every failure.
                if (statusCode != 0) {
                    if (e == null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download building failed,response:" + response + ",headers:" + headers.toString());
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    }
                }
                EventBus.getDefault().post(new EquipmentManageEvent(111));
            }
        });

        return null;
    }

    /**
     * The base class does nothing here. onPostExecute runs this after the response has been
     * handled.
     */
    protected void onDownloadComplete(Void result) {

    }
}
