/*
 * Runs five GET requests through HttpClient.getSync for the same equipmentIds string, in the order
 * inspection, detection, upkeep, malfunction records, malfunction reports, and turns each
 * non-empty body into a list. Every list goes out as an EquipmentMaintenanceRecordEvent whose code
 * tells subscribers which list it holds: 6003 inspection, 6004 detection, 6005 upkeep, 6002
 * malfunction records, 6001 reports. The four time fields, set only by the long constructor,
 * filter the first four requests, and a value of 0 drops that filter. Only the reports are also
 * handed to a manager for saving. Once all five calls have returned, onPostExecute tells the
 * listener that the run has finished.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.EquipmentMaintenanceRecordEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the inspection, detection, upkeep, malfunction-record and malfunction-report lists for
 * one equipment id string and posts each parsed list on the EventBus. The requests run one after
 * another, and the listener is not told about any of the results.
 */
public class EquipmentRecordDownloadTask extends AsyncTask<Void,Void,Void> {

    /**
     * Class tag for Log calls and for the log4j logger. Each download method declares a local
     * String named tag, so the callbacks reach this field through
     * EquipmentRecordDownloadTask.this.tag.
     */
    private String tag=EquipmentRecordDownloadTask.class.getSimpleName();
    private Logger logger=Logger.getLogger(tag);
    /**
     * Passed as the first argument to every KeepWatchLogFormatter call, so the log lines of all
     * five requests are grouped under one name.
     */
    private String logName="MaintenanceRecord";
    private DownloadListener listener;
    /**
     * Sent unchanged as equipmentIds to the inspection and maintenance endpoints, and as
     * equipmentId to both trouble endpoints.
     */
    String equipmentIds;
    /**
     * These four times default to 0, and each download method treats 0 as no time filter by
     * leaving its time parameter out of the request.
     */
    private long malfunctionTime=0;
    private long inspectionTime=0;
    private long detectionTime=0;
    private long upkeepTime=0;

    /**
     * Called with no arguments after all five requests. The downloaded data reaches other code
     * only through EventBus.
     */
    public interface DownloadListener{
        void onDownloaded();
    }

    /**
     * Each time argument goes to one request: inspectionTime becomes maintenanceTime on the
     * inspection call, detectionTime and upkeepTime become maintenanceTime on the type 2 and type
     * 3 calls, and malfunctionTime becomes createTime on the trouble record call.
     */
    public EquipmentRecordDownloadTask(String equipmentIds,long inspectionTime,long detectionTime,long upkeepTime,long malfunctionTime,DownloadListener listener) {
        this.malfunctionTime=malfunctionTime;
        this.inspectionTime=inspectionTime;
        this.detectionTime=detectionTime;
        this.upkeepTime=upkeepTime;
        this.equipmentIds=equipmentIds;
        this.listener=listener;
    }

    /**
     * Leaves every time field at 0, so none of the requests carries a time parameter.
     */
    public EquipmentRecordDownloadTask(String equipmentIds, DownloadListener listener) {
        this.equipmentIds=equipmentIds;
        this.listener=listener;
    }

    /**
     * The five calls run one after another, each handling its response before the next starts.
     */
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(tag, "begin to download all MaintenanceRecord");
        downloadInspectionRecords(equipmentIds, inspectionTime);
        downloadMaintenanceRecords(equipmentIds, 2, detectionTime);
        downloadMaintenanceRecords(equipmentIds, 3, upkeepTime);
        downloadMalfunctionRecords(equipmentIds,malfunctionTime);
        downloadMalfunctionReports(equipmentIds);
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns, however many of the five requests
     * failed, so onDownloaded means the run finished, not that it succeeded.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d(tag, "download all MaintenanceRecord done");
        if (listener != null) {
            listener.onDownloaded();
        }
    }

    /**
     * Delegates to MissionManager while holding this task's monitor, so two calls on the same task
     * instance do not overlap.
     */
    public synchronized void saveMaintenanceRecords(List<MaintenanceRecord> records) {
        MissionManager.getInstance().saveMaintenanceRecords(records);
    }

    /**
     * Requests page 1 with pageSize 10 and no time filter, whichever constructor was used.
     */
    private void downloadMalfunctionReports(String equipmentId) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("equipmentId", equipmentId);
        params.add("page", String.valueOf(1));
        params.add("pageSize", String.valueOf(10));
        // The six random characters let the request, success and failure log lines of one call be
        // matched to each other.
        String tag = "get reportRecord by equipment,RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName, "api/trouble/report", params, tag));
        HttpClient.getSync("api/trouble/report", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName, "api/trouble/report", headers, params, responseString, tag));
                // An empty body ends the call with no event and no save.
                if (StringUtils.isEmpty(responseString)) {
                    return;
                }
                List<MalfunctionReport> reports = new MalfunctionJsonParser().parseReports(responseString);
                // The event is posted before saveReports runs. Subscribers therefore see the
                // list as parsed, before the manager has handled it.
                EventBus.getDefault().post(new EquipmentMaintenanceRecordEvent(6001, reports));
                MalfunctionManager.getInstance().saveReports(reports);
            }

            // Failures here are only logged; unlike the other three endpoints, nothing is sent to
            // MobclickAgent.
            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                Log.d(EquipmentRecordDownloadTask.this.tag, "download report malfunction failed statusCode:" + statusCode + ",message:" + responseString);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, "api/trouble/report", headers, params, responseString, statusCode, tag));
            }
        });
    }

    private void downloadMalfunctionRecords(String equipmentId, long malfunctionTime) {
        Log.d(tag, "begin to download MalfunctionRecord 请求时间" + malfunctionTime);
        logger.debug("begin to download MalfunctionRecord"+"请求时间" + malfunctionTime);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // A zero time sends no createTime. A nonzero value such as 1500 is sent as
        // createTime=1500.
        if(malfunctionTime!=0) {
            params.add("createTime", String.valueOf(malfunctionTime));
        }
        params.add("page", String.valueOf(1));
        params.add("pageSize", String.valueOf(10));
        params.add("equipmentId", equipmentId);
        String tag = "get malfunctionRecord by equipment,RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName, "api/trouble/record", params, tag));
        HttpClient.getSync("api/trouble/record", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName, "api/trouble/record", headers, params, responseString, tag));
                Log.d(EquipmentRecordDownloadTask.this.tag, "download MalfunctionRecord success");
                if (StringUtils.isEmpty(responseString)) {
                    return;
                }
                // These records are only posted as event 6002; no manager stores them here.
                List<MalfunctionRecord> records = new MalfunctionJsonParser().parseRecords(responseString);
                EventBus.getDefault().post(new EquipmentMaintenanceRecordEvent(6002, records));
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                Log.d(EquipmentRecordDownloadTask.this.tag, "download MalfunctionRecord failed statusCode:" + statusCode + ",message:" + responseString);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, "api/trouble/record", headers, params, responseString, statusCode, tag));
                // A status of 0 is logged but not sent to analytics, while any other status is.
                if(statusCode!=0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                }
            }
        });
    }



    /**
     * Shared by the detection and upkeep calls. maintenanceType decides both the maintenanceTypeId
     * parameter and the event code the result carries.
     */
    private void downloadMaintenanceRecords(final String equipmentIds, final int maintenanceType, final long maintenanceTime) {
        Log.d(tag, "begin to download MaintenanceRecord type:" + maintenanceType + " 请求时间:" + maintenanceTime);
        logger.debug("begin to download MaintenanceRecord"+"type:" + maintenanceType + " 请求时间" + maintenanceTime);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        String tag;
        // 2 = detection, 3 = upkeep
        switch (maintenanceType) {
            case 2:
                params.add("maintenanceTypeId", String.valueOf(2));
                tag = "get detection record by equipment,RandomTag:" + StringUtils.randomString(6);
                break;
            case 3:
                params.add("maintenanceTypeId", String.valueOf(3));
                tag = "get upkeep record by equipment,RandomTag:" + StringUtils.randomString(6);
                break;
            // Any other type sends no maintenanceTypeId parameter, only the log tag changes.
            default:
                tag = "getMaintenanceRecord error ,unknown maintenanceTypeId,RandomTag:" + StringUtils.randomString(6);
                break;
        }
        if(maintenanceTime!=0) {
            params.add("maintenanceTime", String.valueOf(maintenanceTime));
        }
        params.add("pageSize", String.valueOf(10));
        params.add("equipmentIds", equipmentIds);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName, "api/du/record/equipment", params, tag));
        final String requestTag = tag;
        HttpClient.getSync("api/du/record/equipment", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName, "api/du/record/equipment", headers, params, responseString, requestTag));
                JsonReader reader;
                // Only IOException from the JsonReader parse is caught here. Its stack trace is
                // printed, no event is posted and nothing goes to analytics.
                try {
                    if (StringUtils.isEmpty(responseString)) {
                        return;
                    }
                    reader = new JsonReader(new StringReader(responseString));
                    List<MaintenanceRecord> records = MaintenanceJsonParser.parseRecords(reader);
                    // Type 3 posts 6005. Type 2, or any other value, posts 6004.
                    if (maintenanceType == 3) {
                        EventBus.getDefault().post(new EquipmentMaintenanceRecordEvent(6005, records));
                    } else {
                        EventBus.getDefault().post(new EquipmentMaintenanceRecordEvent(6004, records));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, "api/du/record/equipment", headers, params, responseString, statusCode, requestTag));
                Log.d(EquipmentRecordDownloadTask.this.tag, "download MaintenanceRecord failed statusCode:" + statusCode + ",message:" + responseString);
                // Every failure of this request goes to analytics, status 0 included, unlike the
                // inspection and trouble record requests.
                MobclickAgent.reportError(EwinApplication.getInstance(), exception);
            }
        });
    }

    private void downloadInspectionRecords(String equipmentIds, long inspectionTime) {
        Log.d(tag, "begin to download InspectionRecord 请求时间"+inspectionTime );
        logger.debug("begin to download InspectionRecord"+"请求时间" + inspectionTime);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // The inspection time is sent under the same maintenanceTime key that the maintenance
        // endpoint uses.
        if(inspectionTime!=0) {
            params.add("maintenanceTime", String.valueOf(inspectionTime));
        }
        params.add("pageSize", String.valueOf(10));
        params.add("equipmentIds", equipmentIds);
        String tag = "get inspectionRecord by equipment,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName, "api/inspection/equipment/record", params, tag));
        HttpClient.getSync("api/inspection/equipment/record", params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName, "api/inspection/equipment/record", headers, params, responseString, tag));
                Log.d(EquipmentRecordDownloadTask.this.tag, "download MalfunctionRecord success");
                // The catch covers both the parsing and the EventBus post, so an exception thrown
                // by either is reported to analytics and logged instead of leaving this callback.
                try {
                    if (StringUtils.isEmpty(responseString)) {
                        return;
                    }
                    List<InspectionRecord> records = InspectionJsonParser.parseRecords(responseString);
                    EventBus.getDefault().post(new EquipmentMaintenanceRecordEvent(6003, records));
                } catch (Exception e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(),e);
                    logger.debug("download InspectionRecords success,but some exception raise,reason:"+e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                Log.d(EquipmentRecordDownloadTask.this.tag, "download InspectionRecords failed statusCode:" + statusCode + ",message:" + responseString);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, "api/inspection/equipment/record", headers, params, responseString, statusCode, tag));
                if(statusCode!=0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                }
            }
        });
    }

}
