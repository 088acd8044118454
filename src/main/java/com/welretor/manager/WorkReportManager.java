/*
 * Saves and reads daily work reports and their per-building detail rows, through a lazily created
 * singleton over the work report store. A report's analysis date is held both as a yyyy-MM-dd
 * string and as a yyyyMMdd number, and detail rows are looked up by that number. Reads add
 * localized title and content, a creation time, and detail rows carrying building names from
 * BuildingManager. saveWorkReportDetails builds and saves a report from a list of detail rows, and
 * buildEmptyWorkReport makes a zeroed report for one building.
 */
package com.welretor.manager;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.repository.WorkReportStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.dao.Building;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDetail;
import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 工作报告管理
 */
public class WorkReportManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WorkReportManager instance;

    private WorkReportStore workReportDao;

    private WorkReportManager() {
        workReportDao = RepositoryHolder.getWorkReportStore();
    }

    public static WorkReportManager getInstance() {
        if (instance == null) {
            instance = new WorkReportManager();
        }
        return instance;
    }

    public void saveWorkReport(WorkReport workReport) {
        if (workReport == null)
            return;
        // The report row is saved first. Its building details are then replaced one map entry at a
        // time: the building id comes from the entry's first detail, and that date's rows for that
        // building are swapped for the entry's list.
        workReportDao.saveWorkReport(workReport);
        if (workReport.getBuildingDetails() != null
                && workReport.getBuildingDetails().size() > 0) {
            for (Map.Entry<String, List<WorkReportDetail>> entry : workReport.getBuildingDetails().entrySet()) {
                if (entry.getValue() != null)
                    workReportDao.replaceWorkReportDetails(workReport.getAnalysisDate(), entry.getValue().get(0).getBuildingId(), entry.getValue());
            }
        }
    }

    public List<WorkReport> getWorkReportPage(int page, int size) {
        // page is 1-based: page 3 with size 20 starts at row 40.
        List<WorkReport> workReports = workReportDao.listWorkReports((page - 1) * size, size);
        for (WorkReport report : workReports) {
            // Both strings come from string resources formatted with the Chinese locale, and the
            // analysis date string is the only argument.
            report.setTitle(String.format(Locale.CHINA, EwinApplication.getInstance().getString(R.string.work_report_title_format), report.getAnalysisDate()));
            report.setContent(String.format(Locale.CHINA, EwinApplication.getInstance().getString(R.string.work_report_content_format), report.getAnalysisDate()));
            List<WorkReportDetail> details = getWorkReportDetails(report.getAnalysisDateKey());
            report.setDetails(details);
            // The creation time is the analysis date at 08:00, parsed with the pattern yyyy-MM-dd
            // HH:mm.
            report.setCreateTime(DateUtils.parseDate(report.getAnalysisDate() + " 08:00", "yyyy-MM-dd HH:mm"));
        }
        return workReports;
    }

    /**
     * Returns the store's list unchanged when it is null or empty. Otherwise each row gets its
     * building name, or the unknown-building string when BuildingManager finds no building for
     * that id.
     */
    public List<WorkReportDetail> getWorkReportDetails(long analysisDateKey) {
        List<WorkReportDetail> reportDetails = workReportDao.listWorkReportDetails(analysisDateKey);
        if (reportDetails != null && reportDetails.size() > 0) {
            for (WorkReportDetail detail : reportDetails) {
                Building building = BuildingManager.getInstance().getBuildingById(detail.getBuildingId());
                detail.setBuildingName(building != null ? building.getBuildingName() : EwinApplication.getInstance().getString(R.string.unknown_building));
            }
        }
        return reportDetails;
    }

    public WorkReport getWorkReport(int workReportId) {
        WorkReport report = workReportDao.getWorkReport(workReportId);
        if (report != null) {
            List<WorkReportDetail> details = getWorkReportDetails(report.getAnalysisDateKey());
            report.setDetails(details);
        }
        return report;
    }

    public WorkReport getLatestWorkReport() {
        return workReportDao.getLatestWorkReport();
    }

    public void saveWorkReportDetails(List<WorkReportDetail> reportDetails) {
        if (reportDetails != null && reportDetails.size() > 0) {
            // The first detail's date sets the key for every detail in the list. A yyyy-MM-dd
            // string is parsed and then reformatted as yyyyMMdd, so the key is the year, month and
            // day digits read as one long.
            String analysisDate = reportDetails.get(0).getAnalysisDate();
            long dateKey = Long.parseLong(DateUtils.formatDate("yyyyMMdd", DateUtils.parseDate(analysisDate, "yyyy-MM-dd")));
            WorkReport report = new WorkReport(dateKey, analysisDate);
            for (WorkReportDetail reportDetail : reportDetails) {
                reportDetail.setAnalysisDateKey(dateKey);
            }
            report.setDetails(reportDetails);
            saveWorkReport(report);
        }
    }

    /**
     * Saves a report for the given day through saveWorkReport before any detail rows are set, then
     * attaches five zeroed rows for the building with maintenance type ids 2, 3, 1, 6 and 4, in
     * that order. Those rows are returned on the object and are not passed to the store here.
     */
    public WorkReport buildEmptyWorkReport(Date today, String buildingId) {
        WorkReport workReport = new WorkReport();
        String todayDate = DateUtils.formatDate("yyyy-MM-dd", today);
        long analysisDate = Long.parseLong(DateUtils.formatDate("yyyyMMdd", today));
        workReport.setAnalysisDate(todayDate);
        workReport.setAnalysisDateKey(analysisDate);
        WorkReportManager.getInstance().saveWorkReport(workReport);
        List<WorkReportDetail> workReportDetails = new ArrayList<>();
        WorkReportDetail reportDetail = new WorkReportDetail();
        reportDetail.setBuildingId(buildingId);
        reportDetail.setAnalysisDate(todayDate);
        reportDetail.setAnalysisDateKey(analysisDate);
        reportDetail.setMaintenanceTypeId(2);
        reportDetail.setFinishCount(0);
        reportDetail.setUnFinishCount(0);
        reportDetail.setMissionCount(0);
        reportDetail.setPercent("0%");

        WorkReportDetail reportDetail1 = new WorkReportDetail();
        reportDetail1.setBuildingId(buildingId);
        reportDetail1.setAnalysisDate(todayDate);
        reportDetail1.setAnalysisDateKey(analysisDate);
        reportDetail1.setMaintenanceTypeId(3);
        reportDetail1.setFinishCount(0);
        reportDetail1.setUnFinishCount(0);
        reportDetail1.setMissionCount(0);
        reportDetail1.setPercent("0%");

        WorkReportDetail reportDetail2 = new WorkReportDetail();
        reportDetail2.setBuildingId(buildingId);
        reportDetail2.setAnalysisDate(todayDate);
        reportDetail2.setAnalysisDateKey(analysisDate);
        reportDetail2.setMaintenanceTypeId(1);
        reportDetail2.setFinishCount(0);
        reportDetail2.setUnFinishCount(0);
        reportDetail2.setMissionCount(0);
        reportDetail2.setPercent("0%");

        WorkReportDetail reportDetail3 = new WorkReportDetail();
        reportDetail3.setBuildingId(buildingId);
        reportDetail3.setAnalysisDate(todayDate);
        reportDetail3.setAnalysisDateKey(analysisDate);
        reportDetail3.setMaintenanceTypeId(6);
        reportDetail3.setFinishCount(0);
        reportDetail3.setUnFinishCount(0);
        reportDetail3.setMissionCount(0);
        reportDetail3.setPercent("0%");

        WorkReportDetail reportDetail4 = new WorkReportDetail();
        reportDetail4.setBuildingId(buildingId);
        reportDetail4.setAnalysisDate(todayDate);
        reportDetail4.setAnalysisDateKey(analysisDate);
        reportDetail4.setMaintenanceTypeId(4);
        reportDetail4.setFinishCount(0);
        reportDetail4.setUnFinishCount(0);
        reportDetail4.setMissionCount(0);
        // Only this last row sets the undistributed count.
        reportDetail4.setUnDistributeCount(0);
        reportDetail4.setPercent("0%");

        workReportDetails.add(reportDetail);
        workReportDetails.add(reportDetail1);
        workReportDetails.add(reportDetail2);
        workReportDetails.add(reportDetail3);
        workReportDetails.add(reportDetail4);
        workReport.setDetails(workReportDetails);
        return workReport;
    }
}
