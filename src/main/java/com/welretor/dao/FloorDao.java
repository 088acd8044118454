/*
 * Maps Floor objects to and from the FLOOR table for greenDAO's AbstractDao, which calls these
 * hooks during inserts, updates and loads. Each Property's ordinal is also its column position, so
 * the field at ordinal n is read at cursor offset+n and bound at parameter n+1. bindValues writes
 * an entity into a prepared statement, readEntity builds or refills one from a cursor row, and
 * updateKeyAfterInsert copies the row id back. The key is a primitive long, so it is never null.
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
 * DAO for table "FLOOR".
*/
public class FloorDao extends AbstractDao<Floor, Long> {

    public static final String TABLENAME = "FLOOR";

    /**
     * Properties of entity Floor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks FloorId as the primary key; ordinals 0 to 7 must stay in step with
         * the CREATE TABLE column order and the cursor offsets in readEntity.
         */
        public final static Property FloorId = new Property(0, long.class, "floorId", true, "FLOOR_ID");
        public final static Property ApartmentId = new Property(1, long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property FloorName = new Property(2, String.class, "floorName", false, "FLOOR_NAME");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        public final static Property Height = new Property(4, Integer.class, "height", false, "HEIGHT");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
        public final static Property CreateTime = new Property(6, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
    }


    public FloorDao(DaoConfig config) {
        super(config);
    }
    
    public FloorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "FLOOR", which
        // does nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FLOOR\" (" + //
                "\"FLOOR_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: floorId
                "\"APARTMENT_ID\" INTEGER NOT NULL ," + // 1: apartmentId
                "\"FLOOR_NAME\" TEXT," + // 2: floorName
                "\"CODE\" TEXT," + // 3: code
                "\"HEIGHT\" INTEGER," + // 4: height
                "\"NOTE\" TEXT," + // 5: note
                "\"CREATE_TIME\" INTEGER," + // 6: createTime
                "\"STATUS\" INTEGER);"); // 7: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Floor entity) {
        // The nullable fields below are bound only when non-null, and an unbound SQLite parameter
        // is NULL; clearing first stops values from a previous entity lingering on a reused
        // statement.
        stmt.clearBindings();
 
        // The primitive key is always bound, so an insert stores whatever id the entity holds, 0
        // for a new Floor, rather than letting SQLite choose one.
        stmt.bindLong(1, entity.getFloorId());
 
        stmt.bindLong(2, entity.getApartmentId());
 
        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(3, floorName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(5, height);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Dates go in as epoch milliseconds, matching the INTEGER CREATE_TIME column and the
            // new Date(getLong) in readEntity.
            stmt.bindLong(7, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Floor entity) {
        // Same bindings as the DatabaseStatement overload above, for the plain Android statement
        // type; a column change must be made in both.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getFloorId());
 
        stmt.bindLong(2, entity.getApartmentId());
 
        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(3, floorName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(5, height);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(7, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so unlike the other columns it needs no isNull check.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Floor readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same code works when
        // other columns come first; each nullable column is tested with isNull so a NULL stays
        // null instead of becoming a number.
        Floor entity = new Floor( //
            cursor.getLong(offset + 0), // floorId
            cursor.getLong(offset + 1), // apartmentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // floorName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // height
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // note
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Floor entity, int offset) {
        // Refills an existing instance in place, with the same columns and null handling as the
        // constructor form above.
        entity.setFloorId(cursor.getLong(offset + 0));
        entity.setApartmentId(cursor.getLong(offset + 1));
        entity.setFloorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Floor entity, long rowId) {
        // FLOOR_ID is declared INTEGER PRIMARY KEY, which in SQLite aliases the row id, so the row
        // id returned by the insert is the floor's key.
        entity.setFloorId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Floor entity) {
        if(entity != null) {
            return entity.getFloorId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Floor entity) {
        // A primitive long key can never be null, so having a key can't be told apart from a zero
        // id; every call here throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
