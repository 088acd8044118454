/*
 * Downloads one page of material applications, saves them through MaterialManager and reports the
 * outcome to an optional callback. doInBackground runs requestMaterialApply, which sends the page
 * number to api/mix/material/apply through HttpClient.getSync and handles the reply in an
 * anonymous Callback. Every success path ends in onSuccess: a saved list, an empty body, or a body
 * whose reading throws an IOException. A request failure ends in onError with the status code
 * instead. Each request's log lines share one random six-character tag.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.dao.MaterialApply;
import com.welretor.manager.MaterialManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MaterialBillJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;

public class MaterialApplyTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The default of 1 is always replaced by the constructor argument, which is sent as given.
	 */
	private int page = 1;
	private String tag = MaterialApplyTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Material";
	/**
	 * May be null; every call on it is guarded.
	 */
	private MaterialApplyCallback callback;

	public MaterialApplyTask(int page, MaterialApplyCallback callback) {
		this.page = page;
		this.callback = callback;
	}

	protected Void requestMaterialApply(Void... params) {

		RequestParams requestParams = new RequestParams();
		requestParams.add("page", String.valueOf(page));

		final String requestTag = "get materialApply,RandomTag:"+StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, "api/mix/material/apply", requestParams, requestTag));

		HttpClient.getSync("api/mix/material/apply", requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, "api/mix/material/apply", headers, requestParams, response, requestTag));
				
				Log.d(tag, "Get MaterialApply  success");
				// An empty body returns early and notifies the callback, like a parse
				// failure.
				if(StringUtils.isEmpty(response)){
					Log.d(tag, "Get MaterialApply success size:"+0);
					if (callback != null) {
						callback.onSuccess();
					}
					return;
				}
				// An IOException from reading or closing skips saveApplies, but the callback below
				// still runs.
				try {
					JsonReader reader = new JsonReader(new StringReader(response));

					List<MaterialApply> applys = MaterialBillJsonParser.parseApplyList(reader);

					reader.close();

					MaterialManager.getInstance().saveApplies(applys);

				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after a save and after a swallowed IOException alike, so onSuccess alone
				// does not prove that data was stored.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, "api/mix/material/apply", headers, requestParams, response, statusCode, requestTag));

				// The server or transport status code is passed on unchanged.
				if (callback != null) {
					callback.onError(statusCode);
				}
			}
		});

		return null;

	}

	@Override
	protected Void doInBackground(Void... params) {
		return requestMaterialApply(params);
	}

	/**
	 * 物料申请获取结果回调接口
	 */
	public interface MaterialApplyCallback {
		public void onSuccess();

		/**
		 * Receives the status code that HttpClient passed to onFailure.
		 */
		public void onError(int statusCode);
	}
}
