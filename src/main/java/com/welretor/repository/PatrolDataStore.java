/*
 * Stores and reads patrol data (missions, patrol lines, the locations on each line, loops and
 * check records) in the local greenDAO database. Each method fetches the DaoSession from the
 * application singleton on every call. When the session is null, the method does nothing or
 * returns an empty list, null or 0. Most reads go through QueryBuilder. Queries that join observer
 * and executor tables, or match inside a comma list, use raw SQL and map rows back by column
 * position. Records are keyed by location plus UniqueTag, and writes delete any matching rows
 * first so at most one row is left.
 */
package com.welretor.repository;

import android.database.Cursor;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchMissionDao;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.KeepWatchRecordDao;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineDao;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLineLocationDao;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.PatrolLoopDao;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class PatrolDataStore {

    /**
     * Sets status to -1 with a raw update, which takes the row out of every status-0 query in this
     * class. Any exception is printed and swallowed, and 0 is returned whether or not a row was
     * updated.
     */
    public int cancelMission(long keepWatchMissionId) {
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null) {
                Database db = session.getDatabase();
                if (db != null) {
                    db.execSQL("update KEEP_WATCH_MISSION set status =? where KEEP_WATCH_MISSION_ID=?",
                            new String[]{String.valueOf(-1), String.valueOf(keepWatchMissionId)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveMission(KeepWatchMission m) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            KeepWatchMissionDao dao = session.getKeepWatchMissionDao();
            // insertOrReplace overwrites a row with the same key instead of failing, so calling
            // this again for the same mission simply updates it.
            dao.insertOrReplace(m);
        }
    }

    public void saveMissionIfAbsent(KeepWatchMission m) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) return;
        KeepWatchMissionDao missionDao = session.getKeepWatchMissionDao();
        // The lookup uses getMissionId() as the key. Returning early leaves an existing row, and
        // its status, untouched.
        if (missionDao.load(m.getMissionId()) != null) return;
        // Status -2 is neither 0 nor -1, so a mission saved here is not returned by
        // findActiveMission, getActiveMissions or the user mission queries until another save
        // changes its status.
        m.setStatus(-2);
        missionDao.insertOrReplace(m);
    }

    public void replaceLineLocations(List<PatrolLineLocation> ll) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            PatrolLineLocationDao dao = session.getPatrolLineLocationDao();
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            // The list must be non-empty, or get(0) throws IndexOutOfBoundsException. Only the
            // rows of the first element's line are cleared, so every element is expected to carry
            // that same line id.
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(ll.get(0).getPatrolLineId()));
            // Clearing first removes locations that are no longer on the line. insertOrReplaceInTx
            // then writes the new set in one transaction.
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
            dao.insertOrReplaceInTx(ll);
        }
    }

    public void savePatrolLine(PatrolLine p) {
        if (p == null) return;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            PatrolLineDao dao = session.getPatrolLineDao();
            dao.insertOrReplace(p);
        }
    }

    public void savePatrolLineIfAbsent(PatrolLine p) {
        if (p == null) return;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            PatrolLineDao dao = session.getPatrolLineDao();
            QueryBuilder<PatrolLine> qb = dao.queryBuilder();
            qb.where(PatrolLineDao.Properties.PatrolLineId.eq(p.getPatrolLineId()));
            // Inserts only when no row has this PatrolLineId, so a stored line is never
            // overwritten here. savePatrolLine is the overwriting variant.
            if (qb.unique() == null) {
                dao.insertOrReplace(p);
            }
        }
    }

    public List<PatrolLineLocation> getLineLocations(long lineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(lineId));
            // Sort gives the order in which the locations appear along the line.
            qb.orderAsc(PatrolLineLocationDao.Properties.Sort);
            return qb.list();
        } else return new ArrayList<>(0);
    }

    public PatrolLineLocation findLineLocation(Long lineId, Long locationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(lineId),
                    PatrolLineLocationDao.Properties.LocationId.eq(locationId));
            qb.orderAsc(PatrolLineLocationDao.Properties.Sort);
            // unique() throws DaoException if more than one row matches the pair.
            // findFirstLineLocation performs the same lookup but tolerates duplicates.
            return qb.unique();
        } else return null;
    }

    public List<PatrolLineLocation> getLineLocationPage(long lineId, int pageIndex, int pageSize) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        // The start offset is the page number times the page size. For example, pageIndex 2 with
        // pageSize 20 skips 40 rows and returns rows 41 to 60.
        int start = pageIndex * pageSize;
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(lineId));
            qb.orderAsc(PatrolLineLocationDao.Properties.Sort);
            qb.offset(start).limit(pageSize);
            return qb.list();
        } else return new ArrayList<>(0);
    }

    public int countLineLocations(long lineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        int count = 0;
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(lineId));
            // The count comes from the database rather than from loading entities.
            // countLineLocationsRaw gives the same figure through raw SQL.
            count = (int) qb.count();
        }
        return count;
    }

    public PatrolLine findActivePatrolLine(long patrolLineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLine> qb = session.getPatrolLineDao().queryBuilder();
            qb.where(PatrolLineDao.Properties.PatrolLineId.eq(patrolLineId),
                    PatrolLineDao.Properties.Status.eq(0));
            List<PatrolLine> pl = qb.list();
            // Taking the first element of list() rather than calling unique() avoids an exception
            // when duplicate line rows exist.
            if (pl != null && pl.size() > 0) {
                return pl.get(0);
            }
        }
        return null;
    }

    public PatrolLine findPatrolLine(long patrolLineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLine> qb = session.getPatrolLineDao().queryBuilder();
            qb.where(PatrolLineDao.Properties.PatrolLineId.eq(patrolLineId));
            List<PatrolLine> pl = qb.list();
            if (pl != null && pl.size() > 0) {
                return pl.get(0);
            }
        }
        return null;
    }

    public PatrolLineLocation findFirstLineLocation(long lineId, long locationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.PatrolLineId.eq(lineId),
                    PatrolLineLocationDao.Properties.LocationId.eq(locationId));
            List<PatrolLineLocation> list = qb.list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    public List<KeepWatchMission> getUserMissionPage(long time, int pageIndex, int pageSize) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        List<KeepWatchMission> missionList = new ArrayList<>();
        if (session != null) {
            // Each LEFT JOIN restricts its join condition to the current user, so a mission passes
            // the WHERE clause if the user is an executor, the creator or an observer. GROUP BY
            // collapses the duplicate rows that several joined matches would produce. A mission is
            // returned only while time lies strictly between START_DATE and END_DATE.
            String sql = "select m.* from KEEP_WATCH_MISSION m  " +
                    "LEFT JOIN OBSERVER o ON o.RELATION_ID = m.KEEP_WATCH_MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=? " +
                    " left join mission_executor e on e.mission_id = m.KEEP_WATCH_MISSION_ID and e.mission_type = ? and e.unique_id = ? " +
                    "where m.STATUS = 0 and (e.unique_id = ? or m.CREATOR_ID=? or o.OBSERVER_USER_ID=?) " +
                    " and m.START_DATE < ? and m.END_DATE > ? GROUP BY m.KEEP_WATCH_MISSION_ID ORDER BY m.CREATE_TIME DESC ";

            // The page is added only when pageSize is positive, so 0 returns every match. SQLite
            // reads LIMIT a,b as offset a and count b, so pageIndex is used directly as a row
            // offset. For example, 20,10 skips 20 rows and returns 10.
            if (pageSize > 0) sql += " LIMIT " + pageIndex + "," + pageSize;

            Cursor cursor = null;
            try {
                // The bindings follow the placeholders in order: observer relation type 10,
                // observer user, executor mission type 6, executor user, then the three WHERE user
                // ids, and finally time for both date bounds.
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(10),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(6),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(time), String.valueOf(time)});
                while (cursor.moveToNext()) {
                    missionList.add(missionFromCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return missionList;
    }

    public KeepWatchMission findActiveMission(long missionId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchMission> qb = session.getKeepWatchMissionDao().queryBuilder();
            qb.where(KeepWatchMissionDao.Properties.KeepWatchMissionId.eq(missionId),
                    KeepWatchMissionDao.Properties.Status.eq(0));
            // Matches on KeepWatchMissionId with status 0. Missions cancelled (-1) or saved
            // through saveMissionIfAbsent (-2) give null.
            return qb.unique();
        }
        return null;
    }

    public KeepWatchMission findMission(long missionId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchMission> qb = session.getKeepWatchMissionDao().queryBuilder();
            qb.where(KeepWatchMissionDao.Properties.KeepWatchMissionId.eq(missionId));
            return qb.unique();
        }
        return null;
    }

    public KeepWatchRecord findRecord(long inspectionLocationId, String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        KeepWatchRecord record = null;
        if (session != null) {
            KeepWatchRecordDao dao = session.getKeepWatchRecordDao();
            QueryBuilder<KeepWatchRecord> qb = dao.queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.LocationId.eq(inspectionLocationId),
                    KeepWatchRecordDao.Properties.UniqueTag.eq(uniqueTag));
            try {
                // unique() returns null when nothing matches and throws DaoException when more
                // than one row matches. The catch below handles the second case.
                record = qb.unique();
            } catch (DaoException e) {
                // More than one match: keep the first record and drop the duplicates
                List<KeepWatchRecord> records = qb.list();
                record = records.get(0);
                // All rows for the pair are deleted, and the first is inserted again with its own
                // id. For example, rows 7 and 9 become a single row 7.
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
                dao.insert(record);
            } catch (Exception e) {
                // Any other failure is printed, and record stays null.
                e.printStackTrace();
            }
        }
        return record;
    }

    public int countRecordsByTag(String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.UniqueTag.eq(uniqueTag));
            return (int) qb.count();
        }
        return 0;
    }

    public int countSuccessfulRecords(String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.UniqueTag.eq(uniqueTag),
                    KeepWatchRecordDao.Properties.ResultCode.eq(1));
            return (int) qb.count();
        }
        return 0;
    }

    public List<KeepWatchRecord> getUnpostedRecords() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            // A record is treated as pending when its PostStatus is -1 or 1. updatePostStatus is
            // what moves records out of this set.
            qb.where(KeepWatchRecordDao.Properties.PostStatus.in(Integer.valueOf(-1), Integer.valueOf(1)));
            return qb.list();
        }
        return new ArrayList<>(0);
    }

    public int countUnpostedRecords() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.PostStatus.in(Integer.valueOf(-1), Integer.valueOf(1)));
            return (int) qb.count();
        }
        return 0;
    }

    public void saveRecord(KeepWatchRecord record) {
        // The log line is built before the session check and dereferences record, so a null record
        // throws here.
        EwinApplication.getLogger().debug(KeepWatchLogFormatter
                .buildRunLog("DB","KeepWatchRecord","save keepwatch record,locationId:"
                        +record.getLocationId()+",uniqueTag:"+record.getUniqueTag()+",detailUniqueTag:"
                        +record.getDetailUniqueTag()+",status"+record.getPostStatus()+",missionId:"
                        +record.getKeepWatchMissionId()));
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            DaoSession sess = EwinApplication.getInstance().getDaoSession();
            KeepWatchRecordDao dao = sess.getKeepWatchRecordDao();
            QueryBuilder<KeepWatchRecord> qb = dao.queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.LocationId.eq(record.getLocationId()),
                    KeepWatchRecordDao.Properties.UniqueTag.eq(record.getUniqueTag()));
            List<KeepWatchRecord> records = qb.list();
            if (records.size() > 0) {
                // Copying the first match's id means insertOrReplace writes the record under the
                // existing key. For example, matches with ids 7 and 9 leave one row with id 7.
                record.setId(records.get(0).getId());
                // Every row for this location and tag is removed, including duplicates, so only
                // the incoming record remains. On the first save the list is empty and the record
                // is simply inserted.
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insertOrReplace(record);
        }
    }

    /**
     * Replaces stored loops that match this loop's tag, then saves it. Every tag, "system" or
     * not, matches exactly, so only loops with the same tag are deleted.
     */
    public void saveLoop(PatrolLoop l) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            PatrolLoopDao dao = session.getPatrolLoopDao();
            QueryBuilder<PatrolLoop> qb = dao.queryBuilder();
            // The tag is matched exactly. For example, tag "12" does not remove loops tagged
            // "123" or "A12".
            qb.where(PatrolLoopDao.Properties.UniqueTag.eq(l.getUniqueTag()));
            List<PatrolLoop> loops = qb.list();
            // The list is loaded only to decide whether a delete is needed. The delete uses the
            // same tag condition.
            if (loops != null && loops.size() > 0) {
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insertOrReplace(l);
        }
    }

    /**
     * The id is concatenated into the SQL text. A null patrolLineId produces "=null", which matches no
     * row, so the count is 0.
     */
    public int countLineLocationsRaw(Long patrolLineId) {
        int count = 0;
        Cursor cursor = null;
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session == null) return count;
            Database db = session.getDatabase();
            if (db == null) return count;
            String sql = "select COUNT(*) from PATROL_LINE_LOCATION WHERE PATROL_LINE_ID=" + patrolLineId + ";";
            cursor = db.rawQuery(sql, new String[]{});
            // COUNT(*) yields a single row, so the loop reads that one value. If the query fails,
            // count stays 0.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns loops where the user id is one of the ids in executor_ids, or where the user created
     * the mission, ordered by latest end time. The first binding is a row offset, not a page number.
     */
    public List<PatrolLoop> getLoopPage(int pageIndex, int pageSize) {
        List<PatrolLoop> loops = new ArrayList<>();
        Cursor cursor = null;
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session == null) return loops;
            Database db = session.getDatabase();
            if (db == null) return loops;
            String sql = "select p.* from PATROL_LOOP p LEFT JOIN KEEP_WATCH_MISSION k on k.KEEP_WATCH_MISSION_ID= P.KEEP_WATCH_MISSION_ID " +
                    "where (',' || p.executor_ids || ',') like ? or k.creator_id =? order by p.END_TIME Desc " +
                    "LIMIT ?,?";
            // executor_ids is wrapped in commas and matched as a whole id. An id such as 5 does
            // not match a list that contains 15 or 50.
            cursor = db.rawQuery(sql, new String[]{"%,"+EwinApplication.getUserUniqueId()+",%",String.valueOf(EwinApplication.getUserUniqueId()),
                    String.valueOf(pageIndex),String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                loops.add(loopFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return loops;
    }

    public List<PatrolLoop> getLoopPageForMission(int pageIndex, int pageSize, long missionId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLoop> pl = session.getPatrolLoopDao().queryBuilder();
            pl.where(PatrolLoopDao.Properties.KeepWatchMissionId.eq(missionId));
            pl.orderDesc(PatrolLoopDao.Properties.EndTime);
            // pageIndex goes straight to offset, so it counts rows, not pages, as in getLoopPage.
            pl.offset(pageIndex);
            pl.limit(pageSize);
            return pl.list();
        } else
            return new ArrayList<>(0);
    }

    public List<PatrolLineLocation> getLineLocationsByLocation(long locationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLineLocation> qb = session.getPatrolLineLocationDao().queryBuilder();
            qb.where(PatrolLineLocationDao.Properties.LocationId.eq(locationId));
            // Returns the entries for this location across every line it belongs to, in no set
            // order.
            return qb.list();
        } else return new ArrayList<>(0);
    }

    /**
     * 获取指定路线的执行中任务
     */
    public List<KeepWatchMission> getWorkingMissionsForLine(Long lineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        List<KeepWatchMission> missionList = new ArrayList<>();
        List<KeepWatchMission> workingMissions = new ArrayList<>();
        if (session != null) {
            long now = System.currentTimeMillis();
            // Same join and date logic as getUserMissionPage, with two more conditions: status and
            // line are bound as parameters, and there is no LIMIT.
            String sql = "select m.* from KEEP_WATCH_MISSION m  " +
                    "LEFT JOIN OBSERVER o ON o.RELATION_ID = m.KEEP_WATCH_MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=? " +
                    " left join mission_executor e on e.mission_id = m.KEEP_WATCH_MISSION_ID and e.mission_type = ? and e.unique_id = ? " +
                    "where m.STATUS = ? and m.PATROL_LINE_ID = ? and (e.unique_id = ? or m.CREATOR_ID=? or o.OBSERVER_USER_ID=?) " +
                    " and m.START_DATE < ? and m.END_DATE > ? GROUP BY m.KEEP_WATCH_MISSION_ID ORDER BY m.CREATE_TIME DESC ";

            Cursor cursor = null;
            try {
                // Bindings in placeholder order: observer type 10, observer user, executor type 6,
                // executor user, status 0, the line id, three user ids, and now for both date
                // bounds.
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(10),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(6),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(0),
                        String.valueOf(lineId),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(now), String.valueOf(now)
                });
                while (cursor.moveToNext()) {
                    missionList.add(missionFromCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (missionList.size() > 0) {
            for (KeepWatchMission m : missionList) {
                // After the SQL date range, isWorkTime on the mission filters again, checked
                // against a fresh current time for each mission. Only missions it accepts are
                // returned, so a failed query or an empty result gives an empty list.
                if (m.isWorkTime(new Date())) {
                    workingMissions.add(m);
                }
            }
        }
        return workingMissions;
    }

    public PatrolLoop findLoopByTag(String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<PatrolLoop> qb = session.getPatrolLoopDao().queryBuilder();
            qb.where(PatrolLoopDao.Properties.UniqueTag.eq(uniqueTag));
            // unique() throws DaoException if saveLoop's delete-then-insert has not kept the tag
            // to a single row.
            return qb.unique();
        }
        return null;
    }

    public List<KeepWatchMission> getActiveMissions() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchMission> qb = session.getKeepWatchMissionDao().queryBuilder();
            qb.where(KeepWatchMissionDao.Properties.Status.eq(0));
            return qb.list();
        }
        return new ArrayList<>(0);
    }

    public KeepWatchRecord findRecordByTag(String recordTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            qb.where(KeepWatchRecordDao.Properties.UniqueTag.eq(recordTag));
            // Matches on UniqueTag alone, so if several locations share the tag, unique() throws
            // DaoException.
            return qb.unique();
        }
        return null;
    }

    public void updatePostStatus(List<String> recordIds, int status) {
        Database db = null;
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session == null) {
                return;
            }
            db = session.getDatabase();
            if (db != null) {
                // All updates run in one transaction. setTransactionSuccessful is reached only if
                // every update succeeds, and endTransaction in the finally block commits or rolls
                // back. A failure on any id therefore leaves every status unchanged, and an empty
                // list commits nothing.
                db.beginTransaction();
                for (String id : recordIds) {
                    // Records are matched by DETAIL_UNIQUE_TAG, not by their row id, so the
                    // strings passed must be detail tags.
                    db.execSQL("update KEEP_WATCH_RECORD set post_status = ? where DETAIL_UNIQUE_TAG = ?",
                            new String[]{String.valueOf(status), id});
                }
                db.setTransactionSuccessful();
                EwinApplication.getLogger().debug(KeepWatchLogFormatter
                        .buildRunLog("DB","KeepWatchRecord","update keepwatch post status ,detailUniqueTags:"
                                +recordIds.toString()+",status"+status));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public void updateRecordGps(String recordId, double longitude, double latitude) {
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null) {
                Database db = session.getDatabase();
                if(db != null) {
                    // The coordinates are bound as their Double.toString text. Every record
                    // sharing this DETAIL_UNIQUE_TAG is updated.
                    db.execSQL("update KEEP_WATCH_RECORD set LONGITUDE = ?,LATITUDE = ? where DETAIL_UNIQUE_TAG = ?",
                            new String[]{String.valueOf(longitude), String.valueOf(latitude), recordId});
                    EwinApplication.getLogger().debug(KeepWatchLogFormatter
                            .buildRunLog("DB","KeepWatchRecord","update inspection GPS,detailUniqueTag:"
                                    +recordId+",longitude"+longitude+",latitude"+latitude));
                }
            }
        } catch (Exception e) {
            // A failure is only logged and printed, so callers cannot tell whether the coordinates
            // were stored.
            Log.d("PostKeepWatchLog", "执行数据库更新报错");
            e.printStackTrace();
        }
    }

    /**
     * Maps a raw m.* row by column index, so the positions must match the KEEP_WATCH_MISSION
     * column order and the constructor's parameter order. A stored 0 in a date column becomes a
     * null Date rather than the epoch.
     */
    private static KeepWatchMission missionFromCursor(Cursor cursor) {
        return new KeepWatchMission(cursor.getLong(0), cursor.getString(1),
                cursor.getLong(2), (cursor.getLong(3) == 0) ? null : DateUtils.toDate(cursor.getLong(3)),
                cursor.getInt(4), cursor.getString(5), (cursor.getLong(6) == 0) ? null : DateUtils.toDate(cursor.getLong(6)),
                (cursor.getLong(7) == 0) ? null : DateUtils.toDate(cursor.getLong(7)), cursor.getLong(8),
                cursor.getString(9), cursor.getString(10), (cursor.getLong(11) == 0) ? null : DateUtils.toDate(cursor.getLong(11)),
                cursor.getString(12), cursor.getInt(13), cursor.getInt(14),
                (cursor.getLong(15) == 0) ? null : DateUtils.toDate(cursor.getLong(15)));
    }

    /**
     * Maps a p.* row from getLoopPage by position. Columns 2 and 3 are dates, and 0 in either
     * becomes null.
     */
    private static PatrolLoop loopFromCursor(Cursor cursor) {
        PatrolLoop loop = new PatrolLoop(cursor.getLong(0),
                cursor.getLong(1),
                (cursor.getLong(2) == 0) ? null : DateUtils.toDate(cursor.getLong(2)),
                (cursor.getLong(3) == 0) ? null : DateUtils.toDate(cursor.getLong(3)),
                cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                cursor.getString(8), cursor.getInt(9), cursor.getInt(10));
        return loop;
    }

    public List<KeepWatchRecord> getRecordPage(long locationId, int page) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            // page is used as a row offset with a fixed page size of 10, newest ExecuteTime first.
            // For example, page 10 skips 10 rows and returns rows 11 to 20.
            qb.where(KeepWatchRecordDao.Properties.LocationId.eq(locationId)).orderDesc(
                    KeepWatchRecordDao.Properties.ExecuteTime)
                    .offset(page).limit(10);
            List<KeepWatchRecord> dataList = qb.list();
            return dataList;
        }
        return new ArrayList<>();
    }

    public int countExecutorRecords(long executorId, long from, long to) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        int executeCount = 0;
        if (session != null) {
            QueryBuilder<KeepWatchRecord> qb = session.getKeepWatchRecordDao().queryBuilder();
            // Both bounds are inclusive, so a record executed exactly at from or to is counted.
            qb.where(KeepWatchRecordDao.Properties.ExecutorId.eq(executorId),
                    KeepWatchRecordDao.Properties.ExecuteTime.ge(from),
                    KeepWatchRecordDao.Properties.ExecuteTime.le(to));
            executeCount = (int) qb.count();
        }
        return executeCount;
    }
}
