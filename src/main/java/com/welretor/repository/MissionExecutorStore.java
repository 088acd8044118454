/*
 * Persists and queries mission-executor links in the local greenDAO database and resolves the
 * users linked to them. Each method fetches the DaoSession from the application singleton; when it
 * is null the method does nothing, or returns an empty list or null. Writes go through the
 * generated DAO. The user lookups run a raw SQL join of MISSION_EXECUTOR with USER and copy a few
 * columns by position into fresh User objects. Deletes match rows by mission id and type,
 * optionally narrowed to one user's unique id.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MissionExecutor;
import com.welretor.dao.MissionExecutorDao;
import com.welretor.dao.User;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class MissionExecutorStore {

    public void saveMissionExecutors(List<MissionExecutor> missionExecutors) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The whole list is written in one transaction, and a row whose key already exists is
            // overwritten rather than duplicated.
            daoSession.getMissionExecutorDao().insertOrReplaceInTx(missionExecutors);
        }
    }

    public void deleteByMissionAndType(long missionId, int missionType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MissionExecutor> query = daoSession.getMissionExecutorDao().queryBuilder();
            query.where(MissionExecutorDao.Properties.MissionId.eq(missionId), MissionExecutorDao.Properties.MissionType.eq(missionType));
            // Deletes directly in SQL and leaves any entities already cached in the session
            // attached.
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteByMissionTypeAndUniqueId(long missionId, int missionType, long uniqueId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MissionExecutor> query = daoSession.getMissionExecutorDao().queryBuilder();
            query.where(MissionExecutorDao.Properties.MissionId.eq(missionId),
                    MissionExecutorDao.Properties.MissionType.eq(missionType)
                    , MissionExecutorDao.Properties.UniqueId.eq(uniqueId));
            query.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public List<User> getUsersByMission(long missionId, int missionType) {
        List<User> users = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                if (db == null) {
                    return users;
                }
                // This is a LEFT JOIN, so an executor row with no matching user still yields a
                // result row, with every u.* column null.
                String sql = "select u.* from MISSION_EXECUTOR m LEFT JOIN USER u on u.UNIQUE_ID = m.UNIQUE_ID WHERE m.MISSION_ID = ? and m.MISSION_TYPE = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(missionId), String.valueOf(missionType)});

                while (cursor.moveToNext()) {
                    User user = new User();
                    // Columns are read by index from u.*, so indexes 0, 1, 8 and 6 depend on the
                    // USER table's column order; adding or reordering columns there shifts what
                    // lands in each field.
                    user.setUniqueId(cursor.getLong(0));
                    user.setUserName(cursor.getString(1));
                    user.setHeadIcon(cursor.getString(8));
                    user.setMobile(cursor.getString(6));

                    users.add(user);
                }
            } catch (Exception it) {
                it.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return users;
    }

    public User getMissionUser(long id, int missionType, long uniqueId) {
        User user = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database db = daoSession.getDatabase();
                if (db == null) {
                    return user;
                }
                String sql = "select u.* from MISSION_EXECUTOR m LEFT JOIN USER u on u.UNIQUE_ID = m.UNIQUE_ID WHERE m.MISSION_ID = ? and m.MISSION_TYPE = ? and m.UNIQUE_ID = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(missionType), String.valueOf(uniqueId)});

                // This is the same join as getUsersByMission, narrowed to one unique id. If
                // several rows match, the loop keeps the last one. A null result means either no
                // match or no session.
                while (cursor.moveToNext()) {
                    user = new User();
                    user.setUniqueId(cursor.getLong(0));
                    user.setUserName(cursor.getString(1));
                    user.setHeadIcon(cursor.getString(8));
                    user.setMobile(cursor.getString(6));
                }
            } catch (Exception it) {
                it.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return user;
    }
}
