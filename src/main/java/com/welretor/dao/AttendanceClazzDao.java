/*
 * Maps AttendanceClazz entities to the ATTENDANCE_CLAZZ SQLite table through greenDAO's
 * AbstractDao. The static createTable and dropTable methods issue the schema SQL. bindValues
 * copies entity fields into an insert or update statement at 1-based positions, while readKey and
 * readEntity read them back from a cursor at 0-based offsets. The Property ordinals, the column
 * order in createTable, the bind positions and the cursor offsets all describe the same nine
 * columns in the same order, so any new column must be added consistently in every place.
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
 * DAO for table "ATTENDANCE_CLAZZ".
*/
public class AttendanceClazzDao extends AbstractDao<AttendanceClazz, Long> {

    /**
     * This must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "ATTENDANCE_CLAZZ";

    /**
     * Properties of entity AttendanceClazz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index used by readEntity. Bind positions are
         * that index plus one. Only ClazzId is flagged as the primary key.
         */
        public final static Property ClazzId = new Property(0, Long.class, "clazzId", true, "CLAZZ_ID");
        public final static Property ClazzName = new Property(1, String.class, "clazzName", false, "CLAZZ_NAME");
        public final static Property StartTime = new Property(2, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, String.class, "endTime", false, "END_TIME");
        public final static Property BuildingId = new Property(4, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property ApartmentId = new Property(5, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property FloorId = new Property(6, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property LocationId = new Property(7, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
    }


    public AttendanceClazzDao(DaoConfig config) {
        super(config);
    }
    
    public AttendanceClazzDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling createTable on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring CLAZZ_ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias. An insert with
        // a null key therefore gets a generated id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"ATTENDANCE_CLAZZ\" (" + //
                "\"CLAZZ_ID\" INTEGER PRIMARY KEY ," + // 0: clazzId
                "\"CLAZZ_NAME\" TEXT," + // 1: clazzName
                "\"START_TIME\" TEXT," + // 2: startTime
                "\"END_TIME\" TEXT," + // 3: endTime
                "\"BUILDING_ID\" TEXT," + // 4: buildingId
                "\"APARTMENT_ID\" INTEGER," + // 5: apartmentId
                "\"FLOOR_ID\" INTEGER," + // 6: floorId
                "\"LOCATION_ID\" INTEGER," + // 7: locationId
                "\"STATUS\" INTEGER);"); // 8: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTENDANCE_CLAZZ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AttendanceClazz entity) {
        // Statements are reused, and null fields are skipped below. Clearing first leaves those
        // slots as NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long clazzId = entity.getClazzId();
        if (clazzId != null) {
            // Bind positions are 1-based, so clazzId at column index 0 binds to position 1.
            stmt.bindLong(1, clazzId);
        }
 
        String clazzName = entity.getClazzName();
        if (clazzName != null) {
            stmt.bindString(2, clazzName);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(3, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(5, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(6, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(7, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(8, locationId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status widens to long, because the statement API binds only long
            // integers.
            stmt.bindLong(9, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AttendanceClazz entity) {
        // This is the same mapping for the Android SQLiteStatement overload. Both bindValues
        // methods must change together or the two statement paths will write different columns.
        stmt.clearBindings();
 
        Long clazzId = entity.getClazzId();
        if (clazzId != null) {
            stmt.bindLong(1, clazzId);
        }
 
        String clazzName = entity.getClazzName();
        if (clazzName != null) {
            stmt.bindString(2, clazzName);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(3, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(5, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(6, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(7, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(8, locationId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, giving null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AttendanceClazz readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor. With offset 9,
        // clazzId is read from index 9 and status from index 17.
        AttendanceClazz entity = new AttendanceClazz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // clazzId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clazzName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // buildingId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // apartmentId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // floorId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // locationId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AttendanceClazz entity, int offset) {
        // Refills an existing entity in place. Every field is overwritten, including with null
        // when the column is NULL.
        entity.setClazzId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClazzName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBuildingId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApartmentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFloorId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLocationId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AttendanceClazz entity, long rowId) {
        // The row id returned by the insert becomes clazzId. Because CLAZZ_ID is the rowid alias,
        // this is the stored key.
        entity.setClazzId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AttendanceClazz entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getClazzId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AttendanceClazz entity) {
        // Unlike getKey, this dereferences the entity directly, so callers must pass a non-null
        // entity.
        return entity.getClazzId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write the generated key back into the entity after an
        // insert.
        return true;
    }
    
}
