/*
 * Turns a work-report JSON object into WorkReportDetail rows, one per element of each analysis
 * array. Each row is tagged with a maintenance type id chosen by the array's key: detection 2,
 * upkeep 3, trouble 4, keep-watch 6. Location and equipment inspection arrays are merged into a
 * single type-1 detail with summed counts and a recomputed percent, which is appended last.
 * readReportDetails stamps every row with the building id, the date and a numeric yyyyMMdd key.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.WorkReportDetail;
import com.welretor.util.DateUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class WorkReportParser {
	
	private String TOTAL_KEY = "total";
	private String UN_FINISH_COUNT_KEY = "unFinishCount";
	private String FINISH_COUNT_KEY = "finishCount";
	private String MISSION_COUNT_KEY = "missionCount";
	private String UN_DISTRIBUTE_COUNT_KEY = "unDistributeCount";
	private String PERCENT_KEY = "percent";
	
	private String DETECTION_ANALYSIS_RESULTS_KEY="detectionAnalysisResults";
	private String UPKEEP_ANALYSIS_RESULTS_KEY = "upkeepAnalysisResults";
	private String TROUBLE_ANALYSIS_RESULTS_KEY = "troubleAnalysisResults"; 
	private String KEEP_WATCH_ANALYSIS_RESULTS_KEY = "keepWatchAnalysisResults"; 
	private String INSPECTION_LOCATION_ANALYSIS_RESULTS_KEY =  "inspectionLocationAnalysisResults"; 
	private String INSPECTION_EQUIPMENT_ANALYSIS_RESULTS_KEY = "inspectionEquipmentAnalysisResults";
	
	/**
	 * The JSON must be a single object. IOExceptions are printed, and the rows gathered before the
	 * failure are returned.
	 */
	public List<WorkReportDetail> parseReportDetails(String buildingId,String analysisDate,String json){
		JsonReader reader = new JsonReader(new StringReader(json));
		List<WorkReportDetail> workReportDetails = new ArrayList<WorkReportDetail>();
		
		WorkReportDetail inspectionDetail = null;
		
		try {

			reader.beginObject();
			while (reader.hasNext()) {
				
				// This inner loop drains every key of the object, so the outer loop's body runs
				// once.
				while (reader.hasNext()) {
					String key = reader.nextName();
					if (DETECTION_ANALYSIS_RESULTS_KEY.equals(key)) {
						workReportDetails.addAll(readReportDetails(reader,buildingId,2,analysisDate));
					} else if(UPKEEP_ANALYSIS_RESULTS_KEY.equals(key)){
						workReportDetails.addAll(readReportDetails(reader,buildingId,3,analysisDate));
					} else if(TROUBLE_ANALYSIS_RESULTS_KEY.equals(key)){
						workReportDetails.addAll(readReportDetails(reader,buildingId,4,analysisDate));
					} else if(KEEP_WATCH_ANALYSIS_RESULTS_KEY.equals(key)){
						workReportDetails.addAll(readReportDetails(reader,buildingId,6,analysisDate));
					} else if(INSPECTION_LOCATION_ANALYSIS_RESULTS_KEY.equals(key) || INSPECTION_EQUIPMENT_ANALYSIS_RESULTS_KEY.equals(key)){
						// location and equipment inspection results are summed into one detail
						List<WorkReportDetail> details = readReportDetails(reader,buildingId,1,analysisDate);
						
						if(details != null && details.size() > 0){
							if(inspectionDetail == null){
								inspectionDetail  = new WorkReportDetail();
								inspectionDetail.setMaintenanceTypeId(1);
							}
							
							// Only the first element of each inspection array is added in; a
							// missing count in the JSON is added as 0.
							WorkReportDetail tmpInspectionDetail = details.get(0);
							
							int missionCount = inspectionDetail.getMissionCount() == null ? 0 : inspectionDetail.getMissionCount();
							inspectionDetail.setMissionCount(missionCount + (tmpInspectionDetail.getMissionCount() == null ? 0 : tmpInspectionDetail.getMissionCount()));
							
							int unFinishCount = inspectionDetail.getUnFinishCount() == null ? 0 : inspectionDetail.getUnFinishCount();
							inspectionDetail.setUnFinishCount(unFinishCount + (tmpInspectionDetail.getUnFinishCount() == null ? 0 : tmpInspectionDetail.getUnFinishCount()));
							
							int finishCount = inspectionDetail.getFinishCount() == null ? 0 : inspectionDetail.getFinishCount();
							inspectionDetail.setFinishCount(finishCount + (tmpInspectionDetail.getFinishCount() == null ? 0 : tmpInspectionDetail.getFinishCount()));
							
							inspectionDetail.setBuildingId(tmpInspectionDetail.getBuildingId());
							inspectionDetail.setAnalysisDate(tmpInspectionDetail.getAnalysisDate());
							inspectionDetail.setAnalysisDateKey(tmpInspectionDetail.getAnalysisDateKey());
						}
						
					} else {
						reader.skipValue();
					}
				}
			}
			
			// The percent uses integer division and is truncated: 7 finished of 9 missions gives
			// 700/9 = 77, so "77%". A zero or absent mission count gives "0%" and avoids dividing
			// by zero.
			if(inspectionDetail != null){
				if(inspectionDetail.getMissionCount() == null || inspectionDetail.getMissionCount() == 0){
					inspectionDetail.setPercent("0%");
				} else {
					int percent = inspectionDetail.getFinishCount() * 100 / inspectionDetail.getMissionCount();
					inspectionDetail.setPercent(percent + "%");
				}
				workReportDetails.add(inspectionDetail);				
			}
			
			
			reader.endObject();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return workReportDetails;
	}
	
	/**
	 * The reader must be at an array start, and date must be in "yyyy-MM-dd" form. It is reparsed
	 * and reformatted into a long with the dashes dropped, so a date of another form fails inside
	 * DateUtils.
	 */
	public List<WorkReportDetail> readReportDetails(JsonReader reader,String buildingId,int maintenanceTypeId,String date) throws IOException {
		List<WorkReportDetail> workReportDetails = new ArrayList<WorkReportDetail>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			WorkReportDetail workReportDetail = new WorkReportDetail();
			reader.beginObject();
			workReportDetail.setBuildingId(buildingId);
			workReportDetail.setMaintenanceTypeId(maintenanceTypeId);
			workReportDetail.setAnalysisDate(date);
			workReportDetail.setAnalysisDateKey(Long.parseLong(DateUtils.formatDate("yyyyMMdd", DateUtils.parseDate(date,"yyyy-MM-dd"))));
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (MISSION_COUNT_KEY.equals(key)) {
					workReportDetail.setMissionCount(reader.nextInt());
				} else if (UN_FINISH_COUNT_KEY.equals(key)) {
					workReportDetail.setUnFinishCount(reader.nextInt());
				} else if (FINISH_COUNT_KEY.equals(key)) {
					workReportDetail.setFinishCount(reader.nextInt());
				} else if(PERCENT_KEY.equals(key)){
					workReportDetail.setPercent(reader.nextString());
				} else if(UN_DISTRIBUTE_COUNT_KEY.equals(key)){
					workReportDetail.setUnDistributeCount(reader.nextInt());
				} else if(TOTAL_KEY.equals(key)){
					// The key "total" also fills missionCount, so when both keys appear, whichever
					// comes later in the object wins.
					workReportDetail.setMissionCount(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			workReportDetails.add(workReportDetail);
		}
		reader.endArray();
		
		return workReportDetails;
	}
}
