/*
 * Runs one paged download of inspection loops off the main thread. The background step builds the
 * query: a mission filter, an executor filter of the current user, then page and page size. It
 * calls HttpClient.getSync on api/inspection/record, reads the reply as a JSON array of loops,
 * saves them through InspectionManager and hands them to the callback. The two constructors choose
 * the filter: one sets a mission id, the other sets mine. All state is fixed at construction, and
 * the handlers only read it.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionLoop;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads one page of inspection loops, of one mission or of the current user, and stores them;
 * results are delivered only through the callback.
 */
public class InspectionRecordTask extends AsyncTask<Void, Void, Void> {

    /**
     * Also used as the logger's name, so log lines from this task carry the simple class name.
     */
    private String tag = InspectionRecordTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "Inspection";

    /**
     * Both constructors overwrite page and pageSize, so these defaults never reach a request.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * 0 means no mission filter.
     */
    private long inspectionMissionId = 0;
    /**
     * Only the loops the current user executed.
     */
    private boolean mine = false;
    private InspectionRecordCallback callback;

    /**
     * mine keeps its default false here, so this request never carries executorIds.
     */
    public InspectionRecordTask(int page, int pageSize, long inspectionMissionId, InspectionRecordCallback callback) {
        this.page = page;
        this.pageSize = pageSize;
        this.inspectionMissionId = inspectionMissionId;
        this.callback = callback;
    }

    /**
     * inspectionMissionId stays 0 here, so no mission filter is sent. With mine false as well, the
     * request is filtered only by page.
     */
    public InspectionRecordTask(int page, int pageSize, boolean mine, InspectionRecordCallback callback) {
        this.page = page;
        this.pageSize = pageSize;
        this.mine = mine;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Always returns null, because downloadInspectionRecords always does.
        return downloadInspectionRecords(params);
    }

    protected Void downloadInspectionRecords(Void... params) {
        final RequestParams requestParams = new RequestParams();
        if (inspectionMissionId != 0) {
            requestParams.add("inspectionMissionId", String.valueOf(inspectionMissionId));
        }
        if (mine) {
            requestParams.add("executorIds", String.valueOf(EwinApplication.getUserUniqueId()));
        }
        requestParams.add("page", String.valueOf(page));
        requestParams.add("pageSize", String.valueOf(pageSize));
        // The six random characters let the request, success and failure log lines of one call be
        // matched.
        final String requestTag = "get inspectionRecord" + ",RandomTag:" + StringUtils.randomString(6);
        final String url = "api/inspection/record";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
        HttpClient.getSync(url, requestParams, new Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, requestParams, response, requestTag));
                List<InspectionLoop> loops = new ArrayList<InspectionLoop>();
                // An empty body gives the callback an empty list and saves nothing, so loops
                // already stored stay as they were.
                if (StringUtils.isEmpty(response)) {
                    if (callback != null) {
                        callback.onSuccess(loops);
                    }
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(response));
                    // The body must be a top-level array. An object or malformed text throws, and
                    // the catch turns that into onError.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        InspectionLoop loop = InspectionJsonParser.parseLoop(reader);
                        // Entries the parser returns as null are dropped, so the list can be
                        // shorter than the array.
                        if (loop != null) {
                            loops.add(loop);
                        }
                    }
                    reader.endArray();
                    reader.close();
                    // Saving happens before the callback. If parsing or saving throws, the catch
                    // reports the error and the callback gets onError instead of onSuccess.
                    InspectionManager.getInstance().saveLoops(loops);
                    if (callback != null) {
                        callback.onSuccess(loops);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, requestParams, responseString, statusCode, requestTag));
                // Only failures with a nonzero status code are sent to the analytics error report;
                // the callback is told in either case.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), error);
                }
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        return null;
    }

    /**
     * In every path of the handlers above, a non-null callback gets exactly one of these two
     * calls.
     */
    public interface InspectionRecordCallback {
        public void onSuccess(List<InspectionLoop> loops);

        public void onError();
    }
}
