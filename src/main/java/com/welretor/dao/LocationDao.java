/*
 * Stores Location objects in the LOCATION table through greenDAO. The bind methods write the eight
 * mapped fields into prepared statements, and the readEntity methods rebuild objects from cursor
 * rows. The key methods use locationId, which is the table's INTEGER PRIMARY KEY and so SQLite's
 * row id. The in-memory fields of Location, such as its counts and building id, are neither stored
 * nor loaded. Column positions must match across Properties, createTable, the bind indexes and the
 * cursor offsets.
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
 * DAO for table "LOCATION".
*/
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property LocationId = new Property(0, Long.class, "locationId", true, "LOCATION_ID");
        /**
         * Uses the primitive long.class because Location.floorId is a primitive, and the schema
         * makes its column NOT NULL to match.
         */
        public final static Property FloorId = new Property(1, long.class, "floorId", false, "FLOOR_ID");
        public final static Property LocationName = new Property(2, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property Note = new Property(3, String.class, "note", false, "NOTE");
        public final static Property Code = new Property(4, String.class, "code", false, "CODE");
        /**
         * Stored as an INTEGER millisecond count rather than as a date type.
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property UniqueTag = new Property(7, String.class, "uniqueTag", false, "UNIQUE_TAG");
    }


    public LocationDao(DaoConfig config) {
        super(config);
    }
    
    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so an existing table is left alone; false lets SQLite fail when
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION\" (" + //
                "\"LOCATION_ID\" INTEGER PRIMARY KEY ," + // 0: locationId
                "\"FLOOR_ID\" INTEGER NOT NULL ," + // 1: floorId
                "\"LOCATION_NAME\" TEXT," + // 2: locationName
                "\"NOTE\" TEXT," + // 3: note
                "\"CODE\" TEXT," + // 4: code
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"STATUS\" INTEGER," + // 6: status
                "\"UNIQUE_TAG\" TEXT);"); // 7: uniqueTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Location entity) {
        // Clearing the reused statement first means every nullable field that is null is written
        // as NULL, not as the previous Location's value.
        stmt.clearBindings();
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(1, locationId);
        }
 
        // floorId is bound unconditionally because a primitive cannot be null. A Location that
        // never set it stores 0, which satisfies the NOT NULL constraint.
        stmt.bindLong(2, entity.getFloorId());
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(3, locationName);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(5, code);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date becomes its millisecond count, e.g. 86400000 for one day after the epoch, and
            // is turned back into a Date on read.
            stmt.bindLong(6, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(8, uniqueTag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Location entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement; keep both
        // in step when a column changes.
        stmt.clearBindings();
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(1, locationId);
        }
 
        stmt.bindLong(2, entity.getFloorId());
 
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(3, locationName);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(5, code);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(8, uniqueTag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads LOCATION_ID at the entity's starting offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // floorId is read with no isNull check, relying on the NOT NULL column; all other columns
        // map SQL NULL to Java null.
        Location entity = new Location( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // locationId
            cursor.getLong(offset + 1), // floorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // locationName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // note
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // code
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // uniqueTag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        entity.setLocationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Updates the given object in place with the same mapping. All eight stored fields are
        // overwritten, while the unmapped ones keep their values.
        entity.setFloorId(cursor.getLong(offset + 1));
        entity.setLocationName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUniqueTag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Location entity, long rowId) {
        // The row id returned by the insert is the LOCATION_ID value. A Location inserted with a
        // null id learns its generated id here, and getId then returns that number as text.
        entity.setLocationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Location entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getLocationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Location entity) {
        // Decides what save does: an object with a locationId is updated in place, and one without
        // is inserted.
        return entity.getLocationId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
