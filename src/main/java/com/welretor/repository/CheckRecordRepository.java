/*
 * Pages, looks up and stores check records and their detail rows through greenDAO, using the
 * application's session on each call. When that session is null, each method does nothing or
 * returns null or an empty list. The listings drop rows with status -1 and show the newest
 * creation time first. Details are replaced as a whole set for each check record.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.CheckRecordDao;
import com.welretor.dao.CheckRecordDetail;
import com.welretor.dao.CheckRecordDetailDao;
import com.welretor.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CheckRecordRepository {

    /**
     * offset skips rows and pageSize caps how many come back. For example, offset 0 with pageSize
     * 20 gives the 20 newest records whose status is not -1.
     */
    public List<CheckRecord> listCheckRecords(int offset, int pageSize) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CheckRecord> builder = daoSession.getCheckRecordDao().queryBuilder();
            builder.where(CheckRecordDao.Properties.Status.notEq(-1));
            builder.orderDesc(CheckRecordDao.Properties.CreateTime);
            builder.offset(offset);
            builder.limit(pageSize);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same paging, status filter and ordering as listCheckRecords, limited to one
     * location id.
     */
    public List<CheckRecord> listCheckRecordsByLocation(int offset, int pageSize, long locationId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CheckRecord> builder = daoSession.getCheckRecordDao().queryBuilder();
            builder.where(CheckRecordDao.Properties.Status.notEq(-1), CheckRecordDao.Properties.LocationId.eq(locationId));
            builder.orderDesc(CheckRecordDao.Properties.CreateTime);
            builder.offset(offset);
            builder.limit(pageSize);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public void saveCheckRecords(List<CheckRecord> records) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getCheckRecordDao().insertOrReplaceInTx(records);
        }
    }

    public void saveCheckRecord(CheckRecord record) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getCheckRecordDao().insertOrReplace(record);
        }
    }

    /**
     * details must not be empty, because the check record id of its first element decides which
     * existing rows are deleted. Elements that carry a different check record id are inserted
     * without their old rows being cleared. Deleting first means details missing from the new list
     * do not linger, and the list is then written in one transaction.
     */
    public void replaceCheckRecordDetails(List<CheckRecordDetail> details) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            CheckRecordDetailDao dao = daoSession.getCheckRecordDetailDao();
            QueryBuilder<CheckRecordDetail> builder = dao.queryBuilder();
            builder.where(CheckRecordDetailDao.Properties.CheckRecordId.eq(details.get(0).getCheckRecordId()));
            if (builder.list() != null && builder.list().size() > 0) {
                // The delete runs as SQL and leaves entity objects already loaded in the session
                // in place.
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insertOrReplaceInTx(details);
        }
    }

    /**
     * Matches the CheckRecordId property rather than the DAO key, and returns null when no record
     * has that id.
     */
    public CheckRecord findCheckRecord(long id) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CheckRecord> builder = daoSession.getCheckRecordDao().queryBuilder();
            builder.where(CheckRecordDao.Properties.CheckRecordId.eq(id));
            return builder.unique();
        }
        return null;
    }

    /**
     * No ordering is set, so detail rows come back in whatever order the database yields.
     */
    public List<CheckRecordDetail> listCheckRecordDetails(long checkRecordId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CheckRecordDetail> builder = daoSession.getCheckRecordDetailDao().queryBuilder();
            builder.where(CheckRecordDetailDao.Properties.CheckRecordId.eq(checkRecordId));
            return builder.list();
        }
        return new ArrayList<>();
    }
}
