/*
 * Reads and writes QR code records keyed by their string id. Whole records go through the
 * generated QrcodeDao, while the user type and location are patched with raw UPDATE statements.
 * Every method is a no-op, or returns null, when the DaoSession is null.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Qrcode;
import com.welretor.dao.QrcodeDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class QrcodeStore {

    public Qrcode getQrcode(String qrcodeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QrcodeDao qrcodeDao = daoSession.getQrcodeDao();
            QueryBuilder<Qrcode> query = qrcodeDao.queryBuilder();
            query.where(QrcodeDao.Properties.QrcodeId.eq(qrcodeId));
            // Returns null when no row has this id and throws if several do.
            return query.unique();
        }
        return null;
    }

    public void saveQrcode(Qrcode qrcode) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QrcodeDao qrcodeDao = daoSession.getQrcodeDao();
            qrcodeDao.insertOrReplace(qrcode);
        }
    }

    public void updateUserType(String qrcodeId, int userType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            String sql = "update qrcode set USER_TYPE=? where qrcode_id = ?";
            // Writes directly to the table, so Qrcode objects already held in memory keep their
            // old user type.
            daoSession.getDatabase().execSQL(sql, new String[]{String.valueOf(userType), qrcodeId});
        }
    }

    public void storeQrcode(Qrcode qrcode) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // Performs the same insertOrReplace as saveQrcode, so an existing row with the same
            // key is overwritten.
            daoSession.getQrcodeDao().insertOrReplace(qrcode);
        }
    }

    public void deleteQrcode(String qrcode) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The string is used as the entity key, and deleting an absent key changes nothing.
            daoSession.getQrcodeDao().deleteByKey(qrcode);
        }
    }

    public void saveQrcodes(List<Qrcode> qrcodes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getQrcodeDao().insertOrReplaceInTx(qrcodes);
        }
    }

    public void updateLocation(String qrcodeId, double[] location, String locationText) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database database = daoSession.getDatabase();
            String sql = "update QRCODE SET LONGITUDE = ?,LATITUDE = ?,LOCATION_TEXT = ? WHERE QRCODE_ID = ?;";
            // location[0] goes to LONGITUDE and location[1] to LATITUDE, so {120.15, 30.28} stores
            // longitude 120.15. The array needs at least two entries.
            database.execSQL(sql, new String[]{
                    String.valueOf(location[0]), String.valueOf(location[1]), locationText, qrcodeId});
        }
    }
}
