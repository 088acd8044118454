/*
 * Maps InspectionLoop objects to and from rows of the INSPECTION_LOOP SQLite table through
 * greenDAO's AbstractDao, using the string UNIQUE_TAG column as the primary key. createTable and
 * dropTable manage the schema. The two bindValues overloads copy entity fields into statement
 * parameters 1 to 16. The two readEntity methods rebuild or refill an entity from a cursor row
 * starting at a given column offset. The Property ordinals, the column order in CREATE TABLE, the
 * bind indexes and the cursor offsets all follow one sequence, so a column added or moved must be
 * changed in every one of these places together.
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
 * DAO for table "INSPECTION_LOOP".
*/
public class InspectionLoopDao extends AbstractDao<InspectionLoop, String> {

    /**
     * createTable and dropTable write the table name as a literal rather than using this constant,
     * so renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "INSPECTION_LOOP";

    /**
     * Properties of entity InspectionLoop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position. The bind index is that ordinal
         * plus one, and the cursor index is offset plus the ordinal. For example, Status has
         * ordinal 6, so it is bound at parameter 7 and read from offset + 6.
         */
        public final static Property InspectionMissionId = new Property(0, Long.class, "inspectionMissionId", false, "INSPECTION_MISSION_ID");
        public final static Property InspectionLineId = new Property(1, Long.class, "inspectionLineId", false, "INSPECTION_LINE_ID");
        /**
         * Date properties are stored in INTEGER columns as epoch milliseconds from Date.getTime(),
         * and they are rebuilt with new Date(long) when read.
         */
        public final static Property StartTime = new Property(2, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, java.util.Date.class, "endTime", false, "END_TIME");
        /**
         * UniqueTag is the only property flagged as primary key, and its String type matches the
         * key type parameter of AbstractDao<InspectionLoop, String>.
         */
        public final static Property UniqueTag = new Property(4, String.class, "uniqueTag", true, "UNIQUE_TAG");
        public final static Property ExecutorIds = new Property(5, String.class, "executorIds", false, "EXECUTOR_IDS");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property ResultCode = new Property(7, Integer.class, "resultCode", false, "RESULT_CODE");
        public final static Property HeadTime = new Property(8, java.util.Date.class, "headTime", false, "HEAD_TIME");
        public final static Property CutoffTime = new Property(9, java.util.Date.class, "cutoffTime", false, "CUTOFF_TIME");
        public final static Property Source = new Property(10, Integer.class, "source", false, "SOURCE");
        public final static Property RecordSequence = new Property(11, String.class, "recordSequence", false, "RECORD_SEQUENCE");
        public final static Property RecordType = new Property(12, Integer.class, "recordType", false, "RECORD_TYPE");
        public final static Property FieldStatus = new Property(13, Integer.class, "fieldStatus", false, "FIELD_STATUS");
        public final static Property MissionPointCount = new Property(14, Integer.class, "missionPointCount", false, "MISSION_POINT_COUNT");
        public final static Property FinishPointCount = new Property(15, Integer.class, "finishPointCount", false, "FINISH_POINT_COUNT");
    }


    /**
     * Builds the DAO without a session; the second constructor also passes a DaoSession to the
     * base class.
     */
    public InspectionLoopDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionLoopDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into the table statement and both index statements, so calling with
        // ifNotExists true can be repeated without failing on objects that already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only UNIQUE_TAG is declared NOT NULL. Every other column accepts NULL, which matches the
        // boxed Long, Integer, Date and String fields and the null checks in bindValues and
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_LOOP\" (" + //
                "\"INSPECTION_MISSION_ID\" INTEGER," + // 0: inspectionMissionId
                "\"INSPECTION_LINE_ID\" INTEGER," + // 1: inspectionLineId
                "\"START_TIME\" INTEGER," + // 2: startTime
                "\"END_TIME\" INTEGER," + // 3: endTime
                "\"UNIQUE_TAG\" TEXT PRIMARY KEY NOT NULL ," + // 4: uniqueTag
                "\"EXECUTOR_IDS\" TEXT," + // 5: executorIds
                "\"STATUS\" INTEGER," + // 6: status
                "\"RESULT_CODE\" INTEGER," + // 7: resultCode
                "\"HEAD_TIME\" INTEGER," + // 8: headTime
                "\"CUTOFF_TIME\" INTEGER," + // 9: cutoffTime
                "\"SOURCE\" INTEGER," + // 10: source
                "\"RECORD_SEQUENCE\" TEXT," + // 11: recordSequence
                "\"RECORD_TYPE\" INTEGER," + // 12: recordType
                "\"FIELD_STATUS\" INTEGER," + // 13: fieldStatus
                "\"MISSION_POINT_COUNT\" INTEGER," + // 14: missionPointCount
                "\"FINISH_POINT_COUNT\" INTEGER);"); // 15: finishPointCount
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_LOOP_INSPECTION_MISSION_ID" +
                " ON INSPECTION_LOOP (\"INSPECTION_MISSION_ID\");");
        // The two indexes cover INSPECTION_MISSION_ID and INSPECTION_LINE_ID, so queries that
        // filter on either id avoid a full table scan. Dropping the table also removes them.
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_LOOP_INSPECTION_LINE_ID" +
                " ON INSPECTION_LOOP (\"INSPECTION_LINE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_LOOP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionLoop entity) {
        // The statement is reused across entities, and a null field skips its bind call. Without
        // clearing, a value left from the previous entity would stay at that index. After
        // clearing, every unbound parameter is NULL.
        stmt.clearBindings();
 
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            // The boxed Long is unboxed only after the null check, so a missing mission id becomes
            // SQL NULL instead of throwing.
            stmt.bindLong(1, inspectionMissionId);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(2, inspectionLineId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // A Date becomes its millisecond count. For example, new Date(1000) is bound as 1000
            // and later read back as new Date(1000).
            stmt.bindLong(3, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            // If uniqueTag is null, parameter 5 stays NULL, and the NOT NULL primary key
            // constraint rejects that row on insert.
            stmt.bindString(5, uniqueTag);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(6, executorIds);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for bindLong. The column is INTEGER, so no precision
            // is lost, and readEntity narrows it back with getInt.
            stmt.bindLong(7, status);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            stmt.bindLong(8, resultCode);
        }
 
        java.util.Date headTime = entity.getHeadTime();
        if (headTime != null) {
            stmt.bindLong(9, headTime.getTime());
        }
 
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(10, cutoffTime.getTime());
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(11, source);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(12, recordSequence);
        }
 
        Integer recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindLong(13, recordType);
        }
 
        Integer fieldStatus = entity.getFieldStatus();
        if (fieldStatus != null) {
            stmt.bindLong(14, fieldStatus);
        }
 
        Integer missionPointCount = entity.getMissionPointCount();
        if (missionPointCount != null) {
            stmt.bindLong(15, missionPointCount);
        }
 
        Integer finishPointCount = entity.getFinishPointCount();
        if (finishPointCount != null) {
            stmt.bindLong(16, finishPointCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionLoop entity) {
        // This overload for Android's SQLiteStatement mirrors the DatabaseStatement version index
        // for index. Any change to one must be copied to the other, or rows written through the
        // two paths would differ.
        stmt.clearBindings();
 
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            stmt.bindLong(1, inspectionMissionId);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(2, inspectionLineId);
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
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            stmt.bindLong(8, resultCode);
        }
 
        java.util.Date headTime = entity.getHeadTime();
        if (headTime != null) {
            stmt.bindLong(9, headTime.getTime());
        }
 
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(10, cutoffTime.getTime());
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(11, source);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(12, recordSequence);
        }
 
        Integer recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindLong(13, recordType);
        }
 
        Integer fieldStatus = entity.getFieldStatus();
        if (fieldStatus != null) {
            stmt.bindLong(14, fieldStatus);
        }
 
        Integer missionPointCount = entity.getMissionPointCount();
        if (missionPointCount != null) {
            stmt.bindLong(15, missionPointCount);
        }
 
        Integer finishPointCount = entity.getFinishPointCount();
        if (finishPointCount != null) {
            stmt.bindLong(16, finishPointCount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 4, the UNIQUE_TAG ordinal. With offset 0 this is
        // cursor column 4, and a NULL there yields a null key.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public InspectionLoop readEntity(Cursor cursor, int offset) {
        // The constructor arguments are passed in Property ordinal order, so the entity
        // constructor's parameter order must match ordinals 0 to 15.
        InspectionLoop entity = new InspectionLoop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inspectionMissionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // inspectionLineId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uniqueTag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // executorIds
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // resultCode
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // headTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // cutoffTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // source
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // recordSequence
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // recordType
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // fieldStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // missionPointCount
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // finishPointCount
        );
        // A new instance is returned for every call, and each NULL column becomes a null field
        // rather than 0 or an epoch Date.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InspectionLoop entity, int offset) {
        // Every setter is called, including for NULL columns, so fields already on the passed
        // entity are overwritten with null rather than kept.
        entity.setInspectionMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInspectionLineId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setUniqueTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExecutorIds(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setResultCode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHeadTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setCutoffTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setSource(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setRecordSequence(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRecordType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFieldStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMissionPointCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFinishPointCount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(InspectionLoop entity, long rowId) {
        // The SQLite rowId is ignored because the key is the caller-supplied tag, not a generated
        // number. The entity's existing uniqueTag is returned unchanged.
        return entity.getUniqueTag();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(InspectionLoop entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getUniqueTag();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InspectionLoop entity) {
        // An entity counts as keyed only once its uniqueTag is non-null. An empty string still
        // counts as a key here.
        return entity.getUniqueTag() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // The method returns true for every entity, with no per-entity check.
        return true;
    }
    
}
