/*
 * Maps CheckRecord objects to and from the CHECK_RECORD SQLite table through greenDAO's
 * AbstractDao. On write, bindValues copies the seven persisted fields into statement slots 1 to 7;
 * on read, readEntity pulls them back from cursor columns offset+0 to offset+6. Properties,
 * createTable, bindValues and both readEntity methods share one column layout, so adding or moving
 * a column means changing all of them together. The key is the entity's own primitive
 * checkRecordId, which is always bound, so the table never picks it.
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
 * DAO for table "CHECK_RECORD".
*/
public class CheckRecordDao extends AbstractDao<CheckRecord, Long> {

    public static final String TABLENAME = "CHECK_RECORD";

    /**
     * Properties of entity CheckRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's 0-based position, one less than its bind slot. The true
         * flag marks the primary key.
         */
        public final static Property CheckRecordId = new Property(0, long.class, "checkRecordId", true, "CHECK_RECORD_ID");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property CheckResult = new Property(3, Integer.class, "checkResult", false, "CHECK_RESULT");
        public final static Property CreatorId = new Property(4, Long.class, "creatorId", false, "CREATOR_ID");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch: Date.getTime() on write, new
         * Date(long) on read.
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
    }


    public CheckRecordDao(DaoConfig config) {
        super(config);
    }
    
    public CheckRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a database that already has the
        // table; with false, execSQL throws if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHECK_RECORD\" (" + //
                "\"CHECK_RECORD_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: checkRecordId
                "\"LOCATION_ID\" INTEGER," + // 1: locationId
                "\"NOTE\" TEXT," + // 2: note
                "\"CHECK_RESULT\" INTEGER," + // 3: checkResult
                "\"CREATOR_ID\" INTEGER," + // 4: creatorId
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"STATUS\" INTEGER);"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckRecord entity) {
        // Statements are reused across rows, so old bindings are cleared first. A null field below
        // then stays unbound and is written as SQL NULL, not as the previous row's value.
        stmt.clearBindings();
 
        // The key is always bound because the field is primitive. A record never given an id is
        // written with key 0, and two such records share that key.
        stmt.bindLong(1, entity.getCheckRecordId());
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        Integer checkResult = entity.getCheckResult();
        if (checkResult != null) {
            stmt.bindLong(4, checkResult);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckRecord entity) {
        // These are the same bindings as the DatabaseStatement overload, for the path that uses
        // Android's SQLiteStatement directly; the two must stay in step.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getCheckRecordId());
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        Integer checkResult = entity.getCheckResult();
        if (checkResult != null) {
            stmt.bindLong(4, checkResult);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is declared NOT NULL, so it is read without the isNull check used for the
        // other columns.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public CheckRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. It is non-zero when they
        // follow other columns in a joined row.
        CheckRecord entity = new CheckRecord( //
            cursor.getLong(offset + 0), // checkRecordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // locationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // checkResult
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // creatorId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CheckRecord entity, int offset) {
        // This refills an existing object in place, using the same mapping as the
        // constructor-based readEntity. Fields outside the table, such as creator and
        // recordDetails, keep whatever they held.
        entity.setCheckRecordId(cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheckResult(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CheckRecord entity, long rowId) {
        // CHECK_RECORD_ID is an INTEGER PRIMARY KEY and so is SQLite's rowid. Because the id was
        // bound before insert, rowId equals it: a record inserted with id 42 gets back 42.
        entity.setCheckRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CheckRecord entity) {
        if(entity != null) {
            return entity.getCheckRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CheckRecord entity) {
        // This throws on every call, so key presence is never reported here; getKey yields a value
        // for any non-null entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
