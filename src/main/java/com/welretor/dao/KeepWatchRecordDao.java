/*
 * Stores KeepWatchRecord objects in the KEEP_WATCH_RECORD table through greenDAO. The bind methods
 * copy the thirteen fields into a prepared statement, the readEntity methods rebuild or refill an
 * object from a cursor row, and the key methods tie each object to its ID column. ID is declared
 * INTEGER PRIMARY KEY, which SQLite treats as the row id. A record inserted with a null id
 * therefore gets a new id, which updateKeyAfterInsert writes back onto the object. Dates are kept
 * as millisecond counts in INTEGER columns and coordinates as REAL. Column order is shared by
 * Properties, createTable, the bind indexes and the cursor offsets.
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
 * DAO for table "KEEP_WATCH_RECORD".
*/
public class KeepWatchRecordDao extends AbstractDao<KeepWatchRecord, Long> {

    public static final String TABLENAME = "KEEP_WATCH_RECORD";

    /**
     * Properties of entity KeepWatchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set, matching the PRIMARY KEY column in createTable.
         * Ordinals 0 to 12 give each column's position within a row read by readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property KeepWatchMissionId = new Property(1, Long.class, "keepWatchMissionId", false, "KEEP_WATCH_MISSION_ID");
        public final static Property PatrolLineId = new Property(2, Long.class, "patrolLineId", false, "PATROL_LINE_ID");
        public final static Property LocationId = new Property(3, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property UniqueTag = new Property(4, String.class, "uniqueTag", false, "UNIQUE_TAG");
        public final static Property DetailUniqueTag = new Property(5, String.class, "detailUniqueTag", false, "DETAIL_UNIQUE_TAG");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property ExecutorId = new Property(7, Long.class, "executorId", false, "EXECUTOR_ID");
        public final static Property ResultCode = new Property(8, Integer.class, "resultCode", false, "RESULT_CODE");
        /**
         * Declared as java.util.Date but stored as an INTEGER holding milliseconds; see the bind
         * and read methods.
         */
        public final static Property ExecuteTime = new Property(9, java.util.Date.class, "executeTime", false, "EXECUTE_TIME");
        public final static Property PostStatus = new Property(10, Integer.class, "postStatus", false, "POST_STATUS");
        public final static Property Longitude = new Property(11, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(12, Double.class, "latitude", false, "LATITUDE");
    }


    public KeepWatchRecordDao(DaoConfig config) {
        super(config);
    }
    
    public KeepWatchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so the call does nothing on an existing table. Passing
        // false makes SQLite fail if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Property classes: Long and Integer become INTEGER, String
        // becomes TEXT, Date becomes INTEGER and Double becomes REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"KEEP_WATCH_RECORD\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEEP_WATCH_MISSION_ID\" INTEGER," + // 1: keepWatchMissionId
                "\"PATROL_LINE_ID\" INTEGER," + // 2: patrolLineId
                "\"LOCATION_ID\" INTEGER," + // 3: locationId
                "\"UNIQUE_TAG\" TEXT," + // 4: uniqueTag
                "\"DETAIL_UNIQUE_TAG\" TEXT," + // 5: detailUniqueTag
                "\"NOTE\" TEXT," + // 6: note
                "\"EXECUTOR_ID\" INTEGER," + // 7: executorId
                "\"RESULT_CODE\" INTEGER," + // 8: resultCode
                "\"EXECUTE_TIME\" INTEGER," + // 9: executeTime
                "\"POST_STATUS\" INTEGER," + // 10: postStatus
                "\"LONGITUDE\" REAL," + // 11: longitude
                "\"LATITUDE\" REAL);"); // 12: latitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEEP_WATCH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeepWatchRecord entity) {
        // Clearing first matters because greenDAO reuses statements. Any field that is null here
        // leaves its parameter unbound, and so NULL, instead of inheriting the value bound for the
        // previous record.
        stmt.clearBindings();
 
        // Bind indexes start at 1 while Property ordinals start at 0, so each field binds at its
        // ordinal plus one. A null id leaves ID NULL, and SQLite assigns the next row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(2, keepWatchMissionId);
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(3, patrolLineId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(5, uniqueTag);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            stmt.bindString(6, detailUniqueTag);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(8, executorId);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            // Integer values are widened to long for bindLong, which fits because SQLite INTEGER
            // holds up to 64-bit values.
            stmt.bindLong(9, resultCode);
        }
 
        java.util.Date executeTime = entity.getExecuteTime();
        if (executeTime != null) {
            // The date is stored as its millisecond count from getTime. For example, a Date 1500
            // ms after the epoch is stored as 1500, and readEntity turns 1500 back into the same
            // Date.
            stmt.bindLong(10, executeTime.getTime());
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(11, postStatus);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(12, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(13, latitude);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeepWatchRecord entity) {
        // Mirrors the DatabaseStatement version line for line, for Android's own statement type; a
        // change to one must be made to both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keepWatchMissionId = entity.getKeepWatchMissionId();
        if (keepWatchMissionId != null) {
            stmt.bindLong(2, keepWatchMissionId);
        }
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(3, patrolLineId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(5, uniqueTag);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            stmt.bindString(6, detailUniqueTag);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(8, executorId);
        }
 
        Integer resultCode = entity.getResultCode();
        if (resultCode != null) {
            stmt.bindLong(9, resultCode);
        }
 
        java.util.Date executeTime = entity.getExecuteTime();
        if (executeTime != null) {
            stmt.bindLong(10, executeTime.getTime());
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(11, postStatus);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(12, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(13, latitude);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, read at the given offset; a NULL ID yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public KeepWatchRecord readEntity(Cursor cursor, int offset) {
        // Builds a new record through the thirteen-argument constructor in column order. Every
        // column goes through isNull first, so SQL NULL becomes Java null.
        KeepWatchRecord entity = new KeepWatchRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // keepWatchMissionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // patrolLineId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // locationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uniqueTag
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // detailUniqueTag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // executorId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // resultCode
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // executeTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // postStatus
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // longitude
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12) // latitude
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, KeepWatchRecord entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructor
        // form, overwriting every field, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeepWatchMissionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPatrolLineId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLocationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUniqueTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDetailUniqueTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExecutorId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setResultCode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExecuteTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setPostStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLongitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(KeepWatchRecord entity, long rowId) {
        // rowId is the SQLite row id of the new row, which equals ID because ID is the INTEGER
        // PRIMARY KEY. Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(KeepWatchRecord entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeepWatchRecord entity) {
        // True once the record has an id; greenDAO's save then updates the existing row instead of
        // inserting a new one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
