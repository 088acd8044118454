/*
 * Stores and reads malfunction reports, the maintenance missions tied to them by trouble id, and
 * their FAQ relations in the app's greenDAO database. Every method gets the DaoSession from the
 * EwinApplication singleton and does nothing without one, returning an empty list or null where it
 * has a result. Plain saves and deletes go through the generated DAOs. Most listing methods run
 * raw SQL that joins reports, missions, observers, mission executors, equipment and users, then
 * rebuild entities from cursor columns by position with readMission and readReport. Those two
 * readers take 11 and 20 consecutive columns, which fixes the offsets, such as 11, 20 or 31, where
 * each joined query finds its later columns.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.MalfunctionFaqRelation;
import com.welretor.dao.MalfunctionFaqRelationDao;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionMissionDao;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionRecordDao;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MalfunctionReportDao;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no fields; each call fetches the session anew, so any instance can be used from anywhere
 * and a missing session only cuts that call short.
 */
@SuppressWarnings({"unchecked", "Duplicates"})
public class MalfunctionRepository {

    // Writes the whole list in one greenDAO transaction; a row whose primary key already exists is
    // replaced rather than duplicated.
    public void saveReports(List<MalfunctionReport> reports) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            malfunctionReportDao.insertOrReplaceInTx(reports);
        }
    }

    // Changes only trouble_status, on every report row with the given trouble id, through a bound
    // statement outside any transaction. A failing statement is printed and swallowed, so the
    // caller gets no result or exception either way.
    public void updateReportTroubleStatus(long troubleNumber, int status) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            try {
                daoSession.getDatabase().execSQL("update MALFUNCTION_REPORT set trouble_status=? where trouble_id = ?",
                        new String[]{String.valueOf(status), String.valueOf(troubleNumber)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Single-row form of saveReports: inserts the report, or replaces the row that has the same
    // primary key.
    public void saveReport(MalfunctionReport report) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            malfunctionReportDao.insertOrReplace(report);
        }
    }

    // Inserts or replaces all records in one transaction, matching existing rows by primary key.
    public void saveRecords(List<MalfunctionRecord> records) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionRecordDao malfunctionRecordDao = daoSession.getMalfunctionRecordDao();
            malfunctionRecordDao.insertOrReplaceInTx(records);
        }
    }


    /**
     * 跟新报检工单状态
     * 需要更新trouble_status 以及status
     */
    public void updateReportStatus(long troubleNumber, int troubleStatus, int status) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database database = daoSession.getDatabase();
            if (database != null) {
                // Both columns change in one UPDATE matched on trouble_id, inside an explicit
                // transaction; a null database handle means nothing is written.
                database.beginTransaction();
                database.execSQL("update malfunction_report set trouble_status = ?,status = ? where trouble_id = ?",
                        new String[]{String.valueOf(troubleStatus), String.valueOf(status), String.valueOf(troubleNumber)});
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }


    // Runs a bulk DELETE built from the query rather than loading entities first. The
    // WithoutDetaching variant leaves report objects loaded earlier in the DAO's identity scope,
    // so they are not removed from that cache.
    public void deleteReportsByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> queryBuilder = malfunctionReportDao.queryBuilder();
            queryBuilder.where(MalfunctionReportDao.Properties.TroubleId.eq(troubleId));
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    // Same bulk delete as deleteReportsByTroubleId, applied to mission rows with the given trouble
    // id.
    public void deleteMissionsByTroubleId(long troubleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionMissionDao malfunctionMissionDao = daoSession.getMalfunctionMissionDao();
            QueryBuilder<MalfunctionMission> queryBuilder = malfunctionMissionDao.queryBuilder();
            queryBuilder.where(MalfunctionMissionDao.Properties.TroubleId.eq(troubleId));
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    // Removes every record row whose RecordId equals the argument, again without detaching
    // entities already loaded by the DAO.
    public void deleteRecordsByRecordId(long recordId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionRecordDao malfunctionRecordDao = daoSession.getMalfunctionRecordDao();
            QueryBuilder<MalfunctionRecord> queryBuilder = malfunctionRecordDao.queryBuilder();
            queryBuilder.where(MalfunctionRecordDao.Properties.RecordId.eq(recordId));
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    // Inserts or replaces all missions in one transaction, matched by primary key.
    public void saveMissions(List<MalfunctionMission> missions) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionMissionDao malfunctionMissionDao = daoSession.getMalfunctionMissionDao();
            malfunctionMissionDao.insertOrReplaceInTx(missions);
        }
    }

    // Single-row form of saveMissions.
    public void saveMission(MalfunctionMission mission) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionMissionDao malfunctionMissionDao = daoSession.getMalfunctionMissionDao();
            malfunctionMissionDao.insertOrReplace(mission);
        }
    }

    // Every matching row is read, but each overwrites the one before. With two rows for one
    // trouble id the second is returned, and with none the result stays null. An exception is
    // printed and the method returns whatever was read before it, or null.
    public MalfunctionMission findMissionByTroubleId(long troubleId) {
        MalfunctionMission mission = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                cursor = daoSession.getDatabase().rawQuery("select * from malfunction_mission WHERE trouble_Id=?;", new String[]{String.valueOf(troubleId)});
                while (cursor.moveToNext()) {
                    mission = readMission(cursor, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The close sits in finally so the cursor is released even when rawQuery or
                // readMission throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return mission;
    }

    // Same pattern for reports: the last matching row wins, and the result is null when nothing
    // matches or the query fails at once.
    public MalfunctionReport findReportByTroubleId(long troubleId) {
        MalfunctionReport report = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                cursor = daoSession.getDatabase().rawQuery("select * from malfunction_report WHERE trouble_Id=?;", new String[]{String.valueOf(troubleId)});
                while (cursor.moveToNext()) {
                    report = readReport(cursor, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return report;
    }

    // The LEFT JOIN keeps the report even when no mission exists. r.* takes columns 0 to 19, so
    // m.* begins at column 20.
    public MalfunctionReport findReportWithMission(long troubleId) {
        MalfunctionReport report = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                String sql = "select r.*,m.* from MALFUNCTION_REPORT r  LEFT JOIN MALFUNCTION_MISSION m on m.TROUBLE_ID = r.TROUBLE_ID  where r.TROUBLE_ID = ?;";
                cursor = daoSession.getDatabase().rawQuery(sql, new String[]{String.valueOf(troubleId)});
                while (cursor.moveToNext()) {
                    report = readReport(cursor, 0);
                    // mission columns follow the 20 report columns
                    if (cursor.getLong(20) != 0l) {
                        // A zero in the first mission column is taken to mean the join found no
                        // mission, and getMission stays unset. Otherwise the mission is built from
                        // columns 20 to 30 and given the report's equipment id, equipment type id
                        // and qrcode id, so it carries them as well.
                        MalfunctionMission mission = readMission(cursor, 20);
                        mission.setEquipmentId(report.getEquipmentId());
                        mission.setEquipmentTypeId(report.getEquipmentTypeId());
                        mission.setQrcodeId(report.getQrcodeId());
                        report.setMission(mission);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return report;
    }

    // Lists missions with trouble status 1 that the current user sees either as an executor row of
    // mission type 4 or as an observer row of relation type 7. Both LEFT JOINs already filter on
    // the user, and the WHERE keeps rows where at least one of them matched. GROUP BY folds the
    // duplicate rows that several matching joins would give, and the result is ordered by
    // create_time ascending.
    public List<MalfunctionMission> listVisibleMissions() {
        List<MalfunctionMission> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                String sql = "select m.* " +
                        "from MALFUNCTION_MISSION m " +
                        " LEFT JOIN OBSERVER o on o.RELATION_ID = m.TROUBLE_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID = ? " +
                        " LEFT JOIN MISSION_EXECUTOR e on e.mission_type = ? and e.mission_id = m.trouble_id and e.UNIQUE_ID = ? " +
                        " where m.TROUBLE_STATUS = ? and (e.unique_id = ? or o.OBSERVER_USER_ID = ?)" +
                        " GROUP BY m.TROUBLE_ID " +
                        "ORDER BY m.create_time";
                // The values must follow the placeholder order in the SQL: relation type and
                // observer user, mission type and executor user, trouble status, then the user id
                // twice for the OR test.
                cursor = daoSession.getDatabase().rawQuery(sql, new String[]{
                        String.valueOf(7),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(4),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(1),
                        String.valueOf(EwinApplication.getUserUniqueId()),
                        String.valueOf(EwinApplication.getUserUniqueId())
                });
                while (cursor.moveToNext()) {
                    // Only m.* is selected, so readMission from column 0 covers every column;
                    // equipment and location fields are not filled here.
                    MalfunctionMission mission = readMission(cursor, 0);
                    result.add(mission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    // Missions visible to the current user, through executor type 4 or observer type 7, with
    // trouble status 1, optionally narrowed to one equipment id taken from the joined report. The
    // four report columns after m.* are the ones queryMissions reads.
    public List<MalfunctionMission> listMissionsByEquipment(String equipmentId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select m.*,r.equipment_id,r.location_id,r.qrcode_id,r.trouble_sequence from malfunction_mission m");
        sql.append("  LEFT JOIN malfunction_report r on m.trouble_id = r.trouble_id ");
        sql.append("  LEFT JOIN mission_executor e on e.mission_id = m.trouble_id and e.mission_type = ?");
        sql.append("  LEFT JOIN observer o on m.trouble_id = o.relation_id and o.relation_type=? ");
        sql.append("  where (e.unique_id = ? or o.OBSERVER_USER_ID = ?) and m.trouble_status = ? ");

        // Positions match the placeholders: 4 for e.mission_type, 7 for o.relation_type, the user
        // id twice, then status 1. The optional filter value is added last because its "?" comes
        // after these in the SQL.
        String args[] = {
                String.valueOf(4),
                String.valueOf(7),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(1)
        };

        // When StringUtils.isEmpty reports equipmentId as empty, no filter is added and missions
        // of every equipment are listed.
        if (!StringUtils.isEmpty(equipmentId)) {
            sql.append(" and r.equipment_id = ?");
            // Grows the array by one slot, from 5 to 6 elements, so the equipment id binds to the
            // " and r.equipment_id = ?" placeholder that was just appended before GROUP BY.
            args = Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = equipmentId;
        }
        sql.append(" GROUP BY m.TROUBLE_ID ORDER BY m.create_time");
        return queryMissions(sql.toString(), args);
    }

    // Same query as listMissionsByEquipment with location as the optional filter; a locationId of
    // 0 lists every location.
    public List<MalfunctionMission> listMissionsByLocation(long locationId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select m.*,r.equipment_id,r.location_id,r.qrcode_id,r.trouble_sequence from malfunction_mission m");
        sql.append("  LEFT JOIN malfunction_report r on m.trouble_id = r.trouble_id ");
        sql.append("  LEFT JOIN mission_executor e on e.mission_id = m.trouble_id and e.mission_type = ?");
        sql.append("  LEFT JOIN observer o on m.trouble_id = o.relation_id and o.relation_type=? ");
        sql.append("  where (e.unique_id = ? or o.OBSERVER_USER_ID = ?) and m.trouble_status = ? ");

        String args[] = {
                String.valueOf(4),
                String.valueOf(7),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(1)
        };

        if (locationId != 0l) {
            // The id goes into the SQL text as a double-quoted literal instead of a bound
            // argument, so args keeps its five entries. For example, 42 adds ' and r.location_id =
            // "42"'.
            sql.append(" and r.location_id = ");
            sql.append("\"");
            sql.append(String.valueOf(locationId));
            sql.append("\"");
        }
        sql.append(" GROUP BY m.TROUBLE_ID ORDER BY m.create_time");
        return queryMissions(sql.toString(), args);
    }

    // Adds a join to equipment_site_relation, so a qrcode matches either a site relation of the
    // report's equipment or the report's own QRCODE_ID. That join can give several rows per
    // mission, which GROUP BY m.TROUBLE_ID folds back to one.
    public List<MalfunctionMission> listMissionsByQrcode(String qrCode) {
        StringBuilder sql = new StringBuilder();
        sql.append("select m.*,r.equipment_id,r.location_id,r.qrcode_id,r.trouble_sequence from malfunction_mission m");
        sql.append("  LEFT JOIN malfunction_report r on m.trouble_id = r.trouble_id ");
        sql.append("  LEFT JOIN mission_executor e on e.mission_id = m.trouble_id and e.mission_type = ?");
        sql.append("  LEFT JOIN observer o on m.trouble_id = o.relation_id and o.relation_type=? ");
        sql.append("  left join equipment_site_relation er on er.equipment_id = r.equipment_id");
        sql.append("  where (e.unique_id = ? or o.OBSERVER_USER_ID = ?) and m.trouble_status = ? ");

        String args[] = {
                String.valueOf(4),
                String.valueOf(7),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(EwinApplication.getUserUniqueId()),
                String.valueOf(1)
        };


        // An empty qrCode adds no condition, and the extra join then only adds rows that GROUP BY
        // removes.
        if (!StringUtils.isEmpty(qrCode)) {
            sql.append(" and (er.qrcode_id = ?");
            sql.append(" or r.QRCODE_ID = ?)");
            // Two slots are appended, one for each "?" in the OR group, growing the array from 5
            // to 7, and both are set to the same code.
            args = Arrays.copyOf(args, args.length + 2);
            args[args.length - 2] = qrCode;
            args[args.length - 1] = qrCode;
        }
        sql.append(" GROUP BY m.TROUBLE_ID ORDER BY m.create_time");
        return queryMissions(sql.toString(), args);
    }

    // Shared runner for the three listMissionsBy methods. It relies on their select lists putting
    // m.* first, so readMission takes columns 0 to 10, followed by equipment_id, location_id,
    // qrcode_id and trouble_sequence in that order.
    private List<MalfunctionMission> queryMissions(String sql, String[] args) {
        List<MalfunctionMission> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    cursor = database.rawQuery(sql, args);
                    while (cursor.moveToNext()) {
                        MalfunctionMission mission = readMission(cursor, 0);
                        // columns 11-14 hold the joined report fields
                        mission.setEquipmentId(cursor.getString(11));
                        mission.setLocationId(cursor.getLong(12));
                        mission.setQrcodeId(cursor.getString(13));
                        mission.setTroubleSequence(cursor.getString(14));
                        result.add(mission);
                    }
                    // Closing here and again in finally does no harm, because finally checks
                    // isClosed first. On an exception only the finally close runs, and the list
                    // keeps the missions read before the failure.
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 分页查询本人上报或观察的报检工单
     */
    public List<MalfunctionReport> listReportsByStatuses(int offset, int limit, String troubleStatus) {
        List<MalfunctionReport> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();

                StringBuilder sql = new StringBuilder();
                sql.append("select m.*,e.EQUIPMENT_ID,e.EQUIPMENT_NAME,e.EQUIPMENT_TYPE_ID from malfunction_report m ");
                sql.append(" LEFT JOIN observer o on m.trouble_id = o.relation_id and o.relation_type=? and o.OBSERVER_USER_ID = ?  ");
                sql.append(" LEFT JOIN EQUIPMENT e on e.EQUIPMENT_ID = m.EQUIPMENT_ID");
                sql.append(" where ");

                List<String> args = new ArrayList<>();
                args.add(String.valueOf(7));
                args.add(String.valueOf(EwinApplication.getUserUniqueId()));

                // troubleStatus is a comma-separated list. For example, "1,3" appends "(
                // TROUBLE_STATUS= ? or TROUBLE_STATUS= ? ) and " and adds "1" and "3" to args
                // after the two observer-join values. An empty value skips the group, so every
                // status qualifies.
                if (!StringUtils.isEmpty(troubleStatus)) {
                    String[] strings = troubleStatus.split(",");
                    if (strings.length > 0) {
                        sql.append("(");
                        String or = " ";
                        for (String string : strings) {
                            sql.append(or).append("TROUBLE_STATUS= ? ");
                            args.add(string);
                            or = "or ";
                        }
                        sql.append(") and ");
                    }
                }


                // A report is kept when the user is its reporter or an observer matched by the
                // LEFT JOIN; the join may add duplicate rows when several observer rows match.
                sql.append(" (Reporter_Id = ? or o.OBSERVER_USER_ID = ?)");

                // The final two placeholders form "limit offset,count".
                sql.append(" order by report_time desc limit ?,?;");
                // Values are added in the order their placeholders appear: the observer join's 7
                // and user id, the status values, the two user ids for this test, then offset and
                // limit. For example, offset 20 with limit 10 returns the 21st to 30th newest
                // reports by report_time.
                args.add(String.valueOf(EwinApplication.getUserUniqueId()));
                args.add(String.valueOf(EwinApplication.getUserUniqueId()));
                args.add(String.valueOf(offset));
                args.add(String.valueOf(limit));
                cursor = database.rawQuery(sql.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    MalfunctionReport report = readReport(cursor, 0);
                    // r.* fills columns 0 to 19, so the three EQUIPMENT columns sit at 20 to 22.
                    // An equipment id that StringUtils.isEmpty reports as empty leaves
                    // getEquipment unset.
                    if (!StringUtils.isEmpty(cursor.getString(20))) {
                        Equipment equipment = new Equipment();
                        equipment.setEquipmentId(cursor.getString(20));
                        equipment.setEquipmentName(cursor.getString(21));
                        equipment.setEquipmentTypeId(cursor.getLong(22));
                        report.setEquipment(equipment);
                    }
                    result.add(report);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 维护任务分页
     */
    public List<MalfunctionMission> listMissionsPage(int offset, int limit, int troubleStatus) {
        List<MalfunctionMission> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                // Column layout: m.* at 0 to 10, r.* at 11 to 30, equipment id, name and type id
                // at 31 to 33, and creator unique id, user name and mobile at 34 to 36. The
                // report, equipment and creator are attached only when their key columns are
                // non-zero or non-empty.
                String sql = "select m.*,r.*,e.EQUIPMENT_ID,e.EQUIPMENT_NAME,e.EQUIPMENT_TYPE_ID,u.UNIQUE_ID,  u.USER_NAME,u.mobile " +
                        "from MALFUNCTION_MISSION m " +
                        " LEFT JOIN MALFUNCTION_REPORT r on m.TROUBLE_ID = r.TROUBLE_ID " +
                        " LEFT JOIN OBSERVER o on o.RELATION_ID = r.TROUBLE_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID = ? " +
                        " LEFT JOIN EQUIPMENT e on e.EQUIPMENT_ID = r.EQUIPMENT_ID " +
                        " LEFT JOIN MISSION_EXECUTOR me on me.mission_id = m.trouble_id and me.mission_type = ? and me.UNIQUE_ID = ? " +
                        " LEFT JOIN USER u on u.UNIQUE_ID = m.CREATOR_ID " +
                        " where m.TROUBLE_STATUS = ? and (me.unique_id=? or o.OBSERVER_USER_ID = ?) " +
                        " GROUP BY m.TROUBLE_ID " +
                        "order by m.create_time desc limit ?,?;";
                // Placeholders in order: observer relation type 7 and user, executor mission type
                // 4 and user, the requested trouble status, the user twice for the OR, then offset
                // and limit.
                cursor = daoSession.getDatabase().rawQuery(sql,
                        new String[]{
                                String.valueOf(7),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(4),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(troubleStatus),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(offset),
                                String.valueOf(limit)});
                while (cursor.moveToNext()) {
                    MalfunctionMission mission = readMission(cursor, 0);
                    // A zero trouble id in column 11 means the LEFT JOIN found no report, so the
                    // mission's report stays unset.
                    if (cursor.getLong(11) != 0l) {
                        MalfunctionReport report = readReport(cursor, 11);
                        // Equipment is attached to the report, not to the mission, and only when
                        // the joined EQUIPMENT row has a non-empty id.
                        if (!StringUtils.isEmpty(cursor.getString(31))) {
                            Equipment equipment = new Equipment();
                            equipment.setEquipmentId(cursor.getString(31));
                            equipment.setEquipmentName(cursor.getString(32));
                            equipment.setEquipmentTypeId(cursor.getLong(33));
                            report.setEquipment(equipment);
                        }
                        mission.setReport(report);
                    }
                    // The creator comes from the USER join on m.CREATOR_ID; zero there means no
                    // matching user, so no User object is attached.
                    long creatorId = cursor.getLong(34);
                    if (creatorId != 0l) {
                        User creator = new User();
                        creator.setUniqueId(creatorId);
                        creator.setUserName(cursor.getString(35));
                        creator.setMobile(cursor.getString(36));
                        mission.setCreator(creator);
                    }
                    result.add(mission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }


    // Same select and column layout as listMissionsPage, but it matches any of several statuses.
    // The status values are written into the SQL text as integers rather than bound, so the
    // argument array holds no status entry.
    public List<MalfunctionMission> listMissionsByStatuses(int offset, int limit, int[] troubleStatus) {
        List<MalfunctionMission> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        StringBuilder sql = new StringBuilder();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                sql.append("select m.*,r.*,e.EQUIPMENT_ID,e.EQUIPMENT_NAME,e.EQUIPMENT_TYPE_ID,u.UNIQUE_ID,  u.USER_NAME,u.mobile ");
                sql.append("from MALFUNCTION_MISSION m  ");
                sql.append("LEFT JOIN MALFUNCTION_REPORT r on m.TROUBLE_ID = r.TROUBLE_ID  ");
                sql.append("LEFT JOIN OBSERVER o on o.RELATION_ID = r.TROUBLE_ID and o.RELATION_TYPE = ? and o.OBSERVER_USER_ID = ?  ");
                sql.append("LEFT JOIN EQUIPMENT e on e.EQUIPMENT_ID = r.EQUIPMENT_ID  ");
                sql.append("LEFT JOIN MISSION_EXECUTOR me on me.mission_id = m.trouble_id and me.mission_type = ? and me.UNIQUE_ID = ?  ");
                sql.append("LEFT JOIN USER u on u.UNIQUE_ID = m.CREATOR_ID  ");
                sql.append("where (me.unique_id=? or o.OBSERVER_USER_ID = ?) ");

                sql.append(" and (");
                // For example, {1,2} builds " and ( m.TROUBLE_STATUS = 1 or  m.TROUBLE_STATUS = 2
                // or " and, after the trim below, " and ( m.TROUBLE_STATUS = 1 or
                // m.TROUBLE_STATUS = 2 ) ".
                for (int i : troubleStatus) {
                    sql.append(" m.TROUBLE_STATUS = ").append(i).append(" or ");
                }
                // drop the trailing "or "
                sql.setLength(sql.length() - 3);
                sql.append(") ");
                sql.append(" ");

                sql.append(" GROUP BY m.TROUBLE_ID ");

                sql.append("order by m.create_time desc limit ?,?;");

                // With the statuses written inline, eight placeholders remain: 7 and the user for
                // the observer join, 4 and the user for the executor join, the user twice in the
                // WHERE, then offset and limit.
                cursor = daoSession.getDatabase().rawQuery(sql.toString(),
                        new String[]{
                                String.valueOf(7),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(4),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(EwinApplication.getUserUniqueId()),
                                String.valueOf(offset),
                                String.valueOf(limit)});
                while (cursor.moveToNext()) {
                    MalfunctionMission mission = readMission(cursor, 0);
                    // The report is read from columns 11 to 30 when present, equipment from 31 to
                    // 33 and the creator from 34 to 36, exactly as in listMissionsPage.
                    if (cursor.getLong(11) != 0l) {
                        MalfunctionReport report = readReport(cursor, 11);
                        if (!StringUtils.isEmpty(cursor.getString(31))) {
                            Equipment equipment = new Equipment();
                            equipment.setEquipmentId(cursor.getString(31));
                            equipment.setEquipmentName(cursor.getString(32));
                            equipment.setEquipmentTypeId(cursor.getLong(33));
                            report.setEquipment(equipment);
                        }
                        mission.setReport(report);
                    }
                    long creatorId = cursor.getLong(34);
                    if (creatorId != 0l) {
                        User creator = new User();
                        creator.setUniqueId(creatorId);
                        creator.setUserName(cursor.getString(35));
                        creator.setMobile(cursor.getString(36));
                        mission.setCreator(creator);
                    }
                    result.add(mission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    // Loads one mission by trouble id with its report, equipment and creator, using the
    // listMissionsPage column layout but none of the observer or executor joins, so any mission
    // with that id is returned regardless of user.
    public MalfunctionMission findMissionWithDetails(long troubleNumber) {
        MalfunctionMission result = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                String sql = "select m.*,r.*,e.EQUIPMENT_ID,e.EQUIPMENT_NAME,e.EQUIPMENT_TYPE_ID ,u.UNIQUE_ID,u.USER_NAME,u.mobile from MALFUNCTION_MISSION m  LEFT JOIN MALFUNCTION_REPORT r on m.TROUBLE_ID = r.TROUBLE_ID  LEFT JOIN EQUIPMENT e on e.EQUIPMENT_ID = r.EQUIPMENT_ID  LEFT JOIN USER u on u.UNIQUE_ID = m.CREATOR_ID  where m.TROUBLE_ID=?;";
                cursor = daoSession.getDatabase().rawQuery(sql, new String[]{String.valueOf(troubleNumber)});
                // If several rows match, each pass replaces result, so the last one wins; result
                // stays null when none match.
                while (cursor.moveToNext()) {
                    MalfunctionMission mission = readMission(cursor, 0);
                    result = mission;
                    // The report is built and attached on every row, without the zero check on
                    // column 11 that listMissionsPage uses.
                    MalfunctionReport report = readReport(cursor, 11);
                    if (!StringUtils.isEmpty(cursor.getString(31))) {
                        Equipment equipment = new Equipment();
                        equipment.setEquipmentId(cursor.getString(31));
                        equipment.setEquipmentName(cursor.getString(32));
                        equipment.setEquipmentTypeId(cursor.getLong(33));
                        report.setEquipment(equipment);
                    }
                    long creatorId = cursor.getLong(34);
                    if (creatorId != 0l) {
                        User creator = new User();
                        creator.setUniqueId(creatorId);
                        creator.setUserName(cursor.getString(35));
                        creator.setMobile(cursor.getString(36));
                        mission.setCreator(creator);
                    }
                    mission.setReport(report);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    // Keeps mission and report in step: both tables get the new trouble_status inside one
    // transaction. Only the mission row's update_time is set, to the current time from
    // Date.getTime.
    public void updateTroubleStatus(long troubleNumber, int status) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database database = daoSession.getDatabase();
            if (database != null) {
                database.beginTransaction();
                database.execSQL("update malfunction_mission set trouble_status = ?,update_time = ? where trouble_id = ?",
                        new String[]{String.valueOf(status), String.valueOf(new Date().getTime()), String.valueOf(troubleNumber)});
                database.execSQL("update malfunction_report set trouble_status = ? where trouble_id = ?",
                        new String[]{String.valueOf(status), String.valueOf(troubleNumber)});
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    // The existing rows for troubleNumber are deleted only when builder.unique() finds one. The
    // given report is then inserted or replaced by its own primary key, whatever trouble id it
    // carries.
    public void replaceReport(Long troubleNumber, MalfunctionReport report) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> builder = malfunctionReportDao.queryBuilder();
            builder.where(MalfunctionReportDao.Properties.TroubleId.eq(troubleNumber));
            MalfunctionReport oldReport = builder.unique();
            if (oldReport != null) {
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            malfunctionReportDao.insertOrReplace(report);
        }
    }

    // Returns, through the DAO, the reports whose PostStatus is -1; an empty list when there is no
    // session.
    public List<MalfunctionReport> listUnpostedReports() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> builder = malfunctionReportDao.queryBuilder();
            builder.where(MalfunctionReportDao.Properties.PostStatus.eq(-1));
            return builder.list();
        }
        return new ArrayList<>();
    }

    // Looks up the report by UniqueTag; greenDAO's unique() gives null when nothing matches.
    public MalfunctionReport findReportByUniqueTag(String uniqueTag) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> builder = malfunctionReportDao.queryBuilder();
            builder.where(MalfunctionReportDao.Properties.UniqueTag.eq(uniqueTag));
            return builder.unique();
        }
        return null;
    }

    // Returns a fixed page of 10 reports for one equipment id, newest report_time first. start is
    // a row offset, so start 10 returns the 11th to 20th newest.
    public List<MalfunctionReport> listReportsByEquipment(String equipmentNumber, int start) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> builder = malfunctionReportDao.queryBuilder();
            builder.where(MalfunctionReportDao.Properties.EquipmentId.eq(equipmentNumber));
            builder.orderDesc(MalfunctionReportDao.Properties.ReportTime);
            builder.offset(start);
            builder.limit(10);
            return builder.list();
        }
        return new ArrayList<>();
    }

    // Like listReportsByEquipment, but keyed by location and with a page size chosen by the
    // caller.
    public List<MalfunctionReport> listReportsByLocation(long locationId, int start, int size) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionReportDao malfunctionReportDao = daoSession.getMalfunctionReportDao();
            QueryBuilder<MalfunctionReport> builder = malfunctionReportDao.queryBuilder();
            builder.where(MalfunctionReportDao.Properties.LocationId.eq(locationId));
            builder.orderDesc(MalfunctionReportDao.Properties.ReportTime);
            builder.offset(start);
            builder.limit(size);
            return builder.list();
        }
        return new ArrayList<>();
    }


    // Builds a mission from 11 consecutive columns beginning at start, so the same reader serves
    // plain mission rows at 0 and joined rows where mission columns begin at 20. Columns start+4,
    // +8 and +9 become Date values through DateUtils.toDate, and 0 is mapped to null so an unset
    // date stays null. The column order must match both the table and the constructor's parameter
    // order.
    private MalfunctionMission readMission(Cursor cursor, int start) {
        return new MalfunctionMission(
                cursor.getLong(start),
                cursor.getLong(start + 1),
                cursor.getLong(start + 2),
                cursor.getString(start + 3),
                cursor.getLong(start + 4) == 0l ? null : DateUtils.toDate(cursor.getLong(start + 4)),
                cursor.getInt(start + 5),
                cursor.getString(start + 6),
                cursor.getInt(start + 7),
                cursor.getLong(start + 8) == 0l ? null : DateUtils.toDate(cursor.getLong(start + 8)),
                cursor.getLong(start + 9) == 0l ? null : DateUtils.toDate(cursor.getLong(start + 9)),
                cursor.getInt(start + 10));
    }

    // Report form of readMission, spanning 20 columns from start; offsets 9 and 10 are the two
    // date columns, with 0 becoming null. Callers place report columns at 0 or 11 and read any
    // joined data after the 20th column.
    private MalfunctionReport readReport(Cursor cursor, int start) {
        return new MalfunctionReport(
                cursor.getLong(start),
                cursor.getString(start + 1),
                cursor.getString(start + 2),
                cursor.getLong(start + 3),
                cursor.getString(start + 4),
                cursor.getLong(start + 5),
                cursor.getLong(start + 6),
                cursor.getLong(start + 7),
                cursor.getLong(start + 8),
                cursor.getLong(start + 9) == 0l ? null : DateUtils.toDate(cursor.getLong(start + 9)),
                cursor.getLong(start + 10) == 0l ? null : DateUtils.toDate(cursor.getLong(start + 10)),
                cursor.getString(start + 11),
                cursor.getString(start + 12),
                cursor.getString(start + 13),
                cursor.getString(start + 14),
                cursor.getInt(start + 15),
                cursor.getInt(start + 16),
                cursor.getInt(start + 17),
                cursor.getInt(start + 18),
                cursor.getLong(start + 19));
    }

    /**
     * 订阅列表分页
     */
    public List<MalfunctionReport> listSubscribedReports(int start, int size, String troubleStatus) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<MalfunctionReport> result = new ArrayList<>();
        if (daoSession != null) {
            // Reads three comma-separated subscription lists through SharedPreferencesUtil, each
            // with a name built from the user id and company code. Building ids are matched to
            // BUILDING_ID, the list stored under "subscribe_buildingIds" to system_type_id, and
            // apartment ids to APARTMENT_ID. Each non-empty list adds an AND ... IN clause, and an
            // empty one adds no constraint.
            String subscribeBuildingIds = SharedPreferencesUtil.getString(EwinApplication.getInstance(), "subscribe_building_ids",
                    "subscribe_" + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
            String subscribeApartmentIds = SharedPreferencesUtil.getString(EwinApplication.getInstance(), "subscribe_apartment_ids",
                    "subscribe_" + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
            String subscribeEquipments = SharedPreferencesUtil.getString(EwinApplication.getInstance(), "subscribe_buildingIds",
                    "subscribe_" + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
            Cursor cursor = null;
            try {
                StringBuilder sql = new StringBuilder();
                List<String> args = new ArrayList<>();
                sql.append("select * from MALFUNCTION_REPORT where  ");
                sql.append("TROUBLE_STATUS in( ");
                // troubleStatus is split without a check. For example, "1,2" produces
                // "TROUBLE_STATUS in( ?,?) " once the trailing comma is trimmed. A null value
                // throws inside the try, and the method then returns the empty list.
                String[] troubleStatuses = troubleStatus.split(",");
                for (String string : troubleStatuses) {
                    sql.append("?").append(",");
                    args.add(string);
                }
                // setLength drops the last comma added by the loop; the same trim follows each IN
                // list below.
                sql.setLength(sql.length() - 1);
                sql.append(") ");


                if (!StringUtils.isEmpty(subscribeBuildingIds)) {
                    sql.append("and BUILDING_ID in(");
                    String[] str = subscribeBuildingIds.split(",");
                    for (String s : str) {
                        sql.append("?").append(",");
                        args.add(s);
                    }
                    sql.setLength(sql.length() - 1);
                    sql.append(") ");
                }

                if (!StringUtils.isEmpty(subscribeEquipments)) {
                    sql.append("and system_type_id in(");
                    String[] str = subscribeEquipments.split(",");
                    for (String s : str) {
                        sql.append("?").append(",");
                        args.add(s);
                    }
                    sql.setLength(sql.length() - 1);
                    sql.append(") ");
                }

                if (!StringUtils.isEmpty(subscribeApartmentIds)) {
                    sql.append("and APARTMENT_ID in(");
                    String[] str = subscribeApartmentIds.split(",");
                    for (String s : str) {
                        sql.append("?").append(",");
                        args.add(s);
                    }
                    sql.setLength(sql.length() - 1);
                    sql.append(") ");
                }
                // Bound values were collected in placeholder order: statuses, building ids, system
                // type values and apartment ids, then start and size for the limit.
                sql.append(" order by report_time desc limit ?,? ");

                args.add(String.valueOf(start));
                args.add(String.valueOf(size));
                cursor = daoSession.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    // select * yields report columns only, so the report is read from column 0 and
                    // no equipment is attached.
                    MalfunctionReport report = readReport(cursor, 0);
                    result.add(report);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    // Groups incoming relations by trouble id, then inserts a group only when no relation for that
    // trouble is stored yet. For example, input for trouble 5 with two rows and trouble 6 with one
    // row, where 5 already has stored rows, saves only the row for 6. A trouble with stored
    // relations keeps its stored set even if the new list differs.
    public void saveFaqRelations(List<MalfunctionFaqRelation> relations) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Map<Long, List<MalfunctionFaqRelation>> groupRelations = new HashMap<>();
            for (MalfunctionFaqRelation relation : relations) {
                // A trouble id seen for the first time starts a new list; later relations for it
                // are appended in input order.
                if (groupRelations.get(relation.getTroubleId()) == null) {
                    List<MalfunctionFaqRelation> cache = new ArrayList<>();
                    cache.add(relation);
                    groupRelations.put(relation.getTroubleId(), cache);
                } else {
                    groupRelations.get(relation.getTroubleId()).add(relation);
                }
            }
            MalfunctionFaqRelationDao malfunctionFaqRelationDao = daoSession.getMalfunctionFaqRelationDao();
            for (Map.Entry<Long, List<MalfunctionFaqRelation>> entry : groupRelations.entrySet()) {
                QueryBuilder<MalfunctionFaqRelation> queryBuilder = malfunctionFaqRelationDao.queryBuilder();
                queryBuilder.where(MalfunctionFaqRelationDao.Properties.TroubleId.eq(entry.getKey()));
                List<MalfunctionFaqRelation> result = queryBuilder.list();
                // only insert relations for troubles that have none stored yet
                if (result == null || result.size() == 0) {
                    // Each group is written in its own transaction, so an earlier group stays
                    // saved if a later one fails.
                    malfunctionFaqRelationDao.insertOrReplaceInTx(entry.getValue());
                }
            }
        }
    }

    // Returns the stored relation rows for one trouble through the DAO; an empty list without a
    // session.
    public List<MalfunctionFaqRelation> listFaqRelations(long troubleNumber) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MalfunctionFaqRelationDao malfunctionFaqRelationDao = daoSession.getMalfunctionFaqRelationDao();
            QueryBuilder<MalfunctionFaqRelation> queryBuilder = malfunctionFaqRelationDao.queryBuilder();
            queryBuilder.where(MalfunctionFaqRelationDao.Properties.TroubleId.eq(troubleNumber));
            return queryBuilder.list();
        }
        return new ArrayList<>();
    }

    // Starts from the relation table with a LEFT JOIN, so each relation for the trouble yields a
    // row even when no equipment_faq matches. Positions 0 to 7 assume the equipment_faq column
    // order: id, type id, phenomenon, cause, solution, create time, update time, status.
    public List<EquipmentFaq> listFaqsByTrouble(long troubleNumber) {
        List<EquipmentFaq> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                String sql = "select e.* from MALFUNCTION_FAQ_RELATION r left join equipment_faq e on r.faq_id = e.equipment_faq_id where r.trouble_id = ?;";
                cursor = daoSession.getDatabase().rawQuery(sql, new String[]{String.valueOf(troubleNumber)});
                while (cursor.moveToNext()) {
                    EquipmentFaq faq = new EquipmentFaq();
                    faq.setEquipmentFaqId(cursor.getLong(0));
                    faq.setEquipmentTypeId(cursor.getLong(1));
                    faq.setPhenomenon(cursor.getString(2));
                    faq.setCause(cursor.getString(3));
                    faq.setSolution(cursor.getString(4));
                    // Unlike readMission and readReport, these dates are converted with no zero
                    // check, so whatever DateUtils.toDate returns for 0 is stored.
                    faq.setCreateTime(DateUtils.toDate(cursor.getLong(5)));
                    faq.setUpdateTime(DateUtils.toDate(cursor.getLong(6)));
                    faq.setStatus(cursor.getInt(7));
                    result.add(faq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }
}
