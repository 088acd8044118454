/*
 * Keeps malfunction records and the confirm relations of each trouble in the local SQLite
 * database, using the application's DaoSession, which every call fetches again instead of holding
 * it in a field. Reads go either through greenDAO query builders or through raw SQL whose rows
 * readRecordFromCursor turns into entities by column position. Writes go through DAO inserts or
 * raw UPDATE statements. A record or relation is written with a post_status, the getPending
 * methods list those whose status is -1 or 1, and the update methods change that status
 * afterwards. Entity objects already in memory keep their old field values after the raw UPDATE
 * statements run.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.MalfunctionConfirmRelationsDao;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionRecordDao;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Repository over the greenDAO session for malfunction records and their confirm relations. Every
 * method checks for a null session first; reads then return an empty list or null, and writes do
 * nothing.
 */
public class MalfunctionRecordRepository {
    /**
     * Logs the key fields before the write. Because it uses insertOrReplace, a record whose key
     * already exists overwrites the stored row instead of failing.
     */
    public void insertRecord(MalfunctionRecord record) {
        // The log line is built before the session check, so an insert is logged even when no
        // session exists and nothing gets written; a null record throws a NullPointerException
        // here, before any write.
        EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB",
                "InsertRepairRecord", "equipmentId:" + record.getEquipmentId() + ",uniqueTag:"
                        + record.getUniqueTag() + ",locationId:" + record.getLocationId() + ","
                        + "status" + record.getPostStatus()));
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getMalfunctionRecordDao().insertOrReplace(record);
        }
    }

    /**
     * Like insertRecord, a record whose key is already stored replaces that row, but nothing is
     * logged; an empty list writes nothing.
     */
    public void insertRecords(List<MalfunctionRecord> records) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            // Writes the whole list in one transaction, so either every record is written or none
            // is.
            daoSession.getMalfunctionRecordDao().insertOrReplaceInTx(records);
        }
    }

    /**
     * Returns one page of up to 10 records, newest first. Callers advance offset by 10 per page:
     * offset 0 gives rows 1 to 10, offset 10 gives rows 11 to 20.
     */
    public List<MalfunctionRecord> getRecordsByEquipmentPage(String equipmentId, int offset) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionRecord> recordQueryBuilder = daoSession.getMalfunctionRecordDao().queryBuilder();

            recordQueryBuilder.where(MalfunctionRecordDao.Properties.EquipmentId.eq(equipmentId));

            // Newest first means offset 0 always starts at the latest CreateTime; rows with equal
            // CreateTime have no further sort key, so SQLite decides their order.
            recordQueryBuilder.orderDesc(MalfunctionRecordDao.Properties.CreateTime);
            // greenDAO needs limit to be set for offset to take effect, so these two calls must
            // stay together.
            recordQueryBuilder.limit(10);
            recordQueryBuilder.offset(offset);

            // An offset past the last row gives an empty list: with 25 matching rows, offset 30
            // returns nothing, while offset 20 returns the last 5.
            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the records of one trouble, oldest first; records with the same CREATE_TIME are
     * ordered by RESULT, highest first. Any error is swallowed, and the rows read before it are
     * still returned.
     */
    public List<MalfunctionRecord> getRecordsByTroubleId(long troubleId) {
        // The trailing semicolon ends the statement after the appended order clause. Example: rows
        // (CREATE_TIME 50, RESULT 0), (100, 0) and (100, 1) come back as 50/0, then 100/1, then
        // 100/0.
        String orderByRaw = " order by CREATE_TIME asc,RESULT desc;";
        String rawQuery = "select * from MALFUNCTION_RECORD r " +
                " where r.TROUBLE_ID = ?" + orderByRaw;

        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MalfunctionRecord> records = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // The id is passed as a bind argument, so the SQL text is the same on every call
                // and the value is never spliced into it.
                cursor = daoSession.getDatabase().rawQuery(rawQuery, new String[]{String.valueOf(troubleId)});

                while (cursor.moveToNext()) {
                    // readRecordFromCursor reads by position, so it relies on "select *" returning
                    // the columns in table order.
                    MalfunctionRecord record = readRecordFromCursor(cursor, 0);
                    records.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading a row throws; the
                // isClosed check keeps it from being closed twice.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // The list is empty when there is no session, no matching row, or the query fails before
        // the first row.
        return records;
    }

    /**
     * The query orders by CREATE_TIME ascending, so the loop keeps the newest row. Returns null
     * when no row matches or an error occurs.
     */
    public MalfunctionRecord getLatestRecordByTroubleId(long troubleId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        MalfunctionRecord record=null;
        if (daoSession != null) {
            Cursor cursor = null;
            try{
                // SQLite matches table and column names without regard to letter case, so
                // malfunction_record and trouble_Id name the same table and column as
                // MALFUNCTION_RECORD and TROUBLE_ID elsewhere.
                cursor = daoSession.getDatabase().rawQuery("select * from malfunction_record WHERE trouble_Id=? order by CREATE_TIME asc;",
                        new String[]{String.valueOf(troubleId)});
                // Each row overwrites record: with rows whose CREATE_TIME is 10, 20 and 30, the
                // loop ends holding the 30 row, and among rows with equal CREATE_TIME the one
                // SQLite reads last wins.
                while(cursor.moveToNext()){
                    record = readRecordFromCursor(cursor, 0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null && !cursor.isClosed() ){
                    cursor.close();
                }
            }
        }
        return record;
    }

    /**
     * Returns the newest record of the trouble whose RESULT is 0, or null if there is none.
     */
    public MalfunctionRecord getUnconfirmedRecordByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MalfunctionRecord> recordQueryBuilder = daoSession.getMalfunctionRecordDao().queryBuilder();

            // Both conditions passed to one where() are ANDed, so neither a row of this trouble
            // with RESULT 1 nor a row with RESULT 0 from another trouble is returned.
            recordQueryBuilder.where(MalfunctionRecordDao.Properties.TroubleId.eq(troubleId)
                    , MalfunctionRecordDao.Properties.Result.eq(0));

            recordQueryBuilder.orderDesc(MalfunctionRecordDao.Properties.CreateTime);

            // Every matching row is loaded. Index 0 is the newest because of the descending order,
            // so CreateTime 30 comes before 20, which comes before 10.
            List<MalfunctionRecord> records = recordQueryBuilder.list();
            if(records != null && records.size() > 0 ) {
                return records.get(0);
            }
        }
        return null;
    }

    /**
     * Returns null if the id does not match or the query fails. If several rows matched, the last
     * one read would be returned.
     */
    public MalfunctionRecord getRecordById(long recordId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        MalfunctionRecord record=null;
        if (daoSession != null) {
            Cursor cursor = null;
            try{
                // record_id is the key that replaceRecordId rewrites, so after a move only the new
                // id finds the record.
                cursor = daoSession.getDatabase().rawQuery("select * from malfunction_record WHERE record_id=?;",
                        new String[]{String.valueOf(recordId)});
                while(cursor.moveToNext()){
                    record = readRecordFromCursor(cursor, 0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null && !cursor.isClosed() ){
                    cursor.close();
                }
            }
        }
        return record;
    }

    /**
     * Moves a record to a new id and sets post_status back to 0 in the same statement. Errors are
     * printed only, so the caller cannot tell whether the update happened.
     */
    public void replaceRecordId(long originalId,long newId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The placeholders are filled in order: the two in SET take newId and 0, and the one
            // in WHERE takes originalId. An originalId with no row changes nothing and raises no
            // error.
            String sql1 = "update MALFUNCTION_RECORD set record_id=?,post_status = ? where record_id = ?";
            try {
                daoSession.getDatabase().execSQL(sql1, new String[]{String.valueOf(newId), String.valueOf(0), String.valueOf(originalId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the field records tied to a record (relation_type 4) over to the new id. Call this
     * together with replaceRecordId so the links keep pointing at the moved record.
     */
    public void updateFieldRecordRelationId(long originalId, long newId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // Binding relation_type to 4 limits the move to that type; rows of other types with
            // the same relation_id keep the old id.
            String sql1 = "update EQUIPMENT_FIELD_RECORD set relation_id=? where relation_id = ? and relation_type = ?";
            try {
                daoSession.getDatabase().execSQL(sql1, new String[]{String.valueOf(newId), String.valueOf(originalId), String.valueOf(4)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets post_status of one record. An id that matches nothing changes no row, and database
     * errors are only printed.
     */
    public void updateRecordPostStatus(long recordId, int postStatus) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            String sql1 = "update MALFUNCTION_RECORD set post_status=? where record_id = ?";
            try {
                daoSession.getDatabase().execSQL(sql1, new String[]{String.valueOf(postStatus),
                        String.valueOf(recordId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pending means post_status is -1 or 1. Records with status 0 are not included.
     */
    public List<MalfunctionRecord> getPendingRecords() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionRecord> recordQueryBuilder = daoSession.getMalfunctionRecordDao().queryBuilder();

            // whereOr makes one condition (PostStatus = -1 OR PostStatus = 1), so of rows with
            // statuses -1, 0, 1 and 2, only the -1 and 1 rows return. No order is set, so SQLite
            // decides the order.
            recordQueryBuilder.whereOr(MalfunctionRecordDao.Properties.PostStatus.eq(-1),
                    MalfunctionRecordDao.Properties.PostStatus.eq(1));

            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the pending records of one trouble in no set order, or an empty list when there is
     * no session.
     */
    public List<MalfunctionRecord> getPendingRecordsByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionRecord> recordQueryBuilder = daoSession.getMalfunctionRecordDao().queryBuilder();

            recordQueryBuilder.whereOr(MalfunctionRecordDao.Properties.PostStatus.eq(-1),
                    MalfunctionRecordDao.Properties.PostStatus.eq(1));

            // A second where() is ANDed with the whereOr above, so this returns pending rows of
            // this trouble only.
            recordQueryBuilder.where(MalfunctionRecordDao.Properties.TroubleId.eq(troubleId));

            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the relations of the trouble whose ConfirmStatus is 0. The two conditions in where()
     * are ANDed, and no order is set.
     */
    public List<MalfunctionConfirmRelations> getUnconfirmedRelationsByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionConfirmRelations> recordQueryBuilder = daoSession.getMalfunctionConfirmRelationsDao().queryBuilder();

            recordQueryBuilder.where(MalfunctionConfirmRelationsDao.Properties.TroubleId.eq( troubleId),
                    MalfunctionConfirmRelationsDao.Properties.ConfirmStatus.eq(0));

            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Replaces all relations of one trouble. The trouble id comes from the first element, so an
     * empty list throws, and that exception is swallowed by the catch below. Every element is
     * assumed to share that trouble id.
     */
    public void replaceConfirmRelations(List<MalfunctionConfirmRelations> relations) {
        // A null list also fails at relations.get(0) with a NullPointerException, which the same
        // catch swallows, so the caller never learns that nothing was written.
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                MalfunctionConfirmRelationsDao relationsDao = daoSession.getMalfunctionConfirmRelationsDao();
                QueryBuilder<MalfunctionConfirmRelations> relationsQueryBuilder = relationsDao.queryBuilder();
                // The builder made here serves both the list() check and buildDelete(), so the
                // delete removes exactly the rows this condition selects.
                relationsQueryBuilder.where(MalfunctionConfirmRelationsDao.Properties.TroubleId.eq(relations.get(0).getTroubleId()));

                List<MalfunctionConfirmRelations> locations = relationsQueryBuilder.list();
                // The delete runs only when at least one row exists; with none, the list goes
                // straight to insertInTx.
                if (locations.size() > 0) {
                    // Deletes without detaching, so cached entities for the deleted rows can
                    // remain in the session.
                    relationsQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
                // insertInTx, not insertOrReplace, so a row whose key already exists makes the
                // insert throw. The delete above is then not undone.
                relationsDao.insertInTx(relations);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every relation of the trouble. There is no try here, so unlike
     * replaceConfirmRelations a database exception reaches the caller; the log line runs even when
     * no session exists.
     */
    public void deleteConfirmRelations(long troubleId){
        EwinApplication.getLogger().debug("MalfunctionConfirm deleteConfirmRelationsByTroubleId,troubleId:"+troubleId);
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<MalfunctionConfirmRelations> queryBuilder = daoSession.getMalfunctionConfirmRelationsDao().queryBuilder();
            queryBuilder.where(MalfunctionConfirmRelationsDao.Properties.TroubleId.eq(troubleId));

            List<MalfunctionConfirmRelations> relations = queryBuilder.list();
            if (relations.size() > 0) {
                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    /**
     * Sets post_status on every relation of the trouble, whichever confirmor it belongs to.
     */
    public void updateConfirmRelationsPostStatus(long troubleId,int postStatus){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            String sql1 = "update Malfunction_Confirm_Relations set post_status=? where trouble_id = ?";
            try {
                // Bind order follows the SQL: postStatus for SET, then troubleId for WHERE.
                daoSession.getDatabase().execSQL(sql1, new String[]{String.valueOf(postStatus),
                        String.valueOf(troubleId)});
            } catch (Exception e) {
                e.printStackTrace();
                // The failure goes both to the stack trace and to the application logger, with the
                // trouble id for tracing.
                EwinApplication.getLogger().debug("MalfunctionConfirm updateMalfunctionConfirmRelationsPostStatusByTroubleId failed,troubleId:"+troubleId);
            }
        }
    }

    /**
     * Changes only the row of one confirmor within the trouble.
     */
    public void updateConfirmStatus(long troubleId,long confirmorId, int confirmStatus){
        EwinApplication.getLogger().debug("MalfunctionConfirm updateMalfunctionConfirmRelationsConfirmStatusByTroubleIdAndUniqueId,troubleId:"+troubleId);
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The three arguments follow the placeholder order: confirmStatus, then troubleId,
            // then confirmorId. A pair that matches no row changes nothing.
            String sql1 = "update Malfunction_Confirm_Relations set confirm_status=? where trouble_id = ? and confirmor_id=?";
            try {
                daoSession.getDatabase().execSQL(sql1, new String[]{String.valueOf(confirmStatus),
                        String.valueOf(troubleId),String.valueOf(confirmorId)});
            } catch (Exception e) {
                e.printStackTrace();
                EwinApplication.getLogger().debug("MalfunctionConfirm updateMalfunctionConfirmRelationsConfirmStatusByTroubleIdAndUniqueId failed,troubleId:"+troubleId);
            }
        }
    }

    /**
     * Lists the relations of every trouble whose post_status is -1 or 1, in no set order.
     */
    public List<MalfunctionConfirmRelations> getPendingConfirmRelations(){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionConfirmRelations> queryBuilder = daoSession.getMalfunctionConfirmRelationsDao().queryBuilder();

            queryBuilder.whereOr(MalfunctionConfirmRelationsDao.Properties.PostStatus.eq(-1),
                    MalfunctionConfirmRelationsDao.Properties.PostStatus.eq(1));

            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same status filter as getPendingConfirmRelations. The where() after whereOr is
     * ANDed with it, so only this trouble's pending relations return.
     */
    public List<MalfunctionConfirmRelations> getPendingConfirmRelationsByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            QueryBuilder<MalfunctionConfirmRelations> queryBuilder = daoSession.getMalfunctionConfirmRelationsDao().queryBuilder();

            queryBuilder.whereOr(MalfunctionConfirmRelationsDao.Properties.PostStatus.eq(-1),
                    MalfunctionConfirmRelationsDao.Properties.PostStatus.eq(1));

            queryBuilder.where(MalfunctionConfirmRelationsDao.Properties.TroubleId.eq(troubleId));

            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Builds a record from columns read by position, starting at offset. Column 9 (create time)
     * and column 16 (update time) map a stored 0 to null. Other numeric columns read a SQL NULL as
     * 0, and the float coordinates in columns 10 and 11 lose precision compared with the doubles
     * in columns 17 and 18.
     */
    public MalfunctionRecord readRecordFromCursor(Cursor cursor, int offset){
        // Cursor.getLong returns a primitive, so recordId and the other boxed numeric fields are
        // never null here. offset shifts every index: with offset 5, recordId comes from column 5
        // and confirmFlag from column 26.
        Long recordId = cursor.getLong(offset + 0);
        Long troubleId = cursor.getLong(offset + 1);
        String uniqueTag = cursor.getString(offset + 2);
        Long locationId = cursor.getLong(offset + 3);
        String equipmentId = cursor.getString(offset + 4);
        Integer result = cursor.getInt(offset + 5);
        Integer type = cursor.getInt(offset + 6);
        Integer postStatus = cursor.getInt(offset + 7);
        String remark = cursor.getString(offset + 8);
        // The column is read twice; a stored 0 gives null, and any other value, say 5000, goes to
        // DateUtils.toDate.
        java.util.Date createTime = cursor.getLong(offset + 9) == 0 ? null : DateUtils.toDate(cursor.getLong(offset + 9));
        Float latitude = cursor.getFloat(offset + 10);
        Float longitude = cursor.getFloat(offset + 11);
        String creator = cursor.getString(offset + 12);
        Long createId = cursor.getLong(offset + 13);
        String cname = cursor.getString(offset + 14);
        Integer cid = cursor.getInt(offset + 15);
        java.util.Date updateTime = cursor.getLong(offset + 16) == 0 ? null : DateUtils.toDate(cursor.getLong(offset + 16));
        Double x = cursor.getDouble(offset + 17);
        Double y = cursor.getDouble(offset + 18);
        Integer sortNo = cursor.getInt(offset + 19);
        Integer confirmStatus = cursor.getInt(offset + 20);
        Integer confirmFlag = cursor.getInt(offset + 21);
        // The constructor arguments follow the same order as columns 0 to 21, so a column added to
        // or moved in the table must be matched in both the reads above and this call.
        return new MalfunctionRecord(recordId, troubleId, uniqueTag, locationId, equipmentId, result,
                type, postStatus, remark, createTime, latitude, longitude, creator, createId,
                cname, cid, updateTime, x, y, sortNo,confirmStatus,confirmFlag);
    }
}
