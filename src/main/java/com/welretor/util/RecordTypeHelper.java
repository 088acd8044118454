/*
 * Resolves a numeric record type to its localized label from string resources, and totals the
 * entries across the record lists that RecordManager returns.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.manager.RecordManager;

import java.util.List;

public class RecordTypeHelper {

	/**
	 * Types 1 to 6 each map to their own string resource; 10 and every other value, including 0,
	 * fall back to the inspection label.
	 */
	public static String getRecordTypeName(int type, Context context) {
		String resultName;
		switch (type) {
			case 1:
				resultName = context.getResources().getString(R.string.inspection);
				break;
			case 2:
				resultName = context.getResources().getString(R.string.detection);
				break;
			case 3:
				resultName = context.getResources().getString(R.string.upkeep);
				break;
			case 4:
				resultName = context.getResources().getString(R.string.repair);
				break;
			case 5:
				resultName = context.getResources().getString(R.string.malfunction_report);
				break;
			case 6:
				resultName = context.getResources().getString(R.string.keep_watch);
				break;
			case 10:
				resultName = context.getResources().getString(R.string.inspection);
				break;
			default:
				resultName = context.getResources().getString(R.string.inspection);
		}
		return resultName;
	}


	/**
	 * Fetches eight lists from the RecordManager singleton and returns the sum of their sizes, so
	 * each element of each list counts once; a record list that is not fetched here is not
	 * counted.
	 */
	public static int getPendingRecordCount() {
		List<MaintenanceRecord> detectionRecords = RecordManager.getInstance().listDetectionRecords();
		List<MaintenanceRecord> upkeepRecords = RecordManager.getInstance().listUpkeepRecords();
		List<MalfunctionReport> reports = RecordManager.getInstance().listMalfunctionReports();
		List<MalfunctionRecord> repairRecords = RecordManager.getInstance().listMalfunctionRecords();
		List<InspectionRecord> inspectionRecords = RecordManager.getInstance().listInspectionRecords();
		List<KeepWatchRecord> keepWatchRecords = RecordManager.getInstance().listKeepWatchRecords();
		List<MeterRecord> meterRecords = RecordManager.getInstance().listMeterRecords();
		List<Equipment> equipments = RecordManager.getInstance().listEquipmentsInStatus();
		return detectionRecords.size() + upkeepRecords.size() + repairRecords.size() + reports.size() + inspectionRecords.size() + keepWatchRecords.size() + meterRecords.size() + equipments.size();
	}
}
