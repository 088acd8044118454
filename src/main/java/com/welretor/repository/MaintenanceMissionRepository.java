/*
 * Reads and writes maintenance missions and their equipment links in the local greenDAO database
 * that comes from the application's DaoSession. Saves and deletes go through the generated DAOs.
 * The list queries use raw SQL that joins MAINTENANCE_MISSION with OBSERVER and mission_executor,
 * so only missions the current user created, executes or observes are kept, and each row is then
 * passed to readMission. Equipment lookups join the equipment, site relation and maintenance
 * record tables and build MaintenanceMissionEquipment objects, reading record and equipment
 * columns at fixed offsets through other repositories. Every method first checks for a missing
 * session, and raw-query failures are printed and swallowed.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceMissionDao;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceMissionEquipmentDao;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no state of its own. Each call fetches the session from EwinApplication again, so methods
 * can be called in any order and use whatever session exists at that moment.
 */
public class MaintenanceMissionRepository {
    /**
     * 保存保养任务
     */
    public void saveMission(MaintenanceMission mission){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            // insertOrReplace overwrites a row with the same primary key, so saving an edited
            // mission updates it instead of failing. With no session the mission is silently not
            // saved.
            daoSession.getMaintenanceMissionDao().insertOrReplace(mission);
        }
    }

    /**
     * 保存任务设备关联
     */
    public void saveMissionEquipments(List<MaintenanceMissionEquipment> list){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            // All inserts run in one transaction, and rows whose key already exists are replaced.
            // Without a session nothing is written.
            daoSession.getMaintenanceMissionEquipmentDao().insertOrReplaceInTx(list);
        }
    }

    /**
     * Removes every link row of the mission in one SQL DELETE. Because entities are not detached,
     * link objects already loaded into greenDAO's identity scope stay cached even though their
     * rows are gone.
     */
    public void deleteMissionEquipments(long missionId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            QueryBuilder<MaintenanceMissionEquipment> qb = daoSession.getMaintenanceMissionEquipmentDao().queryBuilder();
            qb.where(MaintenanceMissionEquipmentDao.Properties.MissionId.eq(missionId));

            DeleteQuery<MaintenanceMissionEquipment> bd = qb.buildDelete();
            //删除
            bd.executeDeleteWithoutDetachingEntities();
        }
    }
    /**
     * Reads the links through the DAO's own mapping rather than raw SQL. An empty result can mean
     * either no links or no session.
     */
    public List<MaintenanceMissionEquipment> getMissionEquipments(long missionId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            QueryBuilder<MaintenanceMissionEquipment> qb = daoSession.getMaintenanceMissionEquipmentDao().queryBuilder();
            qb.where(MaintenanceMissionEquipmentDao.Properties.MissionId.eq(missionId));
            return qb.list();
        }
        return new ArrayList<>();
    }
    
      /**
       * Lists missions with STATUS 0 and MISSION_STATUS 0 that the current user created, executes
       * under mission type 2 or 3, or observes under relation type 8. There is no paging or
       * ordering.
       */
      public List<MaintenanceMission> getActiveMissions()
    {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MaintenanceMission> items = new ArrayList<>();
        if (daoSession != null) {

            // The LEFT JOINs keep missions that have no observer or executor row, and the OR
            // accepts a mission when any one of the three user checks matches. GROUP BY folds the
            // extra rows produced by several matching executor rows, so each mission appears once.
            String mainSql  ="SELECT * from MAINTENANCE_MISSION m"+
                    " LEFT JOIN OBSERVER o ON o.RELATION_ID = m.MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?"+
                    " LEFT JOIN mission_executor e on e.mission_id = m.mission_id and e.mission_type in(?,?) and e.UNIQUE_ID = ?"+
                    "WHERE  m.STATUS = ? and m.MISSION_STATUS = ? and (m.CREATOR_ID = ? OR e.unique_id = ? or o.OBSERVER_USER_ID = ?) GROUP BY m.mission_id ";

            Cursor cursor = null;
            try {
                // The ten values bind to the placeholders strictly in order: relation type and
                // user for OBSERVER, then the two mission types and the user for mission_executor,
                // then status, mission status and the user three times for WHERE. A new
                // placeholder needs its value inserted at the same position.
                cursor = daoSession.getDatabase().rawQuery(mainSql,
                        new String[]{
                                String.valueOf(8),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(0),
                                String.valueOf(0),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId())

                        });


                while (cursor.moveToNext()){
                    // readMission reads columns 0 to 20. This works because SELECT * lists
                    // MAINTENANCE_MISSION first; the joined OBSERVER and mission_executor columns
                    // follow and are ignored.
                    MaintenanceMission emission = readMission(cursor);

                    items.add(emission);
                }

            }
            catch (Exception ex)
            {
                // A failure is only printed, so the caller gets whatever missions were read before
                // the error, possibly none.
                ex.printStackTrace();

            }
            finally {
                // Closing in finally releases the cursor on both the normal path and the failure
                // path.
                if (cursor != null)
                    cursor.close();
            }
        }
        return items;
    }

    /**
     * Pages through the missions of one maintenance type that have STATUS 0 and MISSION_STATUS 0
     * and are visible to the current user, newest CREATE_TIME first.
     */
    public List<MaintenanceMission> getMissionsPage(int offset,int limit,int maintenanceTypeId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        List<MaintenanceMission> missions = new ArrayList<>();
        if(daoSession != null){

            // In SQLite, LIMIT ?,? means offset then count. For example, offset 20 with limit 10
            // returns the 21st to 30th mission in this order.
            String sql =
                    "SELECT * from MAINTENANCE_MISSION m" +
                            " LEFT JOIN OBSERVER o ON o.RELATION_ID = m.MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=?" +
                            " LEFT JOIN mission_executor e on e.mission_id = m.mission_id and e.mission_type = ? and e.unique_id = ?" +
                            "WHERE m.MAINTENANCE_TYPE_ID = ? and m.STATUS = ? and m.MISSION_STATUS = ? and (m.CREATOR_ID = ? OR e.unique_id = ? or o.OBSERVER_USER_ID = ?) " +
                            "GROUP BY m.mission_id ORDER BY m.CREATE_TIME DESC LIMIT ?,?;";
            Cursor cursor = null;

            try{
                // maintenanceTypeId is bound twice: first as the executor's mission_type, then as
                // MAINTENANCE_TYPE_ID. Offset and limit come last to match the LIMIT placeholders.
                cursor =  daoSession.getDatabase().rawQuery(sql,
                        new String[]{
                                String.valueOf(8),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(maintenanceTypeId),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(maintenanceTypeId),
                                String.valueOf(0),
                                String.valueOf(0),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(offset),
                                String.valueOf(limit)

                        });

                while (cursor.moveToNext()){
                    MaintenanceMission mission = readMission(cursor);

                    missions.add(mission);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }finally {
                if(cursor != null)
                    cursor.close();
            }
        }

        return missions;
    }

    /**获取页面保养任务
     * @param maintenanceTypeId 保养任务类型
     */
    public List<MaintenanceMission> getMissionsByType(int offset,int limit,int maintenanceTypeId){

        // Starts as an empty list, so every early exit and every failure still returns a list,
        // never null.
        List<MaintenanceMission> missions = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            // Unlike getMissionsPage, this takes missions whose MISSION_STATUS is 1 or 2 whatever
            // their STATUS. It sorts by STATUS descending, then by Update_Time descending within
            // each status.
            String sql = "select * from Maintenance_Mission m" +
                    " LEFT JOIN OBSERVER o ON o.RELATION_ID = m.MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=? " +
                    "LEFT JOIN mission_executor e on e.mission_id = m.mission_id and e.mission_type = ? and e.unique_id = ?" +
                    "WHERE Maintenance_Type_Id=? and Mission_Status in(?,?) and (m.CREATOR_ID = ? OR e.unique_id = ? or o.OBSERVER_USER_ID = ?) GROUP BY m.mission_id order by Status desc, Update_Time desc limit ?,?;";
            Cursor cursor = null;
            try{
                Database db = daoSession.getDatabase();
                // A missing database returns the empty list before any query runs.
                if(db == null) return missions;
                // Binding order: 8 and the user for OBSERVER, the type and the user for
                // mission_executor, then the type, mission statuses 1 and 2, the user three times,
                // offset and limit.
                cursor = db.rawQuery(sql,new String[]{
                        String.valueOf(8),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(maintenanceTypeId),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(maintenanceTypeId),
                        String.valueOf(1),
                        String.valueOf(2),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(offset),
                        String.valueOf(limit)
                });

                missions = new ArrayList<>();

                while (cursor.moveToNext()){
                    MaintenanceMission mission = readMission(cursor);
                    missions.add(mission);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            } finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }

        return missions;
    }

    /**
     * 获取任务
     */
    public MaintenanceMission getMission(long missionId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        Cursor cursor = null;
        MaintenanceMission mission = null;
        if(daoSession != null){
            // Selects only MAINTENANCE_MISSION columns, so readMission's offsets line up directly.
            String sql = "select * from Maintenance_Mission WHERE mission_id=?";

            try{
                cursor = daoSession.getDatabase().rawQuery(sql,new String[]{String.valueOf(missionId)});

                // If several rows matched, the last one read wins. No match, a missing session or
                // a query failure all leave the result null.
                while (cursor.moveToNext()){
                    mission = readMission(cursor);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            } finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        return mission;
    }

    /**根据条件获取维护任务
     * @param mission_status 任务状态
     * @param group_ids 设备类型id
     * @param maintenanceType_id 维护任务类型，0 表示不限
     * @param building_id 地点
     */
    public List<MaintenanceMission> queryMissions(int mission_status, Long[] group_ids, int maintenanceType_id,
                                                  String building_id){

        // The SQL is assembled in pieces because the type, group and building filters are
        // optional. The fixed part admits only missions with STATUS 0, the given MISSION_STATUS,
        // and the current user as creator, executor or observer.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MaintenanceMission> missions = new ArrayList<>();
        if(daoSession != null){

            Cursor cursor = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT * from MAINTENANCE_MISSION m ");
                sb.append(" LEFT JOIN OBSERVER o ON o.RELATION_ID = m.MISSION_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID=? ");
                sb.append(" LEFT JOIN mission_executor e on e.mission_id = m.mission_id and e.mission_type = ? and e.unique_id = ?");
                sb.append(" WHERE m.STATUS = ? and m.MISSION_STATUS = ?");
                sb.append(" and (m.CREATOR_ID = ? OR e.unique_id = ? or o.OBSERVER_USER_ID = ?) ");

                // A type of 0 adds no type filter; any other value is written into the SQL as a
                // number instead of being bound. The executor join still binds maintenanceType_id
                // as its mission type, even when it is 0.
                if (maintenanceType_id != 0) {
                    sb.append(" and m.MAINTENANCE_TYPE_ID = ");
                    sb.append(maintenanceType_id);
                    sb.append(" ");
                }

                // Group ids are written into an IN list, and a null or empty array adds no filter.
                // For {3, 5} the loop yields "in(3,5," and cutting the last character gives
                // "in(3,5) ".
                if (group_ids != null && group_ids.length > 0) {
                    sb.append(" and m.equipment_type_id in(");
                    for (Long group_id: group_ids) {
                        sb.append(group_id.longValue());
                        sb.append(",");
                    }
                    sb.setLength(sb.length() - 1);
                    sb.append(") ");
                }
                // Only a non-empty building id adds a placeholder. It is the last placeholder in
                // the SQL, so its value goes at the end of args.
                boolean hasBuilding = !StringUtils.isEmpty(building_id);
                if (hasBuilding) {
                    // 地点作为参数绑定
                    sb.append(" and m.building_id = ? ");
                }
                sb.append("GROUP BY m.mission_id ORDER BY m.CREATE_TIME DESC ");
                Database db = daoSession.getDatabase();
                if(db == null) return missions;
                // These nine values match the nine fixed placeholders in order. The type and group
                // filters add no placeholders because their values are inlined.
                String[] args = new String[]{
                        String.valueOf(8),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(maintenanceType_id),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(0),
                        String.valueOf(mission_status),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId())
                };
                if (hasBuilding) {
                    // copyOf adds one empty slot at the end, which is then filled with the
                    // building id.
                    args = Arrays.copyOf(args, args.length + 1);
                    args[args.length - 1] = building_id;
                }
                cursor = db.rawQuery(sb.toString(), args);

                while (cursor.moveToNext()){
                    MaintenanceMission mission = readMission(cursor);
                    missions.add(mission);
                }
            }
            catch (Exception ex){
                // An exception anywhere, including while the SQL is being built, is printed, and
                // the missions gathered so far are returned.
                ex.printStackTrace();
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return missions;
    }

    /**
     * 查找二维码下指定设备类型中尚无该任务保养记录的设备
     * @param qrCode 二维码编号
     * @param missionId 任务id
     * @param typeId  设备类型id
     */
    public List<MaintenanceMissionEquipment> findEquipmentsByQrCode(String qrCode,long missionId,long typeId){
        // Returns null, not an empty list, when there is no session, so callers must handle both.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MaintenanceMissionEquipment> equipments = null;
        Cursor cursor = null;
        if(daoSession!=null){
            equipments = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            // Each equipment row is joined to maintenance records of this mission or of no
            // mission, and is NULL there when none exists. The site table is filtered in WHERE, so
            // equipment without a site row for the QR code drops out.
            builder.append("select e.EQUIPMENT_ID,r.MISSION_ID ")
                    .append("from EQUIPMENT e ")
                    .append(" LEFT JOIN MAINTENANCE_RECORD r on ((r.MISSION_ID = ? or r.MISSION_ID IS NULL) and e.EQUIPMENT_ID=r.EQUIPMENT_ID) ")
                    .append(" LEFT JOIN EQUIPMENT_SITE_RELATION s on s.EQUIPMENT_ID = e.EQUIPMENT_ID ")
                    .append(" where s.QRCODE_ID = ? and e.EQUIPMENT_TYPE_ID =?;");
            try{
                cursor = daoSession.getDatabase().rawQuery(builder.toString(),new String[]{String.valueOf(missionId),qrCode,String.valueOf(typeId)});
                while (cursor.moveToNext()){
                    // The cursor reads a NULL column as 0, so the test passes for equipment with
                    // no joined record and also for a joined record whose MISSION_ID is NULL or 0.
                    long recordMissionId = cursor.getLong(1);
                    if(recordMissionId==0){
                        // The new link gets the given mission id, the equipment id from column 0,
                        // and 0 as its third value.
                        equipments.add(new MaintenanceMissionEquipment(missionId,cursor.getString(0),0));
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        return equipments;
    }
    /**
     * 查找站点下指定设备类型中尚无该任务保养记录的设备
     * @param location_id 站点id
     * @param missionId 任务id
     * @param typeId  设备类型id
     */
    public List<MaintenanceMissionEquipment> findEquipmentsByLocation(long location_id,long missionId,long typeId){
        // Performs the same lookup as findEquipmentsByQrCode but filters the site relation by
        // location_id instead of QR code. It likewise returns null when there is no session.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MaintenanceMissionEquipment> equipments = null;
        Cursor cursor = null;
        if(daoSession != null){
            equipments = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            builder.append("select e.EQUIPMENT_ID,r.MISSION_ID ")
                    .append("from EQUIPMENT e ")
                    .append(" LEFT JOIN MAINTENANCE_RECORD r on ((r.MISSION_ID = ? or r.MISSION_ID IS NULL) and e.EQUIPMENT_ID=r.EQUIPMENT_ID) ")
                    .append(" LEFT JOIN EQUIPMENT_SITE_RELATION s on s.EQUIPMENT_ID = e.EQUIPMENT_ID ")
                    .append(" where s.location_id = ? and e.EQUIPMENT_TYPE_ID =?;");
            try {
                // Placeholders in order: mission id for the record join, then location id, then
                // equipment type id.
                cursor = daoSession.getDatabase().rawQuery(builder.toString(), new String[]{String.valueOf(missionId),String.valueOf(location_id),String.valueOf(typeId)});
                while (cursor.moveToNext()){
                    long recordMissionId = cursor.getLong(1);
                    if(recordMissionId==0){
                        equipments.add(new MaintenanceMissionEquipment(missionId,cursor.getString(0),0));
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        return equipments;
    }
    /**
     * 获取任务对应的设备列表
     * @param isTaskEquipmentsProccessed "done" 已保养，"unDone" 未保养，其他为全部
     * */
    public List<MaintenanceMissionEquipment> findMissionEquipmentsByQrCode(String qrCode,long missionId,String isTaskEquipmentsProccessed){
        List<MaintenanceMissionEquipment> mes = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        Cursor cursor =null;
        if(daoSession!=null){
            try {
                // Starts from the mission's link rows and attaches any record, equipment and site
                // relation. Because WHERE tests e.STATUS and s.QRCODE_ID, links with no equipment
                // or site row are dropped, so those two LEFT JOINs act like inner joins.
                StringBuilder builder = new StringBuilder();
                // Column offsets follow the SELECT order m, r, e, s, not the JOIN order: link
                // columns start at 0, record at 3, equipment at 19 and site relation at 34. A
                // change in any of these tables' column counts shifts every offset below.
                builder.append("select m.*,r.*,e.*,s.*")
                        .append(" from maintenance_mission_equipment m")
                        .append(" LEFT JOIN maintenance_record r on (m.mission_id = r.mission_id and m.equipment_id = r.equipment_id)")
                        .append(" LEFT JOIN equipment_site_relation s on m.equipment_id = s.equipment_id")
                        .append(" LEFT JOIN equipment e on m.equipment_id = e.equipment_id")
                        .append(" where m.mission_id = ? and e.STATUS = 0 and s.QRCODE_ID = ?");

                // "done" keeps links that have a record for this mission and "unDone" keeps those
                // without one. Any other value, including null, adds no filter.
                if("done".equals(isTaskEquipmentsProccessed)){
                    builder.append(" and r.id is not null");
                }else if("unDone".equals(isTaskEquipmentsProccessed)){
                    builder.append(" and r.id is null");
                }

                cursor = daoSession.getDatabase().rawQuery(builder.toString(),new String[]{String.valueOf(missionId),qrCode});

                while (cursor.moveToNext()) {
                    // The first three link columns go to the constructor in table order.
                    Long equipmentId = cursor.getLong(0);
                    String equipmentCode = cursor.getString(1);
                    Integer quantity = cursor.getInt(2);
                    MaintenanceMissionEquipment me = new MaintenanceMissionEquipment(equipmentId,equipmentCode,quantity);

                    // A non-zero value at column 3 means the record join matched. A NULL reads as
                    // 0 and leaves the record unset.
                    if (cursor.getLong(3) != 0) {
                        MaintenanceRecord record = RepositoryHolder.getMaintenanceRecordStore().readRecord(cursor, 3);
                        me.setRecord(record);
                    }
                    // Equipment is attached only when column 19, its first column, is non-empty,
                    // so an unmatched equipment row is skipped.
                    if (!StringUtils.isEmpty(cursor.getString(19))) {
                        Equipment equipment = RepositoryHolder.getEquipmentRepository().readEquipment(cursor, 19);
                        me.setEquipment(equipment);
                    }
                    // The site relation is read field by field from columns 34 to 39 instead of
                    // through another repository's reader.
                    if (!StringUtils.isEmpty(cursor.getString(34))) {
                        String id = cursor.getString(34);
                        String equipmentId1 = cursor.getString(35);
                        Long typeString = cursor.getLong(36);
                        Long locationId = cursor.getLong(37);
                        Long createTime = cursor.getLong(38);
                        String creator = cursor.getString(39);
                        EquipmentSiteRelation e = new EquipmentSiteRelation(
                                id, equipmentId1, typeString, locationId, createTime, creator
                        );
                        me.setSiteRelation(e);
                    }
                    mes.add(me);
                }
            } catch (Exception ex) {
                // A failure is printed, and the links built before it are returned.
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return mes;
    }

    /**
     * 获取任务对应的设备列表
     * @param isTaskEquipmentsProccessed "done" 已保养，"unDone" 未保养，其他为全部
     * */
    public List<MaintenanceMissionEquipment> findMissionEquipmentsByLocation(long locationId,long missionId,String isTaskEquipmentsProccessed){
        // Works exactly like findMissionEquipmentsByQrCode except that the site relation is
        // matched on location_id, bound as the second argument.
        List<MaintenanceMissionEquipment> mes = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        Cursor cursor =null;
        if(daoSession!=null){
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("select m.*,r.*,e.*,s.*")
                        .append(" from maintenance_mission_equipment m")
                        .append(" LEFT JOIN maintenance_record r on (m.mission_id = r.mission_id and m.equipment_id = r.equipment_id)")
                        .append(" LEFT JOIN equipment_site_relation s on m.equipment_id = s.equipment_id")
                        .append(" LEFT JOIN equipment e on m.equipment_id = e.equipment_id")
                        .append(" where m.mission_id = ? and e.STATUS = 0 and s.location_id = ?");

                if("done".equals(isTaskEquipmentsProccessed)){
                    builder.append(" and r.id is not null");
                }else if("unDone".equals(isTaskEquipmentsProccessed)){
                    builder.append(" and r.id is null");
                }

                cursor = daoSession.getDatabase().rawQuery(builder.toString(),new String[]{String.valueOf(missionId),String.valueOf(locationId)});

                while (cursor.moveToNext()) {
                    Long equipmentId = cursor.getLong(0);
                    String equipmentCode = cursor.getString(1);
                    Integer quantity = cursor.getInt(2);
                    MaintenanceMissionEquipment me = new MaintenanceMissionEquipment(equipmentId,equipmentCode,quantity);

                    if (cursor.getLong(3) != 0) {
                        MaintenanceRecord record = RepositoryHolder.getMaintenanceRecordStore().readRecord(cursor, 3);
                        me.setRecord(record);
                    }
                    if (!StringUtils.isEmpty(cursor.getString(19))) {
                        Equipment equipment = RepositoryHolder.getEquipmentRepository().readEquipment(cursor, 19);
                        me.setEquipment(equipment);
                    }
                    if (!StringUtils.isEmpty(cursor.getString(34))) {
                        String id = cursor.getString(34);
                        String equipmentId1 = cursor.getString(35);
                        Long typeString = cursor.getLong(36);
                        Long locationId1 = cursor.getLong(37);
                        Long createTime = cursor.getLong(38);
                        String creator = cursor.getString(39);
                        EquipmentSiteRelation e = new EquipmentSiteRelation(
                                id, equipmentId1, typeString, locationId1, createTime, creator
                        );
                        me.setSiteRelation(e);
                    }
                    mes.add(me);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return mes;
    }


    /**
     * Deletes only the mission row; its link rows need deleteMissionEquipments. As there, cached
     * entities stay in the identity scope.
     */
    public void deleteMission(long missionId){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            QueryBuilder<MaintenanceMission> qb = daoSession.getMaintenanceMissionDao().queryBuilder();
            qb.where(MaintenanceMissionDao.Properties.MissionId.eq(missionId));

            DeleteQuery<MaintenanceMission> bd = qb.buildDelete();
            //删除
            bd.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Writes completed_quantity with raw SQL outside greenDAO's entities, so a MaintenanceMission
     * object already in memory keeps its old value. Nothing happens without a session or database,
     * and SQL errors are not caught here.
     */
    public void updateCompletedQuantity(long missionId, int completedQuantity){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if(daoSession != null){
            Database db = daoSession.getDatabase();
            if(db != null) {
                String sql = "update Maintenance_Mission set completed_quantity=? where mission_id = ?";
                db.execSQL(sql, new String[]{String.valueOf(completedQuantity), String.valueOf(missionId)});
            }
        }
    }

    /**
     * Maps columns 0 to 20 of the current row, in MAINTENANCE_MISSION's column order, to the
     * 21-argument constructor. The cursor must already sit on a row whose first columns come from
     * that table.
     */
    private MaintenanceMission readMission(Cursor cursor) {
        Long missionId = cursor.getLong(0);
        String name = cursor.getString(1);
        Integer missionType = cursor.getInt(2);
        long createTime = cursor.getLong(3);
        // A stored 0, which is also what a NULL column reads as, becomes a null Date; any other
        // value goes through DateUtils.toDate. The start, end and done times follow the same rule.
        Date create = createTime == 0 ? null : DateUtils.toDate(cursor.getLong(3));
        long startTime = cursor.getLong(4);
        Date start = startTime == 0 ? null : DateUtils.toDate(cursor.getLong(4));
        Integer status = cursor.getInt(5);
        Integer missionStatus = cursor.getInt(6);
        long endTime = cursor.getLong(7);
        Date end = endTime == 0 ? null : DateUtils.toDate(cursor.getLong(7));
        long doneTime = cursor.getLong(8);
        Date done = doneTime == 0 ? null : DateUtils.toDate(cursor.getLong(8));
        // The numeric fields are never null here, because the cursor turns a NULL column into 0.
        Long creator = cursor.getLong(9);
        Integer priority = cursor.getInt(10);
        Integer completed_quantity = cursor.getInt(11);
        String description = cursor.getString(12);
        String building_id = cursor.getString(13);
        Long equipment_type_id = cursor.getLong(14);
        String remark = cursor.getString(15);
        String attachment = cursor.getString(16);
        Integer v1 = cursor.getInt(17);
        Integer v2 = cursor.getInt(18);
        Integer v3 = cursor.getInt(19);
        Integer v4 = cursor.getInt(20);

        MaintenanceMission mission = new MaintenanceMission(
                missionId,name,missionType,create,start,status,missionStatus,
                end,done,creator,priority,completed_quantity,
                description,building_id,equipment_type_id,remark,attachment,
                v1,v2,v3,v4
        );

        return mission;
    }
}
