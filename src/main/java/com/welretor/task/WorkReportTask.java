/*
 * Builds work reports for every known building over three consecutive days and hands them to a
 * ReminderListenerAdapter. doInBackground runs fetchWorkReports, which calls loadWorkReport once
 * per day and building. Each call requests api/analysis/index, saves the returned details or an
 * empty report through WorkReportManager, then reads the stored report back. onPostExecute passes
 * the list to deliverResult, which notifies the listener.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.WorkReportManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.WorkReportParser;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkReportTask extends AsyncTask<Void, Void, List<WorkReport>> {
	private ReminderListenerAdapter listener;


	public ReminderListenerAdapter getListener() {
		return listener;
	}

	public void setListener(ReminderListenerAdapter listener) {
		this.listener = listener;
	}

	@Override
	protected List<WorkReport> doInBackground(Void... params) {
		return fetchWorkReports();
	}

	@Override
	protected void onPostExecute(List<WorkReport> result) {
		deliverResult(result);
	}

	protected List<WorkReport> fetchWorkReports() {
		//获取今日作业和昨日作业(第二天8点后为一昨日)
		Date currentDate = new Date();
		Date yesterday = null;
		String lastTimeStr = DateUtils.formatDate("yyyy-MM-dd", currentDate) + " " + "08:00";
		Date everyDayEight = DateUtils.parseDate(lastTimeStr,"yyyy-MM-dd HH:mm");
		if (currentDate.before(everyDayEight)) {
			yesterday = DateUtils.yesterday();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(yesterday);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			yesterday = calendar.getTime();
		} else {
			yesterday = DateUtils.yesterday();
		}
		//获取楼宇列表
		List<Building> buildings = BuildingManager.getInstance()
				.getAllBuildings();
		List<WorkReport> workReports = new ArrayList<>();
		// Before 08:00 the window starts two days back, otherwise one day back. Example: at 07:30
		// the days are two, three and four days ago; at 09:00 they are one, two and three days
		// ago.
		Date startDate = (Integer.parseInt(DateUtils.formatHour(currentDate)) < 8) ? DateUtils.addDays(-2, currentDate) : DateUtils.addDays(-1, currentDate);
		//前3天数据
		for (int day = 0; day < 3; day++) {
			// A null building list gives an empty result; otherwise N buildings yield 3N entries,
			// so 4 buildings mean 12 requests.
			if (buildings != null) {
				//遍历检测楼宇
				for (Building building : buildings) {
					// Entries are ordered by day first and then by building.
					workReports.add(loadWorkReport(DateUtils.addDays(day * -1, startDate), building.getBuildingId()));
				}
			}
		}
		return workReports;
	}

	/**
	 * Subclasses may override this; without a listener the list is dropped.
	 */
	protected void deliverResult(List<WorkReport> results) {
		if (listener != null) {
			listener.onRemindersLoaded(results);
		}

	}

	/**
	 * The date is formatted once as yyyy-MM-dd for the request and again as yyyyMMdd, parsed to an
	 * int, for the local lookup.
	 */
	public WorkReport loadWorkReport(final Date date, final String buildingId) {
		//日期字符串
		final String dateText = DateUtils.formatDate("yyyy-MM-dd", date);
			HttpClient.RequestParams params = new HttpClient.RequestParams();

			params.add("buildingId", buildingId);
			params.add("date", dateText);
			//detection
			params.add("detection", String.valueOf(1));
			//upkeep
			params.add("upkeep", String.valueOf(1));
			//trouble
			params.add("trouble", String.valueOf(1));
			//keepWatch
			params.add("keepWatch", String.valueOf(1));
			//inspectionLocation
			params.add("inspectionLocation", String.valueOf(1));
			//inspectionEquipment
			params.add("inspectionEquipment", String.valueOf(1));
			// All six section flags are sent as 1; a non-empty body is parsed into details for
			// this building and day, while an empty body stores a freshly built empty report
			// instead.
			HttpClient.getSync("api/analysis/index", params, new HttpClient.Callback() {
				@Override
				public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
					if (!StringUtils.isEmpty(responseString)) {
						List<WorkReportDetail> details = new WorkReportParser().parseReportDetails(buildingId, dateText, responseString);
						WorkReportManager.getInstance().saveWorkReportDetails(details);


					}else {
						WorkReport report = WorkReportManager.getInstance().buildEmptyWorkReport(date, buildingId);
						WorkReportManager.getInstance().saveWorkReport(report);
					}

				}

				@Override
				public void onFailure(int statusCode, okhttp3.Headers headers, Exception exception, String responseString) {
					// A failed request is only logged; the local lookup below still runs and
					// returns whatever is stored for that day.
					Log.d("GetWorkReportTask", "query work report failed");
				}
			});
		//从本地读取该日报表
		return WorkReportManager.getInstance().getWorkReport(Integer.parseInt(DateUtils.formatDate("yyyyMMdd", date)));
	}

}
