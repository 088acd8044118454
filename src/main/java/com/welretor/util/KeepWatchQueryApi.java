package com.welretor.util;

import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.bean.KeepwatchMissionDetail;
import com.welretor.callback.LoadListener;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.parser.KeepWatchJsonParser;

import okhttp3.Headers;

import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;

import org.apache.log4j.Logger;

public class KeepWatchQueryApi {
    private static String TAG = "ak";
    private static String LOG_MODULE = "KeepWatch";
    private static Logger logger = Logger.getLogger(TAG);

    /**
     * 查询巡更路线
     *
     * @param patrolLineId 巡更路线Id
     */
    public static void queryPatrolLine(final long patrolLineId, final PatrolLineQueryCallback callback) {
        if (patrolLineId <= 0) {
            if (callback != null) {
                callback.onFailure(0);
            }
            return;
        }

        final String path = String.format("api/keepwatch/patrolLine/%1$d", patrolLineId);
        String randomTag = "query patrolLine,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(LOG_MODULE, path, randomTag));
        HttpClient.getPlain(path, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, path, headers, responseString, randomTag));

                if (StringUtils.isBlank(responseString)) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    return;
                }

                try {
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    PatrolLine patrolLine = KeepWatchJsonParser.parsePatrolLine(reader);
                    if(patrolLine == null){
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        return;
                    }
                    KeepWatchService.getInstance().saveLine(patrolLine);

                    if (callback != null) {
                        callback.onSuccess(patrolLine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, path, headers, responseString, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }


    public interface PatrolLineQueryCallback {
        void onSuccess(Object obj);

        void onFailure(Object obj);
    }

    /**
     * 获取任务详情
     */
    public static void queryMissionDetail(final long missionId, final long missionUpdateTime, final long lineUpdateTime, final long replyUpdateTime, final long recordUpdateTime, final LoadListener callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("missionUpdateTime", String.valueOf(missionUpdateTime));
        params.add("lineUpdateTime", String.valueOf(lineUpdateTime));
        params.add("replyUpdateTime", String.valueOf(replyUpdateTime));
        params.add("recordUpdateTime", String.valueOf(recordUpdateTime));

        String url = String.format("api/keepwatch/mission/multi/%1$s", missionId);
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                if (!StringUtils.isBlank(responseString)) {
                    KeepwatchMissionDetail missionDetail = KeepWatchJsonParser.parseMissionDetail(responseString);
                    if (callback != null) {
                        callback.onSuccess(missionDetail);
                    }
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String responseString) {

                if (statusCode == 0) {
                    callback.onStart();
                } else {
                    callback.onFailed(statusCode, responseString);
                }
            }
        });
    }
}
