/*
 * Reads and writes maintenance records in the local greenDAO database. Every method except
 * readRecord first gets the session from the application singleton, and returns an empty list,
 * null or nothing when there is no session. saveRecord replaces a matching row with the given
 * record, and updateLocation changes coordinates in place by unique tag. The two paging loaders
 * run raw SQL joins and read columns by position, passing the record part of each row to
 * readRecord. Their column indices, the maintenance_record column order and readRecord's
 * eighteen-column layout must therefore stay in step. The other finders are plain query-builder
 * lookups by mission, equipment, type, post status or relation.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldRecordDao;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MaintenanceRecordDao;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 保养任务过程存储类
 */

public class MaintenanceRecordStore {

    /**
     * 保存保养记录
     *
     * @param record
     */
    public void saveRecord(MaintenanceRecord record) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null == daoSession) {
            return;
        }
        MaintenanceRecordDao recordDao = daoSession.getMaintenanceRecordDao();
        QueryBuilder<MaintenanceRecord> queryBuilder = recordDao.queryBuilder();
        // Without a mission id, the match key is type, equipment and unique tag. With a mission
        // id, it is mission, type and equipment, so saving again for the same mission, type and
        // equipment replaces the earlier row.
        if (record.getMissionId() == 0) {
            queryBuilder.where(MaintenanceRecordDao.Properties.MaintenanceTypeId.eq(record.getMaintenanceTypeId()), MaintenanceRecordDao.Properties.EquipmentId
                    .eq(record.getEquipmentId()), MaintenanceRecordDao.Properties.UniqueTag.eq(record.getUniqueTag()));
        } else {
            queryBuilder.where(MaintenanceRecordDao.Properties.MissionId.eq(record.getMissionId()), MaintenanceRecordDao.Properties.MaintenanceTypeId.eq(record.getMaintenanceTypeId()), MaintenanceRecordDao.Properties.EquipmentId
                    .eq(record.getEquipmentId()));
        }
        // greenDAO's unique() returns null when nothing matches and throws when more than one row
        // matches the key.
        MaintenanceRecord previous = queryBuilder.unique();
        if (null != previous) {
            // A record saved without a mission takes the mission id of the row it replaces. The
            // query is run a second time to read that id.
            if (record.getMissionId() == 0) {
                record.setMissionId(queryBuilder.unique().getMissionId());
            }
            // The delete uses the same conditions as the lookup. Those conditions were fixed
            // before setMissionId, so copying the mission id does not change which rows are
            // removed.
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // Deleting and then inserting makes this a replace. When no earlier row matched, it is a
        // plain insert.
        recordDao.insert(record);
        EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog("DB", "MaintenanceRecord", "save keepwatch record,locationId:" + record.getLocationId() + ",uniqueTag:" + record.getUniqueTag() + ",status" + record.getPostStatus() + ",missionId:" + record.getMissionId()));
    }

    /**
     * 分页读取待保养任务设备
     *
     * @param missionId
     * @param offset
     * @param limit
     * @return
     */
    public List<MaintenanceMissionEquipment> loadMissionEquipment(long missionId, int offset, int limit) {
        // The list is created first, so a missing session or a failing query still returns a list.
        // After an exception, that list keeps the rows mapped before the failure.
        List<MaintenanceMissionEquipment> missionEquipments = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null == daoSession) {
            return missionEquipments;
        }
        Cursor cursor = null;
        try {
            // Column layout: m.* fills 0–2, r.* fills 3–20 (the 18 columns readRecord reads),
            // EQUIPMENT_NAME is 21, s.* fills 22–27 and own_code is 28. The e.STATUS filter drops
            // rows whose equipment row is missing or has any status other than 0 or 1. SQLite's
            // LIMIT ?,? takes the offset first and then the count, so offset 20 with limit 10
            // returns the 21st to 30th rows in location-id order.
            cursor = daoSession.getDatabase().rawQuery("select " +
                            "m.*,r.*,e.EQUIPMENT_NAME,s.*,e.own_code from maintenance_mission_equipment m " +
                            "  " +
                            "LEFT JOIN maintenance_record r on (m.mission_id = r.mission_id and m.equipment_id = r.equipment_id) " +
                            "  " +
                            "LEFT JOIN equipment e on m.equipment_id = e.equipment_id " +
                            "  " +
                            "LEFT JOIN equipment_site_relation s on m.equipment_id = s.equipment_id  " +
                            "  " +
                            "where m.mission_id = ? and e.STATUS in (0,1)  and (r.MISSION_ID = ? or r.MISSION_ID is null) ORDER BY  s.LOCATION_ID asc LIMIT ?,?;",
                    new String[]{String.valueOf(missionId), String.valueOf(missionId), String.valueOf(offset), String.valueOf(limit)});
            while (cursor.moveToNext()) {
                MaintenanceMissionEquipment missionEquipment = new MaintenanceMissionEquipment(cursor.getLong(0), cursor.getString(1), cursor.getInt(2));
                Equipment equipment = new Equipment();
                equipment.setEquipmentName(cursor.getString(21));
                equipment.setOwnCode(cursor.getString(28));
                // Column 3 is the record's first column. A 0 there is taken to mean the left join
                // found no record for this mission equipment, so the entry gets no record.
                if (cursor.getLong(3) != 0L) {
                    missionEquipment.setRecord(readRecord(cursor, 3));
                }
                // An empty column 22 is treated as having no site relation, so no relation object
                // is built.
                if (!StringUtils.isEmpty(cursor.getString(22))) {
                    //有位置关系
                    missionEquipment.setSiteRelation(new EquipmentSiteRelation(cursor.getString(22), cursor.getString(23), cursor.getLong(24), cursor.getLong(25), cursor.getLong(26), cursor.getString(27)));
                }
                missionEquipment.setEquipment(equipment);
                missionEquipments.add(missionEquipment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor after a normal run and after a caught exception
            // alike.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return missionEquipments;
    }

    /**
     * 分页加载已保养任务
     *
     * @param missionId
     * @param offset
     * @param limit
     * @return
     */
    public List<MaintenanceMissionEquipment> loadMissionRecordEquipment(long missionId, int offset, int limit) {
        List<MaintenanceMissionEquipment> missionEquipments = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null == daoSession) {
            return missionEquipments;
        }
        Cursor cursor = null;
        try {
            // This query starts from maintenance_record, so only equipment that already has a
            // record for the mission appears. Column layout: r.* fills 0–17, EQUIPMENT_NAME is 18,
            // s.* fills 19–24 and own_code is 25. Paging and the status filter work as in
            // loadMissionEquipment.
            cursor = daoSession.getDatabase().rawQuery("select " +
                            "r.*,e.EQUIPMENT_NAME,s.*,e.own_code from maintenance_record r " +
                            "  " +
                            "LEFT JOIN equipment e on r.equipment_id = e.equipment_id " +
                            "  " +
                            "LEFT JOIN equipment_site_relation s  on r.equipment_id = s.equipment_id  " +
                            "  " +
                            "where r.mission_id = ? and e.STATUS in (0,1)   ORDER BY  s.LOCATION_ID asc LIMIT ?,?;",
                    new String[]{String.valueOf(missionId), String.valueOf(offset), String.valueOf(limit)});

            while (cursor.moveToNext()) {
                // This query has no mission-equipment columns, so the entry is built from record
                // columns 1 and 2, with 0 as the third argument.
                MaintenanceMissionEquipment missionEquipment = new MaintenanceMissionEquipment(cursor.getLong(1), cursor.getString(2), 0);
                Equipment equipment = new Equipment();
                equipment.setEquipmentName(cursor.getString(18));
                equipment.setOwnCode(cursor.getString(25));
                // Every row here comes from a record, so readRecord always runs, at offset 0.
                missionEquipment.setRecord(readRecord(cursor, 0));

                if (!StringUtils.isEmpty(cursor.getString(19))) {
                    //有位置关系
                    missionEquipment.setSiteRelation(new EquipmentSiteRelation(cursor.getString(19), cursor.getString(20), cursor.getLong(21), cursor.getLong(22), cursor.getLong(23), cursor.getString(24)));
                }
                missionEquipment.setEquipment(equipment);
                missionEquipments.add(missionEquipment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return missionEquipments;
    }

    /**
     * 根据mission id读取保养记录
     *
     * @param missionId
     * @return
     */
    public List<MaintenanceRecord> findRecordsByMissionId(long missionId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<MaintenanceRecord> recordQueryBuilder = daoSession.getMaintenanceRecordDao().queryBuilder();
            recordQueryBuilder.where(MaintenanceRecordDao.Properties.MissionId.eq(missionId));
            // Returns all records whose mission id matches, or an empty list when none do.
            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    public MaintenanceRecord findRecord(long missionId, String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<MaintenanceRecord> recordQueryBuilder = daoSession.getMaintenanceRecordDao().queryBuilder();
            recordQueryBuilder.where(MaintenanceRecordDao.Properties.MissionId.eq(missionId), MaintenanceRecordDao.Properties.EquipmentId.eq(equipmentId));
            // Returns null when there is no session or no match. greenDAO's unique throws if
            // several rows share the same mission and equipment.
            return recordQueryBuilder.unique();
        }
        return null;
    }

    /**
     * 读取待提交的保养记录
     *
     * @return
     */
    public List<MaintenanceRecord> findUnpostedRecords() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<MaintenanceRecord> recordQueryBuilder = daoSession.getMaintenanceRecordDao().queryBuilder();
            // Only a post status of -1 or 1 counts as waiting to be submitted; every other status
            // is left out.
            recordQueryBuilder.whereOr(MaintenanceRecordDao.Properties.PostStatus.eq(-1), MaintenanceRecordDao.Properties.PostStatus.eq(1));
            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * 根据维保类型加载待提交的维保记录
     *
     * @param maintenanceTypeId
     * @return
     */
    public List<MaintenanceRecord> findRecordsByType(int maintenanceTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<MaintenanceRecord> recordQueryBuilder = daoSession.getMaintenanceRecordDao().queryBuilder();
            recordQueryBuilder.where(MaintenanceRecordDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            // greenDAO joins the where condition and the whereOr group with AND. The result is
            // therefore records of this type whose status is -1 or 1.
            recordQueryBuilder.whereOr(MaintenanceRecordDao.Properties.PostStatus.eq(-1), MaintenanceRecordDao.Properties.PostStatus.eq(1));
            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * 根据relationId、relationType、equipmentId读取字段数据
     *
     * @param relationId
     * @param equipmentId
     * @param relationType
     * @return
     */
    public List<EquipmentFieldRecord> findFieldRecords(String relationId, String equipmentId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<EquipmentFieldRecord> queryBuilder = daoSession.getEquipmentFieldRecordDao().queryBuilder();
            // All three keys must match. A different relationType with the same relationId and
            // equipment returns nothing.
            queryBuilder.where(EquipmentFieldRecordDao.Properties.RelationId.eq(relationId), EquipmentFieldRecordDao.Properties.RelationType.eq(relationType), EquipmentFieldRecordDao.Properties.EquipmentId
                    .eq(equipmentId));
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * 将cursor中从offset列开始的字段读取并生成MaintenanceRecord实体对象
     *
     * @param cursor
     * @param offset
     * @return
     */
    public MaintenanceRecord readRecord(Cursor cursor, int offset) {
        // Reads 18 consecutive columns starting at offset, in the order of the constructor's
        // arguments, so the table columns must keep that order. Columns offset+5 and offset+14 are
        // converted by DateUtils.toDate, and a 0 there becomes a null date instead. With offset 3,
        // it reads columns 3 through 20.
        MaintenanceRecord record = new MaintenanceRecord(cursor.getLong(offset), cursor.getLong(offset + 1), cursor.getString(offset + 2), cursor.getInt(offset + 3),
                cursor.getString(offset + 4), cursor.getLong(offset + 5) == 0L ? null : DateUtils.toDate(cursor.getLong(offset + 5)), cursor.getLong(offset + 6), cursor.getString(offset + 7), cursor.getInt(offset + 8), cursor.getInt(offset + 9),
                cursor.getString(offset + 10), cursor.getInt(offset + 11), cursor.getString(offset + 12), cursor.getString(offset + 13), cursor.getLong(offset + 14) == 0L ? null : DateUtils.toDate(cursor.getLong(offset + 14)), cursor.getInt(offset + 15)
                , cursor.getDouble(offset + 16), cursor.getDouble(offset + 17));
        return record;
    }

    /**
     * 分页读取设备指定保养类型的保养历史记录，每页10条
     *
     * @param equipmentId
     * @param offset
     * @param maintenanceTypeId
     */
    public List<MaintenanceRecord> findRecentRecords(String equipmentId, int offset, int maintenanceTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (null != daoSession) {
            QueryBuilder<MaintenanceRecord> recordQueryBuilder = daoSession.getMaintenanceRecordDao().queryBuilder();
            recordQueryBuilder.where(MaintenanceRecordDao.Properties.EquipmentId.eq(equipmentId), MaintenanceRecordDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            // Sorts newest first by MaintenanceTime. The offset counts rows, not pages, so offset
            // 10 returns the 11th to 20th most recent records.
            recordQueryBuilder.orderDesc(MaintenanceRecordDao.Properties.MaintenanceTime);
            // greenDAO only applies an offset together with a limit; the limit is set to 10 on the
            // next line.
            recordQueryBuilder.offset(offset);
            recordQueryBuilder.limit(10);
            return recordQueryBuilder.list();
        }
        return new ArrayList<>();
    }

    /**
     * 更新维保记录经纬度
     *
     * @param uniqueTag
     * @param longitude
     * @param latitude
     */
    public void updateLocation(String uniqueTag, double longitude, double latitude) {
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (null != daoSession) {
                Database database = daoSession.getDatabase();
                if (null != database) {
                    // Updates every row that has this unique tag, binding both coordinates as
                    // strings. Without a session or database nothing happens, and any exception is
                    // printed and swallowed, so the caller never learns whether the update ran.
                    database.execSQL("update MAINTENANCE_RECORD set LONGITUDE = ?,LATITUDE = ? where UNIQUE_TAG = ?", new String[]{String.valueOf(longitude), String.valueOf(latitude), uniqueTag});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
