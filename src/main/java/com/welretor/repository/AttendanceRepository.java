/*
 * Reads and writes attendance records and attendance class rows in the local greenDAO database,
 * fetching the session from the application on every call. Every method does nothing, or returns
 * null or an empty list, when that session is null. Day lookups are limited to the current user's
 * unique id and pick the row with the latest client execute time. The paged listing uses raw SQL
 * so it can also include records the user observes, and it maps result columns by position.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.Attendance;
import com.welretor.dao.AttendanceClazz;
import com.welretor.dao.AttendanceClazzDao;
import com.welretor.dao.AttendanceDao;
import com.welretor.dao.DaoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class AttendanceRepository {

    /**
     * insertOrReplace keys on the entity's primary key, so saving an attendance whose id already
     * exists overwrites that row instead of adding a second one.
     */
    public void saveAttendance(Attendance attendance) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getAttendanceDao().insertOrReplace(attendance);
        }
    }

    /**
     * One day can hold several records, and ordering by client execute time descending puts the
     * most recent one at index 0. For example, entries at 08:55 and 18:02 give back the 18:02 one.
     * Returns null when nothing matches.
     */
    public Attendance findAttendanceByDay(String day) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Attendance> build = daoSession.getAttendanceDao().queryBuilder();
            build.where(AttendanceDao.Properties.Day.eq(day));
            build.where(AttendanceDao.Properties.UniqueId.eq(EwinApplication.getUserUniqueId()));
            build.orderDesc(AttendanceDao.Properties.ClientExecuteTime);
            List<Attendance> attendances = build.list();
            if (attendances != null && attendances.size() > 0) {
                return attendances.get(0);
            }
        }
        return null;
    }

    /**
     * Works like findAttendanceByDay with the type added as a third condition; the three arguments
     * to where are combined with AND.
     */
    public Attendance findAttendanceByDayAndType(String day, int type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Attendance> build = daoSession.getAttendanceDao().queryBuilder();
            build.where(AttendanceDao.Properties.Day.eq(day), AttendanceDao.Properties.UniqueId.eq(EwinApplication.getUserUniqueId()), AttendanceDao.Properties.Type.eq(type));
            build.orderDesc(AttendanceDao.Properties.ClientExecuteTime);
            List<Attendance> attendances = build.list();
            if (attendances != null && attendances.size() > 0) {
                return attendances.get(0);
            }
        }
        return null;
    }

    /**
     * unique() yields null when no row has this id.
     */
    public Attendance findAttendanceById(long id) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Attendance> build = daoSession.getAttendanceDao().queryBuilder();
            build.where(AttendanceDao.Properties.Id.eq(id));
            return build.unique();
        }
        return null;
    }

    /**
     * offset and pageSize fill SQLite's LIMIT offset,count, so offset 20 with pageSize 10 returns
     * rows 21 to 30, newest create time first. Any exception is printed and the rows added so far
     * are returned, so a failure gives a partial or empty list rather than an error.
     */
    public List<Attendance> listAttendancesPage(int offset, int pageSize) {
        List<Attendance> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            // The left join can yield one row per matching observer entry, and GROUP BY a.ID folds
            // these so each attendance appears once.
            try {
                // own attendances plus those the user observes (observer relation type 13)
                cursor = daoSession.getDatabase().rawQuery("select a.* from attendance a left join observer o on a.id = o.relation_id and o.relation_type =?" +
                                " where a.UNIQUE_ID=? or o.observer_user_id=? GROUP BY a.ID ORDER BY a.create_time DESC LIMIT ?,?",
                        new String[]{String.valueOf(13), String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(offset), String.valueOf(pageSize)});
                while (cursor.moveToNext()) {
                    // A first column that reads as 0 is taken as having no attendance id, and that
                    // row is skipped.
                    if (cursor.getLong(0) != 0) {
                        result.add(readAttendance(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether the loop finished or the
                // exception was caught.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Maps columns by position into the constructor, so it relies on select a.* returning the
     * table's columns in exactly this order. Columns 8 and 9 hold millisecond values that are
     * wrapped in Date.
     */
    private Attendance readAttendance(Cursor cursor) {
        return new Attendance(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), new Date(cursor.getLong(8)), new Date(cursor.getLong(9)),
                cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getLong(13), cursor.getInt(14));
    }

    /**
     * Leaves out rows with status -1 and sorts the rest by class id in ascending order.
     */
    public List<AttendanceClazz> listAttendanceClazzes() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<AttendanceClazz> builder = daoSession.getAttendanceClazzDao().queryBuilder();
            builder.where(AttendanceClazzDao.Properties.Status.notEq(-1));
            builder.orderAsc(AttendanceClazzDao.Properties.ClazzId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * load looks the row up by the DAO's primary key and returns null when no row has it.
     */
    public AttendanceClazz findAttendanceClazz(long clazzId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getAttendanceClazzDao().load(clazzId);
        }
        return null;
    }

    /**
     * Removes every attendance class row, not a filtered subset.
     */
    public void clearAttendanceClazzes() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getAttendanceClazzDao().deleteAll();
        }
    }

    /**
     * Writes the whole list in one transaction and replaces rows whose keys already exist.
     */
    public void saveAttendanceClazzes(List<AttendanceClazz> attendanceClazzes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getAttendanceClazzDao().insertOrReplaceInTx(attendanceClazzes);
        }
    }

    public void saveAttendanceClazz(AttendanceClazz attendanceClazz) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getAttendanceClazzDao().insertOrReplace(attendanceClazz);
        }
    }
}
