/*
 * Downloads the list of all buildings on a background thread, replaces the stored buildings with
 * it, and posts InfogetEvent codes on the default EventBus: 9121 with the stored building list and
 * its counts, and 9923 on failure. Once doInBackground returns, onPostExecute walks the stored
 * buildings and starts a DownloadMeterInfoTask for each. For each building it also starts an
 * EquipmentTemplateTask unless isDownloading reports one already in progress.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.os.Build;

import com.welretor.EwinApplication;
import com.welretor.dao.Building;
import com.welretor.event.InfogetEvent;
import com.welretor.manager.BuildingInfoManager;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.BuildingParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class BuildingListTask extends AsyncTask<Void, Void, Void> {
    private String tag = BuildingListTask.class.getSimpleName();
    private Logger logger = Logger.getLogger("DownloadBuildingTask");
    private String label = "data download";

    @Override
    protected Void doInBackground(Void... voids) {
        return runDownload(voids);
    }

    protected Void runDownload(Void... voids) {
        // When not logged in, no request is made and no events are posted, but onPostExecute still
        // starts tasks for buildings already stored.
        if (!EwinApplication.isLoggedIn()) return null;
        logger.debug("begin to download buildings");

        final RequestParams params = new RequestParams();
        String randomTag = "Get BuildingInfo,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(label, "api/base/building/info", params, randomTag));
        HttpClient.getSync("api/base/building/info", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                try {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(label, "api/base/building/info", headers, params, response, randomTag));
                    if (!StringUtils.isBlank(response)) {
                        // Clearing comes before parsing, so a body that is not a JSON array leaves
                        // the store empty and goes to the JSONException branch, which posts 9923.
                        BuildingManager.getInstance().clearAllBuildings();

                        JSONArray buildings = new JSONArray(response);
                        // Each element is turned back into a string and saved one at a time; an
                        // element that fails ends the loop and keeps the ones saved before it.
                        for (int i = 0; i < buildings.length(); i++) {
                            BuildingParser parser = new BuildingParser();
                            parser.parseAndSave(buildings.get(i).toString());
                        }
                    }
                    // Posted for a blank body too, with whatever is stored; the argument 1 is
                    // passed as it stands.
                    EventBus.getDefault().post(new InfogetEvent(9121, BuildingInfoManager.getInstance().getBuildingInfoListWithCounts(1)));


                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.debug("download building failed,statusCode:" + statusCode + ",message:" + e.getMessage() + "response:" + response);
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    EventBus.getDefault().post(new InfogetEvent(9923));
                } catch (Exception e) {
                    logger.debug("download building failed,statusCode:" + statusCode + ",message:" + e.getMessage() + "response:" + response);
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(label, "api/base/building/info", headers, params, response, statusCode, randomTag));
                if (statusCode != 0) {
                    if (e == null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download building failed,response:" + response + ",headers:" + headers.toString());
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    }
                }
                // On failure both codes go out: 9923, then 9121 with the buildings still stored
                // from earlier downloads.
                EventBus.getDefault().post(new InfogetEvent(9923));
                EventBus.getDefault().post(new InfogetEvent(9121, BuildingInfoManager.getInstance().getBuildingInfoListWithCounts(1)));
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // HttpClient.getSync has handled the response in doInBackground, so the detail tasks see
        // the buildings it stored.
        startBuildingDetailTasks(unused);
    }

    /**
     * Each building gets a DownloadMeterInfoTask with 0L as its second argument. On API 11 and
     * above every task runs on a newly created cached thread pool, so the tasks run in parallel
     * instead of on AsyncTask's default executor.
     */
    protected void startBuildingDetailTasks(Void result) {
        List<Building> buildings = null;
        try {
            buildings = BuildingManager.getInstance().getAllBuildings();
            for (Building building : buildings) {
                DownloadMeterInfoTask task = new DownloadMeterInfoTask(building.getBuildingId(), 0L);
                if (Build.VERSION.SDK_INT < 11) {
                    task.execute();
                } else {
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                }

                // isDownloading turns true only when a started template task reaches
                // doInBackground on its own thread, so this check sees only tasks that are already
                // running.
                if (!EquipmentTemplateTask.isDownloading()) {
                    new EquipmentTemplateTask(building.getBuildingId()).executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }
    }
}
