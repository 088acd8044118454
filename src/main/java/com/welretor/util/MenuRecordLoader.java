/*
 * Fetches paged record lists from the server for each work menu and hands the parsed results to a
 * caller-supplied callback. queryRecords picks a loader by the menu's name. Each loader builds
 * request parameters from the page, date, building, comma-joined user ids and the filter keys in
 * kvItems and kvItems2, logs the request with a random tag, and issues HttpClient.getQuery. On
 * success the loader parses the body into model objects, sometimes persists parts of them locally,
 * and passes the list to RecordCallback.onSuccess; on HTTP failure it passes the status code to
 * onError. loadWorkReport separately requests statistics, stores them through WorkReportManager,
 * then reads the stored report back for its callback.
 */
package com.welretor.util;

import android.os.Handler;
import android.util.JsonReader;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.bean.KVItem;
import com.welretor.bean.Record;
import com.welretor.dao.Attendance;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.manager.PictureManager;
import com.welretor.manager.WorkReportManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.parser.AttendanceParser;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.parser.MaintenanceJsonParser;
import com.welretor.parser.MalfunctionJsonParser;
import com.welretor.parser.WorkReportParser;
import okhttp3.Headers;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * All members are static, so callers use the class without an instance; the only shared state is
 * the logger and its tag.
 */
public class MenuRecordLoader {
	//报故障
	public static final String reportMalfunctionMenu = "report_malfunction";
	//维修
	public static final String repairMenu = "repair";
	//巡检
	public static final String inspectionMenu = "inspection";
	//设备轮巡
	public static final String keepWatchMenu = "keep_watch";
	//检测
	public static final String detectionMenu = "detection";
	//保养
	public static final String upkeepMenu = "upkeep";
	//考勤
	public static final String attendanceMenu = "attendance";
	//抄表
	public static final String meterReadingMenu = "meter_reading";
	
	/**
	 * Name of the log4j logger that receives every request, success and failure line written by
	 * the record loaders.
	 */
	private static String loggerName = "bl";
    /**
     * Passed as the first argument to every KeepWatchLogFormatter call, so all record-query log
     * lines share this tag.
     */
    private static String recordTag = "Record";

	private static Logger logger = Logger
			.getLogger(loggerName);

	
    /**
     * Routes by exact, case-sensitive equality on menu.getName() against the constants above; a
     * name that matches none sends no request and never calls recordCallback. The meaning of
     * kvItems and kvItems2 depends on the branch, for example trouble statuses and channels for
     * reports, or result codes and line ids for patrols.
     */
    public static void queryRecords(EwinMenu menu, int page, String date, String buildingId, List<User> users, 
    		List<KVItem> kvItems, List<KVItem> kvItems2, RecordCallback recordCallback){
    	if(menu.getName().equals(reportMalfunctionMenu)) {
    		//上报故障
    		loadTroubleReports(page, date, buildingId, users, kvItems, kvItems2, recordCallback);
    	} else if(menu.getName().equals(repairMenu)) {
    		//加载维修记录
    		loadTroubleRecords(page, date, buildingId, users, recordCallback);
    	} else if(menu.getName().equals(keepWatchMenu)) {
    		loadKeepWatchRecords(page, date, buildingId, users, kvItems, kvItems2, recordCallback);
    	} else if(menu.getName().equals(inspectionMenu)) {
    		loadInspectionRecords(page, date, buildingId, users, kvItems, kvItems2, recordCallback);
    	} else if(menu.getName().equals(detectionMenu)) {
    		// For detection and upkeep, the first key of kvItems2 chooses the source: "1" loads
    		// regular records and any other key loads temporary ones. kvItems2 must be non-null
    		// and non-empty here, or get(0) throws. The trailing 2 or 3 is the state that selects
    		// the detection or upkeep URL.
    		if(kvItems2.get(0).getKey().equals("1")){
    			loadDetectionOrUpkeepRecords(page, date, buildingId, users, kvItems, kvItems2, 2, recordCallback);
    		} else {
    			loadTempDetectionOrUpkeepRecords(page, date, buildingId, users, kvItems, kvItems2, 2, recordCallback);
    		}
    	} else if(menu.getName().equals(upkeepMenu)) {
    		if(kvItems2.get(0).getKey().equals("1")){
    			loadDetectionOrUpkeepRecords(page, date, buildingId, users, kvItems, kvItems2, 3, recordCallback);
    		} else {
    			loadTempDetectionOrUpkeepRecords(page, date, buildingId, users, kvItems, kvItems2, 3, recordCallback);
    		}
    	} else if(menu.getName().equals(meterReadingMenu)) {
    		// Meter reading takes only one filter list, which becomes the equipment type code
    		// parameter.
    		loadMeterRecords(page, date, buildingId, users, kvItems, recordCallback);
    	} else if(menu.getName().equals(attendanceMenu)) {
    		loadAttendanceRecords(page, date, buildingId, users, kvItems, kvItems2, recordCallback);
    	}
    	
    }
    
	/**
	 * onSuccess receives a list whose element type depends on the loader, such as
	 * MaintenanceRecord, MeterRecord, Attendance, PatrolLoop or InspectionLoop. onError receives
	 * the HTTP status code reported by HttpClient.
	 */
	public interface RecordCallback {
		void onSuccess(List<? extends Record> records);
		void onError(int statusCode);
	}
	
	/**
	 * Builds a comma-separated list of item keys, e.g. keys "1" and "3" give "1,3"; a null or
	 * empty list gives "".
	 */
	private static String joinKeys(List<KVItem> kvItems) {
		if(kvItems == null || kvItems.size() == 0) {
			return "";
		}
		
		StringBuilder stringBuilder=new StringBuilder();
	    for(KVItem kvItem : kvItems){
	    	stringBuilder.append(kvItem.getKey());
	    	stringBuilder.append(",");
	    }
	    
	    // Drops the trailing comma; the list has at least one item at this point, so the builder
	    // always ends with a comma.
	    stringBuilder.setLength(stringBuilder.length()-1);
	    return stringBuilder.toString();
	}

	/**
	 * Keeps only keys whose integer value is 4 or less, e.g. keys "2", "5", "6" give "2". Every
	 * key must parse as an int, or Integer.parseInt throws NumberFormatException.
	 */
	private static String joinKeysUpToFour(List<KVItem> kvItems) {
		if(kvItems == null || kvItems.size() == 0) {
			return "";
		}
		
		StringBuilder stringBuilder=new StringBuilder();
	    for(KVItem kvItem : kvItems){
	    	if(Integer.parseInt(kvItem.getKey()) <= 4){
	    		stringBuilder.append(kvItem.getKey());
	    		stringBuilder.append(",");
	    	}
	    }
	    // The builder can be empty when every key is above 4, so it is trimmed only when something
	    // was appended.
	    if(stringBuilder.length() > 0){
	    	stringBuilder.setLength(stringBuilder.length()-1);
	    	return stringBuilder.toString();
	    } else {
	    	return "";
	    }
	}
	
	/**
	 * Keeps keys above 4 and shifts each down by 5, e.g. keys "2", "5", "6" give "0,1". Together
	 * with joinKeysUpToFour, this splits one filter list into two server parameters.
	 */
	private static String joinKeysAboveFourShifted(List<KVItem> kvItems) {
		if(kvItems == null || kvItems.size() == 0) {
			return "";
		}
		
		StringBuilder stringBuilder=new StringBuilder();
	    for(KVItem kvItem : kvItems){
	    	if(Integer.parseInt(kvItem.getKey()) > 4){
	    		stringBuilder.append(Integer.parseInt(kvItem.getKey()) - 5);
	    		stringBuilder.append(",");
	    	}
	    }
	    if(stringBuilder.length() > 0){
	    	stringBuilder.setLength(stringBuilder.length()-1);
	    	return stringBuilder.toString();
	    } else {
	    	return "";
	    }
	}
	
	/**
	 * Joins each user's unique id with commas, in list order; a null or empty list gives "".
	 */
	private static String joinUserIds(List<User> users) {
		if(users == null || users.size() == 0) {
			return "";
		}
		
		StringBuilder userIdBuilder=new StringBuilder();
	    for(User user : users){
	    	userIdBuilder.append(user.getUniqueId());
	    	userIdBuilder.append(",");
	    }
	    
	    userIdBuilder.setLength(userIdBuilder.length()-1);
	    return userIdBuilder.toString();
	}
	
	/**
	 * Uses reportDate and reporterIds instead of the date and executorIds used by the other
	 * loaders. kvItems become troubleStatusArray and kvItems2 become channels.
	 */
	private static void loadTroubleReports(final int page, final String date, final String buildingId, 
			List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2, final RecordCallback recordCallback) {
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("pageSize", String.valueOf(10));
		params.add("reportDate", date);
		params.add("buildingId", buildingId);
		params.add("reporterIds", joinUserIds(users));
		params.add("troubleStatusArray", joinKeys(kvItems));
		params.add("channels", joinKeys(kvItems2));
		
		// The six-character random suffix ties this request's log line to its success or failure
		// line when several queries are in flight.
		final String requestTag = "get reportRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/trouble/report", params, requestTag));
		
		HttpClient.getQuery("api/trouble/report", params,
				new Callback() {
					@Override
					public void onSuccess(int statusCode,
							Headers headers, String body) {
						logger.debug(KeepWatchLogFormatter
								.buildSuccessLog(recordTag, "api/trouble/report",
										headers, params, body, requestTag));
						// An empty body becomes an empty list without calling the parser, so the
						// callback is still told the query succeeded.
						List reports;
						if(StringUtils.isEmpty(body)) {
							reports = new ArrayList();
						} else {
							MalfunctionJsonParser malfunctionJsonParser = new MalfunctionJsonParser();
							reports = malfunctionJsonParser.parseReports(body);
						}
						// A null callback is tolerated: the request still runs and is logged, but
						// no one receives the result.
						if(recordCallback != null) {
							recordCallback.onSuccess(reports);
						}
					}

					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception e, String body) {
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(recordTag, "api/trouble/report",
										headers, params, body, statusCode, requestTag));
						if(recordCallback != null) {
							recordCallback.onError(statusCode);
						}
					}
				});
	}
	
    /**
     * Loads repair records filtered only by page, date, building and executor ids; no status
     * filter is sent.
     */
    private static void loadTroubleRecords(final int page, final String date, String buildingId,
    		List<User> users, final RecordCallback recordCallback) {
		
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("pageSize", String.valueOf(10));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		
		final String requestTag = "get malfunctionRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/trouble/record", params, requestTag));
		
		HttpClient.getQuery("api/trouble/record", params,
				new Callback() {
					@Override
					public void onSuccess(int statusCode,
							Headers headers, String body) {
						logger.debug(KeepWatchLogFormatter
								.buildSuccessLog(recordTag, "api/trouble/record",
										headers, params, body, requestTag));
						List troubleRecords;
						if(StringUtils.isEmpty(body)) {
							troubleRecords = new ArrayList();
						} else {
							MalfunctionJsonParser malfunctionJsonParser = new MalfunctionJsonParser();
							troubleRecords = malfunctionJsonParser.parseRecords(body);
						}
						if(recordCallback != null) {
							recordCallback.onSuccess(troubleRecords);
						}
					}

					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception e, String body) {
						logger.debug(KeepWatchLogFormatter
								.buildFailureLogWithParams(recordTag, "api/trouble/record",
										headers, params, body, statusCode, requestTag));
						if(recordCallback != null) {
							recordCallback.onError(statusCode);
						}
					}
				});
    }

    /**
     * Regular detection or upkeep records: state 2 selects the detection URL and any other value
     * selects upkeep. kvItems become the statusList filter.
     */
    private static void loadDetectionOrUpkeepRecords(final int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2,
    		final int state, final RecordCallback recordCallback) {
    	
    	RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("pageSize", String.valueOf(10));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("statusList", joinKeys(kvItems));
		
		String url, requestTag;
		if(state == 2) {
			url = "api/du/record/detection";
			requestTag = "get detection record,RandomTag:" + StringUtils.randomString(6);
		} else {
			url = "api/du/record/upkeep";
			requestTag = "get upkeep record,RandomTag:" + StringUtils.randomString(6);
		}
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, url, params, requestTag));
		
		// The callback logs with these copies, so its success and failure lines carry the same URL
		// and tag as the request line.
		final String logUrl = url;
		final String logTag = requestTag;
		
		HttpClient.getQuery(url, params, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers,
					String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, logUrl,
								headers, params, body, logTag));
				List maintenanceRecords;
				if(StringUtils.isBlank(body)) {
					maintenanceRecords = new ArrayList();
				} else {
					// Parsed through MaintenanceJsonParser.parseMissions. The temporary variant
					// below maps the body directly instead.
					maintenanceRecords = MaintenanceJsonParser.parseMissions(body);
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(maintenanceRecords);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, logUrl,
								headers, params, body, statusCode, logTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
			
		});
    	
    }
    
    
    /**
     * Temporary detection or upkeep records: same URL choice by state, but no statusList filter is
     * sent.
     */
    private static void loadTempDetectionOrUpkeepRecords(final int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2,
    		final int state, final RecordCallback recordCallback) {
    	RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("pageSize", String.valueOf(10));
		
		String url, requestTag;
		if(state == 2) {
			url = "api/du/record/temp/detection";
			requestTag = "get temp detection record,RandomTag:" + StringUtils.randomString(6);
		} else {
			url = "api/du/record/temp/upkeep";
			requestTag = "get temp upkeep record,RandomTag:" + StringUtils.randomString(6);
		}
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, url, params, requestTag));
		
		final String logUrl = url;
		final String logTag = requestTag;
		
		HttpClient.getQuery(url, params, new Callback() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers,
					String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, logUrl,
								headers, params, body, logTag));
				List<MaintenanceRecord> tempTasks;
				if(StringUtils.isBlank(body)) {
					tempTasks = new ArrayList<MaintenanceRecord>();
				} else {
					// fastjson maps each element of the top-level JSON array to a
					// MaintenanceRecord.
					tempTasks = JSON.parseArray(body, MaintenanceRecord.class);
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(tempTasks);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, logUrl,
								headers, params, body, statusCode, logTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
		});
    }
    
    /**
     * Meter readings; kvItems supply the equipmentTypeOwnCode filter.
     */
    private static void loadMeterRecords(int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, final RecordCallback recordCallback) {
		
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("equipmentTypeOwnCode", joinKeys(kvItems));
		params.add("pageSize", String.valueOf(10));
		
		final String requestTag = "get meterRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/mix/meter/record", params, requestTag));
		HttpClient.getQuery("api/mix/meter/record", params, new Callback() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, "api/mix/meter/record",
								headers, params, body, requestTag));
				List<MeterRecord> records;
				if(StringUtils.isEmpty(body)) {
					records = new ArrayList<MeterRecord>();
				} else {
					records = JSON.parseArray(body, MeterRecord.class);
					// Before saving, each picture of a record gets that record's meterRecordId as
					// its relationId and type 9, so PictureManager stores the pictures linked to
					// their record. Records without pictures are skipped.
					if(records!=null&&records.size()>0){//将记录照片保存至照片表
						for(MeterRecord record:records){
							if(record.getPictures()!=null&&record.getPictures().size()>0){
								for(Picture picture:record.getPictures()){
									picture.setRelationId(String.valueOf(record.getMeterRecordId()));
									picture.setType(9);
								}
								PictureManager.getInstance().savePictures(record.getPictures());
							}
						}
					}
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(records);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, "api/mix/meter/record",
								headers, params, body, statusCode, requestTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
		});
	}
    
    /**
     * Attendance records; kvItems2 give class ids, and only the first item of kvItems selects an
     * extra filter.
     */
    private static void loadAttendanceRecords(final int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2, final RecordCallback recordCallback) {
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("clazzIds", joinKeys(kvItems2));
		
		KVItem kvItem = kvItems != null && kvItems.size() > 0 ? kvItems.get(0) : null;
		if (kvItem != null) {
			// Key mapping: "0" or "1" go as types unchanged; "2" and "3" become attendanceStatus 1
			// and 2; "4" and "5" become unSignStatus 1 and 2. Any other key adds no filter.
			if (kvItem.getKey().equals("0") || kvItem.getKey().equals("1")) {
				params.add("types", kvItem.getKey());
			} else if (kvItem.getKey().equals("2") || kvItem.getKey().equals("3")) {
				params.add("attendanceStatus", String.valueOf(Integer.parseInt(kvItem.getKey()) - 1));
			} else if (kvItem.getKey().equals("4") || kvItem.getKey().equals("5")) {
				params.add("unSignStatus", String.valueOf(Integer.parseInt(kvItem.getKey()) - 3));
				// For the two unsigned-status filters, only page 1 is requested; any later page
				// gets an empty list after 500 ms, which tells the caller there is nothing more.
				// new Handler() binds to the calling thread's Looper, so this path needs to run on
				// a thread that has one.
				if (page > 1) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(recordCallback != null) {
								recordCallback.onSuccess(new ArrayList<Attendance>());
							}
						}
					}, 500);
					// Returns before pageSize is added and before any request or log line is made.
					return;
				}
			}
		} 
		
		// Added after the filter branch, so the early return above skips it.
		params.add("pageSize", String.valueOf(10));
		
		final String requestTag = "get attendanceRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/mix/attendance/record", params, requestTag));
		HttpClient.getQuery("api/mix/attendance/record", params, new Callback() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, "api/mix/attendance/record",
								headers, params, body, requestTag));
				// Starts as an empty list, so a parse exception delivers an empty list. An
				// exception after parsing still delivers the parsed list. Parse failures never
				// reach onError.
				List<Attendance> records = new ArrayList<Attendance>();
				if(!StringUtils.isBlank(body)) {
					try {
						JsonReader jsonReader = new JsonReader(new StringReader(body));
						AttendanceParser parser = new AttendanceParser();
						records = parser.parse(jsonReader);
						jsonReader.close();
						for(Attendance attendance : records) {
							if(attendance.getReplies() != null && attendance.getReplies().size() > 0) {
								List replies = attendance.getReplies();
								// Sorts each attendance's replies in place by their natural order,
								// so the reply elements must be Comparable; the sorted list is
								// then set back on the attendance.
								Collections.sort(replies);
								attendance.setReplies(replies);
							}
						}
					} catch (Exception e) {
						// The exception is only printed; onSuccess still runs below with whatever
						// records holds.
						e.printStackTrace();
					}
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(records);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, "api/mix/attendance/record",
								headers, params, body, statusCode, requestTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
			
		});
	}
    
    
    /**
     * Patrol records; kvItems become resultCodes and kvItems2 become patrolLineIds.
     */
    private static void loadKeepWatchRecords(final int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2, final RecordCallback recordCallback) {
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("resultCodes", joinKeys(kvItems));
		params.add("patrolLineIds", joinKeys(kvItems2));
		
		params.add("pageSize", String.valueOf(10));
		
		final String requestTag = "get keepWatchRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/keepwatch/record/module", params, requestTag));
		HttpClient.getQuery("api/keepwatch/record/module", params, new Callback() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, "api/keepwatch/record/module",
								headers, params, body, requestTag));
				List<PatrolLoop> records = new ArrayList<PatrolLoop>();
				if(!StringUtils.isBlank(body)) {
					try {
						JsonReader jsonReader = new JsonReader(new StringReader(body));
						// Streams the top-level array one loop at a time. Null loops are skipped,
						// and each loop's details are saved through KeepWatchService as soon as
						// the loop is parsed. If a later element fails, loops already saved stay
						// saved and the ones collected so far are still delivered.
						jsonReader.beginArray();
						while(jsonReader.hasNext()) {
							PatrolLoop loop = KeepWatchJsonParser.parseLoop(jsonReader);
							if(loop != null) {
								records.add(loop);
								if(loop.getDetails() != null && loop.getDetails().size() > 0) {
									KeepWatchService.getInstance().saveRecords(loop.getDetails());
								}
							}
						}
						jsonReader.endArray();
						jsonReader.close();
					} catch (Exception e) {
						e.printStackTrace();
						// Besides printing the stack trace, the parse error is reported to Umeng
						// analytics.
						MobclickAgent.reportError(EwinApplication.getInstance(), e);
					}
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(records);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, "api/keepwatch/record/module",
								headers, params, body, statusCode, requestTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
			
		});
	}
    
    /**
     * kvItems mix two filters in one list: keys 1 to 4 become resultCodes, and keys 5 and up
     * become fieldStatus values shifted down by 5. kvItems2 become inspectionLineIds.
     */
    private static void loadInspectionRecords(final int page, final String date, String buildingId,
    		List<User> users, List<KVItem> kvItems, List<KVItem> kvItems2, final RecordCallback recordCallback) {
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("date", date);
		params.add("buildingId", buildingId);
		params.add("executorIds", joinUserIds(users));
		params.add("resultCodes", joinKeysUpToFour(kvItems));
		String fieldStatus = joinKeysAboveFourShifted(kvItems);
		if (!StringUtils.isBlank(fieldStatus)) {
			// Example: keys "3" and "5" send resultCodes "3" and fieldStatus "0". Keys "5" and "6"
			// give "0,1", so fieldStatus is omitted and resultCodes is "". Only the exact strings
			// "0,1" and "1,0" are dropped.
			if (!fieldStatus.equals("0,1") && !fieldStatus.equals("1,0")) {//两种现场状态都选中时不加此条件
				params.add("fieldStatus", fieldStatus);
			}
		}
		params.add("inspectionLineIds", joinKeys(kvItems2));
		
		params.add("pageSize", String.valueOf(10));
		
		final String requestTag = "get inspectionRecord,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter
				.buildRequestLog(recordTag, "api/inspection/record", params, requestTag));
		HttpClient.getQuery("api/inspection/record", params, new Callback() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildSuccessLog(recordTag, "api/inspection/record",
								headers, params, body, requestTag));
				List<InspectionLoop> records = new ArrayList<InspectionLoop>();
				if(!StringUtils.isBlank(body)) {
					try {
						JsonReader jsonReader = new JsonReader(new StringReader(body));
						jsonReader.beginArray();
						while(jsonReader.hasNext()) {
							InspectionLoop loop = InspectionJsonParser.parseLoop(jsonReader);
							if(loop != null) {
								records.add(loop);
								if(loop.getInspectionRecords() != null && loop.getInspectionRecords().size() > 0) {
									// Each loop's inspection records are persisted through
									// saveRecordsAsLine while the array is still being read,
									// mirroring the patrol loader.
									InspectionManager.getInstance().saveRecordsAsLine(loop.getInspectionRecords());
								}
							}
						}
						jsonReader.endArray();
						jsonReader.close();
					} catch (Exception e) {
						e.printStackTrace();
						MobclickAgent.reportError(EwinApplication.getInstance(), e);
					}
				}
				if(recordCallback != null) {
					recordCallback.onSuccess(records);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers,
					Exception e, String body) {
				logger.debug(KeepWatchLogFormatter
						.buildFailureLogWithParams(recordTag, "api/inspection/record",
								headers, params, body, statusCode, requestTag));
				if(recordCallback != null) {
					recordCallback.onError(statusCode);
				}
			}
			
		});
	}

    /**
     * onError receives the HTTP status code. onSuccess receives the report read back from local
     * storage, not the raw response.
     */
    public interface WorkReportCallback {
    	void onSuccess(WorkReport workReport);
		void onError(int errorCode);
	}

	/**
	 * Sends one statistics flag set to 1 that matches the menu. Repair and malfunction reporting
	 * share the trouble flag. Attendance, meter reading and unknown names send only buildingId and
	 * date. Unlike the record loaders, no request or success line is written to the log4j logger.
	 */
	public static void loadWorkReport(final String date, final EwinMenu menu,
			final String buildingId, final WorkReportCallback callback) {
		RequestParams params = new RequestParams();
		params.add("buildingId", buildingId);
		params.add("date", date);
		//按菜单类型附加统计开关参数，1为开启
		if (menu.getName().equals(MenuRecordLoader.inspectionMenu)) {
			params.add("inspectionLocation", String.valueOf(1));
			params.add("inspectionEquipment", String.valueOf(1));
		} else if (menu.getName().equals(MenuRecordLoader.keepWatchMenu)) {
			params.add("keepWatch", String.valueOf(1));
		} else if (menu.getName().equals(MenuRecordLoader.repairMenu)
				|| menu.getName().equals(MenuRecordLoader.reportMalfunctionMenu)) {//故障、报修统一传trouble
			params.add("trouble", String.valueOf(1));
		} else if (menu.getName().equals(MenuRecordLoader.detectionMenu)) {
			params.add("detection", String.valueOf(1));
		} else if (menu.getName().equals(MenuRecordLoader.upkeepMenu)) {
			params.add("upkeep", String.valueOf(1));
		}
		
		HttpClient.getQuery("api/analysis/index", params,
				new Callback() {
					@Override
					public void onFailure(int statusCode,
							Headers headers, Exception e, String responseString) {
						Log.d("GetWorkReportTask", "query work report failed");
						if(callback != null) {
							callback.onError(statusCode);
						}
					}

					@Override
					public void onSuccess(int statusCode,
							Headers headers, String responseString) {
						
						// date must be in yyyy-MM-dd form; the parsed Date keys both the empty
						// report and the read-back below.
						Date reportDate = DateUtils.parseDate(date, "yyyy-MM-dd");
						if(!StringUtils.isEmpty(responseString)) {
							WorkReportParser parser = new WorkReportParser();
							List<WorkReportDetail> reportDetails = parser.parseReportDetails(buildingId, date, responseString);
							// An empty detail list is handled like an empty body: one empty
							// WorkReport is built for this date and building and saved. Otherwise
							// only the parsed details are saved.
							if(reportDetails == null || reportDetails.size() == 0) {
								// 统计结果集为空的时候 存储一条空数据
								WorkReport workReport = WorkReportManager.getInstance()
										.buildEmptyWorkReport(reportDate, buildingId);
								WorkReportManager.getInstance().saveWorkReport(workReport);
							} else {
								WorkReportManager.getInstance().saveWorkReportDetails(reportDetails);								
							}
							
						} else {
							// 统计结果为空 存储一条空的数据
							WorkReport workReport = WorkReportManager.getInstance()
									.buildEmptyWorkReport(reportDate, buildingId);
							WorkReportManager.getInstance().saveWorkReport(workReport);
						}
						if(callback != null) {
							// The lookup key is the date reformatted as yyyyMMdd digits and parsed
							// to an int. It carries no building id, so the callback gets whatever
							// WorkReportManager returns for that day.
							callback.onSuccess(WorkReportManager
									.getInstance().getWorkReport(
											Integer.parseInt(DateUtils.formatDate("yyyyMMdd", reportDate))));
						}
					}
				});
	}
}
