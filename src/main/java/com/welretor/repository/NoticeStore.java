/*
 * Caches notices locally and pages through them newest first. Writes use the generated NoticeDao.
 * Reads run raw SQL over the notice table and build each Notice with cursorToNotice, which maps
 * columns by position. Every method silently skips its work when the DaoSession is null.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Notice;
import com.welretor.dao.NoticeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class NoticeStore {

    public void saveNotice(Notice notice) {
        if (notice == null) {
            return;
        }
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            NoticeDao noticeDao = daoSession.getNoticeDao();
            // Loads the stored copy by id so the read status recorded on the device survives a
            // refreshed notice. Without this step, insertOrReplace would overwrite it with
            // whatever the incoming object carries.
            Notice dbNotice = noticeDao.load(notice.getId());
            if (dbNotice != null) {
                notice.setReadStatus(dbNotice.getReadStatus());
            }
            noticeDao.insertOrReplace(notice);
        }
    }

    public List<Notice> getRecentNotices() {
        // The result stays null, not empty, when there is no session or when the query throws
        // before the list is created. Callers must handle null here, unlike with getNoticesBefore.
        List<Notice> notices = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                // "limit 0,10" means offset 0 and count 10, which returns the ten highest ids.
                String sql = "select * from notice order by id desc limit 0,10";
                cursor = db.rawQuery(sql, new String[]{});
                notices = new ArrayList<>();
                while (cursor.moveToNext()) {
                    notices.add(cursorToNotice(cursor));
                }
            } catch (Exception it) {
                it.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return notices;
    }

    public List<Notice> getNoticesBefore(long beforeId) {
        // For paging, pass the smallest id of the previous page: with ids 1 to 25,
        // getRecentNotices returns 25 down to 16, and getNoticesBefore(16) returns 15 down to 6.
        List<Notice> notices = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                String sql = "select * from notice where id < ? order by id desc limit 0,10";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(beforeId)});
                while (cursor.moveToNext()) {
                    notices.add(cursorToNotice(cursor));
                }
            } catch (Exception it) {
                it.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return notices;
    }

    public Notice getNotice(long id) {
        Notice notice = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                String sql = "select * from notice where id = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
                // If more than one row matched, the last one read wins.
                while (cursor.moveToNext()) {
                    notice = cursorToNotice(cursor);
                }
            } catch (Exception it) {
                it.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return notice;
    }

    public void deleteNotice(long id) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            NoticeDao noticeDao = daoSession.getNoticeDao();
            QueryBuilder<Notice> query = noticeDao.queryBuilder();
            query.where(NoticeDao.Properties.Id.eq(id));
            // unique() throws if the query matches more than one row. The delete runs only when a
            // matching row exists.
            Notice notice = query.unique();
            if (notice != null) {
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    private Notice cursorToNotice(Cursor cursor) {
        // The argument order must follow the notice table's column order, indexes 0 to 11; a
        // schema change that moves columns silently assigns values to the wrong fields.
        return new Notice(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                cursor.getLong(3), cursor.getLong(4), cursor.getInt(5),
                cursor.getInt(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10), cursor.getString(11));
    }

}
