/*
 * Fetches one page of the user's meter month records for one equipment type through
 * HttpClient.getQuery. It stamps each parsed record with that type and saves the list through
 * MeterRecordManager. The callback only signals completion. It is called after an empty body,
 * after parsing and saving, and after a failed request alike, and it carries no data or status.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.dao.MeterMonthRecord;
import com.welretor.manager.MeterRecordManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MeterJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MeterRecordTask extends AsyncTask<Void, Void, Void> {

	/**
	 * A value of 0 leaves the page parameter out of the request.
	 */
	private int page = 0;
	private int pageSize;
	/**
	 * Sent as equipmentTypeOwnCode and copied onto every parsed record with setType, so saved
	 * records carry the type they were requested for.
	 */
	private String equipmentType;

	private String tag = MeterRecordTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Meter";

	private MeterRecordCallback callback;

	public MeterRecordTask(int page, int pageSize, String type, MeterRecordCallback callback) {
		this.page = page;
		this.pageSize = pageSize;
		this.equipmentType = type;
		this.callback = callback;
	}

	protected Void requestMeterRecords(Void... params) {

		RequestParams requestParams = new RequestParams();
		if (page != 0) {
			requestParams.add("page", String.valueOf(page));
		}
		requestParams.add("equipmentTypeOwnCode", equipmentType);
		requestParams.add("pageSize", String.valueOf(20));

		final String requestTag = "get meterRecord ,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, "api/mix/meter/record/personal", requestParams, requestTag));
		HttpClient.getQuery("api/mix/meter/record/personal", requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, "api/mix/meter/record/personal", headers, requestParams, response, requestTag));
				// An empty body skips saving entirely and goes straight to the callback.
				if(StringUtils.isEmpty(response)){
					if(callback != null) {
						callback.onSuccess();
					}
					return;
				}
				// If the parser throws, this empty list is what reaches saveMonthRecords.
				List<MeterMonthRecord> meterMonthRecords = new ArrayList<MeterMonthRecord>();
				try {

					JsonReader reader = new JsonReader(new StringReader(response));

					meterMonthRecords = MeterJsonParser.parseMeterMonthRecords(reader);

					reader.close();

					for (MeterMonthRecord meterMonthRecord : meterMonthRecords) {
						// The type is set only after the reader has been closed, so an IOException
						// from close skips this loop.
						meterMonthRecord.setType(equipmentType);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sits outside the try, so it runs whether or not reading succeeded.
				MeterRecordManager.getInstance().saveMonthRecords(meterMonthRecords);

				if(callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, "api/mix/meter/record/personal", headers, requestParams, response, statusCode, requestTag));

				// The failure path also calls onSuccess, so callers get the same signal for every
				// outcome and never see the status code.
				if(callback != null) {
					callback.onSuccess();
				}
			}

		});

		return null;

	}

	@Override
	protected Void doInBackground(Void... params) {
		return requestMeterRecords(params);
	}

	/**
	 * 抄表记录获取完成通知接口
	 */
	public interface MeterRecordCallback {
		public void onSuccess();
	}

}
