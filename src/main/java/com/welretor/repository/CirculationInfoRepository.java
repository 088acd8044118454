/*
 * Keeps the circulation entries of each trouble in the local database and lists them with the
 * newest creation time first. Entries are split by the sign of their info id: one listing reads
 * only positive ids, and one replace method clears only negative ids before writing. When the
 * session is null, each method does nothing or returns an empty list.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.CirculationInfoDao;
import com.welretor.dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CirculationInfoRepository {

    public List<CirculationInfo> listCirculationInfosByTrouble(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CirculationInfo> builder = daoSession.getCirculationInfoDao().queryBuilder();
            builder.where(CirculationInfoDao.Properties.TroubleId.eq(troubleId));
            builder.orderDesc(CirculationInfoDao.Properties.CreateTime);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * gt(0) leaves out entries whose info id is zero or negative.
     */
    public List<CirculationInfo> listCirculationInfosWithInfoId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CirculationInfo> builder = daoSession.getCirculationInfoDao().queryBuilder();
            builder.where(CirculationInfoDao.Properties.TroubleId.eq(troubleId), CirculationInfoDao.Properties.InfoId.gt(0));
            builder.orderDesc(CirculationInfoDao.Properties.CreateTime);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * The list must not be empty, because the trouble id of its first element picks what is
     * deleted. Every entry of that trouble is removed before the new list is written in one
     * transaction.
     */
    public void replaceCirculationInfos(List<CirculationInfo> circulationInfos) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            CirculationInfoDao circulationInfoDao = daoSession.getCirculationInfoDao();
            QueryBuilder<CirculationInfo> builder = circulationInfoDao.queryBuilder();
            builder.where(CirculationInfoDao.Properties.TroubleId.eq(circulationInfos.get(0).getTroubleId()));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
            circulationInfoDao.insertOrReplaceInTx(circulationInfos);
        }
    }

    public void saveCirculationInfo(CirculationInfo info) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getCirculationInfoDao().insertOrReplace(info);
        }
    }

    /**
     * Removes only this trouble's entries of the given type and leaves entries of other types in
     * place.
     */
    public void deleteCirculationInfosByType(long troubleId, int type) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<CirculationInfo> builder = daoSession.getCirculationInfoDao().queryBuilder();
            builder.where(CirculationInfoDao.Properties.TroubleId.eq(troubleId), CirculationInfoDao.Properties.Type.eq(type));
            if (builder.list() != null) {
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    /**
     * Unlike replaceCirculationInfos, this deletes only the entries of the first element's trouble
     * that have a negative info id. For example, given existing info ids -1, 0 and 5, only -1 is
     * removed, while 0 and 5 stay unless the new list carries the same key. The list must not be
     * empty.
     */
    public void replaceLocalCirculationInfos(List<CirculationInfo> circulationInfos) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            CirculationInfoDao circulationInfoDao = daoSession.getCirculationInfoDao();
            QueryBuilder<CirculationInfo> builder = circulationInfoDao.queryBuilder();
            builder.where(CirculationInfoDao.Properties.TroubleId.eq(circulationInfos.get(0).getTroubleId()), CirculationInfoDao.Properties.InfoId.lt(0));
            if (builder.list() != null) {
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            circulationInfoDao.insertOrReplaceInTx(circulationInfos);
        }
    }
}
