/*
 * Fetches meter-reading data from the server through HttpClient and converts between meter
 * usage-category labels and numeric codes. Each of the three load methods builds request
 * parameters, logs the request under a random six-character tag, issues a GET query, and on
 * success parses the body and reports through its own callback interface. An empty body or a
 * transport failure goes to onFailure instead. Parsed month records are stored through
 * MeterRecordManager before the callback fires, while recorded counts are only passed to the
 * callback. The static helpers map an equipment own code to a display name and a usage-category
 * list, and map those categories to codes and back.
 */
package com.welretor.util;

import android.util.JsonReader;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.MeterJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterRecordApi {
	/**
	 * TAG names both the log4j logger and the android Log output, and LOG_MODULE is passed to
	 * every KeepWatchLogFormatter call.
	 */
	private static String TAG = "az";
	private static String LOG_MODULE = "Meter";

	/**
	 * Usage-category labels shared by listUsageTypes, getUsageTypeCode and getUsageTypeName; the
	 * code lookups compare against these exact strings with equals, so editing a label changes
	 * which code a stored label maps to.
	 */
	private static final String RESIDENTIAL_WATER_USAGE = "居民生活用水";
	private static final String BUSINESS_WATER_USAGE = "经营性用水";
	private static final String NON_BUSINESS_WATER_USAGE = "非经营性用水";
	private static final String SPECIAL_WATER_USAGE = "特种用水";

	private static final String RESIDENTIAL_ELECTRIC_USAGE = "居民生活用电";
	private static final String NON_RESIDENTIAL_LIGHTING_USAGE = "非居民照明用电";
	private static final String COMMERCIAL_ELECTRIC_USAGE = "商业用电";
	private static final String NON_INDUSTRIAL_ELECTRIC_USAGE = "非工业用电";
	private static final String GENERAL_INDUSTRIAL_ELECTRIC_USAGE = "普通工业用电";
	private static final String LARGE_INDUSTRIAL_ELECTRIC_USAGE = "大工业用电";

	private static final String RESIDENTIAL_GAS_USAGE = "居民生活用气";

	private static Logger logger = Logger.getLogger(TAG);

	/**
	 * Requests recorded and total meter counts for the given buildings, sums them per meter kind
	 * across every building and statistic entry, and calls back once.
	 */
	public static void loadRecordedCounts(List<String> buildingIds,
			MeterCountCallback callback) {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		// The separator starts empty so only later ids get a leading comma: ["a","b","c"] becomes
		// "a,b,c", and an empty list sends an empty string.
		String separator = "";
		StringBuilder idSb = new StringBuilder();
		for (int i = 0; i < buildingIds.size(); i++) {
			idSb.append(separator);
			idSb.append(buildingIds.get(i));
			separator = ",";
		}

		params.add("buildingIds", idSb.toString());
		final String url = "api/mix/meter/recorded";
		// The same tag is put into the request, success and failure log lines so they can be
		// matched to one call.
		String requestId = StringUtils.randomString(6);
		String requestTag = "get meterRecord count,"
				+ "RandomTag:" + requestId;
		logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE,
				url, params, requestTag));
		HttpClient.getQuery(url,
				params, new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode,
							Headers headers, String response) {
						logger.debug(KeepWatchLogFormatter
								.buildSuccessLog(LOG_MODULE, url,
										headers, params, response,
										requestTag));
						Log.d(TAG, "download patrolling mission success JSONObject");
						logger.debug("download building success");
						if (StringUtils.isEmpty(response)) {
							if (callback != null) {
								callback.onFailure();
							}
							return;
						}
						// Counts start at zero, so a body with no usable statistics still reaches
						// onSuccess with zeros.
						int recordedWaterCount = 0;
						int recordedElectricCount = 0;
						int recordedGasCount = 0;
						int totalWaterCount = 0;
						int totalElectricCount = 0;
						int totalGasCount = 0;
						// counts summed before a parse error are still reported
						try {
							JSONArray countsJSONArray = new JSONArray(response);
							for (int i = 0; i < countsJSONArray.length(); i++) {
								JSONObject countJson = countsJSONArray.getJSONObject(i);
								JSONArray statisticsJSONArray = countJson.getJSONArray("meterStatistics");
								for (int j = 0; j < statisticsJSONArray.length(); j++) {
									JSONObject statisticJson = statisticsJSONArray.getJSONObject(j);
									JSONObject typeJson = statisticJson.getJSONObject("equipmentType");
									EquipmentType type = JSON.parseObject(typeJson.toString(), EquipmentType.class);
									int total = statisticJson.getInt("total");
									int recorded = statisticJson.getInt("recordedAmount");
									// The meter kind comes from the locally known EquipmentType
									// with the same id, not from the parsed type; entries whose id
									// is not known locally, or whose own code is none of the three
									// meter codes, add nothing. For example, two buildings each
									// with a water entry of total 5 and recordedAmount 3 give
									// recordedWaterCount 6 and totalWaterCount 10.
									EquipmentType existType = EquipmentTypeManager.getInstance().getEquipmentType(Long.valueOf(type.getEquipmentTypeId()));
									if (existType != null) {
										if ("Water_Meter".equals(existType.getOwnCode())) {
											recordedWaterCount += recorded;
											totalWaterCount += total;
										} else if ("Electric_Meter".equals(existType.getOwnCode())) {
											recordedElectricCount += recorded;
											totalElectricCount += total;
										} else if ("Gas_Meter".equals(existType.getOwnCode())) {
											recordedGasCount += recorded;
											totalGasCount += total;

										}
									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (callback != null) {
							callback.onSuccess(recordedWaterCount, recordedElectricCount, recordedGasCount, totalWaterCount, totalElectricCount, totalGasCount);
						}

					}

					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception error,
							String response) {
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(LOG_MODULE, url,
										headers, params, response,
										statusCode, requestTag));
						Log.d(TAG,
								"download patrolling mission failed "
										+ "status code:" + statusCode
										+ ",message:" + error + ",response:"
										+ response + ",headers:" + headers);
						// A status code of 0 is not reported to analytics; any other failure
						// status is reported with its exception before the callback runs.
						if (statusCode != 0) {
							MobclickAgent.reportError(EwinApplication.getInstance(), error);

						}
						if (callback != null) {
							callback.onFailure();
						}
					}
				});
	}

	/**
	 * Loads one page of at most 20 of the user's month records for a meter own code; lastTime 0
	 * omits createTime, and any other value is sent as createTime.
	 */
	public static void loadPersonalRecords(long lastTime, String type, RecordListCallback callback) {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		if (lastTime != 0l) {
			params.add("createTime", String.valueOf(lastTime));
		}
		params.add("equipmentTypeOwnCode", type);
		params.add("pageSize", String.valueOf(20));
		final String url = "api/mix/meter/record/personal";
		String requestId = StringUtils.randomString(6);
		String requestTag = "get meterRecord ,"
				+ "RandomTag:" + requestId;
		logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE,
				url, params, requestTag));
		HttpClient.getQuery(url,
				params, new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode,
							Headers headers, String response) {
						logger.debug(KeepWatchLogFormatter
								.buildSuccessLog(LOG_MODULE, url,
										headers, params, response,
										requestTag));
						if (StringUtils.isEmpty(response)) {
							if (callback != null) {
								callback.onFailure();
							}
							return;
						}
						List<MeterMonthRecord> records = new ArrayList<>();
						try {
							JsonReader reader = new JsonReader(new StringReader(response));
							records = MeterJsonParser.parseMeterMonthRecords(reader);
							reader.close();
							// Each parsed record is tagged with the requested own code, so it is
							// stored and returned under that type.
							for (MeterMonthRecord record : records) {
								record.setType(type);
							}

						} catch (IOException e){
							e.printStackTrace();
						}
						// a request without a start time loads the first page, so old records are dropped
						if (lastTime == 0l) {
							MeterRecordManager.getInstance().clearMonthRecords();
						}
						// Saving happens before the callback, so the callback can read the updated
						// store.
						MeterRecordManager.getInstance().saveMonthRecords(records);
						if (callback != null) {
							callback.onSuccess(records);
						}

					}

					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception error,
							String response) {
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(LOG_MODULE, url,
										headers, params, response,
										statusCode, requestTag));
						if (callback != null) {
							callback.onFailure();
						}
					}
				});
	}

	/**
	 * Fetches the most recent month record for one equipment, tags it with the given own code,
	 * stores it and hands it to the callback.
	 */
	public static void loadLatestRecord(String equipmentId, final String type, RecordCallback callback) {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.add("equipmentId", equipmentId);
		final String url = "api/mix/meter/record/latest";
		String requestId = StringUtils.randomString(6);
		String requestTag = "get LastMeterRecord by equipmentId" + ","
				+ "RandomTag:" + requestId;
		logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE,
				url, params, requestTag));
		HttpClient.getQuery(url,
				params, new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode,
							Headers headers, String response) {
						logger.debug(KeepWatchLogFormatter
								.buildSuccessLog(LOG_MODULE, url,
										headers, params, response,
										requestTag));
						if (StringUtils.isEmpty(response)) {
							if (callback != null) {
								callback.onFailure();
							}
							return;
						}
						MeterMonthRecord record = null;
						try {
							JsonReader reader = new JsonReader(new StringReader(response));
							record = MeterJsonParser.parseMeterMonthRecord(reader);
							reader.close();
						} catch (IOException e){
							e.printStackTrace();
						}
						// A parse exception or a null parse result both leave record null and go
						// to onFailure, so nothing is stored.
						if (record != null) {
							record.setType(type);
							MeterRecordManager.getInstance().saveMonthRecord(record);
							if (callback != null) {
								callback.onSuccess(record);
							}
						} else {
							if (callback != null) {
								callback.onFailure();
							}
						}
					}

					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception error,
							String response) {
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(LOG_MODULE, url,
										headers, params, response,
										statusCode, requestTag));
						if (callback != null) {
							callback.onFailure();
						}
					}
				});
	}

	/**
	 * Returns the display name for one of the three meter own codes, or an empty string for any
	 * other value; equals is called on the literal, so a null ownCode is accepted.
	 */
	public static String getMeterName(String ownCode) {
		String name = "";
		if ("Water_Meter".equals(ownCode)) {
			name = "水表";
		} else if ("Electric_Meter".equals(ownCode)) {
			name = "电表";
		} else if ("Gas_Meter".equals(ownCode)) {
			name = "燃气表";
		}
		return name;
	}

	/**
	 * Any own code other than water or electric, null included, yields the single gas category.
	 * The list order is display order, not code order: water lists BUSINESS_WATER_USAGE (code 12)
	 * before NON_BUSINESS_WATER_USAGE (code 11).
	 */
	public static List<String> listUsageTypes(String ownCode) {
		List<String> types = new ArrayList<>();
		if ("Water_Meter".equals(ownCode)) {
			types.add(RESIDENTIAL_WATER_USAGE);
			types.add(BUSINESS_WATER_USAGE);
			types.add(NON_BUSINESS_WATER_USAGE);
			types.add(SPECIAL_WATER_USAGE);
		} else if ("Electric_Meter".equals(ownCode)) {
			types.add(RESIDENTIAL_ELECTRIC_USAGE);
			types.add(NON_RESIDENTIAL_LIGHTING_USAGE);
			types.add(COMMERCIAL_ELECTRIC_USAGE);
			types.add(NON_INDUSTRIAL_ELECTRIC_USAGE);
			types.add(GENERAL_INDUSTRIAL_ELECTRIC_USAGE);
			types.add(LARGE_INDUSTRIAL_ELECTRIC_USAGE);
		} else {
			types.add(RESIDENTIAL_GAS_USAGE);
		}

		return types;
	}

	/**
	 * Water labels map to 10 to 13, electric labels to 20 to 25 and the gas label to 30; an
	 * unknown label returns 0. A null name throws NullPointerException because equals is called on
	 * it.
	 */
	public static int getUsageTypeCode(String name) {
		int code = 0;
		if (name.equals(RESIDENTIAL_WATER_USAGE)) {
			code = 10;
		} else if (name.equals(NON_BUSINESS_WATER_USAGE)) {
			code = 11;
		} else if (name.equals(BUSINESS_WATER_USAGE)) {
			code = 12;
		} else if (name.equals(SPECIAL_WATER_USAGE)) {
			code = 13;
		} else if (name.equals(RESIDENTIAL_ELECTRIC_USAGE)) {
			code = 20;
		} else if (name.equals(NON_RESIDENTIAL_LIGHTING_USAGE)) {
			code = 21;
		} else if (name.equals(COMMERCIAL_ELECTRIC_USAGE)) {
			code = 22;
		} else if (name.equals(NON_INDUSTRIAL_ELECTRIC_USAGE)) {
			code = 23;
		} else if (name.equals(GENERAL_INDUSTRIAL_ELECTRIC_USAGE)) {
			code = 24;
		} else if (name.equals(LARGE_INDUSTRIAL_ELECTRIC_USAGE)) {
			code = 25;
		} else if (name.equals(RESIDENTIAL_GAS_USAGE)) {
			code = 30;
		}
		return code;
	}

	/**
	 * This inverts getUsageTypeCode for codes 10 to 13, 20 to 25 and 30. Code 0, which
	 * getUsageTypeCode returns for an unknown label, reaches the default branch, so
	 * getUsageTypeName(getUsageTypeCode(x)) gives RESIDENTIAL_ELECTRIC_USAGE for any unrecognized
	 * label x.
	 */
	public static String getUsageTypeName(int code) {
		switch (code) {
			case 10:
				return RESIDENTIAL_WATER_USAGE;
			case 11:
				return NON_BUSINESS_WATER_USAGE;
			case 12:
				return BUSINESS_WATER_USAGE;
			case 13:
				return SPECIAL_WATER_USAGE;
			case 20:
				return RESIDENTIAL_ELECTRIC_USAGE;
			case 21:
				return NON_RESIDENTIAL_LIGHTING_USAGE;
			case 22:
				return COMMERCIAL_ELECTRIC_USAGE;
			case 23:
				return NON_INDUSTRIAL_ELECTRIC_USAGE;
			case 24:
				return GENERAL_INDUSTRIAL_ELECTRIC_USAGE;
			case 25:
				return LARGE_INDUSTRIAL_ELECTRIC_USAGE;
			case 30:
				return RESIDENTIAL_GAS_USAGE;
			default:
				// unknown codes fall back to residential electricity
				return RESIDENTIAL_ELECTRIC_USAGE;
		}
	}

	/**
	 * Every load method checks its callback for null, so passing null only suppresses notification
	 * and does not stop storing.
	 */
	private interface RecordListCallback {
		void onSuccess(List<MeterMonthRecord> records);
		void onFailure();
	}

	public interface RecordCallback {
		void onSuccess(MeterMonthRecord record);
		void onFailure();
	}

	/**
	 * Counts arrive as recorded water, electric and gas, followed by the totals in the same kind
	 * order.
	 */
	public interface MeterCountCallback {
		void onSuccess(int recordedWaterCount, int recordedElectricCount, int recordedGasCount, int totalWaterCount, int totalElectricCount, int totalGasCount);
		void onFailure();
	}
}
