/*
 * Requests one page of malfunction reports from one of three trouble endpoints, chosen by
 * reportType. The parsed list goes to MalfunctionManager for saving and filling in details before
 * the listener gets it. All listener calls happen inside the HttpClient callbacks started from
 * downloadReports, because there is no onPostExecute override. The listener gets onReportsLoaded
 * on success, including an empty list for an empty body. It gets onFailed on parse or save errors
 * and on failures with a nonzero status, and onComplete only when a failure has status 0.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Each instance fixes its page number, report type and status string at construction.
 */
public class MalfunctionReportDownloadTask extends AsyncTask<Void, Void, Void> {

    private String tag = MalfunctionReportDownloadTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
    private int page;
    private ReportListener listener;
    private String logName = "Malfunction";
    private String troubleStatus;
    /**
     * Holds one of the ReportType constants, which picks the url and decides whether troubleStatus
     * is sent.
     */
    private int reportType;

    public interface ReportListener {
        void onReportsLoaded(List<MalfunctionReport> reports);

        void onComplete();

        void onFailed();
    }

    /**
     * Types 1 and 2 share the distribution endpoint and differ only in sending troubleStatus. Type
     * 3 uses the personal endpoint, and type 4 uses the plain report endpoint with troubleStatus.
     */
    public interface ReportType{
        int DISTRIBUTION_BY_STATUS=1;
        int DISTRIBUTION=2;
        int PERSONAL=3;
        int UNASSIGNED=4;
    }

    /**
     * troubleStatuses is stored as troubleStatus and sent only for types 1 and 4.
     */
    public MalfunctionReportDownloadTask(int page,int reportType,String troubleStatuses, ReportListener listener) {
        this.page = page;
        this.listener = listener;
        this.reportType = reportType;
        this.troubleStatus = troubleStatuses;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadReports();
    }

    protected Void downloadReports() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Both branches send the page as given, so page 1 and page 4 produce page=1 and page=4.
        // pageSize is fixed at 10.
        if (this.page != 1) {
            params.add("page", String.valueOf(this.page));
        } else {
            params.add("page", String.valueOf(1));
        }
        params.add("pageSize", String.valueOf(10));
        // Only the four ReportType values assign url and tag. The request below is made whatever
        // reportType holds.
        String tag="";
        String url="";
        if (reportType==ReportType.DISTRIBUTION_BY_STATUS) {
            url = "api/trouble/report/distribution";
            params.add("troubleStatus",troubleStatus);
            tag = "get reportMission,RandomTag:" + StringUtils.randomString(6);
        }else if(reportType==ReportType.DISTRIBUTION){
            url = "api/trouble/report/distribution";
            tag = "get reportMission,RandomTag:" + StringUtils.randomString(6);
        }else if(reportType==ReportType.PERSONAL){
            url = "api/trouble/report/personal";
            tag = "get reportMission for self,RandomTag:" + StringUtils.randomString(6);
        }else if(reportType==ReportType.UNASSIGNED){
            tag = "get trouble for unAssign,RandomTag:" + StringUtils.randomString(6);
            url = "api/trouble/report";
            params.add("troubleStatus",troubleStatus);
        }
        // Final copies, so the anonymous callback can log with the url and tag chosen above.
        final String finalUrl = url;
        final String requestTag =tag;
        final Date startTime = new Date();
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logName,  finalUrl, params, requestTag));
        HttpClient.getSync(finalUrl, params, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logName,  finalUrl, headers, params, responseString, requestTag));
                Log.d(MalfunctionReportDownloadTask.this.tag, "download trouble  success");
                try {
                    Date endTime=new Date();
                    long consumeTime=endTime.getTime()-startTime.getTime();
                    if (StringUtils.isEmpty(responseString)) {
                        Log.d(MalfunctionReportDownloadTask.this.tag, "download trouble mission success size:0,consumeTime:"+consumeTime);
                        logger.debug("download trouble mission success size:0,consumeTime:"+consumeTime);
                        // An empty body counts as success with no reports: the listener gets a new
                        // empty list, not onComplete.
                        if(listener!=null){
                            listener.onReportsLoaded(new ArrayList<MalfunctionReport>());
                        }
                        return;
                    }
                    List<MalfunctionReport> reports = new MalfunctionJsonParser().parseReports(responseString);
                    Log.d(MalfunctionReportDownloadTask.this.tag, "mission size " + reports.size());
                    // saveReports runs before fillReportDetails, and the listener receives the
                    // same list object after both have run.
                    MalfunctionManager.getInstance().saveReports(reports);
                    MalfunctionManager.getInstance().fillReportDetails(reports);
                    if (listener != null) {
                        listener.onReportsLoaded(reports);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(MalfunctionReportDownloadTask.this.tag, "error" + e.getMessage());
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
                Log.d(MalfunctionReportDownloadTask.this.tag, "download upkeep mission failed responseString,statusCode:" + statusCode);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logName, finalUrl, headers, params, responseString, statusCode, requestTag));
                // A nonzero status is sent to analytics and ends in onFailed. Status 0 is only
                // logged and ends in onComplete.
                if (statusCode != 0) {
                    if (exception == null) {
                        MobclickAgent.reportError(EwinApplication.getInstance(), "download mission failed,headers:" + headers + "response:" + responseString + ",statusCode:" + statusCode);
                    } else {
                        MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                    }
                    if(listener!=null){
                        listener.onFailed();
                    }
                }else if(listener!=null){
                    listener.onComplete();
                }
            }
        });
        return null;
    }
}
