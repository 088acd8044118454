/*
 * Sends the known update time of each patrol line to the server, saves the patrol lines it returns
 * and then tells the caller the task is done. downloadPatrolLines runs in the background and
 * passes an HttpClient callback that parses a JSON array of lines and hands them to
 * KeepWatchService. onPostExecute then calls onFinished. The callback learns nothing about
 * success: onFinished fires after empty, failed or unparseable responses alike.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KeepWatchLineTask extends AsyncTask<Void, Void, Void> {

	private String tag = KeepWatchLineTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String moduleName = "KeepWatch";
	private KeepWatchLineCallback callback;
	/**
	 * Maps a patrol line id to its last known update time, where 0 means no time is sent for that
	 * line.
	 */
	private HashMap<Long, Long> lastUpdateTimes;

	public KeepWatchLineTask(KeepWatchLineCallback callback) {
		this.callback = callback;
	}

	public KeepWatchLineTask(HashMap<Long, Long> lastUpdateTimes,
			KeepWatchLineCallback callback) {
		this.lastUpdateTimes = lastUpdateTimes;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return downloadPatrolLines(params);
	}
	protected Void downloadPatrolLines(Void... params) {
		Log.d(tag, "begin to GetKeepWatchLines");
		logger.debug("begin to GetKeepWatchLines");
		RequestParams requestParams = new RequestParams();
		int index = 0;
		// the single-argument constructor leaves no update times
		if (lastUpdateTimes != null) {
			for (Map.Entry<Long, Long> entry : lastUpdateTimes.entrySet()) {
				requestParams.add("patrolLines[" + index + "].patrolLineId",
						String.valueOf(entry.getKey()));
				if (entry.getValue() != 0) {
					requestParams.add("patrolLines[" + index + "].updateTime",
							String.valueOf(entry.getValue()));
				}
				index++;
			}
		}
		// get request tag
		final String requestTag = "get patrolLine details" + ",RandomTag:"
				+ StringUtils.randomString(6);
		String url = "api/keepwatch/patrolLine/details";
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams,
				new Callback() {

					@Override
					public void onSuccess(int statusCode, Headers headers,
                                          String response) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
								url,headers, requestParams, response, requestTag));
						// A blank body returns without saving anything; onFinished still follows
						// from onPostExecute.
						if (StringUtils.isBlank(response)) {
							return;
						}
						List<PatrolLine> mList = new ArrayList<PatrolLine>();
						try {
							JsonReader reader = new JsonReader(new StringReader(
									response));
							reader.beginArray();
							while (reader.hasNext()) {
								mList.add(KeepWatchJsonParser
										.parsePatrolLine(reader));
							}
							reader.endArray();
							// Saving happens only after the whole array has been parsed, so a
							// parse error partway through saves none of the lines read so far.
							KeepWatchService.getInstance().saveLines(mList);

						} catch (Exception e) {
							e.printStackTrace();
							MobclickAgent.reportError(EwinApplication.getInstance(), e);
						}
					}

					@Override
					public void onFailure(int statusCode, Headers headers,
                                          Exception error, String responseString) {
						Log.d(tag, "download patrolling mission failed");
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(moduleName, url,
										headers, requestParams, responseString,
										statusCode, requestTag));
						if (statusCode != 0) {
							MobclickAgent.reportError(
									EwinApplication.getInstance(), error);
						}
					}
				});
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground returns, whatever the HTTP outcome was.
		onDownloadFinished(result);
	}

	protected void onDownloadFinished(Void result) {
		Log.d("tag", "PostExecute");
		if (callback != null) {
			callback.onFinished();
		}

	}

	public interface KeepWatchLineCallback {
		public void onFinished();
	}
}
