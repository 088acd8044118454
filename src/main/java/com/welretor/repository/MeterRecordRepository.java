/*
 * Persists individual meter readings and monthly summary records through the application's
 * greenDAO session, and answers paging, latest-reading, per-day count and status queries over
 * them. Each method re-fetches the session, and when it is null it returns an empty list, null or
 * 0, or skips the write. Status codes -2, -1 and 1 are filtered on by value: daily type counts
 * leave out -2, and getPendingMeterRecords returns -1 and 1. Monthly records are only written,
 * read in pages and cleared wholesale.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.dao.MeterMonthRecordDao;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.MeterRecordDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MeterRecordRepository {
    public List<MeterMonthRecord> getMeterMonthRecords(int offset, int limit, String type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MeterMonthRecord> queryBuilder = daoSession.getMeterMonthRecordDao().queryBuilder();

            queryBuilder.where(MeterMonthRecordDao.Properties.Type.eq(type));
            // Sorted newest first, then paged: offset 20 with limit 10 returns the 21st to 30th
            // most recent records of that type.
            queryBuilder.orderDesc(MeterMonthRecordDao.Properties.CreateTime);
            queryBuilder.offset(offset);
            queryBuilder.limit(limit);

            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    public MeterRecord getLatestMeterRecord(String meterId, String meterType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MeterRecord> queryBuilder = daoSession.getMeterRecordDao().queryBuilder();
            queryBuilder.where(MeterRecordDao.Properties.EquipmentId.eq(meterId),
                    MeterRecordDao.Properties.Type.eq(meterType));
            queryBuilder.orderDesc(MeterRecordDao.Properties.CreateTime);
            queryBuilder.offset(0);
            // Only the newest matching record is fetched; the result is null both when none exists
            // and when there is no session.
            queryBuilder.limit(1);

            List<MeterRecord> meterRecords = queryBuilder.list();

            if (meterRecords != null && meterRecords.size() > 0) {
                return meterRecords.get(0);
            }
        }
        return null;
    }

    public long insertMeterRecord(MeterRecord meterRecord) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterRecordDao meterRecordDao = daoSession.getMeterRecordDao();
            // Returns the row id greenDAO reports for the written record; 0 signals that no
            // session was available.
            return meterRecordDao.insertOrReplace(meterRecord);
        }
        return 0l;
    }

    public void insertMeterMonthRecord(MeterMonthRecord meterRecord) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterMonthRecordDao meterRecordDao = daoSession.getMeterMonthRecordDao();
            meterRecordDao.insertOrReplace(meterRecord);
        }
    }

    public void replaceMeterRecord(long id, MeterRecord newRecord) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            MeterRecordDao meterRecordDao = daoSession.getMeterRecordDao();

            QueryBuilder<MeterRecord> queryBuilder = meterRecordDao.queryBuilder();

            queryBuilder.where(MeterRecordDao.Properties.MeterRecordId.eq(id));

            MeterRecord oldRecord = queryBuilder.unique();
            if (oldRecord != null) {
                // The delete runs as a bulk query, so a copy of the old record already held in the
                // session's identity scope stays attached.
                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // The new record is written under its own key, which need not equal id, so this both
            // drops the old row and inserts or overwrites the new one.
            meterRecordDao.insertOrReplace(newRecord);
        }
    }

    public int countMeterRecordsByDay(String day) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MeterRecord> queryBuilder = daoSession.getMeterRecordDao().queryBuilder();
            queryBuilder.where(MeterRecordDao.Properties.Day.eq(day));
            // Counts every record for that exact day string, whatever its status; the long count
            // is cast to int.
            return (int) queryBuilder.count();
        }
        return 0;
    }

    public int countMeterRecordsByTypeAndDay(String type, String day) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MeterRecord> queryBuilder = daoSession.getMeterRecordDao().queryBuilder();
            queryBuilder.where(MeterRecordDao.Properties.Day.eq(day),
                    MeterRecordDao.Properties.Type.eq(type),
                    MeterRecordDao.Properties.Status.notEq(-2));
            return (int) queryBuilder.count();
        }
        return 0;
    }

    public List<MeterRecord> getPendingMeterRecords() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MeterRecord> queryBuilder = daoSession.getMeterRecordDao().queryBuilder();
            queryBuilder.where(MeterRecordDao.Properties.Status.in(Integer.valueOf(-1), Integer.valueOf(1)));
            // Ordered oldest first by creation time.
            queryBuilder.orderAsc(MeterRecordDao.Properties.CreateTime);
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    public void clearMeterMonthRecords(){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterMonthRecordDao meterRecordDao = daoSession.getMeterMonthRecordDao();
            // Removes every monthly record regardless of type.
            meterRecordDao.deleteAll();
        }
    }
}
