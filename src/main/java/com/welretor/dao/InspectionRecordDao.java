/*
 * Maps InspectionRecord objects to rows of the INSPECTION_RECORD SQLite table through greenDAO's
 * AbstractDao, keyed by the DETAIL_UNIQUE_TAG text column rather than by the ID column. Properties
 * gives each of the sixteen columns an ordinal. createTable declares the columns in that same
 * order, both bindValues overloads write field n to statement parameter n + 1, and the readEntity
 * methods read cursor column offset + n. These orderings must change together: adding, removing or
 * moving a column means editing Properties, the CREATE TABLE string, both bindValues overloads and
 * both readEntity methods. Null fields are left unbound and so are stored as SQL NULL, and NULL
 * columns are read back as null.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSPECTION_RECORD".
*/
public class InspectionRecordDao extends AbstractDao<InspectionRecord, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable, since those build their
     * SQL from literals rather than from this constant.
     */
    public static final String TABLENAME = "INSPECTION_RECORD";

    /**
     * Properties of entity InspectionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is both the cursor column (relative to offset) and the bind index
         * minus one. Id has the flag false, so it is an ordinary nullable column and not the key.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", false, "ID");
        public final static org.greenrobot.greendao.Property Type = new org.greenrobot.greendao.Property(1, Integer.class, "type", false, "TYPE");
        public final static org.greenrobot.greendao.Property InspectionMissionId = new org.greenrobot.greendao.Property(2, Long.class, "inspectionMissionId", false, "INSPECTION_MISSION_ID");
        public final static org.greenrobot.greendao.Property InspectionLineId = new org.greenrobot.greendao.Property(3, Long.class, "inspectionLineId", false, "INSPECTION_LINE_ID");
        public final static org.greenrobot.greendao.Property EquipmentId = new org.greenrobot.greendao.Property(4, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static org.greenrobot.greendao.Property LocationId = new org.greenrobot.greendao.Property(5, Long.class, "locationId", false, "LOCATION_ID");
        public final static org.greenrobot.greendao.Property Note = new org.greenrobot.greendao.Property(6, String.class, "note", false, "NOTE");
        public final static org.greenrobot.greendao.Property ExecutorId = new org.greenrobot.greendao.Property(7, Long.class, "executorId", false, "EXECUTOR_ID");
        /**
         * The column type is INTEGER because the Date is stored as its getTime() milliseconds
         * value, as bindValues and readEntity show.
         */
        public final static org.greenrobot.greendao.Property ExecuteTime = new org.greenrobot.greendao.Property(8, Date.class, "executeTime", false, "EXECUTE_TIME");
        public final static org.greenrobot.greendao.Property UniqueTag = new org.greenrobot.greendao.Property(9, String.class, "uniqueTag", false, "UNIQUE_TAG");
        /**
         * This is the only property flagged as primary key, which is why the DAO's key type is
         * String and why getKey, hasKey and readKey all use this field.
         */
        public final static org.greenrobot.greendao.Property DetailUniqueTag = new org.greenrobot.greendao.Property(10, String.class, "detailUniqueTag", true, "DETAIL_UNIQUE_TAG");
        public final static org.greenrobot.greendao.Property ResultCode = new org.greenrobot.greendao.Property(11, Integer.class, "resultCode", false, "RESULT_CODE");
        public final static org.greenrobot.greendao.Property PostStatus = new org.greenrobot.greendao.Property(12, Integer.class, "postStatus", false, "POST_STATUS");
        public final static org.greenrobot.greendao.Property Longitude = new org.greenrobot.greendao.Property(13, Double.class, "longitude", false, "LONGITUDE");
        public final static org.greenrobot.greendao.Property Latitude = new org.greenrobot.greendao.Property(14, Double.class, "latitude", false, "LATITUDE");
        public final static org.greenrobot.greendao.Property FieldStatus = new org.greenrobot.greendao.Property(15, Integer.class, "fieldStatus", false, "FIELD_STATUS");
    }


    /**
     * Creates the DAO without a session, so the DAO is not linked to a DaoSession.
     */
    public InspectionRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Creates the DAO linked to the given DaoSession through the superclass.
     */
    public InspectionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to all three indexes, so createTable(db,
        // true) can run against an existing schema without failing on any of the statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_RECORD\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"INSPECTION_MISSION_ID\" INTEGER," + // 2: inspectionMissionId
                "\"INSPECTION_LINE_ID\" INTEGER," + // 3: inspectionLineId
                "\"EQUIPMENT_ID\" TEXT," + // 4: equipmentId
                "\"LOCATION_ID\" INTEGER," + // 5: locationId
                "\"NOTE\" TEXT," + // 6: note
                "\"EXECUTOR_ID\" INTEGER," + // 7: executorId
                "\"EXECUTE_TIME\" INTEGER," + // 8: executeTime
                "\"UNIQUE_TAG\" TEXT," + // 9: uniqueTag
                "\"DETAIL_UNIQUE_TAG\" TEXT PRIMARY KEY NOT NULL ," + // 10: detailUniqueTag
                "\"RESULT_CODE\" INTEGER," + // 11: resultCode
                "\"POST_STATUS\" INTEGER," + // 12: postStatus
                "\"LONGITUDE\" REAL," + // 13: longitude
                "\"LATITUDE\" REAL," + // 14: latitude
                "\"FIELD_STATUS\" INTEGER);"); // 15: fieldStatus
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_RECORD_INSPECTION_MISSION_ID" +
                " ON INSPECTION_RECORD (\"INSPECTION_MISSION_ID\");");
        // Mission, line and location IDs are the indexed columns. Other columns, such as
        // EQUIPMENT_ID or EXECUTOR_ID, have no index here, so filtering on them scans the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_RECORD_INSPECTION_LINE_ID" +
                " ON INSPECTION_RECORD (\"INSPECTION_LINE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_RECORD_LOCATION_ID" +
                " ON INSPECTION_RECORD (\"LOCATION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its three indexes in SQLite, so no separate DROP INDEX
        // statements are needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity's sixteen fields into an insert or update statement, using bind indexes
     * equal to the Properties ordinal plus one, because SQLite parameters are 1-based.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionRecord entity) {
        // Statements are reused across entities. Without clearing, a field that is null on this
        // entity would keep the value bound for the previous one instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are widened to long for binding. SQLite stores them as INTEGER and
            // readEntity narrows them back with getInt.
            stmt.bindLong(2, type);
        }
 
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            stmt.bindLong(3, inspectionMissionId);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(4, inspectionLineId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(5, equipmentId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(6, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(8, executorId);
        }
 
        java.util.Date executeTime = entity.getExecuteTime();
        if (executeTime != null) {
            // Stores the date as epoch milliseconds. For example, a Date with getTime() 1000 is
            // written as 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(9, executeTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(10, uniqueTag);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            // This is the primary key column, declared NOT NULL. If the tag is null the parameter
            // stays NULL and the insert fails on that constraint instead of storing a keyless row.
            stmt.bindString(11, detailUniqueTag);
        }
 
        Integer result_code = entity.getResultCode();
        if (result_code != null) {
            stmt.bindLong(12, result_code);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(13, postStatus);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Longitude and latitude are bound as doubles into REAL columns. A null coordinate
            // stays NULL rather than becoming 0.0.
            stmt.bindDouble(14, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(15, latitude);
        }
 
        Integer fieldStatus = entity.getFieldStatus();
        if (fieldStatus != null) {
            stmt.bindLong(16, fieldStatus);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's own SQLiteStatement type. Both must
     * bind the same indexes the same way, or rows written through one path would differ from the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            stmt.bindLong(3, inspectionMissionId);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(4, inspectionLineId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(5, equipmentId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(6, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(8, executorId);
        }
 
        java.util.Date executeTime = entity.getExecuteTime();
        if (executeTime != null) {
            stmt.bindLong(9, executeTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(10, uniqueTag);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            stmt.bindString(11, detailUniqueTag);
        }
 
        Integer result_code = entity.getResultCode();
        if (result_code != null) {
            stmt.bindLong(12, result_code);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(13, postStatus);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(14, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(15, latitude);
        }
 
        Integer fieldStatus = entity.getFieldStatus();
        if (fieldStatus != null) {
            stmt.bindLong(16, fieldStatus);
        }
    }

    /**
     * Returns only the key column, ordinal 10. The offset lets this entity's columns start partway
     * through a wider cursor; with offset 5, for example, the key is read from column 15.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }    

    /**
     * Builds a new entity by passing all sixteen columns to the constructor in ordinal order. Each
     * isNull check keeps a SQL NULL as a Java null instead of the primitive default the cursor
     * getter would return.
     */
    @Override
    public InspectionRecord readEntity(Cursor cursor, int offset) {
        InspectionRecord entity = new InspectionRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // inspectionMissionId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // inspectionLineId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // equipmentId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // locationId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // executorId
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // executeTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uniqueTag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // detailUniqueTag
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // resultCode
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // postStatus
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // longitude
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // latitude
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // fieldStatus
        );
        // Returns a new object on each call. The in-place overload below refreshes an existing
        // instance instead.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the cursor, with the same ordinal mapping
     * and null handling as the constructor-based readEntity. Any column change must be mirrored in
     * both methods.
     */
    @Override
    public void readEntity(Cursor cursor, InspectionRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setInspectionMissionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setInspectionLineId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEquipmentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocationId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExecutorId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // Converts the stored milliseconds back into a Date, matching the getTime() value written
        // by bindValues.
        entity.setExecuteTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUniqueTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDetailUniqueTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setResultCode(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPostStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLongitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setLatitude(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setFieldStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /**
     * Ignores the SQLite rowId because the key is the entity's own text tag, not a generated row
     * number. The tag is returned unchanged and nothing is written back to the entity.
     */
    @Override
    protected final String updateKeyAfterInsert(InspectionRecord entity, long rowId) {
        return entity.getDetailUniqueTag();
    }
    
    /**
     * Accepts a null entity and returns null for it. Otherwise it returns the primary key tag,
     * which may itself be null if it was never set.
     */
    @Override
    public String getKey(InspectionRecord entity) {
        if(entity != null) {
            return entity.getDetailUniqueTag();
        } else {
            return null;
        }
    }

    /**
     * Reports a key whenever the tag is set, whether or not a row with that tag exists in the
     * table yet.
     */
    @Override
    public boolean hasKey(InspectionRecord entity) {
        return entity.getDetailUniqueTag() != null;
    }

    /**
     * Declares that loaded entities can be modified, which the in-place readEntity relies on when
     * it sets each field through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
