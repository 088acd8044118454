/*
 * Static helpers for maintenance missions. Two of them send requests through HttpClient and pass
 * the outcome to a SaveListener, and two supply repeat-cycle choices as KVItem key/label pairs.
 * The two network methods handle results the same way: a success calls onSuccess, a failure with
 * status 0 calls onStart, and any other failure calls onFailed with the code and body. The cycle
 * keys are the strings 0 to 7, and both cycle methods use them.
 */
package com.welretor.util;

import com.welretor.bean.KVItem;
import com.welretor.bean.MaintenanceMissionDetail;
import com.welretor.callback.SaveListener;
import com.welretor.net.HttpClient;
import com.welretor.parser.MaintenanceJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import okhttp3.Headers;

public class MissionUtils {
    /**
     * Names the log4j logger, and missionName is the label deleteMission passes to each
     * KeepWatchLogFormatter call.
     */
    private static String logTag = "ap";
    private static String missionName = "MaintenanceMission";
    private static Logger logger = Logger.getLogger(logTag);

    /**
     * Sends a DELETE for one mission. callback may be null, and on success it receives null
     * because no payload is read.
     */
    public static void deleteMission(long missionId, final SaveListener callback) {
        // Mission 42 gives the relative path api/du/mission/42.
        String url = String.format("api/du/mission/%1$d", missionId);
        // The random six-character suffix appears in both the request log line and the result log
        // line, so the two can be matched.
        final String requestTag = "delete maintenanceMission by missionId,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(missionName, url, requestTag));
        HttpClient.deleteWithParams(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(missionName, url, headers, responseString, requestTag));
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(missionName, url, headers, responseString, statusCode, requestTag));

                // Without braces, this if governs the whole if/else below, so a null callback
                // skips both branches.
                if (callback != null)
                    if (statusCode == 0) {
                        callback.onStart();
                    } else {
                        callback.onFailed(statusCode, responseString);
                    }
            }
        });
    }

    /**
     * Queries api/du/mission/multi/{userId} with up to three update-time filters. It passes the
     * MaintenanceJsonParser result, or null for an empty body, to callback.
     */
    public static void fetchMissionsByUpdateTime(long userId, long missionUpdateTime, long replyUpdateTime, long recordUpdateTime, final SaveListener callback) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // A time of 0 leaves its filter out, so (0, 5, 0) sends only replyUpdateTime=5.
        if (missionUpdateTime != 0)
            params.add("missionUpdateTime", String.valueOf(missionUpdateTime));
        if (replyUpdateTime != 0)
            params.add("replyUpdateTime", String.valueOf(replyUpdateTime));
        if (recordUpdateTime != 0)
            params.add("recordUpdateTime", String.valueOf(recordUpdateTime));
        String url = String.format("api/du/mission/multi/%1$s", userId);
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                if (!StringUtils.isEmpty(responseString)) {
                    MaintenanceMissionDetail missionDetail = MaintenanceJsonParser.parseMissionDetail(responseString);
                    if (callback != null)
                        callback.onSuccess(missionDetail);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception throwable, String responseString) {
                if (statusCode == 0) {
                    callback.onStart();
                } else {
                    callback.onFailed(statusCode, responseString);
                }
            }
        });
    }

    /**
     * Builds a fresh list on each call, ordered from no repeat through daily up to yearly. The
     * keys therefore run 0, 6, 5, 7, 4, 3, 2, 1 rather than in numeric order.
     */
    public static List<KVItem> getCycleOptions() {
        KVItem none = new KVItem("0", "不循环");
        KVItem day = new KVItem("6", "每日");
        KVItem week = new KVItem("5", "每周");
        KVItem halfMonth = new KVItem("7", "半月");
        KVItem month = new KVItem("4", "每月");
        KVItem quarter = new KVItem("3", "季度");
        KVItem halfYear = new KVItem("2", "半年");
        KVItem year= new KVItem("1", "年度");

        List<KVItem> options = new ArrayList<KVItem>();
        options.add(none);
        options.add(day);
        options.add(week);
        options.add(halfMonth);
        options.add(month);
        options.add(quarter);
        options.add(halfYear);
        options.add(year);
        return options;
    }

    /**
     * Maps a stored cycle code back to a KVItem with the same key as in getCycleOptions, though
     * codes 0, 4 and 5 get shorter labels here.
     */
    public static KVItem getCycleOption(int cycleOption) {
        KVItem item;
        switch (cycleOption) {
            case 0:
                item = new KVItem("0", "无");
                break;
            case 1:
                item = new KVItem("1", "年度");
                break;
            case 2:
                item = new KVItem("2", "半年");
                break;
            case 3:
                item = new KVItem("3", "季度");
                break;
            case 4:
                item = new KVItem("4", "月");
                break;
            case 5:
                item = new KVItem("5", "周");
                break;
            case 6:
                item = new KVItem("6", "每日");
                break;
            case 7:
                item = new KVItem("7", "半月");
                break;
            // Any code outside 0 to 7, such as 9, yields the same item as 0.
            default:
                item = new KVItem("0", "无");
                break;
        }
        return item;
    }
}
