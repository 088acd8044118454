/*
 * Reads and writes the local material records: material info, stock, apply, recipient and return
 * documents with their detail rows, circulation entries and maintenance links. It works through
 * the greenDAO DaoSession held by EwinApplication, fetched anew in every method, and the class
 * keeps no state of its own. Most methods do nothing, or return null or an empty list, when the
 * session is null. The three paged list queries use raw SQL with positional arguments, return 10
 * rows per page limited to rows that involve the current user, and map each row by column position
 * through the private readers. Saving a header document keeps its locally stored read status.
 * Saving detail rows first deletes the existing rows of the same parent.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaintenanceMaterialRelationDao;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialApplyDao;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialApplyDetailDao;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialCirculationInfoDao;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialInfoDao;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReceipientDao;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialReceipientDetailDao;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDao;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.MaterialReturnDetailDao;
import com.welretor.dao.MaterialStock;
import com.welretor.dao.MaterialStockDao;
import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @decription:物料相关数据访问
 */
public class MaterialRepository {

    /**
     * Looks up one material by id with greenDAO's unique(), which gives null when no row matches
     * and throws when more than one matches. It also gives null when there is no session.
     */
    public MaterialInfo getMaterialInfoById(long materialInfoId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialInfo> qb = session.getMaterialInfoDao().queryBuilder();
            qb.where(MaterialInfoDao.Properties.MaterialInfoId.eq(materialInfoId));
            return qb.unique();
        }
        return null;
    }

    /**
     * Returns the material name for a stock id, or an empty string when nothing matches or the
     * query fails. The loop overwrites name on each row, so if the join yields several rows only
     * the last one's name is kept.
     */
    public String getMaterialNamesByStock(Long stockId) {
        String name = "";
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                // This is an inner join, so a stock whose material_Info_Id has no Material_Info
                // row produces no row, and the empty string is returned.
                cursor = session.getDatabase().rawQuery("SELECT Material_Name FROM Material_Info JOIN Material_Stock  ON Material_Stock.material_Info_Id = Material_Info.material_Info_Id WHERE Material_Stock.stock_Id=?;", new String[]{String.valueOf(stockId)});
                while (cursor.moveToNext()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Returns one page of apply documents that involve the current user. The user may be listed in
     * receiver_ids, may be the creator, may be the receiver or creator of the linked recipient
     * document, may be the returner or creator of the linked return, or may be an observer.
     * startLimit is the zero-based row offset.
     */
    public List<MaterialApply> getApplyListPage(int startLimit) {
        List<MaterialApply> list = new ArrayList<>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                // The LEFT JOINs can repeat one apply once per matching recipient, return or
                // observer row, and GROUP BY on material_relation_id collapses these repeats to
                // one row each. Rows are sorted by Status from high to low, then by newest
                // apply_id.
                String sql = "select a.* from material_apply a " + "LEFT JOIN material_receipient s ON s.material_relation_id = a.material_relation_id " + "LEFT JOIN material_return r ON r.material_relation_id = a.material_relation_id " + "LEFT JOIN OBSERVER o ON o.RELATION_ID = a.material_relation_id and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?" + " where (',' || a.receiver_ids || ',') like ?" + " or a.CREATOR_ID=? or s.receiver_id = ? or s.CREATOR_ID=? or r.returner_id = ? or r.CREATOR_ID=? " + "or o.OBSERVER_USER_ID=?" + " GROUP BY a.material_relation_id ORDER BY a.Status DESC,a.apply_id DESC LIMIT ?,?;";
                // Arguments bind to the placeholders strictly by position. Their order is:
                // observer relation type, observer user, the LIKE pattern, six copies of the user
                // id, then the offset and the page size. With startLimit 20, rows 21 to 30 come
                // back. The LIKE pattern "%,id,%" is matched against receiver_ids wrapped in
                // commas, so a user id of 12 does not match a receiver_ids value that contains 123.
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(14), String.valueOf(EwinApplication.getUserUniqueId()), "%," + EwinApplication.getUserUniqueId() + ",%", String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(startLimit), String.valueOf(10)});
                // readMaterialApply reads columns by index, so it depends on a.* returning the
                // material_apply columns in table order.
                while (cursor.moveToNext()) {
                    list.add(readMaterialApply(cursor));
                }
            } catch (Exception e) {
                // A failure here is printed and swallowed, and the rows read before it are still
                // returned, so the caller can get a partial page.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns one page of recipient documents that involve the current user, under the same
     * visibility rules as the apply page. The status filters sit outside the parenthesised OR
     * group, so every returned row must pass all three of them, whichever visibility clause
     * matched.
     */
    public List<MaterialReceipient> getReceipientListPage(int startLimit) {
        List<MaterialReceipient> list = new ArrayList<>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                String sql = "select s.* from material_receipient s " + "LEFT JOIN material_apply a ON a.material_relation_id = s.material_relation_id " + "LEFT JOIN material_return r ON r.material_relation_id = s.material_relation_id " + "LEFT JOIN OBSERVER o ON o.RELATION_ID = s.material_relation_id and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?" + " where s.stock_out_status <> ? and s.stock_out_status <> ? and s.status <> ? " + "and ((',' || a.receiver_ids || ',') like ?" + " or a.CREATOR_ID=? or s.receiver_id = ? or s.CREATOR_ID=? or r.returner_id = ? or r.CREATOR_ID=? or o.OBSERVER_USER_ID=?)" + " GROUP BY s.material_relation_id ORDER BY s.Status,s.stock_out_id DESC LIMIT ?,?;";
                // Arguments bind by position in this order: observer relation type, observer user
                // id, the two excluded stock_out_status values 3 and 0, the excluded status value
                // -1, the LIKE pattern, six copies of the user id, the offset and the page size
                // 10. Sorting is by Status ascending, then by newest stock_out_id.
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(14), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(3), String.valueOf(0), String.valueOf(-1), "%," + EwinApplication.getUserUniqueId() + ",%", String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(startLimit), String.valueOf(10)});
                while (cursor.moveToNext()) {
                    // readMaterialReceipient reads columns 0 to 13 by index, matching the order of
                    // the material_receipient columns returned by s.*.
                    list.add(readMaterialReceipient(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns one page of return documents that involve the current user. Rows whose return_status
     * equals the bound value 1 are excluded. Like the other pages, GROUP BY removes repeats
     * created by the joins, and rows are sorted by Status ascending, then by newest return_id.
     */
    public List<MaterialReturn> getReturnListPage(int startLimit) {
        List<MaterialReturn> list = new ArrayList<>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                String sql = "select r.* from material_return r " + "LEFT JOIN material_apply a ON a.material_relation_id = r.material_relation_id " + "LEFT JOIN material_receipient s ON s.material_relation_id = r.material_relation_id " + "LEFT JOIN OBSERVER o ON o.RELATION_ID = r.material_relation_id and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?" + " where r.return_status <> ? and ((',' || a.receiver_ids || ',') like ?" + " or a.CREATOR_ID=? or s.receiver_id = ? or s.CREATOR_ID=? or r.returner_id = ? or r.CREATOR_ID=? " + "or o.OBSERVER_USER_ID=?)" + " GROUP BY r.material_relation_id ORDER BY r.Status,r.return_id DESC LIMIT ?,?;";
                // Binding order: observer relation type, observer user id, the excluded
                // return_status 1, the LIKE pattern, six copies of the user id, the offset and the
                // page size 10.
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(14), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(1), "%," + EwinApplication.getUserUniqueId() + ",%", String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(startLimit), String.valueOf(10)});
                while (cursor.moveToNext()) {
                    list.add(readMaterialReturn(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Looks up a stock row by StockId with unique(). It gives null when there is no session or no
     * match.
     */
    public MaterialStock getMaterialStockById(long materialStockId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialStock> qb = session.getMaterialStockDao().queryBuilder();
            qb.where(MaterialStockDao.Properties.StockId.eq(materialStockId));
            return qb.unique();
        }
        return null;
    }

    public MaterialApply getMaterialApplyById(long applyId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialApply> qb = session.getMaterialApplyDao().queryBuilder();
            qb.where(MaterialApplyDao.Properties.ApplyId.eq(applyId));
            return qb.unique();
        }
        return null;
    }

    /**
     * Finds the apply that belongs to a material relation. unique() throws if more than one apply
     * shares the relation id.
     */
    public MaterialApply getMaterialApplyByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialApply> qb = session.getMaterialApplyDao().queryBuilder();
            qb.where(MaterialApplyDao.Properties.MaterialRelationId.eq(relationId));
            return qb.unique();
        }
        return null;
    }

    /**
     * The session is dereferenced without a null check, so this lookup requires getDaoSession to
     * return a session.
     */
    public MaterialReceipient getReceipientByStockOutId(long stockOutId) {
        QueryBuilder<MaterialReceipient> qb = EwinApplication.getInstance().getDaoSession().getMaterialReceipientDao().queryBuilder();
        qb.where(MaterialReceipientDao.Properties.StockOutId.eq(stockOutId));
        return qb.unique();
    }

    /**
     * Finds the recipient document of a material relation. It needs a session, as
     * getReceipientByStockOutId does, and unique() throws on more than one match.
     */
    public MaterialReceipient getReceipientByRelation(long relationId) {
        QueryBuilder<MaterialReceipient> qb = EwinApplication.getInstance().getDaoSession().getMaterialReceipientDao().queryBuilder();
        qb.where(MaterialReceipientDao.Properties.MaterialRelationId.eq(relationId));
        return qb.unique();
    }


    public MaterialReturn getMaterialReturnById(long returnId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReturn> qb = session.getMaterialReturnDao().queryBuilder();
            qb.where(MaterialReturnDao.Properties.ReturnId.eq(returnId));
            return qb.unique();
        }
        return null;
    }

    /**
     * Finds the return document of a material relation. It gives null when there is no session or
     * no match.
     */
    public MaterialReturn getReturnByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReturn> qb = session.getMaterialReturnDao().queryBuilder();
            qb.where(MaterialReturnDao.Properties.MaterialRelationId.eq(relationId));
            return qb.unique();
        }
        return null;
    }

    /**
     * Returns every detail row of an apply, in the DAO's default order. It returns an empty list
     * when there is no session.
     */
    public List<MaterialApplyDetail> getApplyDetails(long applyId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialApplyDetail> qb = session.getMaterialApplyDetailDao().queryBuilder();
            qb.where(MaterialApplyDetailDao.Properties.ApplyId.eq(applyId));
            return qb.list();
        }
        return new ArrayList<>();
    }

    /**
     * Counts the detail rows without loading them. greenDAO returns a long, and this method
     * narrows it to int.
     */
    public int countApplyDetails(long applyId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialApplyDetail> qb = session.getMaterialApplyDetailDao().queryBuilder();
            qb.where(MaterialApplyDetailDao.Properties.ApplyId.eq(applyId));
            return (int) qb.count();
        }
        return 0;
    }

    public List<MaterialReceipientDetail> getReceipientDetails(long stockOutId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReceipientDetail> qb = session.getMaterialReceipientDetailDao().queryBuilder();
            qb.where(MaterialReceipientDetailDao.Properties.StockOutId.eq(stockOutId));
            return qb.list();
        }
        return new ArrayList<>();
    }

    /**
     * Counts the detail rows of a stock-out document. Like the two recipient lookups above, it
     * needs a non-null session.
     */
    public int countReceipientDetails(long stockOutId) {
        QueryBuilder<MaterialReceipientDetail> qb = EwinApplication.getInstance().getDaoSession().getMaterialReceipientDetailDao().queryBuilder();
        qb.where(MaterialReceipientDetailDao.Properties.StockOutId.eq(stockOutId));
        return (int) qb.count();
    }


    /**
     * Returns every detail row of a return document, or an empty list when there is no session.
     */
    public List<MaterialReturnDetail> getReturnDetails(long returnId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReturnDetail> qb = session.getMaterialReturnDetailDao().queryBuilder();
            qb.where(MaterialReturnDetailDao.Properties.ReturnId.eq(returnId));
            return qb.list();
        }
        return new ArrayList<>();
    }


    public int countReturnDetails(long returnId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReturnDetail> qb = session.getMaterialReturnDetailDao().queryBuilder();
            qb.where(MaterialReturnDetailDao.Properties.ReturnId.eq(returnId));
            return (int) qb.count();
        }
        return 0;
    }


    /**
     * Builds the MaterialInfo for a stock id by hand from SELECT *. Indexes 0 to 10 are the
     * Material_Info columns, because that table comes first in the join. The WHERE clause tests a
     * Material_Stock column, so stocks without a match return no row despite the LEFT JOIN. The
     * method returns null when nothing matches, and the last row when several do.
     */
    public MaterialInfo getMaterialInfoByStock(Long stockId) {
        MaterialInfo info = null;
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                cursor = session.getDatabase().rawQuery("SELECT * FROM Material_Info left JOIN Material_Stock  ON Material_Stock.material_Info_Id = Material_Info.material_Info_Id WHERE Material_Stock.stock_Id=?;", new String[]{String.valueOf(stockId)});
                while (cursor.moveToNext()) {
                    info = new MaterialInfo();
                    info.setMaterialInfoId(cursor.getLong(0));
                    info.setBuildingId(cursor.getString(1));
                    info.setMaterialName(cursor.getString(2));
                    info.setMaterialCode(cursor.getString(3));
                    info.setModel(cursor.getString(4));
                    info.setBrand(cursor.getString(5));
                    info.setUnit(cursor.getString(6));
                    info.setTypeId(cursor.getInt(7));
                    info.setStatus(cursor.getInt(8));
                    // Unlike the private readers below, a stored 0 is passed to DateUtils.toDate
                    // instead of being turned into null.
                    info.setCreateTime(DateUtils.toDate(cursor.getLong(9)));
                    info.setUpdateTime(DateUtils.toDate(cursor.getLong(10)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return info;
    }


    /**
     * Saves an apply received from elsewhere while keeping the read status already stored locally.
     * Example: if the stored row has readStatus 1 and the incoming object has 0, the saved row
     * keeps 1. When there is no stored row, the incoming value is kept.
     */
    public void saveMaterialApply(MaterialApply obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialApplyDao dao = session.getMaterialApplyDao();
            MaterialApply old = dao.load(obj.getApplyId());
            if (old != null) {
                obj.setReadStatus(old.getReadStatus());
            }
            // insertOrReplace writes the whole object, so every other field of the stored row is
            // overwritten by the incoming values.
            dao.insertOrReplace(obj);
        }
    }


    /**
     * Replaces all detail rows of one apply with the given list. The apply id is taken from the
     * first element, so the list must not be empty (get(0) would throw) and every element must
     * belong to the same apply. Existing rows for that apply are deleted first, so a detail that
     * is missing from the new list is removed locally.
     */
    public void saveApplyDetails(List<MaterialApplyDetail> objs) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialApplyDetailDao dao = session.getMaterialApplyDetailDao();
            QueryBuilder<MaterialApplyDetail> qb = dao.queryBuilder();
            qb.where(MaterialApplyDetailDao.Properties.ApplyId.eq(objs.get(0).getApplyId()));
            if (qb.list().size() > 0) {
                // The bulk delete runs as SQL. Entities that the session has already loaded are
                // not detached from its cache.
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // The insert runs in its own transaction, separate from the delete above.
            dao.insertOrReplaceInTx(objs);
        }
    }

    /**
     * Saves a recipient document, carrying over the locally stored read status that is found by
     * loading the existing row with the same stock-out id.
     */
    public void saveReceipient(MaterialReceipient obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialReceipientDao dao = session.getMaterialReceipientDao();
            MaterialReceipient old = dao.load(obj.getStockOutId());
            if (old != null) {
                obj.setReadStatus(old.getReadStatus());
            }
            dao.insertOrReplace(obj);
        }
    }

    /**
     * Replaces the detail rows of one stock-out document, keyed by the first element's stock-out
     * id. As with apply details, the list must be non-empty and must belong to a single parent.
     */
    public void saveReceipientDetails(List<MaterialReceipientDetail> objs) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialReceipientDetailDao dao = session.getMaterialReceipientDetailDao();
            QueryBuilder<MaterialReceipientDetail> qb = dao.queryBuilder();
            qb.where(MaterialReceipientDetailDao.Properties.StockOutId.eq(objs.get(0).getStockOutId()));
            if (qb.list().size() > 0) {
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insertOrReplaceInTx(objs);
        }
    }

    /**
     * Saves a return document and keeps the read status already stored for the same return id,
     * then replaces the whole row.
     */
    public void saveMaterialReturn(MaterialReturn obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialReturnDao dao = session.getMaterialReturnDao();
            MaterialReturn old = dao.load(obj.getReturnId());
            if (old != null) {
                obj.setReadStatus(old.getReadStatus());
            }
            dao.insertOrReplace(obj);
        }
    }

    /**
     * Replaces the detail rows of one return document, keyed by the first element's return id. An
     * empty list throws at get(0).
     */
    public void saveReturnDetails(List<MaterialReturnDetail> objs) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialReturnDetailDao dao = session.getMaterialReturnDetailDao();
            QueryBuilder<MaterialReturnDetail> qb = dao.queryBuilder();
            qb.where(MaterialReturnDetailDao.Properties.ReturnId.eq(objs.get(0).getReturnId()));
            if (qb.list().size() > 0) {
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.insertOrReplaceInTx(objs);
        }
    }

    /**
     * Inserts a stock row, or overwrites the row with the same key. Nothing is carried over from a
     * stored row.
     */
    public void saveMaterialStock(MaterialStock obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaterialStockDao().insertOrReplace(obj);
        }
    }

    /**
     * Writes all the stocks in one transaction with insertOrReplace and deletes nothing, so stocks
     * missing from the list stay in the table.
     */
    public void saveMaterialStocks(List<MaterialStock> objs) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaterialStockDao().insertOrReplaceInTx(objs);
        }
    }

    public void saveMaterialInfo(MaterialInfo obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaterialInfoDao().insertOrReplace(obj);
        }
    }


    /**
     * Changes only apply_status with raw SQL, leaving the other columns as they are. When no row
     * has the apply id, nothing changes. Errors are printed and swallowed, so the caller cannot
     * tell whether the update ran.
     */
    public void updateApplyStatus(long applyId, int status) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            try {
                session.getDatabase().execSQL("update MATERIAL_APPLY set apply_status=? where apply_id = ?", new String[]{String.valueOf(status), String.valueOf(applyId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets stock_out_status for one recipient document in place. Failures are printed and not
     * rethrown.
     */
    public void updateReceipientStatus(long stockOutId, int status) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            try {
                session.getDatabase().execSQL("update MATERIAL_RECEIPIENT set stock_out_status=? where stock_out_id = ?", new String[]{String.valueOf(status), String.valueOf(stockOutId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps a material_apply row to the constructor by position, columns 0 to 15, so a change in
     * the table's column order or count must be mirrored here. Columns 10 to 12 hold timestamps as
     * longs, and a stored 0 becomes a null Date.
     */
    private static MaterialApply readMaterialApply(Cursor cursor) {
        MaterialApply obj = new MaterialApply(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getLong(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8),
                cursor.getString(9),
                cursor.getLong(10) == 0 ? null : DateUtils.toDate(cursor.getLong(10)),
                cursor.getLong(11) == 0 ? null : DateUtils.toDate(cursor.getLong(11)),
                cursor.getLong(12) == 0 ? null : DateUtils.toDate(cursor.getLong(12)),
                cursor.getInt(13),
                cursor.getInt(14),
                cursor.getInt(15));
        return obj;
    }

    /**
     * Maps a material_receipient row by position, columns 0 to 13. Columns 8 to 10 are timestamps,
     * where 0 gives null.
     */
    private static MaterialReceipient readMaterialReceipient(Cursor cursor) {
        MaterialReceipient obj = new MaterialReceipient(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getLong(4),
                cursor.getLong(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)),
                cursor.getLong(9) == 0 ? null : DateUtils.toDate(cursor.getLong(9)),
                cursor.getLong(10) == 0 ? null : DateUtils.toDate(cursor.getLong(10)),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getInt(13));
        return obj;
    }

    /**
     * Maps a material_return row by position, columns 0 to 13, with the same handling of zero
     * timestamps in columns 8 to 10.
     */
    private static MaterialReturn readMaterialReturn(Cursor cursor) {
        MaterialReturn obj = new MaterialReturn(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getLong(4),
                cursor.getLong(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)),
                cursor.getLong(9) == 0 ? null : DateUtils.toDate(cursor.getLong(9)),
                cursor.getLong(10) == 0 ? null : DateUtils.toDate(cursor.getLong(10)),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getInt(13));
        return obj;
    }

    /**
     * Returns every circulation entry of a material relation, newest CreateTime first, whatever
     * the sign of its InfoId.
     */
    public List<MaterialCirculationInfo> getCirculationInfos(long materialRelationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialCirculationInfo> qb = session.getMaterialCirculationInfoDao().queryBuilder();
            qb.where(MaterialCirculationInfoDao.Properties.MaterialRelationId.eq(materialRelationId));
            qb.orderDesc(MaterialCirculationInfoDao.Properties.CreateTime);
            return qb.list();
        }

        return new ArrayList<>();
    }

    /**
     * Returns only the entries with InfoId greater than 0, newest first, leaving out the entries
     * with zero or negative ids.
     */
    public List<MaterialCirculationInfo> getCirculationInfosWithId(long materialRelationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialCirculationInfo> qb = session.getMaterialCirculationInfoDao().queryBuilder();
            qb.where(MaterialCirculationInfoDao.Properties.MaterialRelationId.eq(materialRelationId), MaterialCirculationInfoDao.Properties.InfoId.gt(0));
            qb.orderDesc(MaterialCirculationInfoDao.Properties.CreateTime);
            return qb.list();
        }

        return new ArrayList<>();
    }


    public void saveCirculationInfo(MaterialCirculationInfo obj) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaterialCirculationInfoDao().insertOrReplace(obj);
        }
    }

    /**
     * Swaps a relation's negative-id circulation entries for the given list. Example: stored ids
     * -1, -2 and 5 with incoming 5 and 6. Here -1 and -2 are deleted, 5 is untouched by the
     * delete, and 5 and 6 are then inserted or replaced. The relation id comes from the first
     * element, so an empty list throws.
     */
    public void replaceCirculationInfos(List<MaterialCirculationInfo> infos) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            MaterialCirculationInfoDao dao = session.getMaterialCirculationInfoDao();
            QueryBuilder<MaterialCirculationInfo> qb = dao.queryBuilder();
            qb.where(MaterialCirculationInfoDao.Properties.MaterialRelationId.eq(infos.get(0).getMaterialRelationId()), MaterialCirculationInfoDao.Properties.InfoId.lt(0));
            // This delete runs whether or not any rows match, and only rows with InfoId below 0
            // are removed.
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
            dao.insertOrReplaceInTx(infos);
        }
    }

    /**
     * Deletes the apply rows of a material relation. Its detail rows and circulation entries are
     * not touched here.
     */
    public void deleteMaterialApplyByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialApply> qb = session.getMaterialApplyDao().queryBuilder();
            qb.where(MaterialApplyDao.Properties.MaterialRelationId.eq(relationId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Deletes the recipient documents of a material relation, leaving their detail rows in place.
     */
    public void deleteReceipientByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReceipient> qb = session.getMaterialReceipientDao().queryBuilder();
            qb.where(MaterialReceipientDao.Properties.MaterialRelationId.eq(relationId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    /**
     * Deletes the return documents of a material relation. Other tables are not changed.
     */
    public void deleteMaterialReturnByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaterialReturn> qb = session.getMaterialReturnDao().queryBuilder();
            qb.where(MaterialReturnDao.Properties.MaterialRelationId.eq(relationId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Returns the applies linked to one maintenance record and maintenance type, sorted by
     * material relation id.
     */
    public List<MaterialApply> getApplyListByMaintenance(long relationId, int maintenanceType) {
        List<MaterialApply> list = new ArrayList<>();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                // The WHERE clause tests columns of m, so applies without a matching
                // maintenance_material_relation row are dropped, and the LEFT JOIN acts as an
                // inner join.
                String sql = "select a.* from material_apply a left join maintenance_material_relation m on m.material_relation_id = a.material_relation_id where m.relation_id = ? and m.maintenance_type_id = ? order by a.material_relation_id";
                cursor = session.getDatabase().rawQuery(sql, new String[]{String.valueOf(relationId), String.valueOf(maintenanceType)});
                while (cursor.moveToNext()) {
                    list.add(readMaterialApply(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Inserts a maintenance-material link, or overwrites the row with the same key.
     */
    public void saveMaintenanceRelation(MaintenanceMaterialRelation relation) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaintenanceMaterialRelationDao().insertOrReplace(relation);
        }
    }

    /**
     * Writes the links in one transaction. Existing links are not removed first;
     * deleteMaintenanceRelations does that.
     */
    public void saveMaintenanceRelations(List<MaintenanceMaterialRelation> relations) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            session.getMaintenanceMaterialRelationDao().insertOrReplaceInTx(relations);
        }
    }

    /**
     * Returns the links that match both the maintenance relation id and the type id, or an empty
     * list when there is no session.
     */
    public List<MaintenanceMaterialRelation> getMaintenanceRelations(long relationId, int maintenanceTypeId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaintenanceMaterialRelation> qb = session.getMaintenanceMaterialRelationDao().queryBuilder();
            qb.where(MaintenanceMaterialRelationDao.Properties.RelationId.eq(relationId), MaintenanceMaterialRelationDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            return qb.list();
        }
        return new ArrayList<>();
    }


    /**
     * Joins the material names of an apply's detail rows with the separator 、. Example: for names
     * A and B the loop builds "A、B、", and the trim gives "A、B". It returns an empty string when
     * nothing matches or the query fails.
     */
    public String getMaterialNamesByApply(long applyId) {
        StringBuilder sb = new StringBuilder();
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            Cursor cursor = null;
            try {
                // One name is produced per detail row, so two details that point to stocks of the
                // same material list that name twice.
                cursor = session.getDatabase().rawQuery("SELECT i.MATERIAL_NAME FROM MATERIAL_INFO i LEFT JOIN MATERIAL_STOCK s ON s.MATERIAL_INFO_ID = i.MATERIAL_INFO_ID LEFT JOIN MATERIAL_APPLY_DETAIL d ON d.STOCK_ID = s.STOCK_ID LEFT JOIN MATERIAL_APPLY a ON a.APPLY_ID = d.APPLY_ID WHERE a.APPLY_ID = ? ", new String[]{String.valueOf(applyId)});
                while (cursor.moveToNext()) {
                    sb.append(cursor.getString(0));
                    sb.append("、");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // drop the trailing separator
        if (sb.length() > 0) {
            // Removing exactly one char is enough, because 、 is a single Java char.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Finds the link of one material relation. unique() throws if several links share that
     * material relation id.
     */
    public MaintenanceMaterialRelation getMaintenanceRelationByRelation(long relationId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaintenanceMaterialRelation> qb = session.getMaintenanceMaterialRelationDao().queryBuilder();
            qb.where(MaintenanceMaterialRelationDao.Properties.MaterialRelationId.eq(relationId));
            return qb.unique();
        }
        return null;
    }


    /**
     * Removes every link of one maintenance record and type, which is the usual step before saving
     * a fresh set with saveMaintenanceRelations.
     */
    public void deleteMaintenanceRelations(long relationId, int maintenanceTypeId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null) {
            QueryBuilder<MaintenanceMaterialRelation> qb = session.getMaintenanceMaterialRelationDao().queryBuilder();
            qb.where(MaintenanceMaterialRelationDao.Properties.RelationId.eq(relationId), MaintenanceMaterialRelationDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}
