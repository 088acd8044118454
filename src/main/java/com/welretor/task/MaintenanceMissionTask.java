/*
 * Downloads one page of maintenance missions filtered by status and stores the result through
 * MissionManager, choosing the upkeep or detection endpoint by mission type.
 * downloadMaintenanceMissions runs in the background and gives HttpClient.getSync an anonymous
 * callback that parses and saves a non-blank response. onPostExecute then calls
 * onDownloadFinished, which notifies the caller.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MaintenanceMission;
import com.welretor.manager.MissionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads one page of maintenance missions of one type and stores them; onFinished fires when
 * the task ends, after the save.
 */
public class MaintenanceMissionTask extends AsyncTask<Void, Void, Void> {
	private String tag = MaintenanceMissionTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);

	private String moduleName = "MaintenanceMission";
	private int page = 0;
	/**
	 * Optional; only onFinished exists, so the outcome of the download is not passed on.
	 */
	private MaintenanceMissionCallback callback;
	private int missionType;
	/**
	 * Passed unchanged as the missionStatusList parameter; its format is whatever the caller
	 * builds.
	 */
	private String missionStatusList;

	public MaintenanceMissionTask(int missionType, int page, String missionStatusList,
			MaintenanceMissionCallback callback) {
		super();
		this.missionType = missionType;
		this.page = page;
		this.callback = callback;
		this.missionStatusList=missionStatusList;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadMaintenanceMissions(params);
	}

	protected Void downloadMaintenanceMissions(Void... params) {
		RequestParams requestParams = new RequestParams();
		// Page 1 sends no page parameter at all: page 1 yields only missionStatusList, while page
		// 2 adds page=2.
		if (page != 1) {
			requestParams.add("page", String.valueOf(page));
		}
		requestParams.add("missionStatusList", missionStatusList);
		final String url;
		final String requestTag;
		// Type 3 picks the upkeep endpoint; every other value, including unknown ones, falls
		// through to detection.
		if (missionType == 3) {
			url = "api/du/mission/upkeep";
			requestTag = "get upkeepMission" + ",RandomTag:"
					+ StringUtils.randomString(6);
		} else {
			url = "api/du/mission/detection";
			requestTag = "get detectionMission" + ",RandomTag:"
					+ StringUtils.randomString(6);
		}
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url,
				requestParams, requestTag));
		HttpClient.getSync(url, requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers,
					String response) {

				logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
						url, headers, requestParams, response, requestTag));
				Log.d(tag, "download Maintenance success");
				// A blank body returns without touching the stored missions.
				if (StringUtils.isBlank(response)) {
					return;
				}
				// Parsing and saving are not wrapped in a try block in this method.
				List<MaintenanceMission> missions = MaintenanceJsonParser
						.parseMissions(response);
				MissionManager.getInstance().saveMissions(missions);
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception error, String responseString) {
				Log.d(tag,
						"download Maintenance mission failed responseString,statusCode:"
								+ statusCode);
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(moduleName, url, headers,
								requestParams, responseString, statusCode,
								requestTag));
				// Status 0 is not reported. Otherwise a null error is replaced by a text report
				// built from url, headers, body and status, so analytics still gets something.
				if (statusCode != 0) {
					if (error == null) {

						MobclickAgent.reportError(
								EwinApplication.getInstance(),
								"download Maintenance failed" + ",url:" + url
										+ ",headers:" + headers + "response:"
										+ responseString + ",statusCode:"
										+ statusCode);
					} else {
						MobclickAgent.reportError(
								EwinApplication.getInstance(), error);
					}

				}

			}
		});
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

	protected void onDownloadFinished(Void result) {
		Log.d(tag, "download  mission done");
		// Called after success, blank responses and HTTP failures alike.
		if (callback != null) {
			callback.onFinished();
		}

	}

	public interface MaintenanceMissionCallback {
		public void onFinished();
	}

}
