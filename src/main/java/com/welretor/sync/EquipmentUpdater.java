/*
 * Pulls equipment data for every known building from the server, imports each building's file and
 * deletes equipment the server lists as removed. update sets the full-or-incremental flag and
 * calls requestEquipments, which sends one query of building ids and start times. The returned
 * entries are handled with downloadEquipmentFile and EquipmentManager, and the query is sent again
 * while any entry was downloaded. retryCount, failCount and fullUpdate are shared across all
 * rounds of a run and are not reset by update.
 */
package com.welretor.sync;

import android.util.Log;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.bean.EquipmentInfo;
import com.welretor.config.StoragePaths;
import com.welretor.error.NetworkException;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.net.OssTransferClient;
import com.welretor.parser.EquipmentParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.welretor.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class EquipmentUpdater {
	private final String logTag = "UpdateEquipment";
	private String dataFolder = "BaseData";
	/**
	 * Shared budget of three request retries for the whole run, across every round.
	 */
	private int retryCount = 3;
	private int failCount = 0;
	private boolean fullUpdate = false;

	private SyncJsonParser parser = new SyncJsonParser();
	private Logger logger = Logger.getLogger("UpdateEquipment");

	/**
	 * Returns true only if no request, parse or download failed in any round started from
	 * requestEquipments.
	 */
	boolean update(boolean fullUpdate) {
		this.fullUpdate = fullUpdate;
		long start = System.currentTimeMillis();
		Log.d(logTag, "start to update 【equipment】 data");
		logger.debug("start to update 【equipment】 data");
		requestEquipments();
		logger.debug("update 【equipment】 done,result:" + (failCount == 0 ? "success" : "failed"));
		Log.d(logTag, "update 【equipment】 done,result:" + (failCount == 0 ? "success" : "failed") + ",consume:" + (System.currentTimeMillis() - start));
		return failCount == 0;
	}

	private void requestEquipments() {
		RequestParams params = new RequestParams();
		List<String> buildings = BuildingManager.getInstance().getBuildingIds();
		for (int i = 0; i < buildings.size(); i++) {
			String buildingId = buildings.get(i);
			params.add("queryParams[" + i + "].buildingId", buildingId);
			// The start time comes from the building's last successful import; it is left out for
			// full runs or buildings with none, so the server returns everything for those.
			long startTime = EquipmentInfo.getEquipmentJsonFileUpdateTime(buildingId);
			if (fullUpdate == false && startTime != 0) {
				params.add("queryParams[" + i + "].startTime", String.valueOf(startTime));
			}
		}
		final String requestTag = "update equipment data,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(dataFolder, "api/equipment/zip", requestTag));
		// Used only to log how long the request took before its response is handled.
		final long requestStart = System.currentTimeMillis();
		HttpClient.getSync("api/equipment/zip", params, new Callback() {
			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				Log.d(logTag, "request consume:" + (System.currentTimeMillis() - requestStart));
				logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(dataFolder, "api/equipment/zip", headers, response, requestTag));
				if (!StringUtils.isBlank(response)) {
					try {
						List<EquipmentInfo> equipments = parser.parseEquipmentList(response);
						// A downloaded entry counts toward neither current nor remove; current
						// counts download failures, remove counts skipped or URL-less entries, and
						// their sum decides below whether another round is needed.
						int expect = equipments.size(), current = 0, remove = 0;
						for (EquipmentInfo equipmentInfo : equipments) {
							try {
								String lastUrl = EquipmentInfo.getLastJsonUrl(equipmentInfo.getBuildingId());
								// A URL equal to the last imported one means nothing new. This
								// entry counts toward remove and is skipped; later entries still
								// run.
								if (fullUpdate == false && StringUtils.isEmpty(lastUrl) == false && lastUrl.equals(equipmentInfo.getUrl())) {
									logger.debug("update equipment success,reason:but data is exist");
									Log.d(logTag, "update equipment success,reason:but data is exist");
									remove++;
									continue;
								}
								if (StringUtils.isEmpty(equipmentInfo.getUrl())) {
									remove++;
								} else {
									downloadEquipmentFile(equipmentInfo.getUrl(), equipmentInfo.getBuildingId(), 3, equipmentInfo.getEndTime());
								}
								//移除设备
								if (equipmentInfo.getDeleteEquipmentIds() != null && equipmentInfo.getDeleteEquipmentIds().size() > 0) {
									// This runs after the download, so an entry whose download
									// throws skips its deletions. Ids go in batches of 500 with
									// the rest sent after the loop: 1200 ids make calls of 500,
									// 500 and 200.
									long start = System.currentTimeMillis();
									List<String> ids = new ArrayList<>();
									for (String id : equipmentInfo.getDeleteEquipmentIds()) {
										ids.add(id);
										if (ids.size() >= 500) {
											EquipmentManager.getInstance().deleteEquipmentsByIds(ids);
											ids.clear();
										}
									}
									EquipmentManager.getInstance().deleteEquipmentsByIds(ids);
									Log.d(logTag, "delete equipment,size:" + equipmentInfo.getDeleteEquipmentIds().size() + " consume:" + (System.currentTimeMillis() - start));
								}
							} catch (NetworkException e) {
								// Only download failures land here; the entry counts as handled
								// and failed, and the next entry still runs.
								e.printStackTrace();
								current++;
								failCount++;
							}
						}
						// Rounds after the first are incremental even if the run started as full.
						fullUpdate = false;
						// Example: 4 entries with 2 downloaded and 2 skipped give 0 + 2 < 4, so
						// another round runs. This callback then continues to the success log
						// after that round returns.
						if (current + remove < expect) {
							requestEquipments();
						}
					} catch (Exception e) {
						// Parse errors and other unexpected exceptions count one failure and start
						// no new round.
						e.printStackTrace();
						logger.debug("update equipment data failed,reason:" + e.getMessage());
						Log.d(logTag, "update equipment data failed,reason:" + e.getMessage());
						MobclickAgent.reportError(EwinApplication.getInstance(), e);
						failCount++;
					}
				} else {
					logger.debug("update equipment success,response is null");
					Log.d(logTag, "update equipment success,response is null");
					return;
				}
				logger.debug("update 【equipment】 success");
				Log.d(logTag, "update 【equipment】 success");
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				Log.d(logTag, "update 【equipment】 failed,retry:" + retryCount + ",headers:" + headers);
				logger.debug(KeepWatchLogFormatter.buildFailureLog(dataFolder, "api/equipment/zip", headers, response, statusCode, requestTag));
				if (statusCode != 0) {
					MobclickAgent.reportError(EwinApplication.getInstance(), exception);
				}
				// A 404 ends the run without counting a failure; status 0 is not sent to
				// analytics.
				if (statusCode == 404) {
					return;
				}
				if (retryCount > 0) {
					retryCount--;
					requestEquipments();
				} else {
					failCount++;
				}
			}
		});
	}

	/**
	 * Downloads and imports one building's equipment file, then records endTime and URL so the
	 * next query starts from endTime and an unchanged URL is skipped. retry 3 allows four attempts
	 * before NetworkException.
	 */
	private void downloadEquipmentFile(String url, String buildingId, int retry, long endTime) throws NetworkException {
		try {
			if (StringUtils.isEmpty(url)) {
				return;
			}
			long start = System.currentTimeMillis();
			boolean result = true;
			// The JSON path is keyed by building id, so each import writes over that building's
			// previous file; the zip path keeps the URL's file name, so .../e7.zip becomes
			// equipment_e7.zip.
			String filePath = StoragePaths.getDataDirectory() + "equipment_" + buildingId + ".json";
			String zipPath = StoragePaths.getZipDirectory() + "equipment_" + url.substring(url.lastIndexOf("/") + 1);
			if (url.endsWith(".zip")) {
				result = OssTransferClient.downloadFile(url, zipPath);
				ZipUtils.unzipFile(zipPath, filePath);
			} else {
				result = OssTransferClient.downloadFile(url, filePath);
			}
			Log.d(logTag, "download equipment file done,consume:" + (System.currentTimeMillis() - start));
			EquipmentParser parser = new EquipmentParser(buildingId);
			// The import runs before result is checked; a reported download failure then throws a
			// plain Exception, which the catch below retries like any other error.
			parser.importFile(filePath);
			if (!result) {
				throw new Exception("download equipment file failed,url:" + url);
			} else {
				EquipmentInfo.setEquipmentJsonFileUpdateTime(buildingId, endTime);
				EquipmentInfo.setLastJsonUrl(buildingId, url);
			}
		} catch (Exception e) {
			// Each failed attempt recurses with one fewer retry; the last one turns the error into
			// NetworkException for the per-entry catch in onSuccess.
			if (retry > 0) {
				logger.debug("download equipment json data exception:" + StringUtils.getExceptionMessage(e));
				Log.d(logTag, "download equipment json data exception:" + StringUtils.getExceptionMessage(e));
				downloadEquipmentFile(url, buildingId, retry - 1, endTime);
			} else {
				logger.debug("download equipment json data failed:" + url + ",message:" + StringUtils.getExceptionMessage(e));
				Log.d(logTag, "download equipment json data failed:" + url + ",message:" + StringUtils.getExceptionMessage(e));
				throw new NetworkException("download equipment failed,buildingId:" + buildingId);
			}
		}

		logger.debug("download equipment json file and parse success");
		Log.d(logTag, "download equipment json file and parse success");
	}
}
