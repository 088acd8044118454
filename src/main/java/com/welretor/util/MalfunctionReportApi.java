/*
 * Static wrappers for the trouble-report HTTP endpoints, plus the local bookkeeping after reports
 * are synced. The fetch, confirm and reject methods build a URL and parameters, send them through
 * HttpClient, and log the outcome under a random tag. They turn the asynchronous result into
 * DeleteListener or MalfunctionCallback calls; for DeleteListener callers a failure with status
 * code 0 becomes onStart. saveReports parses a server response listing reports and writes each
 * into local storage, keyed by the mission of the matching local report. It then posts one
 * MalfunctionProcessEvent per report.
 */
package com.welretor.util;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.MalfunctionReportDetail;
import com.welretor.callback.DeleteListener;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MalfunctionJsonParser;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 报障接口调用类。
 */

public class MalfunctionReportApi {

    /**
     * logTag selects the log4j logger; moduleName labels every log line written by this class.
     */
    private static String logTag = "as";
    private static String moduleName = "Malfunction";
    private static Logger logger =Logger.getLogger(logTag);


    public interface MalfunctionCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    /**
     * 根据任务查询报障。
     */
    public static void fetchReport(long troubleId, final DeleteListener listener) {
        // %1$d formats the troubleId as a decimal number, e.g. 42 gives "api/trouble/report/42".
        String url = String.format("api/trouble/report/%1$d", troubleId);
        // The six-character random suffix is shared by the request log and the outcome log, so the
        // two entries can be matched.
        final String tag="query Malfunction by missionId,RandomTag:"+StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName,url,tag));
        HttpClient.getQuery(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(moduleName,url, headers, responseString,tag));
                // An empty body is reported as failure code 501 even though the HTTP call
                // succeeded.
                if (StringUtils.isEmpty(responseString)) {
                    if (listener != null) {
                        listener.onFailed(501, responseString);
                    }

                    return;
                }

                MalfunctionReport report;
                // Any parse exception is sent to MobclickAgent and reported as the same 501
                // failure, together with the raw body.
                try {
                    report = new MalfunctionJsonParser().parseReport(responseString);
                    if (listener != null) {
                        listener.onSuccess(report);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    if (listener != null) {
                        listener.onFailed(501, responseString);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error,
                                  String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(moduleName,url,headers,responseString,statusCode,tag));
                if (listener != null) {
                    // Status code 0 calls onStart instead of onFailed; any other code is passed to
                    // onFailed with the body.
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }

    /**
     * 保存报障信息。
     *
     * @param responseString 服务端返回的responseString
     */
    public static void saveReports(String responseString) {
        // Each parsed report is matched to a stored local report by uniqueTag. The local report's
        // missionId is the key for every update below.
        List<MalfunctionReport> reports = new MalfunctionJsonParser().parseReports(responseString);

        for (MalfunctionReport report : reports) {
            // 更新本地的报障信息。
            MalfunctionReport malfunctionReport = MalfunctionManager.getInstance()
                    .getReportByCode(report.getUniqueTag());

            MalfunctionManager.getInstance().updateReport(malfunctionReport.getMissionId(), report);

            // Only reports with a positive troubleId get the relation update, cache removal, oldId
            // and circulation refresh. Other reports get only the generic update and the event.
            if (report.getTroubleId() > 0) {
                TroubleRelManager.getInstance().updateTroubleId(malfunctionReport.getMissionId(),
                        report.getTroubleId());

                // 从缓存列表删除
                PostingRecordCache.remove(malfunctionReport.getUniqueTag());

                // 记录原missionId
                report.setOldId(malfunctionReport.getMissionId());

                // 更新服务器端返回的会签数据
                if (report.getCirculationInfos() != null && report.getCirculationInfos().size() > 0) {
                    for (CirculationInfo circulationInfo : report.getCirculationInfos()) {
                        MalfunctionManager.getInstance().deleteCirculationsByType(
                                malfunctionReport.getTroubleId(), 1);

                        MalfunctionManager.getInstance().saveCirculation(circulationInfo);
                    }
                }
            }
            
            // 更新处理界面
            Log.d("EventBus", "发送更新报障信息的消息,接收人:MalfunctionProcessActivity");
            // Posted for every report with event code 13 and the troubleId from the server,
            // including reports skipped by the troubleId check.
            EventBus.getDefault().post(new MalfunctionProcessEvent(
                    13,
                    report.getTroubleId()));
        }
    }

    /**
     * 加载报障详情。
     *
     * @param troubleId            报障id
     * @param missionUpdateTime    任务查询起始时间
     * @param replyUpdateTime      消息回复起始时间
     * @param recordUpdateTime     处理建议起始时间
     * @param circulationUpdateTime 会签起始时间
     * @param ewinCallback         异步操作回调
     */
    public static void fetchReportDetail(final long troubleId, long missionUpdateTime, long replyUpdateTime
            , long recordUpdateTime, long circulationUpdateTime, final DeleteListener ewinCallback) {
        // A zero timestamp leaves that parameter out. For example, arguments (0, 5, 0, 0) send
        // only replyUpdateTime=5.
        RequestParams params = new RequestParams();

        if (missionUpdateTime != 0) {
            params.add("missionUpdateTime", String.valueOf(missionUpdateTime));
        }

        if (replyUpdateTime != 0) {
            params.add("replyUpdateTime", String.valueOf(replyUpdateTime));
        }

        if (recordUpdateTime != 0) {
            params.add("recordUpdateTime", String.valueOf(recordUpdateTime));
        }

        if (circulationUpdateTime != 0) {
            params.add("circulationUpdateTime", String.valueOf(circulationUpdateTime));
        }

        // %1$s prints the long with the same digits as %d. Unlike fetchReport, no log line is
        // written before the request is sent.
        String url = String.format("api/trouble/report/multi/%1$s", troubleId);
        final String tag="load malfunction report detail,RandomTag:"+ com.welretor.util.StringUtils.randomString(6);
        HttpClient.getQuery(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(moduleName,url , headers, responseString,tag));
                // A body that passes the isBlank check is parsed; otherwise onSuccess is called
                // with a null detail rather than reporting a failure.
                if (!StringUtils.isBlank(responseString)) {
                    MalfunctionReportDetail detail = new MalfunctionJsonParser().parseDetail(responseString);

                    if (detail.getRecords() != null && detail.getRecords().size() > 0) {
                        // Each parsed record is stamped with the troubleId from the request.
                        for (MalfunctionRecord record : detail.getRecords()) {
                            record.setTroubleId(troubleId);
                        }
                    }

                    if (ewinCallback != null) {
                        ewinCallback.onSuccess(detail);
                    }
                } else {
                    ewinCallback.onSuccess(null);
                }

            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error,
                                  String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(moduleName,url , headers, responseString,statusCode,tag));
                // Same mapping as fetchReport: status code 0 calls onStart, and any other code
                // calls onFailed.
                if (statusCode == 0) {
                    ewinCallback.onStart();
                } else {
                    ewinCallback.onFailed(statusCode, responseString);
                }
            }
        });
    }

    /**
     * 确认报障信息。
     */
    public static void confirmRecord(long troubleId, String note, final MalfunctionCallback callback) {
        RequestParams params = new RequestParams();
        params.add("troubleId",String.valueOf(troubleId));
        // The note is sent only when it is non-empty; troubleId is always sent.
        if (!StringUtils.isEmpty(note)) {
            params.add("note",note);
        }
        params.add("troubleId",String.valueOf(troubleId));

        final String tag="confirm malfunction record,RandomTag:"+ com.welretor.util.StringUtils.randomString(6);
        // PUT to the pass endpoint. The response body is only logged; every success callback
        // becomes a plain onSuccess.
        HttpClient.put("api/trouble/confirm/pass", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(moduleName, "api/trouble/confirm/pass", headers, responseString,tag));
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error,
                                  String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(moduleName, "api/trouble/confirm/pass", headers, responseString,statusCode,tag));
                if (callback != null) {
                    // Only the status code reaches the caller; the body and the exception are only
                    // logged.
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * 拒绝报障信息。
     */
    public static void rejectRecord(long troubleId, String note, final MalfunctionCallback callback) {
        // Mirrors confirmRecord, with the same parameters, but targets the reject endpoint.
        RequestParams params = new RequestParams();
        params.add("troubleId",String.valueOf(troubleId));
        if (!StringUtils.isEmpty(note)) {
            params.add("note",note);
        }
        params.add("troubleId",String.valueOf(troubleId));

        final String tag="reject malfunction record,RandomTag:"+ com.welretor.util.StringUtils.randomString(6);
        HttpClient.put("api/trouble/confirm/reject", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(moduleName, "api/trouble/confirm/reject", headers, responseString,tag));
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error,
                                  String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(moduleName, "api/trouble/confirm/reject", headers, responseString,statusCode,tag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }
}
