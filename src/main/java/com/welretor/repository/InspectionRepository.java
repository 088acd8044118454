/*
 * Reads and writes inspection data through the greenDAO session held by EwinApplication: lines,
 * the equipment and locations on a line, loops, inspection records, equipment field records and
 * missions. Each public method looks the session up again on every call. When the session is null,
 * it returns null, zero or an empty list, or writes nothing. Most queries go through greenDAO
 * query builders. Raw SQL handles joins with equipment_site_relation, the user-scoped loop and
 * mission lists, and the bulk post-status and GPS updates, and mapLoop and mapMission turn those
 * cursor rows into entities by column position. Several saves delete the stored rows for a key and
 * then insert, and the record saves keep whichever record has the later execute time.
 */
package com.welretor.repository;

import android.database.Cursor;
import android.database.SQLException;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldRecordDao;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionEquipmentDao;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLineDao;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLocationDao;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionLoopDao;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionMissionDao;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.InspectionRecordDao;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Keeps no fields, so separate instances behave the same and all persisted state lives in the
 * shared DaoSession.
 */
public class InspectionRepository {


    /**
     * Clears every stored equipment of the line named by the first list element, then writes the
     * whole list in one transaction, so the line ends up holding exactly these equipment rows.
     */
    public void replaceEquipments(List<InspectionEquipment> inspectionEquipments){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionEquipmentDao inspectionEquipmentDao = session.getInspectionEquipmentDao();
            QueryBuilder<InspectionEquipment> builder = inspectionEquipmentDao.queryBuilder();
            // The line id comes only from element 0, so an empty list throws
            // IndexOutOfBoundsException here, and elements carrying another line id are written
            // without first clearing their own line.
            builder.where(InspectionEquipmentDao.Properties.InspectionLineId.eq(inspectionEquipments.get(0).getInspectionLineId()));
            List<InspectionEquipment> inspectionEquipmentList = builder.list();
            if (inspectionEquipmentList != null){
                // The delete runs as SQL and skips the session's identity scope, so entity objects
                // already loaded for these rows stay in memory as they were.
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // insertOrReplace lets an element whose key still exists overwrite that row instead of
            // failing.
            inspectionEquipmentDao.insertOrReplaceInTx(inspectionEquipments);
        }
    }

    /**
     * Both the line id and the equipment id must match. greenDAO's unique() returns null for no
     * match and throws DaoException when more than one row matches.
     */
    public InspectionEquipment findEquipmentInLine(long lineId,String equipmentId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionEquipment> builder = session.getInspectionEquipmentDao().queryBuilder();
            builder.where(InspectionEquipmentDao.Properties.InspectionLineId.eq(lineId)
                    ,InspectionEquipmentDao.Properties.EquipmentId.eq(equipmentId));
            return builder.unique();
        }
        return null;
    }

    /**
     * Looks up one location of a line by its location id, with the same null and duplicate rules
     * as the equipment lookup above.
     */
    public InspectionLocation findLocationInLine(long lineId,long locationId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLocation> builder = session.getInspectionLocationDao().queryBuilder();
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(lineId)
                    ,InspectionLocationDao.Properties.LocationId.eq(locationId));
            return builder.unique();
        }
        return null;
    }

    /**
     * Returns all locations of the line in ascending Sort order, or an empty list when there are
     * none or no session.
     */
    public List<InspectionLocation> getLocations(long lineId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLocation> builder = session.getInspectionLocationDao().queryBuilder();
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(lineId));
            builder.orderAsc(InspectionLocationDao.Properties.Sort);
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Pages are zero-based and share the ordering of getLocations, so consecutive pages do not
     * overlap.
     */
    public List<InspectionLocation> getLocationPage(long lineId,int page,int pageSize){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLocation> builder = session.getInspectionLocationDao().queryBuilder();
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(lineId));
            builder.orderAsc(InspectionLocationDao.Properties.Sort);
            // For example, page 2 with pageSize 20 skips 40 rows and returns rows 41 to 60. A page
            // past the end gives an empty list.
            builder.offset(page * pageSize).limit(pageSize);
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Lists the line's equipment ordered by its site relation. The result is null when there is no
     * session or database, or when an IllegalStateException is raised before the list is created.
     * It is empty when the line has no equipment.
     */
    public List<InspectionEquipment> queryEquipmentsByLineSorted(long lineId){
        Cursor cursor = null;
        List<InspectionEquipment> inspectionEquipmentList = null;
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null){
                Database database = session.getDatabase();
                if(database != null){
                    // The left join keeps equipment with no site relation, whose sort columns are
                    // NULL and so come first under SQLite's ascending order. The line id is bound
                    // as a parameter.
                    cursor = database.rawQuery("select * from inspection_equipment i left join equipment_site_relation e on e.equipment_id==i.equipment_id where i.inspection_line_id=? ORDER BY e.apartment_id,e.floor_id,e.location_id,e.equipment_id ",
                            new String[]{String.valueOf(lineId)});
                    inspectionEquipmentList = new ArrayList<>();
                    while (cursor.moveToNext()){
                        // With select *, the inspection_equipment columns come before the joined
                        // ones, so indexes 0 and 1 are the first two columns of
                        // inspection_equipment.
                        inspectionEquipmentList.add(new InspectionEquipment(cursor.getLong(0),cursor.getString(1)));
                    }
                }
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        finally {
            // Closes the cursor on both the normal path and the exception path. The isClosed check
            // keeps a second close from happening.
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // Callers must handle null here, unlike the qrcode and location queries below, which
        // always return a list.
        return inspectionEquipmentList;
    }

    /**
     * Same join and ordering as queryEquipmentsByLineSorted, cut to one zero-based page, with the
     * same null and exception behaviour.
     */
    public List<InspectionEquipment> queryEquipmentPage(long lineId,int page,int pageSize){
        Cursor cursor = null;
        List<InspectionEquipment> inspectionEquipmentList = null;
        // For example, page 3 with pageSize 10 gives offset 30, rendered below as "limit 30,10",
        // which is SQLite's offset-then-count form.
        int offset = page * pageSize;
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null){
                Database database = session.getDatabase();
                if(database != null){
                    // The offset and page size are concatenated into the SQL as ints, and only the
                    // line id is bound.
                    String sql = "select * from inspection_equipment i left join equipment_site_relation e on e.equipment_id==i.equipment_id where i.inspection_line_id=? ORDER BY e.apartment_id,e.floor_id,e.location_id,e.equipment_id limit "
                            + offset + "," + pageSize;
                    cursor = database.rawQuery(sql, new String[]{String.valueOf(lineId)});
                    inspectionEquipmentList = new ArrayList<>();
                    while (cursor.moveToNext()){
                        inspectionEquipmentList.add(new InspectionEquipment(cursor.getLong(0),cursor.getString(1)));
                    }
                }
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return inspectionEquipmentList;
    }

    /**
     * Counts the line's equipment rows. The long count from greenDAO is narrowed to int.
     */
    public int countEquipments(long lineId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionEquipment> builder = session.getInspectionEquipmentDao().queryBuilder();
            builder.where(InspectionEquipmentDao.Properties.InspectionLineId.eq(lineId));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Counts every record stored under the tag, whatever its result or post status.
     */
    public int countRecords(String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Counts only the records under the tag that have a result code of 1 or a field status of 1.
     */
    public int countCompletedRecords(String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            // greenDAO ANDs this OR group with the tag condition, giving tag = ? AND (result_code
            // = 1 OR field_status = 1).
            builder.whereOr(InspectionRecordDao.Properties.ResultCode.eq(1),
                    InspectionRecordDao.Properties.FieldStatus.eq(1));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Returns the single record with this detail tag. No match gives null, and more than one match
     * makes unique() throw.
     */
    public InspectionRecord findRecordByDetailTag(String detailUniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.DetailUniqueTag.eq(detailUniqueTag));
            return builder.unique();
        }
        return null;
    }

    /**
     * Finds the line's equipment whose site relation has the given QR code id. Any exception is
     * printed and a partial or empty list is returned, never null.
     */
    public List<InspectionEquipment> queryEquipmentsByQrcode(long lineId,String qrcodeId){
        Cursor cursor = null;
        List<InspectionEquipment> inspectionEquipmentList = new ArrayList<>();
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null) {
                Database database = session.getDatabase();
                if (database != null) {
                    // The condition on e.qrcode_id sits in the WHERE clause, so equipment with no
                    // relation row is filtered out, just as an inner join would do. select i.*
                    // puts the equipment columns at indexes 0 and 1.
                    cursor = database.rawQuery("select i.* from inspection_equipment i left join equipment_site_relation e on e.equipment_id==i.equipment_id where i.inspection_line_id=? and e.qrcode_id=?",
                            new String[]{String.valueOf(lineId), qrcodeId});
                    while (cursor.moveToNext()){
                        inspectionEquipmentList.add(new InspectionEquipment(cursor.getLong(0)
                        ,cursor.getString(1)));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return inspectionEquipmentList;
    }

    /**
     * Same as queryEquipmentsByQrcode, but matches the relation's location_id. Equipment without a
     * relation row is excluded, and a list is always returned.
     */
    public List<InspectionEquipment> queryEquipmentsByLocation(long lineId,long locationId){
        Cursor cursor = null;
        List<InspectionEquipment> inspectionEquipmentList = new ArrayList<>();
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null) {
                Database database = session.getDatabase();
                if (database != null) {
                    // locationId is bound as its decimal string, and SQLite compares it against
                    // the location_id column.
                    cursor = database.rawQuery("select i.* from inspection_equipment i left join equipment_site_relation e on e.equipment_id==i.equipment_id where i.inspection_line_id=? and e.location_id=?",
                            new String[]{String.valueOf(lineId), String.valueOf(locationId)});
                    while (cursor.moveToNext()){
                        inspectionEquipmentList.add(new InspectionEquipment(cursor.getLong(0)
                                ,cursor.getString(1)));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return inspectionEquipmentList;
    }

    /**
     * Same query as findEquipmentInLine: both ids must match, and duplicates make unique() throw.
     */
    public InspectionEquipment findEquipmentOfLine(long lineId,String equipmentId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionEquipment> builder = session.getInspectionEquipmentDao().queryBuilder();
            builder.where(InspectionEquipmentDao.Properties.InspectionLineId.eq(lineId)
            ,InspectionEquipmentDao.Properties.EquipmentId.eq(equipmentId));
            return builder.unique();
        }
        return null;
    }

    /**
     * Same as findLocationInLine, but takes the line id as a boxed Long.
     */
    public InspectionLocation findLocationByBoxedLine(Long lineId,long locationId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLocation> builder = session.getInspectionLocationDao().queryBuilder();
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(lineId),
                    InspectionLocationDao.Properties.LocationId.eq(locationId));
            return builder.unique();
        }
        return null;
    }

    /**
     * Counts the locations of a line. The long count is narrowed to int.
     */
    public int countLocations(long lineId){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLocation> builder = session.getInspectionLocationDao().queryBuilder();
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(lineId));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Location counterpart of replaceEquipments: it clears the locations of the first element's
     * line, then inserts or replaces the whole list in one transaction.
     */
    public void replaceLocations(List<InspectionLocation> inspectionLocations){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionLocationDao inspectionLocationDao = session.getInspectionLocationDao();
            QueryBuilder<InspectionLocation> builder = inspectionLocationDao.queryBuilder();
            // An empty list fails here on get(0), so callers pass at least one location.
            builder.where(InspectionLocationDao.Properties.InspectionLineId.eq(inspectionLocations.get(0).getInspectionLineId()));
            List<InspectionLocation> locations = builder.list();
            if (locations != null){
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            inspectionLocationDao.insertOrReplaceInTx(inspectionLocations);
        }
    }

    /**
     * offset and limit count rows, not pages. Loops are returned newest StartTime first.
     */
    public List<InspectionLoop> getLoopPage(long missionId,int offset,int limit){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLoop> builder = session.getInspectionLoopDao().queryBuilder();
            builder.where(InspectionLoopDao.Properties.InspectionMissionId.eq(missionId));
            builder.orderDesc(InspectionLoopDao.Properties.StartTime);
            builder.offset(offset);
            builder.limit(limit);
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Loads every loop with the tag, sorted by EndTime descending, and returns the first. In
     * SQLite a NULL end time sorts after any value in descending order.
     */
    public InspectionLoop findLatestLoop(String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLoop> builder = session.getInspectionLoopDao().queryBuilder();
            builder.where(InspectionLoopDao.Properties.UniqueTag.eq(uniqueTag));
            builder.orderDesc(InspectionLoopDao.Properties.EndTime);
            List<InspectionLoop> loops = builder.list();
            // An empty result falls through to null, as happens when there is no session.
            if (loops.size() > 0) {
                return loops.get(0);
            }
        }
        return null;
    }

    /**
     * Deletes every stored loop that has the given loop's tag, then inserts the loop, so
     * afterwards that tag holds only this loop.
     */
    public void saveLoop(InspectionLoop loop){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionLoopDao inspectionLoopDao = session.getInspectionLoopDao();
            QueryBuilder<InspectionLoop> builder = inspectionLoopDao.queryBuilder();
            // Only loops stored under this exact tag are removed, system tags or not.
            builder.where(InspectionLoopDao.Properties.UniqueTag.eq(loop.getUniqueTag()));
            List<InspectionLoop> loops = builder.list();
            if (loops != null && loops.size() > 0){
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // insertOrReplace also covers a loop whose key is stored under a different tag: that
            // row is overwritten rather than causing a constraint failure.
            inspectionLoopDao.insertOrReplace(loop);
        }
    }

    /**
     * Returns one page of loops for the current user, newest END_TIME first. offset and pageSize
     * are bound as the two LIMIT values, and errors are printed and give whatever rows were read.
     */
    public List<InspectionLoop> queryRecentLoops(int offset,int pageSize){
        Cursor cursor = null;
        List<InspectionLoop> inspectionLoopList = new ArrayList<>();
        try {
            DaoSession session = EwinApplication.getInstance().getDaoSession();
            if (session != null) {
                Database database = session.getDatabase();
                if (database != null) {
                    // A loop is returned when the user id is one of the ids in executor_ids or when
                    // the user created its mission. executor_ids is wrapped in commas, so 12 does
                    // not match 123.
                    cursor = database.rawQuery("select p.* from Inspection_Loop p LEFT JOIN Inspection_mission m on m.Inspection_Mission_Id= P.Inspection_Mission_Id where (',' || p.executor_ids || ',') like ? or m.creator_id =? order by p.END_TIME Desc LIMIT ?,?"
                            , new String[]{"%," + EwinApplication.getUserUniqueId() + ",%", String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(offset), String.valueOf(pageSize)});
                    while (cursor.moveToNext()) {
                        // p.* selects only Inspection_Loop columns, in table order, which is the
                        // order mapLoop reads by index.
                        inspectionLoopList.add(mapLoop(cursor));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return inspectionLoopList;
    }

    /**
     * Returns the record with the latest ExecuteTime for this equipment and tag, or null when none
     * exists.
     */
    public InspectionRecord findLatestEquipmentRecord(String equipmentId,String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.EquipmentId.eq(equipmentId)
            ,InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            builder.orderDesc(InspectionRecordDao.Properties.ExecuteTime);
            List<InspectionRecord> inspectionRecords = builder.list();
            if (inspectionRecords.size() > 0){
                return inspectionRecords.get(0);
            }
        }
        return null;
    }

    /**
     * Location version of findLatestEquipmentRecord: the newest record for the location and tag.
     */
    public InspectionRecord findLatestLocationRecord(long locationId,String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.LocationId.eq(locationId)
                    ,InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            builder.orderDesc(InspectionRecordDao.Properties.ExecuteTime);
            List<InspectionRecord> inspectionRecords = builder.list();
            if (inspectionRecords.size() > 0){
                return inspectionRecords.get(0);
            }
        }
        return null;
    }

    /**
     * Finds the current user's record for this equipment and tag whose post status is 1 or -1, the
     * same status pair getUnpostedEquipmentRecords treats as unposted.
     */
    public InspectionRecord findPendingEquipmentRecord(String equipmentId,String uniqueTag){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.EquipmentId.eq(equipmentId)
                    ,InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag),
                    InspectionRecordDao.Properties.ExecutorId.eq(EwinApplication.getUserUniqueId()),
                    InspectionRecordDao.Properties.PostStatus.in(Integer.valueOf(1), Integer.valueOf(-1)));
            // More than one matching record makes greenDAO's unique() throw DaoException instead
            // of picking one.
            return builder.unique();
        }
        return null;
    }

    /**
     * Location version of findPendingEquipmentRecord, with the same executor and post-status
     * filter.
     */
    public InspectionRecord findPendingLocationRecord(long locationId, String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.LocationId.eq(locationId)
                    ,InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag),
                    InspectionRecordDao.Properties.ExecutorId.eq(EwinApplication.getUserUniqueId()),
                    InspectionRecordDao.Properties.PostStatus.in(Integer.valueOf(1), Integer.valueOf(-1)));
            return builder.unique();
        }
        return null;
    }

    /**
     * Gives the same count as countRecords: all records under the tag.
     */
    public int countRecordsForTag(String uniqueTag) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Sets one post status on every record whose detail tag is in the list, inside a single
     * transaction, so either all the updates persist or none do.
     */
    public void updatePostStatus(List<String> detailUniqueTags, int status) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            Database database = session.getDatabase();
            if(database != null){
                try{
                    // The transaction is started before the loop, so a failure part way through
                    // leaves no partial update once it is rolled back.
                    database.beginTransaction();
                    for(String detailUniqueTag :detailUniqueTags){
                        database.execSQL("update INSPECTION_RECORD set post_status=? where DETAIL_UNIQUE_TAG = ?"
                                ,new String[]{String.valueOf(status),detailUniqueTag});
                    }
                    // Marks success only after every update has run. An SQLException skips this
                    // line, so endTransaction rolls back, and the log line below is skipped as
                    // well.
                    database.setTransactionSuccessful();
                    EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB","InspectionRecord","update inspection post status,detailUniqueTags:"
                            + detailUniqueTags.toString() + ",status" + status));
                }catch (SQLException e){
                    e.printStackTrace();
                }finally {
                    if (database != null){
                        // Commits if success was marked, otherwise rolls back. It runs on both
                        // paths because it sits in finally.
                        database.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Writes longitude and latitude onto the record with this detail tag, outside any transaction.
     * An unknown tag updates no rows and is still logged.
     */
    public void updateGps(String detailUniqueTag, double longitude, double latitude) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            Database database = session.getDatabase();
            if (database != null){
                database.execSQL("update INSPECTION_RECORD set longitude = ?,latitude = ? where DETAIL_UNIQUE_TAG = ?"
                        ,new String[]{String.valueOf(longitude),String.valueOf(latitude),detailUniqueTag});
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB","InspectionRecord","update inspection GPS,detailUniqueTag:"
                        + detailUniqueTag + ",longitude" + longitude + ",latitude" + latitude));
            }
        }
    }

    /**
     * Keeps at most one record per equipment and tag, and the later execution wins: a stored
     * record executed later than the given one is kept, and the given record is dropped without a
     * write.
     */
    public void saveEquipmentRecord(InspectionRecord inspectionRecord) {
        // The log is written before the session check, so it appears even when nothing gets saved.
        EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB","InspectionRecord","save equipment inspection record,equipmentId:"
                + inspectionRecord.getEquipmentId() + ",uniqueTag:" + inspectionRecord.getUniqueTag() + ",detailUniqueTag:"
                + inspectionRecord.getDetailUniqueTag() + ",status" + inspectionRecord.getPostStatus() + ",missionId:"
                + inspectionRecord.getInspectionMissionId()));
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionRecordDao inspectionRecordDao = session.getInspectionRecordDao();
            QueryBuilder<InspectionRecord> builder = inspectionRecordDao.queryBuilder();
            builder.where(InspectionRecordDao.Properties.EquipmentId.eq(inspectionRecord.getEquipmentId()),
                    InspectionRecordDao.Properties.UniqueTag.eq(inspectionRecord.getUniqueTag()));
            List<InspectionRecord> records = builder.list();
            InspectionRecord oldRecord = null;
            if (records != null && records.size() > 0){
                // Only the first stored match is compared. Both execute times must be non-null, or
                // the after() call below throws.
                oldRecord = records.get(0);
            }
            if (oldRecord != null){
                // a stored record executed later wins over the given one
                if(oldRecord.getExecuteTime().after(inspectionRecord.getExecuteTime())){
                    return;
                }else {
                    // Ties go to the given record: for a stored 10:05 and a given 10:05, after()
                    // is false. The given object is then changed in place to take the stored id,
                    // so the replacement keeps the old key.
                    inspectionRecord.setId(oldRecord.getId());
                    // Removes every stored row for this equipment and tag before the insert, which
                    // leaves only the new record.
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
            // insertOrReplace writes the record under the reused id, or under its own id when
            // nothing was stored.
            inspectionRecordDao.insertOrReplace(inspectionRecord);
        }
    }

    /**
     * Same keep-the-later-execution rule as saveEquipmentRecord, keyed by location id and tag, and
     * it also changes the given record's id when it replaces a stored one.
     */
    public void saveLocationRecord(InspectionRecord inspectionRecord){
        EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB","InspectionRecord","save location inspection record,locationId:"
                + inspectionRecord.getLocationId() + ",uniqueTag:" + inspectionRecord.getUniqueTag() + ",detailUniqueTag:"
                + inspectionRecord.getDetailUniqueTag() + ",status" + inspectionRecord.getPostStatus() + ",missionId:"
                + inspectionRecord.getInspectionMissionId()));
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionRecordDao inspectionRecordDao = session.getInspectionRecordDao();
            QueryBuilder<InspectionRecord> builder = inspectionRecordDao.queryBuilder();
            builder.where(InspectionRecordDao.Properties.LocationId.eq(inspectionRecord.getLocationId()),
                    InspectionRecordDao.Properties.UniqueTag.eq(inspectionRecord.getUniqueTag()));
            List<InspectionRecord> records = builder.list();
            InspectionRecord oldRecord = null;
            if (records != null && records.size() > 0){
                oldRecord = records.get(0);
            }
            if (oldRecord != null){
                // a stored record executed later wins over the given one
                if(oldRecord.getExecuteTime().after(inspectionRecord.getExecuteTime())){
                    return;
                }else {
                    inspectionRecord.setId(oldRecord.getId());
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
            inspectionRecordDao.insertOrReplace(inspectionRecord);
        }
    }

    /**
     * Returns records of type 0 with post status 1 or -1, across all users and tags.
     */
    public List<InspectionRecord> getUnpostedEquipmentRecords() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.PostStatus.in(Integer.valueOf(1), Integer.valueOf(-1))
                    ,InspectionRecordDao.Properties.Type.eq(0));
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Type 1 counterpart of getUnpostedEquipmentRecords, with the same post-status pair.
     */
    public List<InspectionRecord> getUnpostedLocationRecords() {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.PostStatus.in(Integer.valueOf(1), Integer.valueOf(-1))
                    ,InspectionRecordDao.Properties.Type.eq(1));
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Replaces the field record for one relation id, equipment and field, so each such combination
     * keeps only the newest value.
     */
    public void saveFieldRecord(EquipmentFieldRecord equipmentFieldRecord){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            EquipmentFieldRecordDao equipmentFieldRecordDao = session.getEquipmentFieldRecordDao();
            QueryBuilder<EquipmentFieldRecord> builder = equipmentFieldRecordDao.queryBuilder();
            // The delete filter fixes relation type at 1 whatever the given record holds. Rows
            // stored under another relation type are therefore not cleared before the insert.
            builder.where(EquipmentFieldRecordDao.Properties.RelationId.eq(equipmentFieldRecord.getRelationId()),
                    EquipmentFieldRecordDao.Properties.RelationType.eq(1),
                    EquipmentFieldRecordDao.Properties.EquipmentId.eq(equipmentFieldRecord.getEquipmentId()),
                    EquipmentFieldRecordDao.Properties.FieldId.eq(equipmentFieldRecord.getFieldId()));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
            // A plain insert adds a new row. It fails rather than overwrites if the given entity's
            // key already exists.
            equipmentFieldRecordDao.insert(equipmentFieldRecord);
        }
    }

    /**
     * Returns every record under the tag, unsorted, or an empty list when there is no session.
     */
    public List<InspectionRecord> findRecordsByTag(String uniqueTag) {
        if(EwinApplication.getInstance().getDaoSession() != null){
            QueryBuilder<InspectionRecord> builder = EwinApplication.getInstance().getDaoSession().getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.UniqueTag.eq(uniqueTag));
            return builder.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns the line only when its status is 0 or -1. Any other status, or no such line, gives
     * null.
     */
    public InspectionLine findActiveLine(Long lineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLine> builder = session.getInspectionLineDao().queryBuilder();
            builder.where(InspectionLineDao.Properties.InspectionLineId.eq(lineId));
            // This OR group is ANDed with the id condition, giving id = ? AND (status = 0 OR
            // status = -1).
            builder.whereOr(InspectionLineDao.Properties.Status.eq(0),
                    InspectionLineDao.Properties.Status.eq(-1));
            return builder.unique();
        }
        return null;
    }

    /**
     * Returns the line whatever its status, unlike findActiveLine.
     */
    public InspectionLine findLine(Long lineId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionLine> builder = session.getInspectionLineDao().queryBuilder();
            builder.where(InspectionLineDao.Properties.InspectionLineId.eq(lineId));
            return builder.unique();
        }
        return null;
    }

    /**
     * A null line is ignored. Otherwise the stored line with the same key is overwritten.
     */
    public void saveLine(InspectionLine inspectionLine) {
        if (inspectionLine == null) {
            return;
        }
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            InspectionLineDao inspectionLineDao = session.getInspectionLineDao();
            inspectionLineDao.insertOrReplace(inspectionLine);
        }
    }

    /**
     * Inserts the line only when no line with its id is stored. A stored line is left unchanged
     * even if the given one differs.
     */
    public void saveLineIfAbsent(InspectionLine inspectionLine) {
        if (inspectionLine == null) {
            return;
        }
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if(session != null){
            InspectionLineDao inspectionLineDao = session.getInspectionLineDao();
            QueryBuilder<InspectionLine> builder = inspectionLineDao.queryBuilder();
            builder.where(InspectionLineDao.Properties.InspectionLineId.eq(inspectionLine.getInspectionLineId()));
            InspectionLine line = builder.unique();
            if(line == null) {
                inspectionLineDao.insertOrReplace(inspectionLine);
            }
        }
    }

    /**
     * Inserts the mission or overwrites the stored one with the same key.
     */
    public void saveMission(InspectionMission inspectionMission) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            session.getInspectionMissionDao().insertOrReplace(inspectionMission);
        }
    }

    /**
     * Inserts the mission only when its id is not yet stored, and a stored mission is left
     * untouched.
     */
    public void saveMissionIfAbsent(InspectionMission inspectionMission) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if(session != null){
            InspectionMissionDao inspectionMissionDao = session.getInspectionMissionDao();
            QueryBuilder<InspectionMission> builder = inspectionMissionDao.queryBuilder();
            builder.where(InspectionMissionDao.Properties.InspectionMissionId.eq(inspectionMission.getInspectionMissionId()));
            InspectionMission mission = builder.unique();
            if(mission == null) {
                // Only new missions get status -2, and the caller's object is changed before the
                // insert. queryMissionsForUser returns only status 0, so such a mission stays out
                // of that list until its status changes.
                inspectionMission.setStatus(-2);
                inspectionMissionDao.insert(inspectionMission);
            }
        }
    }

    public InspectionMission findMission(long missionId) {
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionMission> builder = session.getInspectionMissionDao().queryBuilder();
            builder.where(InspectionMissionDao.Properties.InspectionMissionId.eq(missionId));
            return builder.unique();
        }
        return null;
    }

    /**
     * Returns missions with status 0 that are active at timeStamp and that the current user
     * executes, created or observes, newest CREATE_TIME first.
     */
    public List<InspectionMission> queryMissionsForUser(long timeStamp,int offset,int pageSize){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        List<InspectionMission> inspectionMissionList = new ArrayList<>();
        if (session != null){
            Cursor cursor = null;
            try {
                // The bound values are, in order: observer relation type 9 and the user, executor
                // mission type 1 and the user, status 0, the user three times for the executor,
                // creator and observer tests, then timeStamp twice. The date test is strict, so
                // for START_DATE 100 and END_DATE 200, timeStamp 150 matches but 100 and 200 do
                // not.
                Database database = session.getDatabase();
                // a page size of zero or less returns every matching mission
                cursor = database.rawQuery(pageSize > 0 ? "select m.* from INSPECTION_MISSION m  LEFT JOIN OBSERVER o ON o.RELATION_ID = m.INSPECTION_MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?  left join mission_executor e on e.mission_id = m.INSPECTION_MISSION_ID and e.mission_type = ? and e.unique_id = ? where m.STATUS = ? and (e.unique_id = ? or m.CREATOR_ID=? or o.OBSERVER_USER_ID=?)  and m.START_DATE < ? and m.END_DATE > ? GROUP BY m.INSPECTION_MISSION_ID ORDER BY m.CREATE_TIME DESC  LIMIT "
                                + offset + "," + pageSize
                        : "select m.* from INSPECTION_MISSION m  LEFT JOIN OBSERVER o ON o.RELATION_ID = m.INSPECTION_MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?  left join mission_executor e on e.mission_id = m.INSPECTION_MISSION_ID and e.mission_type = ? and e.unique_id = ? where m.STATUS = ? and (e.unique_id = ? or m.CREATOR_ID=? or o.OBSERVER_USER_ID=?)  and m.START_DATE < ? and m.END_DATE > ? GROUP BY m.INSPECTION_MISSION_ID ORDER BY m.CREATE_TIME DESC "
                        , new String[]{String.valueOf(9)
                                , String.valueOf(EwinApplication.getUserUniqueId())
                                , String.valueOf(1)
                                , String.valueOf(EwinApplication.getUserUniqueId())
                                , String.valueOf(0)
                                , String.valueOf(EwinApplication.getUserUniqueId())
                                ,String.valueOf(EwinApplication.getUserUniqueId())
                                ,String.valueOf(EwinApplication.getUserUniqueId())
                                ,String.valueOf(timeStamp)
                                ,String.valueOf(timeStamp)});
                // The GROUP BY collapses the extra rows produced when both joins match, so each
                // mission is mapped once. m.* limits the columns to INSPECTION_MISSION, in the
                // order mapMission expects.
                while (cursor.moveToNext()){
                    inspectionMissionList.add(mapMission(cursor));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Any exception from the query or from mapping is printed above, and the rows
                // mapped so far are returned.
                if (cursor != null){
                    cursor.close();
                }
            }
        }
        return inspectionMissionList;
    }

    /**
     * Pages through all records of the equipment, ten at a time, newest first. offset counts rows,
     * so page n starts at n * 10.
     */
    public List<InspectionRecord> getRecordPageByEquipment(String equipmentId,int offset){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.EquipmentId.eq(equipmentId)).orderDesc(InspectionRecordDao.Properties.ExecuteTime)
                    .offset(offset).limit(10);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Like getRecordPageByEquipment, but also keeps only type 1 records, with the same ten-row
     * pages from a row offset.
     */
    public List<InspectionRecord> getRecordPageByLocation(long locationId,int offset){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.LocationId.eq(locationId),InspectionRecordDao.Properties.Type.eq(1))
                    .orderDesc(InspectionRecordDao.Properties.ExecuteTime)
                    .offset(offset).limit(10);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Counts the user's records executed between startTime and endTime, with both ends inclusive.
     */
    public int countExecutedRecords(long userId, long startTime, long endTime){
        DaoSession session = EwinApplication.getInstance().getDaoSession();
        if (session != null){
            QueryBuilder<InspectionRecord> builder = session.getInspectionRecordDao().queryBuilder();
            builder.where(InspectionRecordDao.Properties.ExecutorId.eq(userId),
                    InspectionRecordDao.Properties.ExecuteTime.ge(startTime),
                    InspectionRecordDao.Properties.ExecuteTime.le(endTime));
            return (int) builder.count();
        }
        return 0;
    }

    /**
     * Builds a mission by column index, 0 to 16, so the table's column order must match the
     * constructor's parameter order. A stored 0 in any of the five date columns becomes null, and
     * other values go through DateUtils.toDate.
     */
    private static InspectionMission mapMission(Cursor cursor) {
        return new InspectionMission(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3) == 0 ? null : DateUtils.toDate(cursor.getLong(3)), cursor.getInt(4), cursor.getLong(5), cursor.getLong(6), cursor.getString(7), cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)), cursor.getLong(9) == 0 ? null : DateUtils.toDate(cursor.getLong(9)), cursor.getString(10), cursor.getString(11), cursor.getLong(12) == 0 ? null : DateUtils.toDate(cursor.getLong(12)), cursor.getString(13), cursor.getInt(14), cursor.getInt(15), cursor.getLong(16) == 0 ? null : DateUtils.toDate(cursor.getLong(16)));
    }

    /**
     * Builds a loop from columns 0 to 15 in table order. The four date columns map 0 to null, and
     * any other value goes through DateUtils.toDate, so adding or reordering columns breaks every
     * index after the change.
     */
    private static InspectionLoop mapLoop(Cursor cursor) {
        return new InspectionLoop(Long.valueOf(cursor.getLong(0)),
                Long.valueOf(cursor.getLong(1)),
                cursor.getLong(2) == 0 ? null : DateUtils.toDate(cursor.getLong(2)),
                cursor.getLong(3) == 0 ? null : DateUtils.toDate(cursor.getLong(3)),
                cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7),
                cursor.getLong(8) == 0 ? null : DateUtils.toDate(cursor.getLong(8)),
                cursor.getLong(9) == 0 ? null : DateUtils.toDate(cursor.getLong(9)),
                cursor.getInt(10), cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15));
    }
}
