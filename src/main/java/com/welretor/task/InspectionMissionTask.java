/*
 * Fetches one page of inspection missions from the server, stores them and reports the list
 * through an InspectionMissionCallback. The background step builds the page request and hands an
 * anonymous HttpClient callback to getSync. That callback parses the JSON, starts alarm scheduling
 * for missions whose executor is the current user, saves the whole list and then calls the
 * caller's callback. No onPostExecute is overridden, so results reach the caller only from inside
 * the HTTP handlers, never through the AsyncTask result.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.alarm.InspectionAlarmScheduler;
import com.welretor.dao.InspectionMission;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class InspectionMissionTask extends
		AsyncTask<Void, Void, Void> {
	private String tag = InspectionMissionTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);

	private String moduleName = "Inspection";
	private int page = 0;
	/**
	 * Optional; every call on it is null-checked, so a null callback just drops the outcome.
	 */
	private InspectionMissionCallback callback;

	public InspectionMissionTask(int page, InspectionMissionCallback callback) {
		super();
		this.page = page;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Always null; HttpClient.getSync has run the callback before downloadMissions returns.
		return downloadMissions(params);
	}


	protected Void downloadMissions(Void... params) {
		Log.d(tag, "begin to download Inspection mission");
		logger.debug("begin to download Inspection mission");
		RequestParams requestParams = new RequestParams();
		requestParams.add("page", String.valueOf(page));

		// get request tag
		final String requestTag = "get inspectionMission" + ",RandomTag:"
				+ StringUtils.randomString(6);

		String url = "api/inspection/mission";

		// The same random requestTag goes into the request, success and failure log lines, so the
		// entries for one call can be matched in the log.
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams,
				new Callback() {

					@Override
					public void onSuccess(int statusCode, Headers headers,
										  String response) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
								url, headers, requestParams, response, requestTag));
						// An empty body counts as success with no missions; nothing is saved, so
						// the stored missions stay as they were.
						if (StringUtils.isEmpty(response)) {
							if (callback != null) {
								callback.onSuccess(new ArrayList<InspectionMission>());
							}
							return;
						}

						try {
							JsonReader reader = new JsonReader(new StringReader(
									response));
							List<InspectionMission> mList = InspectionJsonParser
									.parseMissionList(reader);
							reader.close();

							// Alarm scheduling runs on a new thread per matching mission and is
							// not awaited, so it may still be running when saveMissions and
							// onSuccess run; missions the user does not execute are saved but get
							// no alarms.
							for (final InspectionMission mission : mList) {
								if (InspectionManager.getInstance()
										.isMissionExecutor(
												mission,
												EwinApplication.getUserUniqueId())) {
									new Thread() {
										public void run() {
											InspectionAlarmScheduler
													.scheduleInspectionAlarms(mission);
										};
									}.start();
								}
							}

							InspectionManager.getInstance().saveMissions(mList);
							if (callback != null) {
								callback.onSuccess(mList);
							}
						} catch (Exception e) {
							// Any exception in the try leads here, including one thrown by
							// callback.onSuccess itself, so onFailure can follow an onSuccess
							// call.
							e.printStackTrace();
							MobclickAgent
									.reportError(EwinApplication.getInstance(),
											e);
							if (callback != null) {
								callback.onFailure();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Headers headers,
										  Exception error, String responseString) {
						Log.d(tag, "download Inspection mission failed");
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(moduleName, url,
										headers, requestParams, responseString,
										statusCode, requestTag));

						// A status of 0 skips the analytics report, but the caller is still told
						// of the failure.
						if (statusCode != 0) {
							MobclickAgent.reportError(
									EwinApplication.getInstance(), error);
						}

						if (callback != null) {
							callback.onFailure();
						}
					}
				});
		return null;

	}

	public interface InspectionMissionCallback {

		public void onSuccess(List<InspectionMission> missions);

		public void onFailure();
	}
}
