/*
 * Static helpers over the application's shared greenDAO session that keep two tables: traffic
 * totals keyed by a time string, and one detail row per request. The add methods read any existing
 * total for a time key and write back the sum, so repeated calls accumulate. The detail methods
 * save rows, page through them newest first, and count them by HTTP status. Every method first
 * fetches the session from the application singleton and returns nothing, null, zero or an empty
 * list when it is missing.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.bean.RequestStatus;
import com.welretor.dao.DaoSession;
import com.welretor.dao.TrafficDetail;
import com.welretor.dao.TrafficDetailDao;
import com.welretor.dao.TrafficStatus;
import com.welretor.dao.TrafficStatusDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class TrafficStore {


    /**
     * Adds wifi byte counts to the row for this time, creating the row when none exists. Example:
     * a row holding wifiDown 500 and a call with wifiDown 200 leaves 700. With no row, a new one
     * stores 200 down and zero for both mobile fields. Any database error is printed and
     * swallowed, so callers get no signal that the write failed.
     */
    public static void addWifiTraffic(String time, long wifiDown, long wifiUp) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        try {
            TrafficStatusDao dao = session.getTrafficStatusDao();
            QueryBuilder<TrafficStatus> builder = dao.queryBuilder();
            // Matching the exact time string means each distinct string is its own bucket;
            // unique() returns null when nothing matches.
            WhereCondition condition = TrafficStatusDao.Properties.Time.eq(time);
            builder.where(condition);
            TrafficStatus status = builder.unique();
            long wDown = wifiDown;
            long wUp = wifiUp;
            if (status != null) {
                wDown += status.getWifiDown();
                wUp += status.getWifiUp();
                status.setWifiDown(wDown);
                status.setWifiUp(wUp);
            } else {
                status = new TrafficStatus();
                status.setWifiUp(wUp);
                status.setWifiDown(wDown);
                status.setMobileDown(0L);
                status.setMobileUp(0L);
                status.setTime(time);
            }
            // A loaded entity keeps its key, so insertOrReplace overwrites that row instead of
            // adding a second one for the same time.
            dao.insertOrReplace(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors addWifiTraffic for the mobile columns: it sums into an existing row, or starts a new
     * one with both wifi fields at zero.
     */
    public static void addMobileTraffic(String time, long mobileDown, long mobileUp) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        try {
            TrafficStatusDao dao = session.getTrafficStatusDao();
            QueryBuilder<TrafficStatus> builder = dao.queryBuilder();
            WhereCondition condition = TrafficStatusDao.Properties.Time.eq(time);
            builder.where(condition);
            TrafficStatus status = builder.unique();
            long mDown = mobileDown;
            long mUp = mobileUp;
            if (status != null) {
                mDown += status.getMobileDown();
                mUp += status.getMobileUp();
                status.setMobileDown(mDown);
                status.setMobileUp(mUp);
            } else {
                status = new TrafficStatus();
                status.setWifiUp(0L);
                status.setWifiDown(0L);
                status.setMobileDown(mDown);
                status.setMobileUp(mUp);
                status.setTime(time);
            }
            dao.insertOrReplace(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the single row for the time key, or null when none exists or the session is missing;
     * unlike the add methods, query errors reach the caller.
     */
    public static TrafficStatus getTrafficStatus(String time) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return null;
        }
        TrafficStatusDao dao = session.getTrafficStatusDao();
        QueryBuilder<TrafficStatus> builder = dao.queryBuilder();
        WhereCondition condition = TrafficStatusDao.Properties.Time.eq(time);
        builder.where(condition);
        return builder.unique();
    }

    /**
     * Returns at most 100 rows from the start of the table with no ordering clause, so the order
     * is whatever the database yields.
     */
    public static List<TrafficStatus> listTrafficStatuses() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return new ArrayList<TrafficStatus>();
        }
        TrafficStatusDao dao = session.getTrafficStatusDao();
        QueryBuilder<TrafficStatus> builder = dao.queryBuilder();
        builder.limit(100);
        builder.offset(0);
        return builder.list();
    }

    public static void saveTrafficDetail(TrafficDetail detail) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        try {
            TrafficDetailDao dao = session.getTrafficDetailDao();
            dao.insertOrReplace(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page is 1-based, with 30 rows per page and the newest time first: page 1 uses offset 0, and
     * page 3 uses offset 60 and returns rows 61 to 90.
     */
    public static List<TrafficDetail> listTrafficDetails(int page) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return new ArrayList<TrafficDetail>();
        }
        TrafficDetailDao dao = EwinApplication.getInstance().getDaoSession().getTrafficDetailDao();
        QueryBuilder<TrafficDetail> builder = dao.queryBuilder();
        builder.orderDesc(TrafficDetailDao.Properties.Time);
        builder.limit(30);
        builder.offset((page - 1) * 30);
        return builder.list();
    }

    /**
     * Counts detail rows whose HTTP status equals the given code; the long count is narrowed to
     * int.
     */
    public static int countTrafficDetailsByStatus(int status) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return 0;
        }
        TrafficDetailDao dao = EwinApplication.getInstance().getDaoSession().getTrafficDetailDao();
        QueryBuilder<TrafficDetail> builder = dao.queryBuilder();
        builder.where(TrafficDetailDao.Properties.HttpStatus.eq(status));
        long count = builder.count();
        return (int) count;
    }

    /**
     * Counts rows whose status is anything but 200, which is the complement of
     * countTrafficDetailsByStatus(200) among rows that have a status.
     */
    public static int countNonOkTrafficDetails() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return 0;
        }
        TrafficDetailDao dao = EwinApplication.getInstance().getDaoSession().getTrafficDetailDao();
        QueryBuilder<TrafficDetail> builder = dao.queryBuilder();
        builder.where(TrafficDetailDao.Properties.HttpStatus.notEq(200));
        long count = builder.count();
        return (int) count;
    }

    public static int countTrafficDetails() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return 0;
        }
        TrafficDetailDao dao = EwinApplication.getInstance().getDaoSession().getTrafficDetailDao();
        long count = dao.count();
        return (int) count;
    }

    /**
     * Builds one RequestStatus per distinct HTTP status, paired with its row count, from a raw
     * grouped query on TRAFFIC_DETAIL.
     */
    public static List<RequestStatus> listRequestStatusCounts() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        List<RequestStatus> statuses = new ArrayList<RequestStatus>();
        if (session == null) {
            return statuses;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            if (database == null) {
                return statuses;
            }
            cursor = database
                    .rawQuery(
                            "select HTTP_STATUS,count(*) from TRAFFIC_DETAIL GROUP BY HTTP_STATUS;",
                            null);
            // Column 0 is the status and column 1 its count, matching the select order; if an
            // error occurs midway, the entries read so far are still returned.
            while (cursor.moveToNext()) {
                int status = cursor.getInt(0);
                int count = cursor.getInt(1);
                RequestStatus s = new RequestStatus(status, count);
                statuses.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return statuses;
    }
}
