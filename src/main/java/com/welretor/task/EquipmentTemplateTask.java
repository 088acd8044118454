/*
 * Downloads the equipment templates of one building on a background thread, asking only for those
 * newer than the latest stored template, and saves them through EquipmentManager. A static flag is
 * set when the download starts and cleared in onPostExecute, so callers such as BuildingListTask
 * can skip starting another template download. An optional listener hears onSuccess or onFailure
 * from the request callback.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.log4j.Logger;

public class EquipmentTemplateTask extends AsyncTask<Void, Void, Void> {
    private final String tag = EquipmentTemplateTask.class.getSimpleName();
    private Logger logger = Logger.getLogger("DownloadEquipmentTemplateTask");
    private String buildingId;
    private String label = "data download";

    public interface TemplateListener {
        void onSuccess();

        void onFailure();
    }

    private TemplateListener listener;
    /**
     * Shared by all instances: the first task to finish clears it even if another instance is
     * still running.
     */
    private static boolean downloading = false;

    public EquipmentTemplateTask(String buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Set it before executing so the callback can see it.
     */
    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runDownload(voids);
    }

    protected Void runDownload(Void... voids) {
        // Returns before the flag is set, yet onPostExecute still clears it.
        if (!EwinApplication.isLoggedIn()) return null;
        try {
            downloading = true;
            EquipmentTemplate template = EquipmentManager.getInstance().getLatestTemplateByBuilding(buildingId);
            final RequestParams params = new RequestParams();
            params.add("buildingId", buildingId);
            // With a stored template, its update time in milliseconds is sent as updateTime;
            // without one, the request carries only buildingId. A stored template with no update
            // time throws here, and the outer catch reports it, so no request is sent and the
            // listener is not called.
            if (template != null) {
                params.add("updateTime", String.valueOf(template.getUpdateTime().getTime()));
            }

            final String url = "api/equipment/template";
            String randomTag = "get equipment template,RandomTag:" + StringUtils.randomString(6);
            logger.debug(KeepWatchLogFormatter.buildRequestLog(label, url, params, randomTag));
            HttpClient.getSync(url, params, new HttpClient.Callback() {
                @Override
                public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(label, url, headers, params, response, randomTag));
                    // An empty body saves nothing but still calls onSuccess; a parse or save error
                    // here skips onSuccess.
                    if (!StringUtils.isEmpty(response)) {
                        List<EquipmentTemplate> templates = JSON.parseArray(response, EquipmentTemplate.class);
                        EquipmentManager.getInstance().saveTemplates(templates);
                    }

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, okhttp3.Headers headers, Exception e, String response) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(label, url, headers, params, response, statusCode, randomTag));
                    Log.d(tag, "download template failed,statusCode:" + statusCode + ",response:" + response);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // HttpClient.getSync has handled the response by now, so the flag is true only while
        // doInBackground runs.
        downloading = false;
    }

    public static boolean isDownloading() {
        return downloading;
    }
}
