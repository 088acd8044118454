package com.welretor.util;

import com.welretor.bean.InspectionMissionDetail;
import com.welretor.callback.ActionListener;
import com.welretor.dao.InspectionMission;
import com.welretor.event.InspectionMissionsEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;

import okhttp3.Headers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * Requests of one inspection mission, and the rule for its last working moment.
 */
public class InspectionMissionApi {
    private static String LOG_MODULE = "Inspection";
    private static Logger logger = Logger.getLogger("InspectionMissionApi");

    /**
     * The end of the given day, 23:59:59, which is when a mission ending that day stops.
     */
    public static Date computeDeadline(Date endDate) throws ParseException {
        // A null date gives null.
        if (endDate == null) {
            return null;
        }
        // Formatting to the day and parsing again with a fixed time drops the time of day. An end
        // at 08:30 gives 23:59:59 of that same day, both in the default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(endDate);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(day + " 23:59:59");
    }

    /**
     * Fetches the mission with what changed after the given times (0 asks for everything of that
     * kind): mission, line, replies and loops. The listener gets the parsed InspectionMissionDetail,
     * or null for an empty answer; onStart when there is no network, onFailed otherwise.
     */
    public static void fetchMissionsByUpdateTime(long missionId, long missionUpdateTime, long lineUpdateTime,
                                                 long replyUpdateTime, long recordUpdateTime,
                                                 final ActionListener listener) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        // The times are sent as decimal strings, and 0 asks for everything of that kind.
        params.add("missionUpdateTime", String.valueOf(missionUpdateTime));
        params.add("lineUpdateTime", String.valueOf(lineUpdateTime));
        params.add("replyUpdateTime", String.valueOf(replyUpdateTime));
        params.add("recordUpdateTime", String.valueOf(recordUpdateTime));
        final String url = String.format("api/inspection/mission/multi/%1$s", missionId);
        // The random six-character tag ties this request's log line to its success or failure
        // line.
        final String randomTag = "query inspectionMission detail,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, response, randomTag));
                // A blank answer gives the listener null rather than a parse error.
                InspectionMissionDetail detail = StringUtils.isBlank(response) ? null
                        : InspectionJsonParser.parseMissionDetail(response);
                if (listener != null) {
                    listener.onSuccess(detail);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, response, statusCode, randomTag));
                if (listener != null) {
                    // Status 0 (no network) is reported through onStart here, whereas
                    // deleteMission reports it through onCancel.
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, response);
                    }
                }
            }
        });
    }

    /**
     * Deletes the mission on the server. On success the local copy is kept with status -1, its
     * material links are dropped, the lists and the count are told, and the listener gets the
     * mission; onCancel when there is no network, onFailed otherwise.
     */
    public static void deleteMission(final InspectionMission mission, final ActionListener listener) {
        // The mission must not be null. The URL uses getInspectionMissionId, while the material
        // links are cleared by getMissionId.
        final String url = String.format("api/inspection/mission/%1$d", mission.getInspectionMissionId());
        final String randomTag = "delete inspectionMission,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(LOG_MODULE, url, randomTag));
        HttpClient.deleteWithParams(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                // The local mission is only marked with status -1, not removed. It is saved after
                // the events below are posted.
                mission.setStatus(-1);
                MaterialManager.getInstance().clearRelations(mission.getMissionId(), 1);
                EventBus.getDefault().post(new MaterialDetailEvent(23));
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9118, mission));
                // Each deleted mission lowers the home count by one, never below 0.
                InspectionUnreadCounter.decreaseCount(1);
                EventBus.getDefault().post(new InspectionMissionsEvent(1));
                InspectionManager.getInstance().saveMission(mission);
                if (listener != null) {
                    listener.onSuccess(mission);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        // No network gives onCancel, and the mission is left unchanged.
                        listener.onCancel();
                    } else {
                        listener.onFailed(statusCode, response);
                    }
                }
            }
        });
    }
}
