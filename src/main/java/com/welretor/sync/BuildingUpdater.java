/*
 * Pulls building data from the server into local storage and reports whether every step worked.
 * update sets the full-or-incremental flag and calls requestBuildings, which sends one query
 * listing every known building id. For each returned entry, downloadBuildingFile fetches and
 * imports its file, and the entry's deleted apartment, floor and location ids are removed through
 * BuildingManager. retryCount, failCount and fullUpdate are shared by every round of a run and are
 * never reset, so a second update call on the same instance starts with whatever the first left.
 */
package com.welretor.sync;

import android.util.Log;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.bean.BuildingInfo;
import com.welretor.config.StoragePaths;
import com.welretor.error.NetworkException;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.net.OssTransferClient;
import com.welretor.parser.BuildingParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.welretor.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BuildingUpdater {
	private final String logTag = "UpdateBuilding";
	private String dataFolder = "BaseData";
	/**
	 * Request retries left for the whole run, not per request; each retrying onFailure takes one,
	 * so at most three re-sends happen across all rounds.
	 */
	private int retryCount = 3;
	/**
	 * Counts failed requests, parse errors and failed downloads; update reports success only while
	 * this stays zero.
	 */
	private int failCount = 0;
	private boolean fullUpdate = false;

	private SyncJsonParser parser = new SyncJsonParser();
	private Logger logger = Logger.getLogger("UpdateBuilding");

	/**
	 * Returns true when failCount is still zero after requestBuildings returns, so failures from
	 * every round and retry started inside it count.
	 */
	protected boolean update(boolean fullUpdate) {
		this.fullUpdate = fullUpdate;
		long start = System.currentTimeMillis();
		Log.d(logTag, "start to update 【building】 data");
		logger.debug("start to update 【building】 data");
		requestBuildings();
		logger.debug("update 【building】 done,result:" + (failCount == 0 ? "success" : "failed"));
		Log.d(logTag, "update 【building】 done,result:" + (failCount == 0 ? "success" : "failed") + ",consume:" + (System.currentTimeMillis() - start));
		return failCount == 0;
	}

	private void requestBuildings() {
		RequestParams params = new RequestParams();
		List<String> buildings = BuildingManager.getInstance().getBuildingIds();
		for (int i = 0; i < buildings.size(); i++) {
			String buildingId = buildings.get(i);

			// Each building gets an indexed group of parameters, so the server can match start
			// times to ids by position.
			params.add("queryParams[" + i + "].buildingId", buildingId);
			long startTime = BuildingInfo.getBuildingJsonFileUpdateTime(buildingId);
			// startTime is sent only for incremental runs with a stored time: ids A (stored 5000)
			// and B (none) give queryParams[0].buildingId=A, queryParams[0].startTime=5000 and
			// queryParams[1].buildingId=B.
			if (fullUpdate == false && startTime != 0) {
				params.add("queryParams[" + i + "].startTime", String.valueOf(startTime));
			}
		}
		final String requestTag = "update building Data,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(dataFolder, "api/base/building/zip", requestTag));
		HttpClient.getSync("api/base/building/zip", params, new Callback() {
			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(dataFolder, "api/base/building/zip", headers, response, requestTag));
				if (!StringUtils.isBlank(response)) {
					try {
						List<BuildingInfo> buildings = parser.parseBuildingList(response);
						// current counts entries whose download failed and remove counts entries
						// skipped or sent without a URL; a successful download adds to neither,
						// which is what triggers another round below.
						int expect = buildings.size(), current = 0, remove = 0;
						for (BuildingInfo buildingInfo : buildings) {
							try {
								String lastUrl = BuildingInfo.getLastJsonUrl(buildingInfo.getBuildingId());
								// A URL equal to the last imported one means nothing new. This
								// building counts toward remove and is skipped, and later
								// buildings in the list are still processed.
								if (fullUpdate == false && StringUtils.isEmpty(lastUrl) == false && lastUrl.equals(buildingInfo.getUrl())) {
									logger.debug("update building success,reason:but data is exist");
									Log.d(logTag, "update building success,reason:but data is exist");
									remove++;
									continue;
								}
								if (StringUtils.isEmpty(buildingInfo.getUrl())) {
									remove++;
								} else {
									downloadBuildingFile(buildingInfo.getUrl(), 3, buildingInfo.getBuildingId(), buildingInfo.getEndTime());
								}
								//删除楼盘区域id
								if (buildingInfo.getDeleteApartmentIds() != null && buildingInfo.getDeleteApartmentIds().size() > 0) {
									// Deletions run after the download, so an entry whose download
									// throws skips its deletions. Ids go out in batches of 100,
									// and the call after the loop sends the rest: 250 ids give
									// calls of 100, 100 and 50. Floors and locations below follow
									// the same batching.
									List<Long> ids = new ArrayList<>();
									for (Long id : buildingInfo.getDeleteApartmentIds()) {
										ids.add(id.longValue());
										if (ids.size() >= 100) {
											BuildingManager.getInstance().deleteApartments(ids);
											ids.clear();
										}
									}
									BuildingManager.getInstance().deleteApartments(ids);
								}
								//删除楼盘楼层id
								if (buildingInfo.getDeleteFloorIds() != null && buildingInfo.getDeleteFloorIds().size() > 0) {
									List<Long> ids = new ArrayList<>();
									for (Long id : buildingInfo.getDeleteFloorIds()) {
										ids.add(id.longValue());
										if (ids.size() >= 100) {
											BuildingManager.getInstance().deleteFloors(ids);
											ids.clear();
										}
									}
									BuildingManager.getInstance().deleteFloors(ids);
								}
								//删除楼盘位置id
								if (buildingInfo.getDeleteLocationIds() != null && buildingInfo.getDeleteLocationIds().size() > 0) {
									List<Long> ids = new ArrayList<>();
									for (Long id : buildingInfo.getDeleteLocationIds()) {
										ids.add(id.longValue());
										if (ids.size() >= 100) {
											BuildingManager.getInstance().deleteLocations(ids);
											ids.clear();
										}
									}
									BuildingManager.getInstance().deleteLocations(ids);
								}

							} catch (NetworkException e) {
								// Only download failures land here; the entry counts as handled
								// and failed, and the loop goes on to the next building.
								e.printStackTrace();
								current++;
								failCount++;
							}
						}
						// Later rounds are incremental: they send the stored start times and apply
						// the unchanged-URL skip.
						fullUpdate = false;
						// Example: 3 entries with 1 skipped, 1 downloaded and 1 failed give 1 + 1
						// < 3, so another round runs; if all 3 are skipped, 0 + 3 = 3 and the run
						// ends.
						if (current + remove < expect) {
							requestBuildings();
							return;
						}
					} catch (Exception e) {
						// Parse errors and other unexpected exceptions count one failure and start
						// no new round.
						e.printStackTrace();
						logger.debug("update building failed,reason:" + e.getMessage());
						Log.d(logTag, "update building failed,reason:" + e.getMessage());
						MobclickAgent.reportError(EwinApplication.getInstance(), e);
						failCount++;
						return;
					}
				} else {
					// A blank response means nothing to update and adds no failure.
					logger.debug("update building success,response is null");
					Log.d(logTag, "update building success,response is null");
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				Log.d(logTag, "update 【building】 failed,retry:" + retryCount + ",headers:" + headers);
				logger.debug(KeepWatchLogFormatter.buildFailureLog(dataFolder, "api/base/building/zip", headers, response, statusCode, requestTag));
				// Status 0 is not sent to analytics; a 404 ends the run with no retry and no
				// failure counted, so update can still return true.
				if (statusCode != 0) {
					MobclickAgent.reportError(EwinApplication.getInstance(), exception);
				}
				if (statusCode == 404) {
					return;
				}
				if (retryCount > 0) {
					retryCount--;
					requestBuildings();
				} else {
					failCount++;
				}
			}
		});
	}

	/**
	 * Downloads one building file, imports it with BuildingParser and records endTime and URL for
	 * the next query's startTime and skip check. retry counts extra attempts: 3 allows four tries
	 * before NetworkException.
	 */
	private void downloadBuildingFile(String url, int retry, String buildingId, long endTime)
			throws NetworkException {
		String name = null;
		try {
			if (StringUtils.isEmpty(url))
				return;

			// The name is the last path segment without its extension: .../b12.zip gives
			// building_b12.json and building_b12.zip. A URL with no dot after its last slash makes
			// substring throw, which is handled like any failed attempt.
			name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
			boolean result = true;
			String filePath = StoragePaths.getDataDirectory() + "building_" + name + ".json";
			String zipPath = StoragePaths.getZipDirectory() + "building_" + url.substring(url.lastIndexOf("/") + 1);
			// Zip URLs are downloaded and then unpacked into the JSON path; other URLs are
			// downloaded straight to it.
			if (url.endsWith(".zip")) {
				result = OssTransferClient.downloadFile(url, zipPath);
				ZipUtils.unzipFile(zipPath, filePath);
			} else {
				result = OssTransferClient.downloadFile(url, filePath);
			}
			BuildingParser parser = new BuildingParser();
			// The file is loaded before result is checked; a download reported as failed then
			// throws below, is caught and retried.
			parser.load(filePath);
			if (!result) {
				Log.d("Download data", "download 【Building】 file down failed");
				logger.debug("download 【Building】  file down failed");
				throw new NetworkException("download file failed,url:" + url);
			} else {
				// Stored only on success, so a building whose file never arrives is queried again
				// from its previous start time.
				BuildingInfo.setBuildingJsonFileUpdateTime(buildingId, endTime);
				BuildingInfo.setLastJsonUrl(buildingId, url);
				Log.d("Download data", "download 【Building】 success");
				logger.debug("download 【Building】 success");
			}
		} catch (Exception e) {
			// Each attempt catches its own exception, including the NetworkException above, and
			// recurses with one less; the last one throws NetworkException to the caller's
			// per-entry catch.
			if (retry > 0) {
				logger.debug("download building json data exception:" + StringUtils.getExceptionMessage(e));
				Log.d(logTag, "download building json data exception:" + StringUtils.getExceptionMessage(e));
				downloadBuildingFile(url, retry - 1, buildingId, endTime);
			} else {
				logger.debug("download building json data failed:" + url + ",message:" + StringUtils.getExceptionMessage(e));
				Log.d(logTag, "download building json data failed:" + url + ",message:" + StringUtils.getExceptionMessage(e));
				throw new NetworkException("download building failed,buildingId:" + name);
			}
		}

		logger.debug("download building json file and parse success");
		Log.d(logTag, "download building json file and parse success");
	}
}
