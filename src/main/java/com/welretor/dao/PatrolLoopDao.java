/*
 * Persists PatrolLoop objects in the PATROL_LOOP table through greenDAO's AbstractDao, keyed by
 * the String uniqueTag rather than a numeric id. createTable sets up the table and two lookup
 * indexes. The bindValues overloads copy the eleven stored fields into statement parameters, and
 * readKey and the readEntity methods rebuild them from a cursor, turning Date values to and from
 * epoch milliseconds. The Properties ordinals, the CREATE TABLE column order, the bind indexes,
 * the cursor offsets and the argument order of PatrolLoop's full constructor all follow one
 * sequence and must change together. The object links PatrolLoop carries are not stored here.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PATROL_LOOP".
*/
public class PatrolLoopDao extends AbstractDao<PatrolLoop, String> {

    public static final String TABLENAME = "PATROL_LOOP";

    /**
     * Properties of entity PatrolLoop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 are cursor offsets relative to the entity's first column; the bind
         * indexes are these plus one.
         */
        public final static Property KeepWatchMissionId = new Property(0, Long.class, "keepWatchMissionId", false, "KEEP_WATCH_MISSION_ID");
        public final static Property PatrolLineId = new Property(1, Long.class, "patrolLineId", false, "PATROL_LINE_ID");
        /**
         * The property type is Date, but the column is an INTEGER holding milliseconds since the
         * epoch.
         */
        public final static Property StartTime = new Property(2, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, java.util.Date.class, "endTime", false, "END_TIME");
        /**
         * This is the only primary-key property, so it is the value that getKey, readKey and
         * hasKey work with.
         */
        public final static Property UniqueTag = new Property(4, String.class, "uniqueTag", true, "UNIQUE_TAG");
        public final static Property ExecutorIds = new Property(5, String.class, "executorIds", false, "EXECUTOR_IDS");
        public final static Property ResultCode = new Property(6, Integer.class, "resultCode", false, "RESULT_CODE");
        public final static Property Source = new Property(7, Integer.class, "source", false, "SOURCE");
        public final static Property RecordSequence = new Property(8, String.class, "recordSequence", false, "RECORD_SEQUENCE");
        public final static Property MissionPointCount = new Property(9, Integer.class, "missionPointCount", false, "MISSION_POINT_COUNT");
        public final static Property FinishPointCount = new Property(10, Integer.class, "finishPointCount", false, "FINISH_POINT_COUNT");
    }


    public PatrolLoopDao(DaoConfig config) {
        super(config);
    }
    
    public PatrolLoopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into the table and both index statements, so with ifNotExists a
        // repeated call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE_TAG is TEXT PRIMARY KEY NOT NULL, so a row cannot be inserted without a tag.
        // Unlike an INTEGER PRIMARY KEY, it does not alias the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"PATROL_LOOP\" (" + //
                "\"KEEP_WATCH_MISSION_ID\" INTEGER," + // 0: keepWatchMissionId
                "\"PATROL_LINE_ID\" INTEGER," + // 1: patrolLineId
                "\"START_TIME\" INTEGER," + // 2: startTime
                "\"END_TIME\" INTEGER," + // 3: endTime
                "\"UNIQUE_TAG\" TEXT PRIMARY KEY NOT NULL ," + // 4: uniqueTag
                "\"EXECUTOR_IDS\" TEXT," + // 5: executorIds
                "\"RESULT_CODE\" INTEGER," + // 6: resultCode
                "\"SOURCE\" INTEGER," + // 7: source
                "\"RECORD_SEQUENCE\" TEXT," + // 8: recordSequence
                "\"MISSION_POINT_COUNT\" INTEGER," + // 9: missionPointCount
                "\"FINISH_POINT_COUNT\" INTEGER);"); // 10: finishPointCount
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PATROL_LOOP_KEEP_WATCH_MISSION_ID" +
                " ON PATROL_LOOP" +
                " (\"KEEP_WATCH_MISSION_ID\");");
        // Together with the index above, this covers lookups of loops by mission id and by patrol
        // line id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PATROL_LOOP_PATROL_LINE_ID" +
                " ON PATROL_LOOP" +
                " (\"PATROL_LINE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATROL_LOOP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatrolLoop entity) {
        // The statement can be reused across entities, and null fields skip binding. Clearing
        // first makes each null field go in as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(1, keepWatchMissionId);
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(2, patrolLineId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // The Date is stored as getTime(), so a Date 1000 ms after the epoch is bound as 1000.
            // readEntity rebuilds it with new Date(long), so time zones play no part.
            stmt.bindLong(3, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            // If uniqueTag is null, this parameter stays NULL and the insert fails the NOT NULL
            // constraint on UNIQUE_TAG.
            stmt.bindString(5, uniqueTag);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(6, executorIds);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            // Integer fields are widened to long for binding and read back with getInt.
            stmt.bindLong(7, resultCode);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(8, source);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(9, recordSequence);
        }
 
        Integer missionPointCount = entity.getMissionPointCount();
        if (missionPointCount != null) {
            stmt.bindLong(10, missionPointCount);
        }
 
        Integer finishPointCount = entity.getFinishPointCount();
        if (finishPointCount != null) {
            stmt.bindLong(11, finishPointCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatrolLoop entity) {
        // This overload must bind exactly what the DatabaseStatement overload binds, since which
        // one runs depends on the statement type in use.
        stmt.clearBindings();
 
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(1, keepWatchMissionId);
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(2, patrolLineId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(5, uniqueTag);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(6, executorIds);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            stmt.bindLong(7, resultCode);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(8, source);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(9, recordSequence);
        }
 
        Integer missionPointCount = entity.getMissionPointCount();
        if (missionPointCount != null) {
            stmt.bindLong(10, missionPointCount);
        }
 
        Integer finishPointCount = entity.getFinishPointCount();
        if (finishPointCount != null) {
            stmt.bindLong(11, finishPointCount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the fifth column, hence offset + 4.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public PatrolLoop readEntity(Cursor cursor, int offset) {
        // Calls PatrolLoop's eleven-argument constructor positionally. The four link fields stay
        // null, though the ids they would supply are restored.
        PatrolLoop entity = new PatrolLoop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keepWatchMissionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // patrolLineId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uniqueTag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // executorIds
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // resultCode
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // source
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recordSequence
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // missionPointCount
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // finishPointCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PatrolLoop entity, int offset) {
        // Overwrites all eleven stored fields, setting null for NULL columns, and leaves the four
        // link fields as they were. Because it calls setPatrolLineId rather than setPatrolLine,
        // any patrolLine object already attached is kept alongside the new id.
        entity.setKeepWatchMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatrolLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setUniqueTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExecutorIds(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResultCode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSource(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRecordSequence(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMissionPointCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFinishPointCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PatrolLoop entity, long rowId) {
        // The text key does not alias the rowid, so rowId is ignored and the tag set before the
        // insert is returned unchanged.
        return entity.getUniqueTag();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PatrolLoop entity) {
        // Returns null for a null entity, whereas hasKey below expects a non-null one.
        if(entity != null) {
            return entity.getUniqueTag();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PatrolLoop entity) {
        // A loop counts as keyed whenever uniqueTag is non-null, which includes an empty string.
        return entity.getUniqueTag() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
