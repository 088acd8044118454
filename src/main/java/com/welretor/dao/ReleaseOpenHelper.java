/*
 * Upgrades the app's greenDAO schema by rebuilding tables according to the stored database
 * version. onUpgrade first runs the parent upgrade. For databases below 404 it drops and recreates
 * most mission and record tables, and creates rule and FAQ tables only if they are absent. For
 * three record tables it copies rows with POST_STATUS 1 or -1 out before the drop and writes them
 * back after the create. Databases below 407 also get a rebuilt WORK_REPORT_DETAIL table. Query
 * helpers read columns by position from the old layout, and insert helpers write one multi-row
 * INSERT built as SQL text.
 */
package com.welretor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.greendao.database.Database;

public class ReleaseOpenHelper extends OpenHelper {
	
	private Logger logger = Logger.getLogger("ReleaseOpenHelper");
	private Context mContext;
	
    public ReleaseOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.mContext = context;
    }
	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		// The parent upgrade runs before the version checks below, so these rebuilds act on the
		// schema as it leaves it.
		super.onUpgrade(db, oldVersion, newVersion);
		logger.debug("Current database version :" + oldVersion);
		// The checks are independent, not else-if: upgrading from 400 runs this block and the 407
		// block, while upgrading from 405 runs only the 407 block.
		if(oldVersion < 404) {
			// Each drop-then-create pair discards every row of that table; only the three record
			// tables further down have rows carried over.
			TrafficDetailDao.dropTable(db, true);
			TrafficDetailDao.createTable(db, true);

			KeepWatchMissionDao.dropTable(db, true);
			KeepWatchMissionDao.createTable(db, true);

			// 巡检
			InspectionMissionDao.dropTable(db, true);
			InspectionMissionDao.createTable(db, true);
			PatrolLoopDao.dropTable(db, true);
			PatrolLoopDao.createTable(db, true);
			InspectionLoopDao.dropTable(db, true);
			InspectionLoopDao.createTable(db, true);
			
			// 巡检规则
			RuleDao.createTable(db, true);
			// Like RuleDao just above, these rule tables and the FAQ tables below are only
			// created, never dropped, so an existing table keeps its rows.
			SymbolDao.createTable(db, true);
			RuleOptionDao.createTable(db, true);
			CheckedRuleOptionDao.createTable(db, true);
			RuleCycleRelDao.createTable(db, true);
			RuleEquipmentRelDao.createTable(db, true);
			RuleLocationRelDao.createTable(db, true);
			RuleRecordDao.createTable(db, true);
			
			// FAQ
			EquipmentFaqDao.createTable(db, true) ;
			OrganizationEquipmentFaqDao.createTable(db, true) ;
			MalfunctionFaqRelationDao.createTable(db, true) ;

			// 巡课
			AttendanceClazzDao.dropTable(db, true);
			AttendanceClazzDao.createTable(db, true);
			
			MaintenanceMissionDao.dropTable(db, true);
			MaintenanceMissionDao.createTable(db, true);
			
			// 安防巡检，保留暂存数据
			List<KeepWatchRecord> keepWatchRecordList = queryKeepWatchRecord(db);
			// The pending rows must be read into memory before this drop, because afterwards the
			// old table and its rows are gone; the insert after the create writes them back.
			KeepWatchRecordDao.dropTable(db, true);
			KeepWatchRecordDao.createTable(db, true);
			insertKeepwatchRecord(db, keepWatchRecordList);
			
			
			// 常规巡检，保留暂存数据
			List<InspectionRecord> inspectionRecordList = queryInspectionRecord(db);
			InspectionRecordDao.dropTable(db, true);
			InspectionRecordDao.createTable(db, true);
			insertInspectionRecord(db, inspectionRecordList);
			
			// 保养临时表
			List<MaintenanceRecord> maintenanceRecordList = queryMaintenanceRecord(db);
			MaintenanceRecordDao.dropTable(db, true);
			MaintenanceRecordDao.createTable(db, true);
			insertMaintenanceRecord(db, maintenanceRecordList);
		}
		
		// Rebuilding this table discards all of its rows; nothing is copied across.
		if(oldVersion < 407) {
			WorkReportDetailDao.dropTable(db, true);
			WorkReportDetailDao.createTable(db, true);
		}
		
	}
	
	/**
	 * Doubles embedded quotes so the value stays inside its double-quoted SQL literal.
	 */
	private static String escapeQuotes(Object value) {
		// A null value closes the surrounding quotes and is joined with NULL, so the whole literal
		// becomes SQL NULL. For example, ab"c becomes ab""c.
		if (value == null) {
			return "\" || NULL || \"";
		}
		// Only double quotes are doubled, because every caller wraps text values in double quotes;
		// for example, 5"x becomes 5""x, and single quotes pass through unchanged.
		return String.valueOf(value).replace("\"", "\"\"");
	}
	
	/**
	 * 获取故障临时表，修复代码
	 */
	private List<MalfunctionRecord> queryRepairRecord(Database db) {
		List<MalfunctionRecord> records = new ArrayList<>();
		
		// Only rows with POST_STATUS 1 or -1 are read. Columns are taken by index, so this mapping
		// depends on the old MALFUNCTION_RECORD column order, from troubleId at 0 to fixLevel at
		// 19.
		Cursor cursor = db.rawQuery("SELECT * FROM MALFUNCTION_RECORD WHERE POST_STATUS = 1 or POST_STATUS = -1;", null);
		while(cursor.moveToNext()) {
			MalfunctionRecord record = new MalfunctionRecord();
			record.setTroubleId(cursor.getLong(0));
			record.setRecordId(cursor.getLong(1));
			record.setEquipmentId(cursor.getString(2));
			record.setLocationId(cursor.getLong(3));
			record.setNote(cursor.getString(4));
			record.setReasonId(cursor.getInt(5));
			record.setReplacementStatus(cursor.getInt(6));
			record.setReplacementName(cursor.getString(7));
			// A stored 0 is read back as a null date; any other value goes through
			// DateUtils.toDate.
			record.setCreateTime(cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)));
			record.setLaborCosts(cursor.getFloat(9));
			record.setMaterialCosts(cursor.getFloat(10));
			record.setRecordSequence(cursor.getString(11));
			record.setExecutorId(cursor.getLong(12));
			record.setUniqueTag(cursor.getString(13));
			record.setPostStatus(cursor.getInt(14));
			record.setScanTime(cursor.getLong(15) == 0 ? null : DateUtils.toDate(cursor.getLong(15)));
			record.setLongitude(cursor.getDouble(16));
			record.setLatitude(cursor.getDouble(17));
			record.setFixType(cursor.getInt(18)) ;
			record.setFixLevel(cursor.getInt(19)) ;
			
			records.add(record);
		}
		cursor.close();
		
		return records;
	}
	
	
	private List<MalfunctionRecord> queryRepairRecord402(Database db) {
		List<MalfunctionRecord> records = new ArrayList<>();
		
		// Uses the same filter and positional mapping as queryRepairRecord, but only up to index
		// 15 (scanTime); it reads no coordinate or fix columns.
		Cursor cursor = db.rawQuery("SELECT * FROM MALFUNCTION_RECORD WHERE POST_STATUS = 1 or POST_STATUS = -1;", null);
		while(cursor.moveToNext()) {
			MalfunctionRecord record = new MalfunctionRecord();
			record.setTroubleId(cursor.getLong(0));
			record.setRecordId(cursor.getLong(1));
			record.setEquipmentId(cursor.getString(2));
			record.setLocationId(cursor.getLong(3));
			record.setNote(cursor.getString(4));
			record.setReasonId(cursor.getInt(5));
			record.setReplacementStatus(cursor.getInt(6));
			record.setReplacementName(cursor.getString(7));
			record.setCreateTime(cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)));
			record.setLaborCosts(cursor.getFloat(9));
			record.setMaterialCosts(cursor.getFloat(10));
			record.setRecordSequence(cursor.getString(11));
			record.setExecutorId(cursor.getLong(12));
			record.setUniqueTag(cursor.getString(13));
			record.setPostStatus(cursor.getInt(14));
			record.setScanTime(cursor.getLong(15) == 0 ? null : DateUtils.toDate(cursor.getLong(15)));
			record.setScanTime(cursor.getLong(15) == 0 ? null : DateUtils.toDate(cursor.getLong(15)));
			
			records.add(record);
		}
		cursor.close();
		
		return records;
	}
	
	/**
	 * 插入修复记录
	 */
	private void insertRepairRecord(Database db, List<MalfunctionRecord> list) {
		// A null or empty list builds no statement, since an INSERT with no VALUES tuple would not
		// be valid SQL.
		if(list != null && list.size() > 0) {
			StringBuilder builder = new StringBuilder("INSERT INTO MALFUNCTION_RECORD(TROUBLE_ID, RECORD_ID, EQUIPMENT_ID, LOCATION_ID, NOTE, RESULT, REASON_ID, REPLACEMENT_STATUS, REPLACEMENT_NAME, CREATE_TIME, LABOR_COSTS, MATERIAL_COSTS, RECORD_SEQUENCE, EXECUTOR_ID, UNIQUE_TAG, POST_STATUS, SCAN_TIME, LONGITUDE, LATITUDE) VALUES ");
			for(MalfunctionRecord record : list) {
				builder.append("(");
				// Numeric fields are appended unquoted; a null boxed value is appended as the text
				// null, which SQL reads as NULL.
				builder.append(record.getTroubleId());
				builder.append(",");
				builder.append(record.getRecordId());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getEquipmentId()));
				builder.append("\",");
				builder.append(record.getLocationId());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getNote()));
				builder.append("\",");
				builder.append(record.getResult());
				builder.append(",");
				builder.append(record.getReasonId());
				builder.append(",");
				builder.append(record.getReplacementStatus());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getReplacementName()));
				builder.append("\",");
				// Dates go in as epoch milliseconds from getTime. A null date makes the
				// conditional yield a null Long, which is appended as null; a date at 1000 ms
				// appends 1000.
				builder.append(record.getCreateTime() != null ? record.getCreateTime().getTime() : null);
				builder.append(",");
				builder.append(record.getLaborCosts());
				builder.append(",");
				builder.append(record.getMaterialCosts());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getRecordSequence()));
				builder.append("\",");
				builder.append(record.getExecutorId());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getUniqueTag()));
				builder.append("\",");
				builder.append(record.getPostStatus());
				builder.append(",");
				builder.append(record.getScanTime() != null ? record.getScanTime().getTime() : null);
				builder.append(",");
				builder.append(record.getLongitude());
				builder.append(",");
				builder.append(record.getLatitude());
				builder.append("),");
			}
			// Every tuple ends with "),", so dropping the last character removes only the final
			// comma; two records give VALUES (...),(...) with nothing trailing.
			builder.setLength(builder.length() - 1);
			// All rows go in one statement, so a single bad row makes the whole insert fail.
			db.execSQL(builder.toString());
		}
	}
	
	
	/**
	 * 获取常规巡检数据
	 */
	private List<InspectionRecord> queryInspectionRecord(Database db) {
		List<InspectionRecord> list = new ArrayList<>();
		// Reads pending inspection rows by index, which ties this mapping to the old
		// INSPECTION_RECORD column order (ID at 0 through POST_STATUS at 12).
		Cursor c = db.rawQuery("SELECT * from INSPECTION_RECORD WHERE POST_STATUS = 1 or POST_STATUS = -1;", null);
		while(c.moveToNext()) {
			InspectionRecord record = new InspectionRecord();
			record.setId(c.getLong(0));
			record.setType(c.getInt(1));
			record.setInspectionMissionId(c.getLong(2));
			record.setInspectionLineId(c.getLong(3));
			record.setEquipmentId(c.getString(4));
			record.setLocationId(c.getLong(5));
			record.setNote(c.getString(6));
			record.setExecutorId(c.getLong(7));
			record.setExecuteTime(c.getLong(8) == 0 ? null : DateUtils.toDate(c.getLong(8)));
			record.setUniqueTag(c.getString(9));
			record.setDetailUniqueTag(c.getString(10));
			record.setResultCode(c.getInt(11));
			record.setPostStatus(c.getInt(12));
			
			list.add(record);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * 插入常规巡检数据
	 */
	private void insertInspectionRecord(Database db, List<InspectionRecord> list) {
		if(list != null && list.size() > 0) {
			// The column list leaves out ID, so SQLite assigns new ids and restored rows do not
			// keep their old ones. LONGITUDE and LATITUDE are written from whatever the record
			// holds, since the query above does not read them.
			StringBuilder sb = new StringBuilder("INSERT INTO INSPECTION_RECORD(TYPE, INSPECTION_MISSION_ID, INSPECTION_LINE_ID, EQUIPMENT_ID, LOCATION_ID, NOTE, EXECUTOR_ID, EXECUTE_TIME, UNIQUE_TAG, DETAIL_UNIQUE_TAG, RESULT_CODE, POST_STATUS, LONGITUDE, LATITUDE)  VALUES");
			for(InspectionRecord record : list) {
				sb.append("(");
				sb.append(record.getType());
				sb.append(",");
				sb.append(record.getInspectionMissionId());
				sb.append(",");
				sb.append(record.getInspectionLineId());
				sb.append(",\"");
				sb.append(escapeQuotes(record.getEquipmentId()));
				sb.append("\",");
				sb.append(record.getLocationId());
				sb.append(",\"");
				sb.append(escapeQuotes(record.getNote()));
				sb.append("\",");
				sb.append(record.getExecutorId());
				sb.append(",");
				sb.append(record.getExecuteTime() != null ? record.getExecuteTime().getTime() : null);
				sb.append(",\"");
				sb.append(escapeQuotes(record.getUniqueTag()));
				sb.append("\",\"");
				sb.append(escapeQuotes(record.getDetailUniqueTag()));
				sb.append("\",");
				sb.append(record.getResultCode());
				sb.append(",");
				sb.append(record.getPostStatus());
				sb.append(",");
				sb.append(record.getLongitude());
				sb.append(",");
				sb.append(record.getLatitude());
				sb.append("),");
			}
			// Removes the comma after the last tuple, as in insertRepairRecord.
			sb.setLength(sb.length() - 1);
			db.execSQL(sb.toString());
		}
	}
	
	
	/**
	 * 获取安防巡检数据
	 */
	private List<KeepWatchRecord> queryKeepWatchRecord(Database db) {
		List<KeepWatchRecord> list = new ArrayList<>();
		// Reads pending keep-watch rows by index, from ID at 0 to POST_STATUS at 10, in the old
		// column order.
		Cursor c = db.rawQuery("SELECT * from KEEP_WATCH_RECORD WHERE POST_STATUS = 1 or POST_STATUS = -1;", null);
		while(c.moveToNext()) {
			KeepWatchRecord record = new KeepWatchRecord();
			record.setId(c.getLong(0));
			record.setKeepWatchMissionId(c.getLong(1));
			record.setPatrolLineId(c.getLong(2));
			record.setLocationId(c.getLong(3));
			record.setUniqueTag(c.getString(4));
			record.setDetailUniqueTag(c.getString(5));
			record.setNote(c.getString(6));
			record.setExecutorId(c.getLong(7));
			record.setResultCode(c.getInt(8));
			record.setExecuteTime(c.getLong(9) == 0 ? null : DateUtils.toDate(c.getLong(9)));
			record.setPostStatus(c.getInt(10));
			
			list.add(record);
		}
		c.close();
		
		return list;
	}
	
	
	/**
	 * 插入安防巡检数据
	 */
	private void insertKeepwatchRecord(Database db, List<KeepWatchRecord> list) {
		if(list != null && list.size() > 0) {
			// The values below follow this column list's order, which differs from the query's
			// read order; NOTE, for example, comes after DETAIL_UNIQUE_TAG here.
			StringBuilder sb = new StringBuilder("INSERT INTO KEEP_WATCH_RECORD(KEEP_WATCH_MISSION_ID, PATROL_LINE_ID, LOCATION_ID, UNIQUE_TAG, DETAIL_UNIQUE_TAG, NOTE, EXECUTOR_ID, RESULT_CODE, EXECUTE_TIME, POST_STATUS, LONGITUDE, LATITUDE) VALUES");
			for(KeepWatchRecord record : list) {
				sb.append("(");
				sb.append(record.getKeepWatchMissionId());
				sb.append(",");
				sb.append(record.getPatrolLineId());
				sb.append(",");
				sb.append(record.getLocationId());
				sb.append(",\"");
				sb.append(escapeQuotes(record.getUniqueTag()));
				sb.append("\",\"");
				sb.append(escapeQuotes(record.getDetailUniqueTag()));
				sb.append("\",\"");
				sb.append(escapeQuotes(record.getNote()));
				sb.append("\",");
				sb.append(record.getExecutorId());
				sb.append(",");
				sb.append(record.getResultCode());
				sb.append(",");
				// A null execute time is appended as SQL null; otherwise it is the time in epoch
				// milliseconds.
				sb.append(record.getExecuteTime() != null ? record.getExecuteTime().getTime() : null);
				sb.append(",");
				sb.append(record.getPostStatus());
				sb.append(",");
				sb.append(record.getLongitude());
				sb.append(",");
				sb.append(record.getLatitude());
				sb.append("),");
			}
			sb.setLength(sb.length() - 1);
			db.execSQL(sb.toString());
		}
	}
	
	/**
	 * 获取保养临时数据
	 */
	private List<MaintenanceRecord> queryMaintenanceRecord(Database db) {
		List<MaintenanceRecord> records = new ArrayList<>();
		
		// Keeps only maintenance rows with POST_STATUS -1 or 1, read by index from ID at 0 to
		// MISSION_CYCLE at 15.
		Cursor cursor = db.rawQuery("select * from MAINTENANCE_RECORD where POST_STATUS = -1 or POST_STATUS = 1;", null);
		while(cursor.moveToNext()) {
			MaintenanceRecord record = new MaintenanceRecord();
			record.setId(cursor.getLong(0));
			record.setMissionId(cursor.getLong(1));
			record.setEquipmentId(cursor.getString(2));
			record.setStatusTypeId(cursor.getInt(3));
			record.setNote(cursor.getString(4));
			// As in the other readers, a stored 0 becomes a null date.
			record.setMaintenanceTime(cursor.getLong(5) == 0 ? null : DateUtils.toDate(cursor.getLong(5)));
			record.setUniqueId(cursor.getLong(6));
			record.setUserName(cursor.getString(7));
			record.setMaintenanceTypeId(cursor.getInt(8));
			record.setPostStatus(cursor.getInt(9));
			record.setUniqueTag(cursor.getString(10));
			record.setReadStatus(cursor.getInt(11));
			record.setMissionSequence(cursor.getString(12));
			record.setRecordSequence(cursor.getString(13));
			record.setScanTime(cursor.getLong(14) == 0 ? null : DateUtils.toDate(cursor.getLong(14)));
			record.setMissionCycle(cursor.getInt(15));
			records.add(record);
		}
		
		cursor.close();
		return records;
	}
	
	/**
	 * 插入保养临时数据
	 */
	private void insertMaintenanceRecord(Database db, List<MaintenanceRecord> maintenanceRecordList) {
		if(maintenanceRecordList != null && maintenanceRecordList.size() > 0) {
			// ID is left out of the column list, so restored maintenance rows get new ids.
			StringBuilder builder = new StringBuilder("INSERT INTO MAINTENANCE_RECORD(MISSION_ID, EQUIPMENT_ID, STATUS_TYPE_ID, NOTE, MAINTENANCE_TIME, UNIQUE_ID, USER_NAME, MAINTENANCE_TYPE_ID, POST_STATUS, UNIQUE_TAG, READ_STATUS, MISSION_SEQUENCE, RECORD_SEQUENCE, SCAN_TIME, MISSION_CYCLE, LONGITUDE, LATITUDE) VALUES");
			for(MaintenanceRecord record : maintenanceRecordList) {
				builder.append("(");
				builder.append(record.getMissionId());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getEquipmentId()));
				builder.append("\",");
				builder.append(record.getStatusTypeId());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getNote()));
				builder.append("\",");
				builder.append(record.getMaintenanceTime() != null ? record.getMaintenanceTime().getTime() : null);
				builder.append(",");
				builder.append(record.getUniqueId());
				builder.append(",");
				builder.append("\"");
				builder.append(escapeQuotes(record.getUserName()));
				builder.append("\",");
				builder.append(record.getMaintenanceTypeId());
				builder.append(",");
				builder.append(record.getPostStatus());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getUniqueTag()));
				builder.append("\",");
				builder.append(record.getReadStatus());
				builder.append(",\"");
				builder.append(escapeQuotes(record.getMissionSequence()));
				builder.append("\",\"");
				builder.append(escapeQuotes(record.getRecordSequence()));
				builder.append("\",");
				builder.append(record.getScanTime() != null ? record.getScanTime().getTime() : null);
				builder.append(",");
				builder.append(record.getMissionCycle());
				builder.append(",");
				builder.append(record.getLongitude());
				builder.append(",");
				builder.append(record.getLatitude());
				builder.append("),");
			}
			// Trims the trailing comma before the single multi-row insert runs.
			builder.setLength(builder.length() - 1);
			db.execSQL(builder.toString());
		}
	}
	
}
