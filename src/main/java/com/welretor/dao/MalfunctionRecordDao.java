/*
 * Maps MalfunctionRecord objects to and from the MALFUNCTION_RECORD SQLite table through
 * greenDAO's AbstractDao, with the Long RECORD_ID column as the key. createTable and dropTable
 * manage the schema. The two bindValues overloads copy entity fields into insert or update
 * statement parameters. readEntity and readKey turn cursor rows back into objects.
 * updateKeyAfterInsert stores the row id SQLite assigned. The Properties ordinals, the CREATE
 * TABLE column order, the bind parameter numbers and the cursor offsets all follow one shared
 * order, so adding, removing or moving a column means changing every one of them together.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MALFUNCTION_RECORD".
*/
public class MalfunctionRecordDao extends AbstractDao<MalfunctionRecord, Long> {

    /**
     * Table name exposed to callers. createTable and dropTable spell the same name out in their
     * own SQL strings, so a rename has to be made in those strings as well.
     */
    public static final String TABLENAME = "MALFUNCTION_RECORD";

    /**
     * Properties of entity MalfunctionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, the Java type, the entity field name, a
         * primary-key flag and the SQL column name. The ordinal is the column's position in the
         * table and in the cursor. TroubleId sits at ordinal 0 but is not the key.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", false, "TROUBLE_ID");
        /**
         * RecordId is the only property flagged as primary key. It sits at ordinal 1, which is why
         * readKey reads offset + 1 rather than offset + 0.
         */
        public final static Property RecordId = new Property(1, Long.class, "recordId", true, "RECORD_ID");
        public final static Property EquipmentId = new Property(2, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property LocationId = new Property(3, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
        public final static Property Result = new Property(5, Integer.class, "result", false, "RESULT");
        public final static Property ReasonId = new Property(6, Integer.class, "reasonId", false, "REASON_ID");
        public final static Property ReplacementStatus = new Property(7, Integer.class, "replacementStatus", false, "REPLACEMENT_STATUS");
        public final static Property ReplacementName = new Property(8, String.class, "replacementName", false, "REPLACEMENT_NAME");
        /**
         * Dates have no SQL type here: CREATE_TIME and SCAN_TIME are INTEGER columns that hold
         * milliseconds from Date.getTime().
         */
        public final static Property CreateTime = new Property(9, java.util.Date.class, "createTime", false, "CREATE_TIME");
        /**
         * Float fields are stored in REAL columns, bound as double and read back with getFloat.
         */
        public final static Property LaborCosts = new Property(10, Float.class, "laborCosts", false, "LABOR_COSTS");
        public final static Property MaterialCosts = new Property(11, Float.class, "materialCosts", false, "MATERIAL_COSTS");
        public final static Property RecordSequence = new Property(12, String.class, "recordSequence", false, "RECORD_SEQUENCE");
        public final static Property ExecutorId = new Property(13, Long.class, "executorId", false, "EXECUTOR_ID");
        public final static Property UniqueTag = new Property(14, String.class, "uniqueTag", false, "UNIQUE_TAG");
        public final static Property PostStatus = new Property(15, Integer.class, "postStatus", false, "POST_STATUS");
        public final static Property ScanTime = new Property(16, java.util.Date.class, "scanTime", false, "SCAN_TIME");
        public final static Property Longitude = new Property(17, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(18, Double.class, "latitude", false, "LATITUDE");
        public final static Property FixType = new Property(19, Integer.class, "fixType", false, "FIX_TYPE");
        public final static Property FixLevel = new Property(20, Integer.class, "fixLevel", false, "FIX_LEVEL");
        public final static Property ReportType = new Property(21, Integer.class, "reportType", false, "REPORT_TYPE");
    }


    /**
     * Builds the DAO from column and table metadata alone, with no session passed to the base
     * class.
     */
    public MalfunctionRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor, but it also hands the session to AbstractDao.
     */
    public MalfunctionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on all three index statements. With ifNotExists
        // true, every statement becomes CREATE ... IF NOT EXISTS, so running it against an
        // existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RECORD_ID is declared INTEGER PRIMARY KEY, which SQLite treats as an alias for the
        // rowid. An insert that leaves it NULL gets an automatically assigned value, and
        // updateKeyAfterInsert copies that value back.
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_RECORD\" (" + //
                "\"TROUBLE_ID\" INTEGER," + // 0: troubleId
                "\"RECORD_ID\" INTEGER PRIMARY KEY ," + // 1: recordId
                "\"EQUIPMENT_ID\" TEXT," + // 2: equipmentId
                "\"LOCATION_ID\" INTEGER," + // 3: locationId
                "\"NOTE\" TEXT," + // 4: note
                "\"RESULT\" INTEGER," + // 5: result
                "\"REASON_ID\" INTEGER," + // 6: reasonId
                "\"REPLACEMENT_STATUS\" INTEGER," + // 7: replacementStatus
                "\"REPLACEMENT_NAME\" TEXT," + // 8: replacementName
                "\"CREATE_TIME\" INTEGER," + // 9: createTime
                "\"LABOR_COSTS\" REAL," + // 10: laborCosts
                "\"MATERIAL_COSTS\" REAL," + // 11: materialCosts
                "\"RECORD_SEQUENCE\" TEXT," + // 12: recordSequence
                "\"EXECUTOR_ID\" INTEGER," + // 13: executorId
                "\"UNIQUE_TAG\" TEXT," + // 14: uniqueTag
                "\"POST_STATUS\" INTEGER," + // 15: postStatus
                "\"SCAN_TIME\" INTEGER," + // 16: scanTime
                "\"LONGITUDE\" REAL," + // 17: longitude
                "\"LATITUDE\" REAL," + // 18: latitude
                "\"FIX_TYPE\" INTEGER," + // 19: fixType
                "\"FIX_LEVEL\" INTEGER," + // 20: fixLevel
                "\"REPORT_TYPE\" INTEGER);"); // 21: reportType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_RECORD_TROUBLE_ID ON MALFUNCTION_RECORD" +
                " (\"TROUBLE_ID\");");
        // Together with the TROUBLE_ID index just above, these indexes cover the three id columns
        // used for lookups other than the key. Index names must stay unique within the database.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_RECORD_EQUIPMENT_ID ON MALFUNCTION_RECORD" +
                " (\"EQUIPMENT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_RECORD_LOCATION_ID ON MALFUNCTION_RECORD" +
                " (\"LOCATION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table in SQLite removes its three indexes too, so no separate DROP INDEX is
        // issued. ifExists only suppresses the error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * SQL parameters are numbered from 1, so a column with ordinal n binds to parameter n + 1. For
     * example, recordId (ordinal 1) goes to parameter 2 and reportType (ordinal 21) goes to
     * parameter 22. A null field is simply not bound, and the column is written as SQL NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionRecord entity) {
        // The statement may be reused across entities. Without clearing, a field that is null on
        // this entity would keep the value bound for the previous one instead of becoming NULL.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        // A null recordId stays unbound. On insert, that NULL primary key lets SQLite pick the
        // rowid.
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(2, recordId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
 
        // Integer fields are widened to long for bindLong. INTEGER columns hold either width, and
        // readEntity narrows them back with getInt.
        Integer result = entity.getResult();
        if (result != null) {
            stmt.bindLong(6, result);
        }
 
        Integer reasonId = entity.getReasonId();
        if (reasonId != null) {
            stmt.bindLong(7, reasonId);
        }
 
        Integer replacementStatus = entity.getReplacementStatus();
        if (replacementStatus != null) {
            stmt.bindLong(8, replacementStatus);
        }
 
        String replacementName = entity.getReplacementName();
        if (replacementName != null) {
            stmt.bindString(9, replacementName);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stores milliseconds since the epoch. A Date built from 1000L is written as 1000 and
            // rebuilt as the same instant by readEntity.
            stmt.bindLong(10, createTime.getTime());
        }
 
        Float laborCosts = entity.getLaborCosts();
        if (laborCosts != null) {
            // The float is widened to double. For example, 0.1f is stored as 0.10000000149011612,
            // and getFloat later narrows it back to exactly 0.1f, so the value survives a full
            // write and read.
            stmt.bindDouble(11, laborCosts);
        }
 
        Float materialCosts = entity.getMaterialCosts();
        if (materialCosts != null) {
            stmt.bindDouble(12, materialCosts);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(13, recordSequence);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(14, executorId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(16, postStatus);
        }
 
        java.util.Date scanTime = entity.getScanTime();
        if (scanTime != null) {
            stmt.bindLong(17, scanTime.getTime());
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Doubles are bound without conversion and read back with getDouble, so coordinates
            // keep full double precision.
            stmt.bindDouble(18, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(19, latitude);
        }
 
        Integer fixType = entity.getFixType();
        if (fixType != null) {
            stmt.bindLong(20, fixType);
        }
 
        Integer fixLevel = entity.getFixLevel();
        if (fixLevel != null) {
            stmt.bindLong(21, fixLevel);
        }
 
        Integer reportType = entity.getReportType();
        if (reportType != null) {
            // Parameter 22 is the last one and matches the 22 columns in createTable. A new column
            // would take parameter 23 here and ordinal 22 in Properties.
            stmt.bindLong(22, reportType);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement. The two
     * must be edited together, or inserts will write different columns depending on which path the
     * base class takes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionRecord entity) {
        // Cleared for the same reason as in the other overload: otherwise null fields would
        // inherit stale values from an earlier entity.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(2, recordId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
 
        Integer result = entity.getResult();
        if (result != null) {
            stmt.bindLong(6, result);
        }
 
        Integer reasonId = entity.getReasonId();
        if (reasonId != null) {
            stmt.bindLong(7, reasonId);
        }
 
        Integer replacementStatus = entity.getReplacementStatus();
        if (replacementStatus != null) {
            stmt.bindLong(8, replacementStatus);
        }
 
        String replacementName = entity.getReplacementName();
        if (replacementName != null) {
            stmt.bindString(9, replacementName);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime.getTime());
        }
 
        Float laborCosts = entity.getLaborCosts();
        if (laborCosts != null) {
            stmt.bindDouble(11, laborCosts);
        }
 
        Float materialCosts = entity.getMaterialCosts();
        if (materialCosts != null) {
            stmt.bindDouble(12, materialCosts);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(13, recordSequence);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(14, executorId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(16, postStatus);
        }
 
        java.util.Date scanTime = entity.getScanTime();
        if (scanTime != null) {
            stmt.bindLong(17, scanTime.getTime());
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(18, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(19, latitude);
        }
 
        Integer fixType = entity.getFixType();
        if (fixType != null) {
            stmt.bindLong(20, fixType);
        }
 
        Integer fixLevel = entity.getFixLevel();
        if (fixLevel != null) {
            stmt.bindLong(21, fixLevel);
        }
 
        Integer reportType = entity.getReportType();
        if (reportType != null) {
            stmt.bindLong(22, reportType);
        }
    }

    /**
     * offset is where this entity's columns begin in the cursor. With offset 0 the key is read
     * from column 1; with offset 5 it comes from column 6.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column returns null instead of 0, so a row with no key cannot be mistaken for
        // key 0.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public MalfunctionRecord readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in column order, offset + 0 through offset + 21. Each
        // column is tested with isNull first, so a NULL column gives a null field rather than a
        // primitive default such as 0 or 0.0.
        MalfunctionRecord entity = new MalfunctionRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // equipmentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // locationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // note
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // result
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // reasonId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // replacementStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // replacementName
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createTime
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // laborCosts
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // materialCosts
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // recordSequence
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // executorId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // uniqueTag
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // postStatus
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // scanTime
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // longitude
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // latitude
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // fixType
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // fixLevel
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // reportType
        );
        // The returned entity is always a new instance. Reusing an existing object is left to the
        // three-argument readEntity.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MalfunctionRecord entity, int offset) {
        // Overwrites every field of the given entity, the key included. A NULL column sets the
        // field to null instead of leaving its old value.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEquipmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResult(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setReasonId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setReplacementStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setReplacementName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Rebuilds the Date from the stored millisecond count, the inverse of getTime() in
        // bindValues.
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setLaborCosts(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setMaterialCosts(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setRecordSequence(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExecutorId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setUniqueTag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPostStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setScanTime(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setLongitude(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setLatitude(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setFixType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setFixLevel(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        // The last column read is offset + 21. It must stay aligned with parameter 22 in both
        // bindValues overloads.
        entity.setReportType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MalfunctionRecord entity, long rowId) {
        // After an insert, rowId is the value SQLite stored in RECORD_ID, because that column
        // aliases the rowid. Writing it into the entity lets later updates and deletes find the
        // row.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MalfunctionRecord entity) {
        // Accepts null and returns null for it, so callers can ask for the key of an absent entity
        // without a separate check.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MalfunctionRecord entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null argument.
        // The result is true only when recordId has been set, by the caller or by
        // updateKeyAfterInsert.
        return entity.getRecordId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells the base class that rows of this table may be updated in place through their
        // RECORD_ID key.
        return true;
    }
    
}
