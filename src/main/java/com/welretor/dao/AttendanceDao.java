/*
 * Maps Attendance entities to the ATTENDANCE SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable issue the schema SQL, bindValues writes an entity into a statement,
 * and readKey and readEntity rebuild entities from cursor rows. Fifteen columns are mapped in one
 * fixed order shared by the Property ordinals, the CREATE TABLE list, the 1-based bind positions
 * and the 0-based cursor offsets. Date fields become epoch milliseconds in INTEGER columns and are
 * turned back into Date objects on read. The relation fields on Attendance (user, attendanceClazz,
 * observers, pictures) are outside this mapping and are neither stored nor loaded here.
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
 * DAO for table "ATTENDANCE".
*/
public class AttendanceDao extends AbstractDao<Attendance, Long> {

    /**
     * This must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "ATTENDANCE";

    /**
     * Properties of entity Attendance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index used for cursor reads, and bind
         * positions are that index plus one. For example, AttendanceStatus is index 14 and binds
         * at position 15. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UniqueId = new Property(1, Long.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property Day = new Property(2, String.class, "day", false, "DAY");
        public final static Property LocationId = new Property(3, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property LocationText = new Property(4, String.class, "locationText", false, "LOCATION_TEXT");
        public final static Property Coordinate = new Property(5, String.class, "coordinate", false, "COORDINATE");
        public final static Property Position = new Property(6, String.class, "position", false, "POSITION");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        /**
         * The Date-typed properties correspond to INTEGER columns holding milliseconds, converted
         * by bindValues and readEntity.
         */
        public final static Property ClientExecuteTime = new Property(8, java.util.Date.class, "clientExecuteTime", false, "CLIENT_EXECUTE_TIME");
        public final static Property CreateTime = new Property(9, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property ValidateCode = new Property(10, String.class, "validateCode", false, "VALIDATE_CODE");
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property ClazzId = new Property(13, Long.class, "clazzId", false, "CLAZZ_ID");
        public final static Property AttendanceStatus = new Property(14, Integer.class, "attendanceStatus", false, "ATTENDANCE_STATUS");
    }


    public AttendanceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session-aware constructor passes the DaoSession to AbstractDao along with the config.
     */
    public AttendanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeating createTable on an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting with a null id lets
        // SQLite generate one. CLAZZ_ID is a plain INTEGER with no foreign-key constraint, so rows
        // may refer to class ids that do not exist.
        db.execSQL("CREATE TABLE " + constraint + "\"ATTENDANCE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UNIQUE_ID\" INTEGER," + // 1: uniqueId
                "\"DAY\" TEXT," + // 2: day
                "\"LOCATION_ID\" INTEGER," + // 3: locationId
                "\"LOCATION_TEXT\" TEXT," + // 4: locationText
                "\"COORDINATE\" TEXT," + // 5: coordinate
                "\"POSITION\" TEXT," + // 6: position
                "\"NOTE\" TEXT," + // 7: note
                "\"CLIENT_EXECUTE_TIME\" INTEGER," + // 8: clientExecuteTime
                "\"CREATE_TIME\" INTEGER," + // 9: createTime
                "\"VALIDATE_CODE\" TEXT," + // 10: validateCode
                "\"TYPE\" INTEGER," + // 11: type
                "\"STATUS\" INTEGER," + // 12: status
                "\"CLAZZ_ID\" INTEGER," + // 13: clazzId
                "\"ATTENDANCE_STATUS\" INTEGER);"); // 14: attendanceStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTENDANCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Attendance entity) {
        // Null fields are skipped below, so clearing first makes them bind as NULL instead of
        // keeping values from the statement's previous use.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Position 1 holds the key. When id is null it stays NULL, and SQLite assigns a row id
            // on insert.
            stmt.bindLong(1, id);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(2, uniqueId);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(3, day);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String locationText = entity.getLocationText();
        if (locationText != null) {
            stmt.bindString(5, locationText);
        }
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(6, coordinate);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(7, position);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        java.util.Date clientExecuteTime = entity.getClientExecuteTime();
        if (clientExecuteTime != null) {
            // The Date is stored as Date.getTime() milliseconds. For example, a Date at 1500 ms
            // binds the long 1500.
            stmt.bindLong(9, clientExecuteTime.getTime());
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime.getTime());
        }
 
        String validateCode = entity.getValidateCode();
        if (validateCode != null) {
            stmt.bindString(11, validateCode);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields widen to long, because the statement API binds only long integers.
            stmt.bindLong(12, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        Long clazzId = entity.getClazzId();
        if (clazzId != null) {
            stmt.bindLong(14, clazzId);
        }
 
        Integer attendanceStatus = entity.getAttendanceStatus();
        if (attendanceStatus != null) {
            // attendanceStatus is the last column, at bind position 15 and cursor index 14.
            stmt.bindLong(15, attendanceStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Attendance entity) {
        // This repeats the DatabaseStatement mapping for the Android SQLiteStatement overload.
        // Both methods must be changed together so that both statement paths write the same
        // columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(2, uniqueId);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(3, day);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String locationText = entity.getLocationText();
        if (locationText != null) {
            stmt.bindString(5, locationText);
        }
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(6, coordinate);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(7, position);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        java.util.Date clientExecuteTime = entity.getClientExecuteTime();
        if (clientExecuteTime != null) {
            stmt.bindLong(9, clientExecuteTime.getTime());
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime.getTime());
        }
 
        String validateCode = entity.getValidateCode();
        if (validateCode != null) {
            stmt.bindString(11, validateCode);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        Long clazzId = entity.getClazzId();
        if (clazzId != null) {
            stmt.bindLong(14, clazzId);
        }
 
        Integer attendanceStatus = entity.getAttendanceStatus();
        if (attendanceStatus != null) {
            stmt.bindLong(15, attendanceStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the id column at the offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Attendance readEntity(Cursor cursor, int offset) {
        // Builds the entity positionally through the fifteen-argument constructor. The offset
        // shifts every index, so with offset 5 the id comes from index 5 and attendanceStatus from
        // index 19.
        Attendance entity = new Attendance( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uniqueId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // day
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // locationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // locationText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coordinate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // position
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // clientExecuteTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // validateCode
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // clazzId
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // attendanceStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Attendance entity, int offset) {
        // Refills an existing entity in place. All fifteen column fields are overwritten,
        // including with null, while the relation fields are left untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDay(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLocationText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoordinate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClientExecuteTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setValidateCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setClazzId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setAttendanceStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Attendance entity, long rowId) {
        // The insert's row id is written into id. Because ID is the rowid alias, this is the
        // stored primary key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Attendance entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Attendance entity) {
        // This dereferences the entity without a null check, so it requires a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write the generated id back into the entity after an
        // insert.
        return true;
    }
    
}
