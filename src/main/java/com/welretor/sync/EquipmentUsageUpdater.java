/*
 * Refreshes two equipment lookup tables, usable ranges and usage methods, from the server. update
 * sends the range request first and then the usage request. Each sends the company code as
 * organizationNo and, when a default record exists locally, that record's update time in
 * milliseconds; any non-empty list that comes back is saved through EquipmentManager. Nothing is
 * returned or counted: parse and save errors are reported to analytics, and request failures are
 * only logged.
 */
package com.welretor.sync;

import android.util.Log;

import okhttp3.Headers;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.EquipmentUsableRange;
import com.welretor.dao.EquipmentUsage;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.log4j.Logger;

public class EquipmentUsageUpdater {
    public EquipmentUsageUpdater() {
    }

    private final String tag = "UpdateEquipment";
    private Logger logger = Logger.getLogger("UpdateEquipment");
    private String module = "BaseData";


    /**
     * Neither call's outcome is returned, so callers cannot tell whether the tables changed.
     */
    protected void update() {
        fetchUsableRange();
        fetchUsage();
    }

    private void fetchUsage() {
        EquipmentUsage usage = EquipmentManager.getInstance().getDefaultUsage();
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("organizationNo", String.valueOf(EwinApplication.getCompanyCode()));
        // With no default usage stored, the request omits updateTime.
        if (usage != null) {
            params.add("updateTime", String.valueOf(usage.getUpdateTime().getTime()));
        }
        // The random suffix links the request, success and failure log entries of this call.
        final String randomTag = "get equipment applicationMethod," + "RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(module, "api/equipment/applicationMethod", params, randomTag));
        HttpClient.put("api/equipment/applicationMethod", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                try {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(module,
                            "api/equipment/applicationMethod", headers, params, response, randomTag));
                    // fastjson maps each array element of the reply onto EquipmentUsage; an empty
                    // array saves nothing, and a parse or save error is caught below.
                    List<EquipmentUsage> usages = JSON.parseArray(response, EquipmentUsage.class);
                    if (usages.size() > 0) {
                        EquipmentManager.getInstance().saveUsages(usages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are reported to analytics but not rethrown, so update carries on.
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception ex, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(module,
                        "api/equipment/applicationMethod", headers, params, response, statusCode, randomTag));
                // Failures are logged with their status code only, and no retry is made.
                Log.d("download usage range", "statusCode:" + statusCode);
            }
        });
    }

    private void fetchUsableRange() {
        EquipmentUsableRange range = EquipmentManager.getInstance().getDefaultUsableRange();
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("organizationNo", String.valueOf(EwinApplication.getCompanyCode()));
        // The stored default range's update time is sent as updateTime in milliseconds since the
        // epoch; without a stored range it is left out.
        if (range != null) {
            params.add("updateTime", String.valueOf(range.getUpdateTime().getTime()));
        }
        final String randomTag = "get application range," + "RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(module, "api/equipment/applicationRange", params, randomTag));
        HttpClient.put("api/equipment/applicationRange", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                try {
                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(module,
                            "api/equipment/applicationRange", headers, params, response, randomTag));
                    // Parsed the same way as usages, and the list is passed to saveUsableRanges
                    // only when non-empty.
                    List<EquipmentUsableRange> ranges = JSON.parseArray(response, EquipmentUsableRange.class);
                    if (ranges.size() > 0) {
                        EquipmentManager.getInstance().saveUsableRanges(ranges);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception ex, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(module,
                        "api/equipment/applicationRange", headers, params, response, statusCode, randomTag));
                // As with usages, a failed request only logs and makes no retry.
                Log.d("download usable range", "statusCode:" + statusCode);
            }
        });
    }
}
