/*
 * Persists InspectionLine objects in the INSPECTION_LINE table through greenDAO's AbstractDao,
 * which calls these hooks for inserts, updates and loads. Each Property's ordinal is its column
 * position, so the field at ordinal n is read at cursor offset+n and bound at parameter n+1;
 * weeks, ordinal 9, is bound at 10. The key is a nullable Long: a line inserted without one gets a
 * row id from SQLite, updateKeyAfterInsert writes it back, and hasKey then reports true. The
 * relation fields on InspectionLine are not columns and pass through none of these methods.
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
 * DAO for table "INSPECTION_LINE".
*/
public class InspectionLineDao extends AbstractDao<InspectionLine, Long> {

    public static final String TABLENAME = "INSPECTION_LINE";

    /**
     * Properties of entity InspectionLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only InspectionLineId has the key flag set; every property, the key included, uses a
         * boxed type so a NULL column maps to null.
         */
        public final static Property InspectionLineId = new Property(0, Long.class, "inspectionLineId", true, "INSPECTION_LINE_ID");
        public final static Property InspectionLineName = new Property(1, String.class, "inspectionLineName", false, "INSPECTION_LINE_NAME");
        public final static Property IntervalMinute = new Property(2, Integer.class, "intervalMinute", false, "INTERVAL_MINUTE");
        public final static Property LineType = new Property(3, Integer.class, "lineType", false, "LINE_TYPE");
        public final static Property CreatorId = new Property(4, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Note = new Property(8, String.class, "note", false, "NOTE");
        public final static Property Weeks = new Property(9, String.class, "weeks", false, "WEEKS");
    }


    public InspectionLineDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INSPECTION_LINE_ID is INTEGER PRIMARY KEY without NOT NULL, so in SQLite it aliases the
        // row id, and an insert that leaves it NULL is assigned the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_LINE\" (" + //
                "\"INSPECTION_LINE_ID\" INTEGER PRIMARY KEY ," + // 0: inspectionLineId
                "\"INSPECTION_LINE_NAME\" TEXT," + // 1: inspectionLineName
                "\"INTERVAL_MINUTE\" INTEGER," + // 2: intervalMinute
                "\"LINE_TYPE\" INTEGER," + // 3: lineType
                "\"CREATOR_ID\" INTEGER," + // 4: creatorId
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER," + // 6: updateTime
                "\"STATUS\" INTEGER," + // 7: status
                "\"NOTE\" TEXT," + // 8: note
                "\"WEEKS\" TEXT);"); // 9: weeks
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that isn't there makes the DROP statement an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_LINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionLine entity) {
        // Every field here is nullable and skipped when null, leaving its parameter unbound and so
        // NULL; clearing first stops a reused statement from keeping a previous line's values,
        // including an old id.
        stmt.clearBindings();
 
        // An unset id leaves parameter 1 NULL, which is what lets SQLite pick the key on insert.
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        String inspectionLineName = entity.getInspectionLineName();
        if (inspectionLineName != null) {
            stmt.bindString(2, inspectionLineName);
        }
 
        Integer intervalMinute = entity.getIntervalMinute();
        if (intervalMinute != null) {
            stmt.bindLong(3, intervalMinute);
        }
 
        Integer lineType = entity.getLineType();
        if (lineType != null) {
            stmt.bindLong(4, lineType);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Both timestamps are stored as epoch milliseconds, so a Date of 1500 ms stored here
            // reads back in readEntity as new Date(1500).
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(9, note);
        }
 
        String weeks = entity.getWeeks();
        if (weeks != null) {
            // Week data is stored only as this string; weekList is never written.
            stmt.bindString(10, weeks);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionLine entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android statement type; any
        // column change must be repeated here.
        stmt.clearBindings();
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        String inspectionLineName = entity.getInspectionLineName();
        if (inspectionLineName != null) {
            stmt.bindString(2, inspectionLineName);
        }
 
        Integer intervalMinute = entity.getIntervalMinute();
        if (intervalMinute != null) {
            stmt.bindLong(3, intervalMinute);
        }
 
        Integer lineType = entity.getLineType();
        if (lineType != null) {
            stmt.bindLong(4, lineType);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(9, note);
        }
 
        String weeks = entity.getWeeks();
        if (weeks != null) {
            stmt.bindString(10, weeks);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike FLOOR_ID, this key column may hold NULL, so it is checked before reading.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InspectionLine readEntity(Cursor cursor, int offset) {
        // offset marks where this table's columns start in the row, so the same code works when
        // other columns come first; each column is tested with isNull so a NULL becomes null
        // instead of a number.
        InspectionLine entity = new InspectionLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inspectionLineId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // inspectionLineName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // intervalMinute
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // lineType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // creatorId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updateTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // note
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // weeks
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionLine entity, int offset) {
        // Overwrites every persisted field of an existing instance, setting a field back to null
        // where the row has NULL; the relation fields keep their current values.
        entity.setInspectionLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInspectionLineName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntervalMinute(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLineType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setNote(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeeks(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InspectionLine entity, long rowId) {
        // rowId is the value SQLite assigned or, if the entity already had an id, that same id,
        // since the key column aliases the row id.
        entity.setInspectionLineId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InspectionLine entity) {
        // Returns null both for a null entity and for a line not yet inserted, so the result alone
        // doesn't tell the two apart.
        if(entity != null) {
            return entity.getInspectionLineId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InspectionLine entity) {
        // True once an id has been set, by the caller or by updateKeyAfterInsert; the value itself
        // isn't checked against the table.
        return entity.getInspectionLineId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
