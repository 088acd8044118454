/*
 * Downloads one page of open trouble reports in the background and hands them to a
 * MalfunctionCallback. fetchMalfunctions reads the user's subscribed building, apartment and
 * system type ids from preferences and adds the non-blank ones as query parameters. It then issues
 * the request through HttpClient.getSync. A non-blank response is parsed into MalfunctionReport
 * objects, which MalfunctionManager saves and then fills with details before the callback is told.
 * A blank body or a parse error still ends in an onSuccess call, and a failed request ends in
 * onFailure, whenever a callback is set.
 */
package com.welretor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class MalfunctionTask extends AsyncTask<Void, Object, Void> {
    /**
     * May be null; each call to it below is guarded.
     */
    private MalfunctionCallback callback;
    /**
     * Page number requested; page 1 is the default and is not sent as a parameter.
     */
    private int page;
    private Context context;
    private String className = MalfunctionTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    /**
     * Module label passed to KeepWatchLogFormatter so the request, success and failure log lines
     * of this task share one name.
     */
    private String moduleName="TakeMalfunction";

    public MalfunctionTask(Context context, int page, MalfunctionCallback callback) {
        super();
        this.context = context;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fetchMalfunctions();
        return null;
    }

    /**
     * Builds the query, runs the request and routes the outcome to the callback; it returns null
     * because the task has no result of its own.
     */
    private Void fetchMalfunctions() {
        // 报修
        String searchBuildingIdsKey = "subscribe_building_ids";
        String searchApartmentIdsKey = "subscribe_apartment_ids";
        // The system type ids are read under this key as it stands.
        String searchSystemTypeIdsKey = "subscribe_buildingIds";

        // All three id strings are read with the same third argument, built from the current user
        // id and company code, so each user and company pair has its own subscription values.
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // 得到缓存中订阅的ids
        String buildingIds = SharedPreferencesUtil.getString(context,
                searchBuildingIdsKey,
                "subscribe_"
                        + EwinApplication.getUserUniqueId() + "_"
                        + EwinApplication.getCompanyCode());
        String apartmentIds = SharedPreferencesUtil.getString(context,
                searchApartmentIdsKey,
                "subscribe_"
                        + EwinApplication.getUserUniqueId() + "_"
                        + EwinApplication.getCompanyCode());
        String systemTypeIds = SharedPreferencesUtil.getString(
                context,
                searchSystemTypeIdsKey,
                "subscribe_"
                        + EwinApplication.getUserUniqueId() + "_"
                        + EwinApplication.getCompanyCode());
        // Example: page 1 sends no page parameter, while page 3 adds page=3.
        if (page != 1) {
            params.add("page", String.valueOf(page));
        }
        // Blank id strings are left out of the query rather than sent empty.
        if (!StringUtils.isBlank(buildingIds)) {
            params.add("buildingIds", buildingIds);
        }
        if (!StringUtils.isBlank(apartmentIds)) {
            params.add("apartmentIds", apartmentIds);
        }
        if (!StringUtils.isBlank(systemTypeIds)) {
            params.add("systemTypeIds", systemTypeIds);
        }
        // troubleStatus is always sent as 0.
        params.add("troubleStatus", String.valueOf(0));
        // Taken before the request so consumeTime below is the elapsed time in milliseconds from
        // here to the response.
        final Date requestTime=new Date();
        String url="api/trouble/report";
        // Six random characters make up the tag, so a request log line can be paired with its
        // matching success or failure line.
        final String randomTag = "get trouble mission for unAssign,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, params, randomTag));
        HttpClient.getSync(url, params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/trouble/report", headers, params, responseString, randomTag));
                        Log.d(className, "download trouble  success");
                        // Stays null if parsing throws, and it is still passed to onSuccess after
                        // the catch, so callers must accept a null list.
                        List<MalfunctionReport> reports = null;
                        try {
                            final long consumeTime=new Date().getTime()-requestTime.getTime();
                            if (StringUtils.isBlank(responseString)) {
                                Log.d(className, "download trouble mission success size:" + 0
                                        +",consumeTime:"+consumeTime);
                                logger.debug("download trouble mission success size:" + 0
                                        +",consumeTime:"+consumeTime);
                                // A blank body is reported to the caller as an empty result.
                                if (callback != null) {
                                    callback.onSuccess(new ArrayList<MalfunctionReport>());
                                }
                                return;
                            }

                            // Saving comes before fillReportDetails, and both finish before the
                            // callback is told.
                            reports = new MalfunctionJsonParser().parseReports(responseString);
                            MalfunctionManager.getInstance().saveReports(reports);
                            MalfunctionManager.getInstance().fillReportDetails(reports);
                        } catch (Exception e) {
                            // Any exception from parsing or storage is printed, reported to the
                            // analytics service and swallowed; onSuccess is then still called
                            // below.
                            e.printStackTrace();
                            Log.d(className, "error" + e.getMessage());
                            MobclickAgent.reportError(EwinApplication.getInstance(), e);
                        }
                        if (callback != null) {
                            callback.onSuccess(reports);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers,
                                          Exception exception, String responseString) {
                        Log.d(className,
                                "download upkeep mission failed responseString,statusCode:" + statusCode);
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/trouble/report", headers, params, responseString, statusCode, randomTag));
                        // A status code of 0 is not reported to analytics; other codes report the
                        // exception when there is one, and otherwise a text built from the
                        // headers, body and status code.
                        if (statusCode != 0) {
                            if (exception == null) {
                                MobclickAgent.reportError(EwinApplication.getInstance(), "download mission failed,headers:"
                                        + headers + "response:" + responseString + ",statusCode:"
                                        + statusCode);
                            } else {
                                MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                            }

                        }

                        if (callback != null) {
                            callback.onFailure();
                        }

                    }
                });

        return null;
    }

    /**
     * Results come back through this interface; onFailure carries no details, so the status code
     * and body appear only in the logs.
     */
    public interface MalfunctionCallback {
        public void onSuccess(List<MalfunctionReport> reports);

        public void onFailure();
    }

}
