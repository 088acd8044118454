/*
 * Runs server requests for inspection lines and keeps the local store in step through
 * InspectionManager. Each public method logs the request with a random tag and calls HttpClient.
 * On success it updates the local copy and then calls the caller's callback, which may always be
 * null. Create and modify share lineParams for the form fields and saveLine for the local write.
 * failureMessage turns an error body into text for the callback. Modify and delete also post a
 * SelectInspectionLineEvent on the default EventBus after the callback, so other screens can
 * update their lists.
 */
package com.welretor.util;

import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.event.SelectInspectionLineEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of inspection lines (api/inspection/line): download, create, modify and delete, each
 * saving the result locally. A line of type 1 has locations, one of type 0 has equipment.
 */
public class DataLoader {
    private static String LOG_MODULE = "Inspection";
    /**
     * One static logger is shared by all calls, and each call's randomTag tells its lines apart.
     */
    private static Logger logger = Logger.getLogger("DataLoader");

    /**
     * Downloads the line with its points and saves it; the callback may be null.
     */
    public static void downloadInspectionLine(Long lineId, final LineDownloadCallback callback) {
        final String url = String.format("api/inspection/line/%1$d", lineId);
        final String randomTag = "query inspectionLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(LOG_MODULE, url, randomTag));
        HttpClient.getPlain(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                try {
                    // The parser reads the whole body. A null result reports onFailure(null) and
                    // saves nothing.
                    InspectionLine line = InspectionJsonParser.parseLine(new JsonReader(new StringReader(response)));
                    if (line == null) {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        return;
                    }
                    InspectionManager.getInstance().saveLine(line);
                    if (callback != null) {
                        callback.onSuccess(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    // The reason here is the status code, which is boxed to an Integer. So a
                    // download failure reaches the caller as null, an exception message, or a
                    // number.
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * Creates the line in the building with its points, a list of InspectionLocation or of
     * InspectionEquipment. On success the line gets its new id and is saved with its points; a
     * refused line gives the server's message.
     */
    public static void createInspectionLine(String buildingId, final InspectionLine line, final List<?> points,
                                            final CreateLineCallback callback) {
        // buildingId is sent only on create; modify sends the line id instead.
        final HttpClient.RequestParams params = lineParams(line, points);
        params.add("buildingId", buildingId);
        final String url = "api/inspection/line";
        final String randomTag = "create inspectionLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, response, randomTag));
                try {
                    // Only the new id is read from the response. If the key is missing or the body
                    // is not JSON, a JSONException leaves the line unchanged and yields the create
                    // fallback message.
                    long lineId = new JSONObject(response).getLong("inspectionLineId");
                    line.setInspectionLineId(lineId);
                    // The creator, status and times are filled in on the client, because the
                    // response carries none of them.
                    line.setCreatorId(EwinApplication.getUserUniqueId());
                    line.setStatus(0);
                    line.setCreateTime(new Date());
                    line.setUpdateTime(new Date());
                    // The id is set before saving, so saveLine stamps the new id onto every point.
                    saveLine(line, points);
                    if (callback != null) {
                        callback.onSuccess(line);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(failureMessage(null, "创建失败"));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(failureMessage(response, "创建失败"));
                }
            }
        });
    }

    /**
     * Replaces the line's name, interval, note, weekdays and points on the server, then locally.
     */
    public static void modifyInspectionLine(final InspectionLine line, final List<?> points,
                                            final ModifyLineCallback callback) {
        final HttpClient.RequestParams params = lineParams(line, points);
        // Appended after lineParams, so the id comes after the shared fields in the form.
        params.add("inspectionLineId", String.valueOf(line.getInspectionLineId()));
        final String url = "api/inspection/line";
        final String randomTag = "modify inspectionLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.put(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, response, randomTag));
                // The response body is not read. A success stores the line and points exactly as
                // they were sent, with only the update time refreshed.
                line.setUpdateTime(new Date());
                saveLine(line, points);
                if (callback != null) {
                    callback.onSuccess(line);
                }
                // Posted after the callback, so the caller's own handling runs before any
                // subscriber's.
                EventBus.getDefault().post(new SelectInspectionLineEvent(SelectInspectionLineEvent.ChangeInspectionLine, line));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(failureMessage(response, "修改失败"));
                }
            }
        });
    }

    /**
     * Deletes the line on the server; the local copy is kept with status -1 and the line lists
     * drop it.
     */
    public static void deleteInspectionLine(final long lineId, final Callback callback) {
        final String url = String.format("api/inspection/line/%1$d", lineId);
        final String randomTag = "delete inspectionLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(LOG_MODULE, url, randomTag));
        HttpClient.deleteWithParams(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                // A line that was never stored locally gives null. Then nothing is saved, but the
                // callback and the event still run.
                InspectionLine line = InspectionManager.getInstance().findLineLocal(lineId);
                if (line != null) {
                    line.setStatus(-1);
                    InspectionManager.getInstance().saveLine(line);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                // The event carries only the id, since the local line may not exist.
                EventBus.getDefault().post(new SelectInspectionLineEvent(SelectInspectionLineEvent.DeleteInspectionLine, lineId));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(failureMessage(response, "删除失败"));
                }
            }
        });
    }

    /**
     * Builds the indexed form fields shared by create and modify, such as weekRels[0].week and
     * locationRels[2].sort.
     */
    private static HttpClient.RequestParams lineParams(InspectionLine line, List<?> points) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("inspectionLineName", line.getInspectionLineName());
        params.add("intervalMinute", String.valueOf(line.getIntervalMinute()));
        params.add("lineType", String.valueOf(line.getLineType()));
        // A blank note is left out of the form entirely, not sent as an empty value.
        if (!StringUtils.isBlank(line.getNote())) {
            params.add("note", line.getNote());
        }
        // A null week list sends no weekRels fields.
        if (line.getWeekList() != null) {
            for (int i = 0; i < line.getWeekList().size(); i++) {
                params.add("weekRels[" + i + "].week", String.valueOf(line.getWeekList().get(i)));
            }
        }
        // The index i is the position in the whole points list, whatever the point's type. Points
        // that are neither locations nor equipment add no fields.
        for (int i = 0; i < points.size(); i++) {
            Object point = points.get(i);
            if (point instanceof InspectionLocation) {
                InspectionLocation location = (InspectionLocation) point;
                params.add("locationRels[" + i + "].location.locationId", String.valueOf(location.getLocationId()));
                // A point without its own sort takes its list position. For example, a location at
                // index 2 with a null sort sends locationRels[2].sort=2.
                params.add("locationRels[" + i + "].sort", String.valueOf(location.getSort() != null ? location.getSort() : i));
                if (!StringUtils.isBlank(location.getNote())) {
                    params.add("locationRels[" + i + "].note", location.getNote());
                }
            } else if (point instanceof InspectionEquipment) {
                params.add("equipments[" + i + "].equipmentId", ((InspectionEquipment) point).getEquipmentId());
            }
        }
        return params;
    }

    /**
     * Saves the line, its weekdays as the comma list the lists read, and its points under the line's
     * id.
     */
    private static void saveLine(InspectionLine line, List<?> points) {
        // Joins the week list into text, for example [1, 3, 5] becomes "1,3,5" and an empty list
        // becomes "". A null list leaves weeks as it was.
        if (line.getWeekList() != null) {
            StringBuilder weeks = new StringBuilder();
            for (Integer week : line.getWeekList()) {
                if (weeks.length() > 0) {
                    weeks.append(",");
                }
                weeks.append(week);
            }
            line.setWeeks(weeks.toString());
        }
        // The line is saved before its points.
        InspectionManager.getInstance().saveLine(line);
        List<InspectionLocation> locations = new ArrayList<>();
        List<InspectionEquipment> equipments = new ArrayList<>();
        // This changes the caller's point objects: each location or equipment gets the line's id
        // before it is saved.
        for (Object point : points) {
            if (point instanceof InspectionLocation) {
                ((InspectionLocation) point).setInspectionLineId(line.getInspectionLineId());
                locations.add((InspectionLocation) point);
            } else if (point instanceof InspectionEquipment) {
                ((InspectionEquipment) point).setInspectionLineId(line.getInspectionLineId());
                equipments.add((InspectionEquipment) point);
            }
        }
        // Empty lists skip their save calls, so a line of one type never touches the other table.
        if (locations.size() > 0) {
            InspectionManager.getInstance().saveLocations(locations);
        }
        if (equipments.size() > 0) {
            InspectionManager.getInstance().saveEquipments(equipments);
        }
    }

    /**
     * The server's {"message": ...} text, or the fallback.
     */
    private static String failureMessage(String response, String fallback) {
        // For example, {"message":"x"} gives "x". A blank body, a non-JSON body, or a missing or
        // blank message gives the fallback.
        if (StringUtils.isBlank(response)) {
            return fallback;
        }
        try {
            String message = new JSONObject(response).optString("message");
            return StringUtils.isBlank(message) ? fallback : message;
        } catch (JSONException e) {
            return fallback;
        }
    }

    /**
     * Object parameters let a failure carry null, an exception message or a status code, as
     * downloadInspectionLine sends.
     */
    public interface LineDownloadCallback {
        void onSuccess(Object line);

        void onFailure(Object reason);
    }

    public interface CreateLineCallback {
        void onSuccess(InspectionLine line);

        void onFailure(String message);
    }

    public interface ModifyLineCallback {
        void onSuccess(InspectionLine line);

        void onFailure(String message);
    }

    /**
     * Used by deleteInspectionLine, whose success has no value to return.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String message);
    }
}
