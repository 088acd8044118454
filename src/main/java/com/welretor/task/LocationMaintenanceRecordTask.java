/*
 * Downloads four kinds of maintenance history for one location: keep-watch records, inspection
 * records, malfunction reports and check records. Each kind is stored in its own manager, and the
 * caller then gets one onFinished call. downloadAll runs the four private download methods in a
 * fixed order on the background thread. Each method builds a request keyed by locationId, calls
 * HttpClient.getSync with an anonymous callback that parses and saves its response, and returns.
 * onPostExecute then calls onDownloadFinished, which notifies the callback without saying which
 * downloads worked.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;

public class LocationMaintenanceRecordTask extends AsyncTask<Void, Void, Void> {
	private String tag = LocationMaintenanceRecordTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String moduleName = "LocationMaintenanceRecord";
	/**
	 * Sent as locationId with every request, and written onto each saved inspection and keep-watch
	 * record.
	 */
	long locationId;
	/**
	 * Only onFinished exists, so the caller cannot tell an empty result from a failed one; may be
	 * null.
	 */
	private LocationMaintenanceRecordCallback callback;

	public LocationMaintenanceRecordTask(long locationId,
			LocationMaintenanceRecordCallback callback) {
		super();
		this.locationId = locationId;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Always returns null; the four downloads report nothing back to this method.
		return downloadAll(params);
	}

	/**
	 * Each call below handles its response before the next one starts, and a failure in one does
	 * not stop the others.
	 */
	protected Void downloadAll(Void... params) {
		Log.d(tag, "begin to download all MaintenanceRecord");
		// Each method reads only locationId, so the four calls do not depend on each other's
		// results.
		downloadKeepWatchRecordsByLocation();
		downloadInspectionRecords();
		downloadMalfunctionReports();
		downloadCheckRecords();

		return null;
	}

	/**
	 * Runs after all four responses have been handled.
	 */
	@Override
	protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

	protected void onDownloadFinished(Void result) {
		Log.d(tag, "download all LocationMaintenanceRecord done");
		// Fires whatever each download did; null-checked because the callback is optional.
		if (callback != null) {
			callback.onFinished();
		}

	}

	/**
	 * 故障报修
	 *
	 *
	 */
	private void downloadMalfunctionReports() {
		// Each download builds its own RequestParams, and its url, params and request tag are
		// reused by the log lines of its callbacks.
		RequestParams requestParams = new RequestParams();
		requestParams.add("locationId", String.valueOf(locationId));
		// Fixed at page 1 with a page size of 10; no further pages are requested.
		requestParams.add("page", String.valueOf(1));
		requestParams.add("pageSize", String.valueOf(10));
		final String requestTag = "get reportRecord by location" + ",RandomTag:" + StringUtils.randomString(6);
		String url = "api/trouble/report";
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers,
                                  String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
						url, headers, requestParams, response, requestTag));
				if (StringUtils.isBlank(response)) {
					return;
				}
				// Not inside a try block, so an exception from parsing or saving is not caught
				// here.
				List<MalfunctionReport> mList = new MalfunctionJsonParser()
						.parseReports(response);
				MalfunctionManager.getInstance().saveReports(mList);
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception error, String responseString) {
				// Failures here are only logged; unlike the inspection and keep-watch downloads,
				// nothing is sent to analytics.
				Log.d(tag, "download report malfunction failed statusCode:"
						+ statusCode + ",message:" + responseString);
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(
						moduleName, url, headers, requestParams,
						responseString, statusCode, requestTag));

			}
		});
	}

	/**
	 * 巡检
	 */
	private void downloadInspectionRecords() {
		RequestParams requestParams = new RequestParams();
		requestParams.add("locationId", String.valueOf(locationId));
		final String requestTag = "get inspectionRecord by location" + ",RandomTag:" + StringUtils.randomString(6);
		String url = "api/inspection/location/record";
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams,new Callback() {
			@Override
			public void onSuccess(int statusCode, Headers headers,
                                  String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
						url, headers, requestParams, response, requestTag));
				Log.d(tag, "download MalfunctionRecord success");
				try {
					// The empty check sits inside the try, so an empty body returns early with
					// nothing saved.
					if (StringUtils.isEmpty(response)) {
						return;
					}
					JsonReader reader = new JsonReader(new StringReader(
							response));
					// parseLocationRecords reads the JSON from the reader, and the reader is
					// closed only after it returns.
					List<InspectionRecord> list = InspectionJsonParser
							.parseLocationRecords(reader);
					reader.close();
					// 将获得的所有记录，设置成当前的位置
					for (InspectionRecord inspectionRecord : list) {
						// Every parsed record is stamped with this task's locationId before the
						// batch save, overriding any value the parser gave it.
						inspectionRecord.setLocationId(locationId);
					}
					InspectionManager.getInstance().saveRecordBatch(list);

				} catch (IOException e) {
					// Both catch branches report to analytics; only this IOException branch logs
					// the message, and only the other branch prints the stack trace.
					MobclickAgent.reportError(EwinApplication.getInstance(), e);
					logger.debug("download InspectionRecords success,but some exception raise,reason:"
							+ e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(EwinApplication.getInstance(), e);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception error, String responseString) {
				Log.d(tag, "download InspectionRecords failed statusCode:"
						+ statusCode + ",message:" + responseString);
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(
						moduleName, url, headers, requestParams,
						responseString, statusCode, requestTag));
				// A status of 0 is not reported to analytics, while other failure codes are.
				if (statusCode != 0) {
					MobclickAgent.reportError(EwinApplication.getInstance(),
							error);
				}
			}
		});
	}

	/**
	 * 值守
	 */
	private void downloadKeepWatchRecordsByLocation() {
		RequestParams requestParams = new RequestParams();
		requestParams.add("locationId", String.valueOf(locationId));
		final String requestTag = "get keepWatchRecord by location" + ",RandomTag:" + StringUtils.randomString(6);
		String url = "api/keepwatch/record/location";
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers,
                                  String response) {
				Log.d(tag, "download PatrollingRecord success JSONObject");
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
						url, headers, requestParams, response, requestTag));
				// An empty body saves nothing and is not reported.
				if (StringUtils.isEmpty(response)) {
					return;
				}
				try {
					// Records are stamped with locationId and passed to saveMissingRecords. An
					// exception anywhere in parsing or saving is reported and logged, and this
					// download simply ends.
					JsonReader reader = new JsonReader(new StringReader(response));
					List<KeepWatchRecord> mList = KeepWatchJsonParser.parseRecords(reader);
					for (KeepWatchRecord keepWatchRecord : mList) {
						keepWatchRecord.setLocationId(locationId);
					}
					reader.close();
					KeepWatchService.getInstance().saveMissingRecords(mList);
				} catch (Exception e) {
					MobclickAgent
							.reportError(EwinApplication.getInstance(), e);
					logger.debug("download InspectionRecords success,but some exception raise,reason:"
							+ e.getMessage());
				}

			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception error, String responseString) {
				Log.d(tag, "download InspectionRecords failed statusCode:"
						+ statusCode + ",message:" + responseString);
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(
						moduleName, url, headers, requestParams,
						responseString, statusCode, requestTag));
				if (statusCode != 0) {
					MobclickAgent.reportError(EwinApplication.getInstance(),
							error);
				}

			}
		});
	}

	/**
	 * 检修
	 */
	private void downloadCheckRecords() {
		RequestParams requestParams = new RequestParams();
		requestParams.add("locationId", String.valueOf(locationId));
		final String requestTag = "get checkRecord by location" + ",RandomTag:" + StringUtils.randomString(6);
		String url = "api/mix/check";
		logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, requestParams, requestTag));
		HttpClient.getSync(url, requestParams,
				new Callback() {

					@Override
					public void onSuccess(int statusCode, Headers headers,
                                          String response) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
								url, headers, requestParams, response, requestTag));
						if (StringUtils.isEmpty(response)) {
							Log.d(tag, "download CheckRecord success size:0");
							return;
						}
						// fastjson maps the body straight to CheckRecord objects; as with the
						// malfunction reports, parsing and saving sit outside any try block.
						List<CheckRecord> mList = JSON
								.parseArray(response, CheckRecord.class);
						CheckRecordManager.getInstance().saveRecords(mList);
					}

					@Override
					public void onFailure(int statusCode, Headers headers,
                                          Exception error, String responseString) {
						// As with the malfunction download, a failure here is only logged and not
						// reported to analytics.
						Log.d(tag,
								"download CheckRecord failed responseString,statusCode:"
										+ statusCode);
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(moduleName, url,
										headers, requestParams, responseString,
										statusCode, requestTag));
					}
				});
	}

	public interface LocationMaintenanceRecordCallback {
		public void onFinished();
	}
}
