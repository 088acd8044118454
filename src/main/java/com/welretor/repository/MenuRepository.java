/*
 * Reads and writes menu rows through the shared greenDAO session held by the application object.
 * Root menus are rows whose parent id is 0, and the name lookup returns only non-root rows with
 * that English name. Both reads sort by sort number ascending. Every method first fetches the
 * session, and when it is null it does nothing or returns an empty list. replaceMenus wipes the
 * table before writing, while insertOrReplaceMenus merges the new rows by primary key.
 */
package com.welretor.repository;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.EwinMenuDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MenuRepository {
    /**
     * Tag for the debug log lines written by the two write methods.
     */
    private String logTag = "InitMenu";

    public List<EwinMenu> getRootMenus() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<EwinMenu> equipmentQueryBuilder = daoSession.getEwinMenuDao().queryBuilder();

            // Parent id 0 marks a top-level entry; getMenusByEnName applies the opposite filter,
            // so the two queries never return the same row.
            equipmentQueryBuilder.where(EwinMenuDao.Properties.ParentMenuId.eq(0));
            equipmentQueryBuilder.orderAsc(EwinMenuDao.Properties.SortNo);

            return equipmentQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    public List<EwinMenu> getMenusByEnName(String enName) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<EwinMenu> equipmentQueryBuilder = daoSession.getEwinMenuDao().queryBuilder();

            equipmentQueryBuilder.where(EwinMenuDao.Properties.EnName.eq(enName),EwinMenuDao.Properties.ParentMenuId.notEq(0));
            equipmentQueryBuilder.orderAsc(EwinMenuDao.Properties.SortNo);

            return equipmentQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    public void replaceMenus(List<EwinMenu> newEwinMenus) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            Log.d(logTag, "updatePermission menus size " + newEwinMenus.size());
            EwinMenuDao ewinMenuDao = daoSession.getEwinMenuDao();
            // Clearing the table first means a menu missing from the new list is removed, whereas
            // insertOrReplaceMenus would keep it.
            ewinMenuDao.deleteAll();
            Log.d(logTag, "updatePermission delete all and insert " + newEwinMenus.size());
            ewinMenuDao.insertOrReplaceInTx(newEwinMenus);

        }
    }

    public void insertOrReplaceMenus(List<EwinMenu> newEwinMenus) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            Log.d(logTag, "insertOrReplaceMenus menus size " + newEwinMenus.size());
            EwinMenuDao ewinMenuDao = daoSession.getEwinMenuDao();
            ewinMenuDao.insertOrReplaceInTx(newEwinMenus);
        }
    }
}
