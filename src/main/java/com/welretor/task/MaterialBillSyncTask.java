/*
 * Refreshes cached material bills, one per relation id, and tells an optional callback when the
 * whole batch has been handled. refreshMaterialBills reads a per-id timestamp from
 * SharedPreferences, stored under the account company key. It calls fetchMaterialBill only for ids
 * that are forced, never stamped, or older than ten minutes. fetchMaterialBill sends the times of
 * the locally stored apply, receipt, return, last reply and first circulation. It then parses the
 * reply into a MaterialBillModel, saves it and updates both stamps. onPostExecute calls notifyDone
 * on the main thread after the loop returns.
 */
package com.welretor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.MaterialBillModel;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.manager.MaterialManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.MaterialBillJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;

public class MaterialBillSyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Relation ids to sync, processed in list order.
	 */
	private List<Long> ids;
	/**
	 * When true, every id is fetched regardless of its stored timestamp.
	 */
	private boolean forceRefresh;
	/**
	 * Used only to read and write the SharedPreferences stamps.
	 */
	private Context context;
	private MaterialBillSyncCallback callback;

	private String tag = MaterialBillSyncTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Material";
	
	public MaterialBillSyncTask(List<Long> ids, boolean forceRefresh, Context context, MaterialBillSyncCallback callback) {
		this.ids = ids;
		this.forceRefresh = forceRefresh;
		this.context = context;
		this.callback = callback;
	}

	protected Void refreshMaterialBills(Void... params) {

		// One request per id, each handled before the next is sent.
		for (Long materialRelationId : ids) {

			// This stamp is written only after a non-empty response has been read, so a failed or
			// empty fetch leaves it unchanged and the id stays due on the next run. For example, a
			// stamp from 4 minutes ago gives 240000 ms, below 600000, and the id is skipped; at 11
			// minutes, 660000 ms, it is fetched.
			long updateTime = SharedPreferencesUtil.getLong(context, materialRelationId + "_material_update_time", EwinApplication.getAccountCompanyKey());

			// refresh at most every ten minutes unless forced
			if (forceRefresh || updateTime == 0 || (System.currentTimeMillis() - updateTime > 10 * 60 * 1000)) {
				fetchMaterialBill(materialRelationId);
			}

		}

		return null;
	}
	
	private void fetchMaterialBill(final long materialRelationId) {
		RequestParams requestParams = new RequestParams();
		// %1$d formats the id in decimal; id 42 gives api/mix/material/message/42.
		final String url = String.format("api/mix/material/message/%1$d", materialRelationId);
		
		// Each of these local records adds its parameter only when it exists, so an id never
		// stored before sends no apply, receive or return times.
		MaterialApply apply = MaterialManager.getInstance().getApplyByKey(materialRelationId);
		MaterialReceipient receipient = MaterialManager.getInstance().getReceiptByKey(materialRelationId);
		MaterialReturn material_return = MaterialManager.getInstance().getReturnByKey(materialRelationId);
		List<MaterialCirculationInfo> circulations = MaterialManager.getInstance().loadCirculationsWithInfoId(materialRelationId);
		
		if (apply != null) {
			// Times are sent as epoch milliseconds from getTime().
			requestParams.add("applyUpdateTime", String.valueOf(apply.getUpdateTime().getTime()));
		}

		if (receipient != null) {
			requestParams.add("receiveUpdateTime", String.valueOf(receipient.getUpdateTime().getTime()));
		}

		if (material_return != null) {
			requestParams.add("returnUpdateTime", String.valueOf(material_return.getUpdateTime().getTime()));
		}
		
		// This reply stamp is saved after an earlier successful fetch; a value of 0 leaves the
		// parameter out.
		long replyUpdateTime = SharedPreferencesUtil.getLong(context, materialRelationId + "_material_reply_update_time", EwinApplication.getAccountCompanyKey());
		if(replyUpdateTime != 0)
			requestParams.add("replyUpdateTime", String.valueOf(replyUpdateTime));
		
		if(circulations != null && circulations.size() > 0) {
			// Only the first element of the list from loadCirculationsWithInfoId is used, and its
			// create time is sent as circulationUpdateTime.
			long ctime = circulations.get(0).getCreateTime().getTime();
			if(ctime != 0L)
				requestParams.add("circulationUpdateTime", String.valueOf(ctime));
		}
		
		final String requestTag = "query material bill,RandomTag:"+StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, url, requestParams, requestTag));

		HttpClient.getSync(url, requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, url, headers, requestParams, response, requestTag));
				
				Log.d(tag, "query material bill success");

				// An empty body returns without touching either stamp, so the id is fetched again
				// on the next run.
				if(StringUtils.isEmpty(response)){
					Log.d(tag, "query material bill success response.size = 0");
					logger.debug("query material bill  success response.size = 0");
					return;
				}
				
				try {

					JsonReader reader = new JsonReader(new StringReader(response));

					MaterialBillModel model = MaterialBillJsonParser.parseBillModel(reader);

					reader.close();

					// A null model saves nothing, but the update stamp below is still advanced.
					if(model != null) {
						model.setMaterialRelationId(materialRelationId);
						
						MaterialManager.getInstance().saveBill(model);
						
						if(model.getReplies() != null && model.getReplies().size() > 0) {
							// The first reply's time becomes the reply stamp, sent back as
							// replyUpdateTime on the next fetch.
							long lastReplyUpdateTime = model.getReplies().get(0).getReplyTime();
							SharedPreferencesUtil.putLong(context, materialRelationId + "_material_reply_update_time", lastReplyUpdateTime, EwinApplication.getAccountCompanyKey());
						}
					}
					
					// Written once parsing finishes without an exception, even when the model is
					// null; an IOException skips it.
					SharedPreferencesUtil.putLong(context, materialRelationId + "_material_update_time", System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				// A failure leaves both stamps unchanged; the batch callback still fires
				// afterwards, because notifyDone does not track per-id results.
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, url, headers, requestParams, response, statusCode, requestTag));
				
				Log.d(tag, "query material bill Failed, statusCode:" + statusCode);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		return refreshMaterialBills(params);
	}

	/**
	 * Fires after the loop, when every response has been handled.
	 */
	@Override
	protected void onPostExecute(Void result) {
		notifyDone(result);
	}

	/**
	 * Reports only that the loop ended, with no count of fetched, skipped or failed ids.
	 */
	protected void notifyDone(Void result) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public interface MaterialBillSyncCallback {
		public void onSuccess();
	}
}
