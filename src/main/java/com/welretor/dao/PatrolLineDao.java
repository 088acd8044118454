/*
 * Maps PatrolLine to the nine-column PATROL_LINE table through hooks that greenDAO's AbstractDao
 * calls. bindValues writes an entity into an insert or update statement, readEntity and readKey
 * rebuild one from a cursor row, and updateKeyAfterInsert copies SQLite's new row id into
 * patrolLineId. The Properties ordinals, the CREATE TABLE column order, the statement positions
 * (ordinal plus one) and the cursor offsets (offset plus ordinal) all follow one order, so adding
 * or moving a column means changing all of them together. Dates travel as epoch milliseconds in
 * INTEGER columns.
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
 * DAO for table "PATROL_LINE".
*/
public class PatrolLineDao extends AbstractDao<PatrolLine, Long> {

    public static final String TABLENAME = "PATROL_LINE";

    /**
     * Properties of entity PatrolLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks PatrolLineId as the primary key; the other eight properties pass
         * false.
         */
        public final static Property PatrolLineId = new Property(0, Long.class, "patrolLineId", true, "PATROL_LINE_ID");
        public final static Property PatrolLineName = new Property(1, String.class, "patrolLineName", false, "PATROL_LINE_NAME");
        public final static Property IntervalMinute = new Property(2, Integer.class, "intervalMinute", false, "INTERVAL_MINUTE");
        public final static Property CreatorId = new Property(3, Long.class, "creatorId", false, "CREATOR_ID");
        /**
         * Typed as Date, but the column is INTEGER; the DAO converts with getTime on write and new
         * Date(long) on read.
         */
        public final static Property CreateTime = new Property(4, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(5, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property Weeks = new Property(8, String.class, "weeks", false, "WEEKS");
    }


    public PatrolLineDao(DaoConfig config) {
        super(config);
    }
    
    public PatrolLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PATROL_LINE_ID as INTEGER PRIMARY KEY is SQLite's row id. Inserting with a null
        // patrolLineId gives the next id, and a plain insert with an id already in the table
        // breaks the primary-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"PATROL_LINE\" (" + //
                "\"PATROL_LINE_ID\" INTEGER PRIMARY KEY ," + // 0: patrolLineId
                "\"PATROL_LINE_NAME\" TEXT," + // 1: patrolLineName
                "\"INTERVAL_MINUTE\" INTEGER," + // 2: intervalMinute
                "\"CREATOR_ID\" INTEGER," + // 3: creatorId
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"UPDATE_TIME\" INTEGER," + // 5: updateTime
                "\"STATUS\" INTEGER," + // 6: status
                "\"NOTE\" TEXT," + // 7: note
                "\"WEEKS\" TEXT);"); // 8: weeks
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATROL_LINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatrolLine entity) {
        // Every null field is skipped rather than bound, so this clear is what leaves those
        // positions NULL; without it, a reused statement would carry over the previous entity's
        // values.
        stmt.clearBindings();
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(1, patrolLineId);
        }
 
        String patrolLineName = entity.getPatrolLineName();
        if (patrolLineName != null) {
            stmt.bindString(2, patrolLineName);
        }
 
        Integer intervalMinute = entity.getIntervalMinute();
        if (intervalMinute != null) {
            // Integer values widen to long for binding, and readEntity narrows them back with
            // getInt.
            stmt.bindLong(3, intervalMinute);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(4, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Written as milliseconds since the epoch. For example, new Date(1000) is stored as
            // 1000 and read back as an equal Date, with any time-zone meaning left to callers.
            stmt.bindLong(5, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String weeks = entity.getWeeks();
        if (weeks != null) {
            stmt.bindString(9, weeks);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatrolLine entity) {
        // Makes the same bindings as the DatabaseStatement overload, for Android's own statement
        // type; a change to one must be made to the other.
        stmt.clearBindings();
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(1, patrolLineId);
        }
 
        String patrolLineName = entity.getPatrolLineName();
        if (patrolLineName != null) {
            stmt.bindString(2, patrolLineName);
        }
 
        Integer intervalMinute = entity.getIntervalMinute();
        if (intervalMinute != null) {
            stmt.bindLong(3, intervalMinute);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(4, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String weeks = entity.getWeeks();
        if (weeks != null) {
            stmt.bindString(9, weeks);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PatrolLine readEntity(Cursor cursor, int offset) {
        // Passes the nine columns in constructor order. Each isNull check keeps a NULL column as a
        // null field, so a missing time stays null rather than becoming a Date.
        PatrolLine entity = new PatrolLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // patrolLineId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // patrolLineName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // intervalMinute
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // creatorId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createTime
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // weeks
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PatrolLine entity, int offset) {
        // Refreshes an existing instance in place. It overwrites all nine stored fields, nulls
        // included, and leaves creator, locationRels and weekList as they were.
        entity.setPatrolLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatrolLineName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntervalMinute(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCreatorId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWeeks(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PatrolLine entity, long rowId) {
        // Called after an insert with the id SQLite assigned. For example, a new line saved with a
        // null patrolLineId and stored as row 5 leaves the entity holding 5 and returns 5 as its
        // key.
        entity.setPatrolLineId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PatrolLine entity) {
        // Accepts null and returns null for it, whereas hasKey below needs a non-null entity.
        if(entity != null) {
            return entity.getPatrolLineId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PatrolLine entity) {
        return entity.getPatrolLineId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
