/*
 * greenDAO data-access class for the keyless WORK_REPORT_DETAIL table. Its ten columns hold an
 * analysis date key and date, a building id, a maintenance type id, five integer counts and a text
 * percent. Because the key type is Void, rows have no identity: readKey, getKey and
 * updateKeyAfterInsert all return null. Inserts go through bindValues, which copies fields into
 * 1-based statement slots, and loads go through readEntity, which reads the same columns starting
 * at a cursor offset. The Properties ordinals, createTable's column list, the bind indexes and the
 * cursor offsets follow one order, so adding or moving a column means changing all four together.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "WORK_REPORT_DETAIL".
*/
public class WorkReportDetailDao extends AbstractDao<WorkReportDetail, Void> {

    public static final String TABLENAME = "WORK_REPORT_DETAIL";

    /**
     * Properties of entity WorkReportDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The false flag marks this column as not a primary key, unlike the same-named column in
         * WORK_REPORT; no property of this entity is flagged as one.
         */
        public final static Property AnalysisDateKey = new Property(0, Long.class, "analysisDateKey", false, "ANALYSIS_DATE_KEY");
        public final static Property AnalysisDate = new Property(1, String.class, "analysisDate", false, "ANALYSIS_DATE");
        public final static Property BuildingId = new Property(2, String.class, "buildingId", false, "BUILDING_ID");
        /**
         * Integer properties live in INTEGER columns and are bound with bindLong, since these
         * statements offer no int-specific bind.
         */
        public final static Property MaintenanceTypeId = new Property(3, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
        public final static Property MissionCount = new Property(4, Integer.class, "missionCount", false, "MISSION_COUNT");
        public final static Property FinishCount = new Property(5, Integer.class, "finishCount", false, "FINISH_COUNT");
        public final static Property UnFinishCount = new Property(6, Integer.class, "unFinishCount", false, "UN_FINISH_COUNT");
        public final static Property UnDistributeCount = new Property(7, Integer.class, "unDistributeCount", false, "UN_DISTRIBUTE_COUNT");
        public final static Property RepairTotal = new Property(8, Integer.class, "repairTotal", false, "REPAIR_TOTAL");
        /**
         * Ordinal 9 corresponds to bind index 10 and to cursor column offset + 9.
         */
        public final static Property Percent = new Property(9, String.class, "percent", false, "PERCENT");
    }


    public WorkReportDetailDao(DaoConfig config) {
        super(config);
    }
    
    public WorkReportDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or other constraint is declared, so duplicate rows are accepted and each
        // row is told apart only by SQLite's hidden rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_REPORT_DETAIL\" (" + //
                "\"ANALYSIS_DATE_KEY\" INTEGER," + // 0: analysisDateKey
                "\"ANALYSIS_DATE\" TEXT," + // 1: analysisDate
                "\"BUILDING_ID\" TEXT," + // 2: buildingId
                "\"MAINTENANCE_TYPE_ID\" INTEGER," + // 3: maintenanceTypeId
                "\"MISSION_COUNT\" INTEGER," + // 4: missionCount
                "\"FINISH_COUNT\" INTEGER," + // 5: finishCount
                "\"UN_FINISH_COUNT\" INTEGER," + // 6: unFinishCount
                "\"UN_DISTRIBUTE_COUNT\" INTEGER," + // 7: unDistributeCount
                "\"REPAIR_TOTAL\" INTEGER," + // 8: repairTotal
                "\"PERCENT\" TEXT);"); // 9: percent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_REPORT_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkReportDetail entity) {
        // The statement is reused for each entity; clearing it makes every field skipped below as
        // null bind as NULL rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long analysisDateKey = entity.getAnalysisDateKey();
        if (analysisDateKey != null) {
            stmt.bindLong(1, analysisDateKey);
        }
 
        String analysisDate = entity.getAnalysisDate();
        if (analysisDate != null) {
            stmt.bindString(2, analysisDate);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(4, maintenanceTypeId);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(5, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(6, finishCount);
        }
 
        Integer unFinishCount = entity.getUnFinishCount();
        if (unFinishCount != null) {
            stmt.bindLong(7, unFinishCount);
        }
 
        Integer unDistributeCount = entity.getUnDistributeCount();
        if (unDistributeCount != null) {
            stmt.bindLong(8, unDistributeCount);
        }
 
        Integer repairTotal = entity.getRepairTotal();
        if (repairTotal != null) {
            stmt.bindLong(9, repairTotal);
        }
 
        String percent = entity.getPercent();
        if (percent != null) {
            // Index 10 is the last slot and matches the tenth column, PERCENT.
            stmt.bindString(10, percent);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkReportDetail entity) {
        // Same bindings as the method above, for Android's own statement type; the two methods
        // must change together when columns change.
        stmt.clearBindings();
 
        Long analysisDateKey = entity.getAnalysisDateKey();
        if (analysisDateKey != null) {
            stmt.bindLong(1, analysisDateKey);
        }
 
        String analysisDate = entity.getAnalysisDate();
        if (analysisDate != null) {
            stmt.bindString(2, analysisDate);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(4, maintenanceTypeId);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(5, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(6, finishCount);
        }
 
        Integer unFinishCount = entity.getUnFinishCount();
        if (unFinishCount != null) {
            stmt.bindLong(7, unFinishCount);
        }
 
        Integer unDistributeCount = entity.getUnDistributeCount();
        if (unDistributeCount != null) {
            stmt.bindLong(8, unDistributeCount);
        }
 
        Integer repairTotal = entity.getRepairTotal();
        if (repairTotal != null) {
            stmt.bindLong(9, repairTotal);
        }
 
        String percent = entity.getPercent();
        if (percent != null) {
            stmt.bindString(10, percent);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so null is returned for any cursor and
        // offset.
        return null;
    }    

    @Override
    public WorkReportDetail readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column becomes a null
        // field; with offset 0 and a NULL MISSION_COUNT, missionCount ends up null.
        WorkReportDetail entity = new WorkReportDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // analysisDateKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // analysisDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildingId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // maintenanceTypeId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // missionCount
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // finishCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // unFinishCount
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // unDistributeCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // repairTotal
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // percent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WorkReportDetail entity, int offset) {
        // Overwrites every persisted field of an existing instance from the cursor; buildingName
        // keeps whatever value it had.
        entity.setAnalysisDateKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAnalysisDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBuildingId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMissionCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFinishCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUnFinishCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUnDistributeCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRepairTotal(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPercent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * The row id SQLite assigns on insert is discarded, so the entity gains no key from being
     * saved.
     */
    @Override
    protected final Void updateKeyAfterInsert(WorkReportDetail entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(WorkReportDetail entity) {
        // Every entity reports a null key, so operations that work by key have nothing to use for
        // this type.
        return null;
    }

    @Override
    public boolean hasKey(WorkReportDetail entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
