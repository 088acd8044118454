/*
 * Fetches one page of equipment from api/mix/meter/read and passes the parsed list straight to the
 * callback without storing it. requestEquipments builds the query from the type and from optional
 * location, floor, apartment, building and price-type filters, then calls HttpClient.getQuery. The
 * success handler reads the body as a JSON array, one EntityJsonParser.parseEquipment call per
 * element, into the task's equipments list. An empty result, a read failure and a full list all
 * end in onSuccess. Only a failed request ends in onError with its status code.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.dao.Equipment;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.EntityJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import okhttp3.Headers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UnreadMeterEquipmentTask extends AsyncTask<Void, Void, Void> {

	/**
	 * A value of 0 leaves the page parameter out of the request.
	 */
	private int page = 0;
	private String equipmentTypeCode;
	/**
	 * The default of 10 is always replaced by the constructor argument.
	 */
	private int pageSize = 10;
	private String buildingId;
	private long apartmentId;
	private long floorId;
	private long locationId;
	private int priceType;

	private String tag = UnreadMeterEquipmentTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Meter";

	private UnreadMeterEquipmentCallback callback;

	/**
	 * Parsed items are appended to this task-owned list, and this same object is handed to
	 * onSuccess.
	 */
	List<Equipment> equipments = new ArrayList<Equipment>();

	public UnreadMeterEquipmentTask(int page, int pageSize, String type, String buildingId, long apartmentId, long floorId, long locationId, int priceType, UnreadMeterEquipmentCallback callback) {
		this.page = page;
		this.pageSize = pageSize;
		this.equipmentTypeCode = type;
		this.buildingId = buildingId;
		this.apartmentId = apartmentId;
		this.floorId = floorId;
		this.locationId = locationId;
		this.priceType = priceType;

		this.callback = callback;
	}

	protected Void requestEquipments(Void... params) {

		RequestParams requestParams = new RequestParams();
		if (page != 0) {
			requestParams.add("page", String.valueOf(page));
		}
		requestParams.add("pageSize", String.valueOf(this.pageSize));
		requestParams.add("equipmentTypeOwnCode", this.equipmentTypeCode);

		// Each filter is sent only when set: the ids and priceType when non-zero, buildingId when
		// non-empty. For example, floorId 0 and apartmentId 7 send apartmentId=7 and no floorId.
		if (locationId != 0) {
			requestParams.add("locationId", String.valueOf(locationId));
		}

		if (floorId != 0) {
			requestParams.add("floorId", String.valueOf(floorId));
		}

		if (apartmentId != 0) {
			requestParams.add("apartmentId", String.valueOf(apartmentId));
		}

		if (!StringUtils.isEmpty(buildingId)) {
			requestParams.add("buildingId", buildingId);
		}

		if (priceType != 0) {
			requestParams.add("priceType", String.valueOf(priceType));
		}

		final String requestTag = "get unTakeMeterRecord Equipment ,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, "api/mix/meter/read", requestParams, requestTag));

		HttpClient.getQuery("api/mix/meter/read", requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, "api/mix/meter/read", headers, requestParams, response, requestTag));

				// When this check is true, the still-empty list goes to the callback without any
				// parsing.
				if (StringUtils.isEmptyArray(response)) {
					if (callback != null) {
						callback.onSuccess(equipments);
					}
					return;
				}

				try {

					JsonReader reader = new JsonReader(new StringReader(response));

					// The body must be a top-level array, and parseEquipment must consume exactly
					// one element per call for hasNext to line up.
					reader.beginArray();
					while (reader.hasNext()) {
						Equipment equipment = EntityJsonParser.parseEquipment(reader);

						equipments.add(equipment);
					}

					reader.endArray();
					reader.close();

				} catch (IOException e) {
					// If reading fails midway, items already added stay in the list and are still
					// passed to the callback below.
					e.printStackTrace();
				}

				if (callback != null) {
					callback.onSuccess(equipments);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, "api/mix/meter/read", headers, requestParams, response, statusCode, requestTag));

				if (callback != null) {
					// Passes on the status code given to onFailure.
					callback.onError(statusCode);
				}
			}

		});

		return null;

	}

	@Override
	protected Void doInBackground(Void... params) {
		return requestEquipments(params);
	}

	/**
	 * 未抄表设备获取结果回调接口
	 */
	public interface UnreadMeterEquipmentCallback {
		/**
		 * Receives the task's own list, empty when nothing was parsed.
		 */
		public void onSuccess(List<Equipment> equipments);

		public void onError(int statusCode);
	}

}
