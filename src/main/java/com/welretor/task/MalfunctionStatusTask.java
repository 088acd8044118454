/*
 * Fetches report status for the ids string on a background thread, stores the parsed reports
 * through MalfunctionManager, then calls the optional callback. doInBackground hands off to
 * requestStatus. requestStatus builds the troubleIds parameter, logs the request under a random
 * six-character tag and calls HttpClient.getSync. The same tag appears in the success and failure
 * logs, so the lines of one request can be matched. The callback fires only after a non-empty
 * response has been parsed and saved without error.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.util.List;

import org.apache.log4j.Logger;

public class MalfunctionStatusTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Sent unchanged as the troubleIds request parameter.
	 */
	private String ids;

	/**
	 * May be null; each call on it is guarded.
	 */
	private MalfunctionStatusCallback callback;

	private String tag = MalfunctionStatusTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Malfunction";

	public MalfunctionStatusTask(String ids, MalfunctionStatusCallback callback) {
		this.ids = ids;
		this.callback = callback;
	}

	protected Void requestStatus(Void... params) {

		RequestParams requestParams = new RequestParams();
		requestParams.add("troubleIds", ids);
		String requestTag = "get malfunction info by ids,RandomTag:"+StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, "api/trouble/report/status", requestParams, requestTag));

		HttpClient.getSync("api/trouble/report/status", requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, "api/trouble/report/status", headers, requestParams, response, requestTag));

				try {
					// An empty body ends here without saving or calling back, so the callback's
					// onSuccess means reports were actually stored.
					if (StringUtils.isEmpty(response)) {
						return;
					}

					MalfunctionJsonParser parser = new MalfunctionJsonParser();

					List reports = parser.parseReports(response);
					Log.d(tag, "mission size " + reports.size());
					MalfunctionManager mgr = MalfunctionManager.getInstance();
					mgr.saveReports(reports);

					if (callback != null) {
						callback.onSuccess();
					}
				} catch (Exception e) {
					// Any exception from parsing, saving or the callback itself lands here: it is
					// reported to analytics and logged, and the callback is not called.
					MobclickAgent.reportError(EwinApplication.getInstance(), e);
					logger.debug("Update Repair Mission Status,message:"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				// Failures never reach the callback; only this log and, for non-zero codes, the
				// analytics report record them.
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, "api/trouble/report/status", headers, requestParams, response, statusCode, requestTag));
				// status code 0 means no network; not reported
				if(statusCode!=0){
				  MobclickAgent.reportError(EwinApplication.getInstance(), exception);
				}
			}

		});

		return null;

	}

	@Override
	protected Void doInBackground(Void... params) {
		return requestStatus(params);
	}

	/**
	 * 维修状态更新成功返回通知接口
	 */
	public interface MalfunctionStatusCallback {
		/**
		 * Called at most once per task, and only after the reports were saved.
		 */
		public void onSuccess();
	}
}
