/*
 * Persists work tasks and counts unread items through the shared greenDAO session, using DAO calls
 * for writes and deletes and raw SQL for most reads. The list and single-task reads map each
 * work_task row through readWorkTask, which depends on the table's column order.
 * listRecentWorkTasks gives the first ten tasks by descending id, and listWorkTasksBefore
 * continues from a given id. The raw-query methods print and swallow errors, close any cursor they
 * opened, and return whatever they had gathered.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.WorkTask;
import com.welretor.dao.WorkTaskDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class WorkTaskStore {


    /**
     * A task already stored under the same id keeps its local read status, so an incoming copy
     * cannot overwrite it; every other field comes from the argument.
     */
    public void saveWorkTask(WorkTask workTask) {
        if (workTask == null) {
            return;
        }
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        WorkTaskDao dao = session.getWorkTaskDao();
        WorkTask local = dao.load(workTask.getId());
        if (local != null) {
            workTask.setReadStatus(local.getReadStatus());
        }
        dao.insertOrReplace(workTask);
    }

    /**
     * Counts work_task rows whose read_status is 1; yields 0 if the session is missing or the
     * query fails.
     */
    public int countUnreadWorkTasks() {
        int unread = 0;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return unread;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            cursor = database.rawQuery("select count(*) from work_task where read_status = ?",
                    new String[]{String.valueOf(1)});
            // count(*) yields a single row, so the loop reads that one value.
            while (cursor.moveToNext()) {
                unread = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unread;
    }


    public List<WorkTask> listRecentWorkTasks() {
        List<WorkTask> tasks = new ArrayList<WorkTask>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return tasks;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            // "limit 0,10" is the SQLite offset,count form: it skips none and takes ten, highest
            // ids first.
            cursor = database.rawQuery("select * from work_task order by id desc limit 0,10"
                    , new String[]{});
            WorkTask workTask = null;
            while (cursor.moveToNext()) {
                workTask = this.readWorkTask(cursor);
                tasks.add(workTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tasks;

    }


    /**
     * Counts reply rows with read_status 1 and relation_type 2, with both values bound as string
     * parameters.
     */
    public int countUnreadReplies() {
        int unread = 0;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return unread;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            cursor = database
                    .rawQuery(
                            "select count(*) from reply where read_status = ? and relation_type = ?",
                            new String[]{String.valueOf(1),
                                    String.valueOf(2)});
            while (cursor.moveToNext()) {
                unread = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unread;
    }

    public int countUnreadTotal() {
        // Each part falls back to 0 on its own, so a failure in one still returns the other's
        // count.
        return countUnreadWorkTasks() + countUnreadReplies();
    }

    /**
     * Keyset paging: pass the smallest id of the previous page to get the next ten older tasks.
     * Example: after ids 50 down to 41, passing 41 returns ids 40 down to 31.
     */
    public List<WorkTask> listWorkTasksBefore(Long id) {
        List<WorkTask> tasks = new ArrayList<WorkTask>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return tasks;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            cursor = database
                    .rawQuery("select * from work_task where id < ? order by id desc limit 0,10",
                            new String[]{String.valueOf(id)});
            WorkTask workTask = null;
            while (cursor.moveToNext()) {
                workTask = this.readWorkTask(cursor);
                tasks.add(workTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Reads the row with the given id through raw SQL; if several rows matched, the last one read
     * would win. Returns null when none matches or the query fails.
     */
    public WorkTask getWorkTask(Long id) {
        WorkTask workTask = null;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return workTask;
        }
        Cursor cursor = null;
        try {
            Database database = session.getDatabase();
            cursor = database.rawQuery("select * from work_task where id = ?",
                    new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                workTask = this.readWorkTask(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return workTask;
    }

    public void deleteWorkTask(long id) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        WorkTaskDao dao = session.getWorkTaskDao();
        QueryBuilder<WorkTask> builder = dao.queryBuilder();
        builder.where(WorkTaskDao.Properties.Id.eq(id));
        // Confirms that a matching row exists before deleting; unique() throws if several match.
        // The delete reuses the same builder, so it removes exactly the rows the id condition
        // selects.
        WorkTask workTask = builder.unique();
        if (workTask != null) {
            DeleteQuery<WorkTask> query = builder.buildDelete();
            query.executeDeleteWithoutDetachingEntities();
        }
    }

    // Builds a WorkTask from the columns 0..9 of a work_task row
    private WorkTask readWorkTask(Cursor cursor) {

        // select * must return columns in the order the WorkTask constructor expects; adding or
        // reordering columns in work_task would shift every value after the change.
        WorkTask workTask = new WorkTask(cursor.getLong(0), // id
                cursor.getString(1),
                cursor.getString(2),
                cursor.getLong(3),
                cursor.getLong(4),
                cursor.getLong(5),
                cursor.getInt(6),
                cursor.getString(7),
                cursor.getInt(8),
                cursor.getString(9)
        );
        return workTask;
    }

}
