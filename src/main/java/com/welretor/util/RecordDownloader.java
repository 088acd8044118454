/*
 * Downloads record lists from the server, with one static method per record kind and filter, each
 * sending a GET through HttpClient.getQuery with paging-style query parameters. On success the
 * body is parsed by an android JsonReader parser, MalfunctionJsonParser or fastjson. Most kinds
 * are then stored through their manager singleton, and the list goes to the matching callback
 * interface declared at the end; the two malfunction methods only parse and deliver. Failures are
 * logged and handed to onFailure with the status code and raw body, and several methods also
 * report them to MobclickAgent when the code is not 0. Each request carries a random tag so its
 * request and result log lines can be paired.
 */
package com.welretor.util;

import android.util.JsonReader;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.parser.MalfunctionJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Headers;

public class RecordDownloader {

    /**
     * logTag names both the android Log lines and the log4j logger. missionName is the label given
     * to every KeepWatchLogFormatter call in this class, whatever the record kind.
     */
    private static String logTag = "aq";
    private static String missionName = "MaintenanceMission";
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(logTag);

    /**
     * Fetches the maintenance records of one mission and saves any that arrive. When the stored
     * mission's status is present and not 1, it also posts an EventBus event chosen by the
     * mission's maintenance type.
     */
    public static void getMaintenanceRecordsByMission(final long missionId,
                                                      long lastRecordUpdateTime,
                                                      int maintenanceTypeId,
                                                      final MaintenanceRecordCallback callback) {
        // The callbacks below read params again to log it next to the response.
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("missionId", String.valueOf(missionId));
        params.add("page", String.valueOf(lastRecordUpdateTime));
        params.add("pageSize", String.valueOf(maintenanceTypeId));
        // missionId goes out twice, once in the path and once as the missionId query parameter.
        String url = String.format("api/du/record/mission/%1$d", missionId);
        final String requestTag = "get MaintenanceRecords by missionId,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName, url, params, requestTag));
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName, url, headers, params, responseString, requestTag));
                List<MaintenanceRecord> records = new ArrayList<MaintenanceRecord>();
                // A blank body still calls onSuccess, with an empty list, and skips parsing,
                // saving and events.
                if (StringUtils.isBlank(responseString)) {
                    if (callback != null) callback.onSuccess(records);
                    return;
                }
                try {
                    if (StringUtils.isBlank(responseString)) return;
                    // MaintenanceJsonParser reads from a streaming android JsonReader wrapped
                    // around the body string.
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    records = MaintenanceJsonParser.parseRecords(reader);
                    reader.close();
                    // Saving and the event happen only for a non-empty list, so an empty JSON
                    // array reaches the callback without touching the store.
                    if (records != null && records.size() > 0) {
                        MissionManager.getInstance().saveMaintenanceRecords(records);
                        // The mission is read back from MissionManager after the save, so the
                        // posted event carries the stored mission object.
                        MaintenanceMission mission = MissionManager.getInstance().getMission(missionId);
                        // No event is posted if the mission is not stored locally, has no status,
                        // or has status 1.
                        if (mission != null && mission.getMissionStatus() != null && mission.getMissionStatus() != 1) {
                            // Type 2 posts a DetectionFragmentEvent and type 3 posts an
                            // UpkeepFragmentEvent, both with code 9119. Any other type posts
                            // nothing.
                            switch (mission.getMaintenanceTypeId()) {
                                case 2://检测
                                    EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
                                    break;
                                case 3://保养
                                    EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
                                    break;
                            }
                        }
                    }
                    if (callback != null) callback.onSuccess(records);
                } catch (IOException e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                } catch (Exception error) {
                    error.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), error);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                // The failure reaches the callback even when statusCode is 0, and this method does
                // not report it to MobclickAgent.
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName, url, headers, params, responseString, statusCode, requestTag));
                if (callback != null) callback.onFailure(statusCode, responseString);
                logger.debug("Get MaintenanceRecordsForMissionId failed! status code:" + statusCode + ",message:" + throwable + ",response:" + responseString + ",headers:" + headers);
            }
        });
    }

    /**
     * Pages through reported malfunctions ten at a time, filtered by equipment, by location or
     * both. The parsed reports are delivered but not stored locally.
     */
    public static void getReportMalfunctionRecords(String equipmentId, long locationId, int page, final MalfunctionReportCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        // A blank equipmentId or a locationId of 0 leaves that filter out. With both left out,
        // only page and pageSize=10 are sent.
        if (!StringUtils.isBlank(equipmentId)) {
            params.add("equipmentId", equipmentId);
        }
        if (locationId != 0) {
            params.add("locationId", String.valueOf(locationId));
        }
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(10));
        final String requestTag = "get ReportMalfunctionRecord by equipment or location,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/trouble/report",params,requestTag));
        HttpClient.getQuery("api/trouble/report", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/trouble/report",headers,params,responseString,requestTag));
                // An empty body gives the callback an empty list rather than calling the parser.
                if (StringUtils.isEmpty(responseString)) {
                    if (callback != null) callback.onSuccess(new ArrayList<MalfunctionReport>());
                    return;
                }
                // MalfunctionJsonParser is created for each response and takes the whole body
                // string, unlike the JsonReader-based parsers in this class.
                List<MalfunctionReport> reports = new MalfunctionJsonParser().parseReports(responseString);
                if (callback != null) callback.onSuccess(reports);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/trouble/report",headers, params, responseString, statusCode, requestTag));
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through repair records for one piece of equipment. equipmentId is added as given, and
     * results are parsed and delivered but not stored.
     */
    public static void getRepairMalfunctionRecords(String equipmentId, int page, int pageSize, final MalfunctionRecordCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        params.add("equipmentId", equipmentId);
        final String requestTag = "get RepairMalfunctionRecord by equipment,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/trouble/record",params,requestTag));
        HttpClient.getQuery("api/trouble/record", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/trouble/record",headers,params,responseString,requestTag));
                if (StringUtils.isEmpty(responseString)) {
                    if (callback != null) callback.onSuccess(new ArrayList<MalfunctionRecord>());
                    return;
                }
                List<MalfunctionRecord> records = new MalfunctionJsonParser().parseRecords(responseString);
                if (callback != null) callback.onSuccess(records);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                Log.d(logTag, "download MalfunctionRecord failed statusCode:" + statusCode + ",message:" + responseString);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/trouble/record",headers,params,responseString,statusCode,requestTag));
                // A status of 0 is passed to the callback but not reported to MobclickAgent, while
                // every other code is reported with the throwable.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), throwable);
                }
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through inspection records for equipmentIds, which is sent as one parameter string,
     * then saves the batch through InspectionManager before delivering it.
     */
    public static void getInspectionRecordsByEquipment(String equipmentIds, int page, int pageSize, final InspectionRecordCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        params.add("equipmentIds", equipmentIds);
        final String requestTag = "get InspectionRecord by equipment,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/inspection/equipment/record",params,requestTag));
        HttpClient.getQuery("api/inspection/equipment/record", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/inspection/equipment/record",headers,params,responseString,requestTag));
                Log.d(logTag, "download MalfunctionRecord success");
                List<InspectionRecord> records=new ArrayList<InspectionRecord>();
                try {
                    // An empty body returns from inside the try, so nothing is saved in that case,
                    // whereas a failed parse still saves the empty starting list.
                    if (StringUtils.isEmpty(responseString)) {
                        if (callback != null) callback.onSuccess(records);
                        return;
                    }
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    records = InspectionJsonParser.parseEquipmentRecords(reader);
                    reader.close();
                } catch (Exception e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    logger.debug("download InspectionRecords success,but some exception raise,reason:" + e.getMessage());
                }
                // saved and delivered even after a parse error (then empty)
                InspectionManager.getInstance().saveRecordBatch(records);
                if (callback != null) callback.onSuccess(records);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/inspection/equipment/record",headers,params,responseString,statusCode,requestTag));
                Log.d(logTag, "download InspectionRecords failed statusCode:" + statusCode + ",message:" + responseString);
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), throwable);
                }
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through inspection records at one location. Here the save and the callback sit inside
     * the try after parsing, unlike in the equipment variant.
     */
    public static void getInspectionRecordsByLocation(long locationId, int page, int pageSize, final InspectionRecordCallback callback) {
        Log.d(logTag, "begin to download InspectionRecord ");
        logger.debug("begin to download InspectionRecord");
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        params.add("locationId", String.valueOf(locationId));
        final String requestTag = "get InspectionRecord by location,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/inspection/location/record",params,requestTag));
        HttpClient.getQuery("api/inspection/location/record", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/inspection/location/record",headers,params,responseString,requestTag));
                Log.d(logTag, "download MalfunctionRecord success");
                try {
                    if (StringUtils.isEmpty(responseString)) {
                        if (callback != null) callback.onSuccess(new ArrayList<InspectionRecord>());
                        return;
                    }
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    List<InspectionRecord> records = InspectionJsonParser.parseLocationRecords(reader);
                    reader.close();
                    // Each parsed record is stamped with the requested locationId before the batch
                    // is saved, so stored rows carry the location the query was made for.
                    for (InspectionRecord record : records) {
                        record.setLocationId(locationId);
                    }
                    InspectionManager.getInstance().saveRecordBatch(records);
                    if (callback != null) callback.onSuccess(records);
                } catch (Exception e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    logger.debug("download InspectionRecords success,but some exception raise,reason:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/inspection/location/record",headers,params,responseString,statusCode,requestTag));
                Log.d(logTag, "download InspectionRecords failed statusCode:" + statusCode + ",message:" + responseString);
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), throwable);
                }
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through keep-watch records at one location, stamps each with locationId, hands them to
     * KeepWatchService.saveMissingRecords and then delivers the same list.
     */
    public static void getKeepWatchRecordsByLocation(long locationId, int page, int pageSize, final KeepWatchRecordCallback callback) {
        Log.d(logTag, "begin to download KeepWatchRecord ");
        logger.debug("begin to download KeepWatchRecord");
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        params.add("locationId", String.valueOf(locationId));
        final String requestTag = "get keepWatchRecord by location,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/keepwatch/record/location",params,requestTag));
        HttpClient.getQuery("api/keepwatch/record/location", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                Log.d(logTag, "download PatrollingRecord success JSONObject");
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/keepwatch/record/location",headers,params,responseString,requestTag));
                // Unlike the inspection variants, the blank check sits outside the try, and a
                // blank body delivers an empty list.
                if (StringUtils.isBlank(responseString)) {
                    if (callback != null) callback.onSuccess(new ArrayList<KeepWatchRecord>());
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    List<KeepWatchRecord> records = KeepWatchJsonParser.parseRecords(reader);
                    reader.close();
                    for (KeepWatchRecord record : records) {
                        record.setLocationId(locationId);
                    }
                    KeepWatchService.getInstance().saveMissingRecords(records);
                    if (callback != null) callback.onSuccess(records);
                } catch (Exception e) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    logger.debug("download InspectionRecords success,but some exception raise,reason:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                Log.d(logTag, "download InspectionRecords failed statusCode:" + statusCode + ",message:" + responseString);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/keepwatch/record/location", headers, params, responseString, statusCode, requestTag));
                // As in the other record downloads, status 0 skips the MobclickAgent report but
                // still reaches onFailure.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), throwable);
                }
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through check records, optionally filtered by location. fastjson maps the body
     * straight to CheckRecord objects, which CheckRecordManager stores before delivery.
     */
    public static void getCheckRecords(long locationId, int page, int pageSize, final CheckRecordCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        // A locationId of 0 leaves the filter out, so only page and pageSize are sent.
        if (locationId != 0) {
            params.add("locationId", String.valueOf(locationId));
        }
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        final String requestTag = "get checkRecord,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName, "api/mix/check", params, requestTag));
        HttpClient.getQuery("api/mix/check", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/mix/check", headers,params, responseString,requestTag));
                // A blank body gives an empty list right away.
                if (StringUtils.isBlank(responseString)) {
                    Log.d(logTag, "download CheckRecord success size:0");
                    if (callback != null) callback.onSuccess(new ArrayList<CheckRecord>());
                    return;
                }
                // JSON.parseArray expects a JSON array whose elements bind to CheckRecord
                // properties by name.
                List<CheckRecord> records = JSON.parseArray(responseString, CheckRecord.class);
                CheckRecordManager.getInstance().saveRecords(records);
                if (callback != null) callback.onSuccess(records);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                Log.d(logTag, "download CheckRecord failed responseString,statusCode:" + statusCode);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName, "api/mix/check", headers,params, responseString,statusCode,requestTag));
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Pages through maintenance records for equipmentIds, narrowed to detection (2) or upkeep (3)
     * records by maintenanceTypeId, then saves and delivers them.
     */
    public static void getMaintenanceRecordsByEquipment(String equipmentIds, final int maintenanceTypeId, int page, int pageSize, final MaintenanceRecordCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        String tag;
        // maintenanceTypeId picks both the log tag and the filter. For example, 3 sends
        // maintenanceTypeId=3 with an upkeep tag, while any value other than 2 or 3, such as 0,
        // sends no type filter and logs a tag marked as an error.
        switch (maintenanceTypeId) {
            case 2:
                tag = "get detectionRecord by equipment,RandomTag:" + StringUtils.randomString(6);
                params.add("maintenanceTypeId", String.valueOf(2));
                break;
            case 3:
                tag = "get upkeepRecord by equipment,RandomTag:" + StringUtils.randomString(6);
                params.add("maintenanceTypeId", String.valueOf(3));
                break;
            default:
                tag = "get MaintenanceRecord no missionType error,RandomTag:" + StringUtils.randomString(6);
        }
        // Every branch of the switch assigns tag, and copying it into a final local lets the
        // anonymous callback use it in its log lines.
        final String requestTag=tag;
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));
        params.add("equipmentIds", equipmentIds);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(missionName,"api/du/record/equipment",params,requestTag));
        HttpClient.getQuery("api/du/record/equipment", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(missionName,"api/du/record/equipment",headers,params,responseString,requestTag));
                if (StringUtils.isEmpty(responseString)) {
                    if (callback != null) callback.onSuccess(new ArrayList<MaintenanceRecord>());
                    return;
                }
                try {
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    List<MaintenanceRecord> records = MaintenanceJsonParser.parseRecords(reader);
                    reader.close();
                    // Unlike getMaintenanceRecordsByMission, the list is handed to
                    // saveMaintenanceRecords even when empty, and no EventBus event is posted.
                    MissionManager.getInstance().saveMaintenanceRecords(records);
                    if (callback != null) callback.onSuccess(records);
                } catch (Exception error) {
                    error.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), error);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(missionName,"api/du/record/equipment",headers,params,responseString,statusCode,requestTag));
                Log.d(logTag, "download MaintenanceRecord failed statusCode:" + statusCode + ",message:" + responseString);
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), throwable);
                }
                if (callback != null) callback.onFailure(statusCode, responseString);
            }
        });
    }

    /**
     * Receives results from getCheckRecords. onFailure gets the HTTP status code and the raw
     * response body as errorMsg.
     */
    public interface CheckRecordCallback {
        public void onSuccess(List<CheckRecord> records);

        public void onFailure(int statusCode, String errorMsg);
    }

    /**
     * Receives results from getKeepWatchRecordsByLocation, with the same status-and-body failure
     * arguments as the other callbacks.
     */
    public interface KeepWatchRecordCallback {
        public void onSuccess(List<KeepWatchRecord> records);

        public void onFailure(int statusCode, String errorMsg);
    }

    /**
     * Serves both inspection downloads, by equipment and by location.
     */
    public interface InspectionRecordCallback {
        public void onSuccess(List<InspectionRecord> records);

        public void onFailure(int statusCode, String errorMsg);
    }

    /**
     * Receives repair records from getRepairMalfunctionRecords.
     */
    public interface MalfunctionRecordCallback {
        public void onSuccess(List<MalfunctionRecord> records);

        public void onFailure(int statusCode, String errorMsg);
    }

    /**
     * Receives reported malfunctions from getReportMalfunctionRecords.
     */
    public interface MalfunctionReportCallback {
        public void onSuccess(List<MalfunctionReport> records);

        public void onFailure(int statusCode, String errorMsg);
    }

    /**
     * Serves both maintenance downloads, by mission and by equipment.
     */
    public interface MaintenanceRecordCallback {
        public void onSuccess(List<MaintenanceRecord> records);

        public void onFailure(int statusCode, String errorMsg);

    }

}
