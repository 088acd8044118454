/*
 * Stores meter descriptions and looks them up either by apartment or by a row, place, company and
 * type combination, using the application's greenDAO session. When that session is null, reads
 * give an empty list or null and writes are skipped. A status field ties the methods together:
 * getMeterInfosByApartment only returns rows with status 0. replaceMeterInfos copies each stored
 * row's status onto its incoming copy before writing, so a bulk refresh does not reset status
 * values already saved.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MeterInfo;
import com.welretor.dao.MeterInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MeterInfoRepository {
    public List<MeterInfo> getMeterInfosByApartment(long apartmentId, String meterType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MeterInfo> queryBuilder = daoSession.getMeterInfoDao().queryBuilder();

            queryBuilder.where(MeterInfoDao.Properties.ApartmentId.eq(apartmentId), MeterInfoDao.Properties.MeterType.eq(meterType),
                    MeterInfoDao.Properties.Status.eq(0));

            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    public void replaceMeterInfos(List<MeterInfo> meterInfos) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            MeterInfoDao meterInfoDao = daoSession.getMeterInfoDao();
            for(MeterInfo meterInfo: meterInfos){
                // Looks up the current row by primary key; the incoming objects themselves are
                // modified in place by the status assignment below.
                MeterInfo oldMeterInfo = meterInfoDao.load(meterInfo.getMeterInfoId());
                if(oldMeterInfo!=null){
                    meterInfo.setStatus(oldMeterInfo.getStatus());
                }else {
                    meterInfo.setStatus(0);//新数据
                }
            }
            // Writes the whole batch in one transaction, overwriting rows that have the same key.
            meterInfoDao.insertOrReplaceInTx(meterInfos);
        }
    }

    public void insertMeterInfo(MeterInfo meterInfo) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            MeterInfoDao meterInfoDao = daoSession.getMeterInfoDao();
            meterInfoDao.insertOrReplace(meterInfo);
        }
    }

    public MeterInfo getMeterInfo(int rowNum, String companyName, String place, String meterType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MeterInfo> queryBuilder = daoSession.getMeterInfoDao().queryBuilder();
            queryBuilder.where(MeterInfoDao.Properties.RowNum.eq(rowNum), MeterInfoDao.Properties.Place.eq(place),
                    MeterInfoDao.Properties.CompanyName.eq(companyName), MeterInfoDao.Properties.MeterType.eq(meterType));
            // unique returns null when nothing matches and throws if more than one row matches all
            // four fields.
            return queryBuilder.unique();
        }
        return null;
    }
}
