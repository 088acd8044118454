/*
 * Maps KeepWatchMission objects to rows of the KEEP_WATCH_MISSION table through greenDAO's
 * AbstractDao. The column order set by the Properties ordinals is repeated in createTable, in both
 * bindValues overloads and in both readEntity overloads, so a column added or moved in one place
 * must move in all of them. Writing binds entity fields to statement parameters numbered ordinal
 * plus one. Reading takes cursor columns at offset plus ordinal. Date fields travel as epoch
 * milliseconds in INTEGER columns. After an insert the generated row id is written back into the
 * entity as its key.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEEP_WATCH_MISSION".
*/
public class KeepWatchMissionDao extends AbstractDao<KeepWatchMission, Long> {

    /**
     * Same name as the quoted table name in the create and drop SQL below.
     */
    public static final String TABLENAME = "KEEP_WATCH_MISSION";

    /**
     * Properties of entity KeepWatchMission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key; it is a Long, so null means the row has no id
         * yet and the database will assign one.
         */
        public final static Property KeepWatchMissionId = new Property(0, Long.class, "keepWatchMissionId", true, "KEEP_WATCH_MISSION_ID");
        public final static Property BuildingId = new Property(1, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property CreatorId = new Property(2, Long.class, "creatorId", false, "CREATOR_ID");
        /**
         * Date-typed properties are stored as INTEGER milliseconds, not as text.
         */
        public final static Property CreateTime = new Property(3, java.util.Date.class, "createTime", false, "CREATE_TIME");
        /**
         * Status is one of the three indexed columns created in createTable, along with CreatorId
         * and PatrolLineId.
         */
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property ExecutorsId = new Property(5, String.class, "executorsId", false, "EXECUTORS_ID");
        public final static Property StartDate = new Property(6, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(7, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property PatrolLineId = new Property(8, Long.class, "patrolLineId", false, "PATROL_LINE_ID");
        /**
         * StartTime and EndTime are plain strings in TEXT columns, unlike StartDate and EndDate,
         * which are Dates stored as numbers.
         */
        public final static Property StartTime = new Property(9, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(10, String.class, "endTime", false, "END_TIME");
        public final static Property UpdateTime = new Property(11, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property MissionSequence = new Property(12, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property MissionCount = new Property(13, Integer.class, "missionCount", false, "MISSION_COUNT");
        public final static Property FinishCount = new Property(14, Integer.class, "finishCount", false, "FINISH_COUNT");
        /**
         * The last ordinal is 15, so statements bind 16 parameters and a full row read spans
         * cursor columns offset through offset plus 15.
         */
        public final static Property FinishCountUpdateTime = new Property(15, java.util.Date.class, "finishCountUpdateTime", false, "FINISH_COUNT_UPDATE_TIME");
    }


    /**
     * Builds the DAO without a session, so no DaoSession is passed to the base class.
     */
    public KeepWatchMissionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO bound to a DaoSession, which is handed to the base class.
     */
    public KeepWatchMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the indexes too, so a repeated call with ifNotExists true
        // does not fail on indexes that already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes the id column an alias of SQLite's rowid, so inserting a null
        // id lets SQLite assign the next row number.
        db.execSQL("CREATE TABLE " + constraint + "\"KEEP_WATCH_MISSION\" (" + //
                "\"KEEP_WATCH_MISSION_ID\" INTEGER PRIMARY KEY ," + // 0: keepWatchMissionId
                "\"BUILDING_ID\" TEXT," + // 1: buildingId
                "\"CREATOR_ID\" INTEGER," + // 2: creatorId
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"STATUS\" INTEGER," + // 4: status
                "\"EXECUTORS_ID\" TEXT," + // 5: executorsId
                "\"START_DATE\" INTEGER," + // 6: startDate
                "\"END_DATE\" INTEGER," + // 7: endDate
                "\"PATROL_LINE_ID\" INTEGER," + // 8: patrolLineId
                "\"START_TIME\" TEXT," + // 9: startTime
                "\"END_TIME\" TEXT," + // 10: endTime
                "\"UPDATE_TIME\" INTEGER," + // 11: updateTime
                "\"MISSION_SEQUENCE\" TEXT," + // 12: missionSequence
                "\"MISSION_COUNT\" INTEGER," + // 13: missionCount
                "\"FINISH_COUNT\" INTEGER," + // 14: finishCount
                "\"FINISH_COUNT_UPDATE_TIME\" INTEGER);"); // 15: finishCountUpdateTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_KEEP_WATCH_MISSION_CREATOR_ID ON KEEP_WATCH_MISSION" +
                " (\"CREATOR_ID\");");
        // Indexes speed up lookups and filters by status and, below, by patrol line.
        db.execSQL("CREATE INDEX " + constraint + "IDX_KEEP_WATCH_MISSION_STATUS ON KEEP_WATCH_MISSION" +
                " (\"STATUS\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_KEEP_WATCH_MISSION_PATROL_LINE_ID ON KEEP_WATCH_MISSION" +
                " (\"PATROL_LINE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail; SQLite drops
        // the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEEP_WATCH_MISSION\"";
        db.execSQL(sql);
    }

    /**
     * Binds every column of one entity for an insert or update statement; parameter index is the
     * Properties ordinal plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, KeepWatchMission entity) {
        // Statements are reused, and a null field is skipped rather than bound. Without clearing,
        // a value from the previous entity would leak in: if entity A had buildingId "x" and
        // entity B has null, B would still be written with "x".
        stmt.clearBindings();
 
        // An unbound parameter is NULL after clearBindings, so a null id on insert lets SQLite
        // pick the rowid.
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(1, keepWatchMissionId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(3, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date is stored as getTime() milliseconds; a Date of 1000 ms past the epoch is
            // written as 1000.
            stmt.bindLong(4, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields are bound with bindLong, and the value widens to long without change.
            stmt.bindLong(5, status);
        }
 
        String executorsId = entity.getExecutorsId();
        if (executorsId != null) {
            stmt.bindString(6, executorsId);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(7, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(8, endDate.getTime());
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(9, patrolLineId);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(10, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(11, endTime);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(13, missionSequence);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(14, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(15, finishCount);
        }
 
        java.util.Date finishCountUpdateTime = entity.getFinishCountUpdateTime();
        if (finishCountUpdateTime != null) {
            stmt.bindLong(16, finishCountUpdateTime.getTime());
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement; the two
     * must stay identical in parameter order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, KeepWatchMission entity) {
        stmt.clearBindings();
 
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(1, keepWatchMissionId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(3, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String executorsId = entity.getExecutorsId();
        if (executorsId != null) {
            stmt.bindString(6, executorsId);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(7, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(8, endDate.getTime());
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(9, patrolLineId);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(10, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(11, endTime);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(13, missionSequence);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(14, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(15, finishCount);
        }
 
        java.util.Date finishCountUpdateTime = entity.getFinishCountUpdateTime();
        if (finishCountUpdateTime != null) {
            stmt.bindLong(16, finishCountUpdateTime.getTime());
        }
    }

    /**
     * Called after an insert, so the in-memory entity gets the id SQLite assigned and hasKey
     * becomes true for it.
     */
    @Override
    protected final Long updateKeyAfterInsert(KeepWatchMission entity, long rowId) {
        entity.setKeepWatchMissionId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for an entity not yet inserted.
     */
    @Override
    public Long getKey(KeepWatchMission entity) {
        if(entity != null) {
            return entity.getKeepWatchMissionId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity, since the id getter is called directly; true only once an id is
     * set.
     */
    @Override
    public boolean hasKey(KeepWatchMission entity) {
        return entity.getKeepWatchMissionId() != null;
    }

    /**
     * Returning true lets the base class update existing rows and refresh entities in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * The offset lets this read an entity whose columns do not start at cursor index 0, as in a
     * query that selects other columns first. Each isNull check keeps SQL NULL as Java null,
     * because getLong and getInt would return 0 for a NULL column. For example, with offset 0 and
     * 1000 in column 3, createTime becomes a Date 1000 ms past the epoch.
     */
    @Override
    public KeepWatchMission readEntity(Cursor cursor, int offset) {
        KeepWatchMission entity = new KeepWatchMission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keepWatchMissionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildingId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // creatorId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // executorsId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // startDate
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // endDate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // patrolLineId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // startTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endTime
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // updateTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // missionSequence
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // missionCount
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // finishCount
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)) // finishCountUpdateTime
        );
        // The new instance is built in one constructor call, so argument order must match the
        // entity constructor's parameter order.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the cursor, including the id, with the
     * same offset and null rules as the constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, KeepWatchMission entity, int offset) {
        entity.setKeepWatchMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBuildingId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExecutorsId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setEndDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setPatrolLineId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setStartTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setMissionSequence(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMissionCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setFinishCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // Column offset plus 15 is the last one read, matching the highest ordinal in Properties.
        entity.setFinishCountUpdateTime(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
     }
    
    /**
     * Reads only the primary key column at offset; a NULL there yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
