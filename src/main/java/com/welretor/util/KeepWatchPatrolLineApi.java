package com.welretor.util;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.event.SelectKeepWatchLineEvent;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class KeepWatchPatrolLineApi {
    private static String TAG = "aj";
    private static String LOG_MODULE = "KeepWatch";
    private static Logger logger = Logger.getLogger(TAG);

    /**
     * 创建巡更路线
     */
    public static void createPatrolLine(final String buildingId, final PatrolLine patrolLine, final List<PatrolLineLocation> locations, final PatrolLineCreateCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("buildingId", buildingId);
        params.add("patrolLineName", patrolLine.getPatrolLineName());
        params.add("intervalMinute", String.valueOf(patrolLine.getIntervalMinute()));
        if (!StringUtils.isBlank(patrolLine.getNote())) {
            params.add("note", patrolLine.getNote());
        }

        for (int i = 0; i < patrolLine.getWeekList().size(); i++) {
            params.add("weekRels[" + i + "].week", String.valueOf(patrolLine.getWeekList().get(i)));
        }

        for (int i = 0; i < locations.size(); i++) {
            PatrolLineLocation location = locations.get(i);
            params.add("locationRels[" + i + "].location.locationId", String.valueOf(location.getLocationId()));
            params.add("locationRels[" + i + "].sort", String.valueOf(location.getSort()));
            if (!StringUtils.isBlank(location.getNote())) {
                params.add("locationRels[" + i + "].note", location.getNote());
            }
        }
        String randomTag = "create keepWatchLine,RandomTag:" + StringUtils.randomString(6);
        String url = "api/keepwatch/patrolLine";
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));

        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, responseString, randomTag));

                Log.d(TAG, "CreatePatrolLine success");
                if (StringUtils.isBlank(responseString)) {
                    Log.d(TAG, "CreatePatrolLine success response.size = 0");
                    logger.debug("CreatePatrolLine success response.size = 0");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    long patrolLineId = jsonObject.getLong("patrolLineId");
                    patrolLine.setPatrolLineId(patrolLineId);
                    patrolLine.setCreatorId(EwinApplication.getUserUniqueId());
                    patrolLine.setStatus(0);
                    patrolLine.setCreateTime(new Date());

                    KeepWatchService.getInstance().saveLine(patrolLine);

                    for (int i = 0; i < locations.size(); i++) {
                        PatrolLineLocation location = locations.get(i);
                        location.setPatrolLineId(patrolLineId);
                    }
                    KeepWatchService.getInstance().saveLocations(locations);

                    if (callback != null) {
                        callback.onSuccess(patrolLine);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, java.lang.Exception error, String resultJson) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, resultJson, statusCode, randomTag));

                if (statusCode == 400) {
                    if (StringUtils.isBlank(resultJson)) {
                        Log.d(TAG, "CreatePatrolLine Failed response.size = 0; statusCode=" + statusCode);
                        if (callback != null) {
                            callback.onFailure("创建失败");
                        }
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(resultJson);
                        String message = json.getString("message");
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("创建失败");
                    }
                }
            }
        });
    }


    /**
     * 编辑巡更路线
     */
    public static void modifyPatrolLine(final PatrolLine patrolLine, final List<PatrolLineLocation> locations, final PatrolLineModifyCallback callback) {
        String url = "api/keepwatch/patrolLine";

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("patrolLineId", String.valueOf(patrolLine.getPatrolLineId()));
        params.add("patrolLineName", patrolLine.getPatrolLineName());
        params.add("intervalMinute", String.valueOf(patrolLine.getIntervalMinute()));
        if (!StringUtils.isBlank(patrolLine.getNote())) {
            params.add("note", patrolLine.getNote());
        }

        for (int i = 0; i < patrolLine.getWeekList().size(); i++) {
            params.add("weekRels[" + i + "].week", String.valueOf(patrolLine.getWeekList().get(i)));
        }

        for (int i = 0; i < locations.size(); i++) {
            PatrolLineLocation location = locations.get(i);
            params.add("locationRels[" + i + "].location.locationId", String.valueOf(location.getLocationId()));
            params.add("locationRels[" + i + "].sort", String.valueOf(location.getSort()));
            if (!StringUtils.isBlank(location.getNote())) {

                params.add("locationRels[" + i + "].note", String.valueOf(location.getNote()));
            }
        }

        String randomTag = "modify keepWatchLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.put(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, responseString, randomTag));

                Log.d(TAG, "modifyPatrolLine success");
                KeepWatchService.getInstance().saveLine(patrolLine);

                for (int i = 0; i < locations.size(); i++) {
                    PatrolLineLocation location = locations.get(i);
                    location.setPatrolLineId(patrolLine.getPatrolLineId());
                }
                KeepWatchService.getInstance().saveLocations(locations);

                if (callback != null) {
                    callback.onSuccess(patrolLine);
                }
                EventBus.getDefault().post(new SelectKeepWatchLineEvent(SelectKeepWatchLineEvent.ChangeKeepWatchLine, patrolLine));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, java.lang.Exception error, String resultJson) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, resultJson, statusCode, randomTag));

                if (StringUtils.isBlank(resultJson)) {
                    Log.d(TAG, "modifyPatrolLine Failed response.size = 0; statusCode=" + statusCode);
                    if (callback != null) {
                        callback.onFailure("修改失败");
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resultJson);
                    String message = json.getString("message");
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("修改失败");
                    }
                }
            }
        });
    }

    /**
     * 删除巡更路线
     */
    public static void deletePatrolLine(final long patrolLineId, final PatrolLineDeleteCallback callback) {
        final String path = String.format("api/keepwatch/patrolLine/%1$d", patrolLineId);
        String randomTag = "delete keepWatchLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(LOG_MODULE, path, randomTag));

        HttpClient.deleteWithParams(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, path, headers, responseString, randomTag));

                Log.d(TAG, "deletePatrolLine success");
                if (callback != null) {
                    callback.onSuccess();
                }

                PatrolLine line = KeepWatchService.getInstance().findPatrolLine(patrolLineId);
                if (line != null) {
                    line.setStatus(-1);
                    KeepWatchService.getInstance().saveLine(line);
                }

                EventBus.getDefault().post(new SelectKeepWatchLineEvent(SelectKeepWatchLineEvent.DeleteKeepWatchLine, patrolLineId));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, java.lang.Exception error, String resultJson) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, path, headers, resultJson, statusCode, randomTag));

                if (statusCode == 403) {
                    if (StringUtils.isBlank(resultJson)) {
                        Log.d(TAG, "deletePatrolLine Failed response.size = 0; statusCode=" + statusCode);
                        logger.debug("deletePatrolLine Failed response.size = 0; statusCode=" + statusCode);
                        if (callback != null) {
                            callback.onFailure("删除失败");
                        }
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        String message = json.getString("message");
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("删除失败");
                    }
                }

            }
        });
    }

    public interface PatrolLineCreateCallback {
        void onSuccess(PatrolLine patrolLine);

        void onFailure(String message);
    }

    public interface PatrolLineModifyCallback {
        void onSuccess(PatrolLine patrolLine);

        void onFailure(String message);
    }

    public interface PatrolLineDeleteCallback {
        void onSuccess();

        void onFailure(String message);
    }


}
