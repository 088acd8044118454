/*
 * Stores work reports and their detail rows in the shared greenDAO session. Reports are written
 * one at a time and read by primary key, as the newest by AnalysisDateKey, or as a slice. Details
 * are refreshed by deleting the rows for a date, optionally narrowed to one building, and then
 * inserting the new list. Details are read back by matching their AnalysisDateKey to a report id.
 * Every method returns early, or returns an empty or null result, when the session is missing.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.WorkReport;
import com.welretor.dao.WorkReportDao;
import com.welretor.dao.WorkReportDetail;
import com.welretor.dao.WorkReportDetailDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class WorkReportStore {


    /**
     * insertOrReplace overwrites an existing report with the same key rather than failing.
     */
    public void saveWorkReport(WorkReport report) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        WorkReportDao dao = session.getWorkReportDao();
        dao.insertOrReplace(report);
    }

    /**
     * Deletes only the details that match both date and building, then inserts the new list in one
     * transaction, so other buildings on that date keep their rows. An empty list just clears the
     * matching rows.
     */
    public void replaceWorkReportDetails(String analysisDate, String buildingId,
                                         List<WorkReportDetail> details) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        WorkReportDetailDao dao = session.getWorkReportDetailDao();
        QueryBuilder<WorkReportDetail> builder = dao.queryBuilder();
        WhereCondition condition1 = WorkReportDetailDao.Properties.AnalysisDate.eq(analysisDate);
        WhereCondition condition2 = WorkReportDetailDao.Properties.BuildingId.eq(buildingId);
        builder.where(condition1, condition2);
        DeleteQuery<WorkReportDetail> query = builder.buildDelete();
        // This delete leaves entity objects already cached by the session in place, so those
        // objects stay in memory after their rows are gone.
        query.executeDeleteWithoutDetachingEntities();
        dao.insertOrReplaceInTx(details);
    }

    /**
     * Same as replaceWorkReportDetails, but clears every detail for the date regardless of
     * building.
     */
    public void replaceWorkReportDetailsByDate(String analysisDate, List<WorkReportDetail> details) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        WorkReportDetailDao dao = session.getWorkReportDetailDao();
        QueryBuilder<WorkReportDetail> builder = dao.queryBuilder();
        WhereCondition condition = WorkReportDetailDao.Properties.AnalysisDate.eq(analysisDate);
        builder.where(condition);
        DeleteQuery<WorkReportDetail> query = builder.buildDelete();
        query.executeDeleteWithoutDetachingEntities();
        dao.insertOrReplaceInTx(details);
    }

    /**
     * page goes straight into offset, so it counts rows, not pages: page 20 with limit 10 skips
     * the 20 newest reports and returns the next 10.
     */
    public List<WorkReport> listWorkReports(int page, int limit) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return new ArrayList<WorkReport>();
        }
        WorkReportDao dao = session.getWorkReportDao();
        QueryBuilder<WorkReport> builder = dao.queryBuilder();
        builder.orderDesc(WorkReportDao.Properties.AnalysisDateKey);
        builder.offset(page);
        builder.limit(limit);
        return builder.list();
    }

    public WorkReport getWorkReport(long reportId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return null;
        }
        WorkReportDao dao = session.getWorkReportDao();
        // load looks the report up by primary key and yields null when no row has that id.
        return dao.load(reportId);
    }

    public List<WorkReportDetail> listWorkReportDetails(long reportId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return new ArrayList<WorkReportDetail>();
        }
        WorkReportDetailDao dao = session.getWorkReportDetailDao();
        QueryBuilder<WorkReportDetail> builder = dao.queryBuilder();
        // Details link to a report through AnalysisDateKey, so the report id is compared with that
        // column rather than with a detail's own id.
        builder.where(WorkReportDetailDao.Properties.AnalysisDateKey.eq(reportId));
        return builder.list();
    }

    /**
     * Returns the report with the largest AnalysisDateKey by taking one row from the descending
     * order, or null when the table is empty.
     */
    public WorkReport getLatestWorkReport() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return null;
        }
        WorkReportDao dao = session.getWorkReportDao();
        QueryBuilder<WorkReport> builder = dao.queryBuilder();
        builder.orderDesc(WorkReportDao.Properties.AnalysisDateKey);
        builder.offset(0);
        builder.limit(1);
        List<WorkReport> reports = builder.list();
        if (null == reports || reports.size() <= 0) {
            return null;
        } else {
            return reports.get(0);
        }
    }
}
