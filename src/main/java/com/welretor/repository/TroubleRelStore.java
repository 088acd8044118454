/*
 * Keeps link rows between trouble ids and detail tags in the shared greenDAO session, and turns
 * such links into malfunction reports through MalfunctionManager. A write either replaces every
 * link for one tag, or adds a single link only when that trouble and tag pair is absent. A raw
 * update moves links from one trouble id to another. Each database method returns early, or
 * returns an empty or null result, when the session is missing.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.TroubleRel;
import com.welretor.dao.TroubleRelDao;
import com.welretor.manager.MalfunctionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class TroubleRelStore {


    /**
     * Replaces every link for the tag of the first element: rows with that tag are deleted, then
     * the whole list is inserted in one transaction. The list must be non-empty, since rels.get(0)
     * throws otherwise. Elements carrying other tags are inserted without clearing their old
     * links.
     */
    public void replaceTroubleRels(List<TroubleRel> rels) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        TroubleRelDao dao = session.getTroubleRelDao();
        QueryBuilder<TroubleRel> builder = dao.queryBuilder();
        WhereCondition condition = TroubleRelDao.Properties.DetailUniqueTag.eq(rels.get(0).getDetailUniqueTag());
        builder.where(condition);
        DeleteQuery<TroubleRel> query = builder.buildDelete();
        query.executeDeleteWithoutDetachingEntities();
        dao.insertOrReplaceInTx(rels);
    }

    /**
     * Inserts only when no row has both the same trouble id and the same tag, so repeated saves of
     * one pair leave a single row.
     */
    public void saveTroubleRel(TroubleRel troubleRel) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        TroubleRelDao dao = session.getTroubleRelDao();
        QueryBuilder<TroubleRel> builder = dao.queryBuilder();
        WhereCondition c1 = TroubleRelDao.Properties.TroubleId.eq(troubleRel.getTroubleId());
        WhereCondition c2 = TroubleRelDao.Properties.DetailUniqueTag.eq(troubleRel.getDetailUniqueTag());
        builder.where(c1, c2);
        TroubleRel rel = builder.unique();
        if (rel == null) {
            dao.insertOrReplace(troubleRel);
        }
    }

    /**
     * Returns the one link for the trouble id, or null; unique() fails if several links share that
     * id.
     */
    public TroubleRel getTroubleRelByTroubleId(long troubleId) {
        TroubleRel troubleRel = null;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return troubleRel;
        }
        QueryBuilder<TroubleRel> builder = session.getTroubleRelDao().queryBuilder();
        WhereCondition condition = TroubleRelDao.Properties.TroubleId.eq(troubleId);
        builder.where(condition);
        troubleRel = builder.unique();
        return troubleRel;
    }

    public void updateTroubleId(Long oldTroubleId, Long newTroubleId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        try {
            Database database = session.getDatabase();
            // Both ids are bound as strings, and every link holding the old id moves to the new
            // one; errors are printed and swallowed.
            database.execSQL("update TROUBLE_REL set trouble_id=? where trouble_id=?",
                    new String[]{String.valueOf(newTroubleId), String.valueOf(oldTroubleId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TroubleRel> listTroubleRelsByTag(String detailUniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session == null) {
            return new ArrayList<TroubleRel>();
        }
        TroubleRelDao dao = session.getTroubleRelDao();
        QueryBuilder<TroubleRel> builder = dao.queryBuilder();
        builder.where(TroubleRelDao.Properties.DetailUniqueTag.eq(detailUniqueTag));
        return builder.list();
    }

    /**
     * Looks up each link's trouble id in MalfunctionManager, keeps the order of rels and drops
     * links that have no report, so the result can be shorter than the input.
     */
    public List<MalfunctionReport> toMalfunctionReports(List<TroubleRel> rels) {
        List<MalfunctionReport> reports = new ArrayList<MalfunctionReport>();
        for (TroubleRel rel : rels) {
            MalfunctionReport report = MalfunctionManager.getInstance()
                    .getReport(rel.getTroubleId());
            if (report != null) {
                reports.add(report);
            }
        }
        return reports;
    }
}
