/*
 * Maps MaintenanceRecord objects to the MAINTENANCE_RECORD table through greenDAO's AbstractDao
 * with a Long key. Eighteen columns keep one fixed order shared by the Properties ordinals, the
 * CREATE TABLE text, both bindValues methods (parameters 1 to 18) and both readEntity methods
 * (cursor columns offset+0 to offset+17), so adding or moving a field means editing all of them in
 * step. Dates are stored as INTEGER milliseconds and doubles as REAL. Every field is nullable, and
 * a null field leaves its column NULL. After an insert, updateKeyAfterInsert writes the SQLite row
 * id into the id field.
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
 * DAO for table "MAINTENANCE_RECORD".
*/
public class MaintenanceRecordDao extends AbstractDao<MaintenanceRecord, Long> {

    public static final String TABLENAME = "MAINTENANCE_RECORD";

    /**
     * Properties of entity MaintenanceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property with the primary-key flag. Its column is INTEGER PRIMARY KEY,
         * so SQLite assigns it as the row id when an entity is inserted with a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MissionId = new Property(1, Long.class, "missionId", false, "MISSION_ID");
        /**
         * Unlike the other id columns, equipmentId is TEXT, and it is bound and read as a String.
         */
        public final static Property EquipmentId = new Property(2, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property StatusTypeId = new Property(3, Integer.class, "statusTypeId", false, "STATUS_TYPE_ID");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
        /**
         * Declared as Date but stored as INTEGER: bindValues writes getTime() in milliseconds and
         * readEntity rebuilds it with new Date(long). For example, a Date 1500 ms after the epoch
         * is stored as 1500 and read back as an equal Date. Only the instant is kept, not any time
         * zone.
         */
        public final static Property MaintenanceTime = new Property(5, java.util.Date.class, "maintenanceTime", false, "MAINTENANCE_TIME");
        public final static Property UniqueId = new Property(6, Long.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
        public final static Property MaintenanceTypeId = new Property(8, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
        public final static Property PostStatus = new Property(9, Integer.class, "postStatus", false, "POST_STATUS");
        /**
         * uniqueTag, missionSequence and recordSequence are TEXT columns, bound with bindString
         * and read with getString.
         */
        public final static Property UniqueTag = new Property(10, String.class, "uniqueTag", false, "UNIQUE_TAG");
        public final static Property ReadStatus = new Property(11, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property MissionSequence = new Property(12, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property RecordSequence = new Property(13, String.class, "recordSequence", false, "RECORD_SEQUENCE");
        /**
         * Second Date column, converted to and from milliseconds in the same way as
         * maintenanceTime.
         */
        public final static Property ScanTime = new Property(14, java.util.Date.class, "scanTime", false, "SCAN_TIME");
        public final static Property MissionCycle = new Property(15, Integer.class, "missionCycle", false, "MISSION_CYCLE");
        /**
         * Longitude and latitude are the only REAL columns. They are bound with bindDouble and
         * read with getDouble, so fractional values are kept.
         */
        public final static Property Longitude = new Property(16, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(17, Double.class, "latitude", false, "LATITUDE");
    }


    public MaintenanceRecordDao(DaoConfig config) {
        super(config);
    }
    
    public MaintenanceRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added, so repeated calls on an existing table do
        // nothing. With false, a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Keep each trailing ordinal comment in line with the matching Property, since the binding
        // and reading code depends on that order.
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE_RECORD\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MISSION_ID\" INTEGER," + // 1: missionId
                "\"EQUIPMENT_ID\" TEXT," + // 2: equipmentId
                "\"STATUS_TYPE_ID\" INTEGER," + // 3: statusTypeId
                "\"NOTE\" TEXT," + // 4: note
                "\"MAINTENANCE_TIME\" INTEGER," + // 5: maintenanceTime
                "\"UNIQUE_ID\" INTEGER," + // 6: uniqueId
                "\"USER_NAME\" TEXT," + // 7: userName
                "\"MAINTENANCE_TYPE_ID\" INTEGER," + // 8: maintenanceTypeId
                "\"POST_STATUS\" INTEGER," + // 9: postStatus
                "\"UNIQUE_TAG\" TEXT," + // 10: uniqueTag
                "\"READ_STATUS\" INTEGER," + // 11: readStatus
                "\"MISSION_SEQUENCE\" TEXT," + // 12: missionSequence
                "\"RECORD_SEQUENCE\" TEXT," + // 13: recordSequence
                "\"SCAN_TIME\" INTEGER," + // 14: scanTime
                "\"MISSION_CYCLE\" INTEGER," + // 15: missionCycle
                "\"LONGITUDE\" REAL," + // 16: longitude
                "\"LATITUDE\" REAL);"); // 17: latitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaintenanceRecord entity) {
        // Bindings persist on a statement until cleared. Clearing first keeps a value bound for an
        // earlier entity out of any parameter skipped below because its field is null, so that
        // parameter stays SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based while ordinals are 0-based: id at ordinal 0 goes to parameter
            // 1, and latitude at ordinal 17 goes to parameter 18.
            stmt.bindLong(1, id);
        }
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(2, missionId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Integer statusTypeId = entity.getStatusTypeId();
        if (statusTypeId != null) {
            // The Integer widens to long for the INTEGER column, and readEntity narrows it back
            // with getInt.
            stmt.bindLong(4, statusTypeId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
 
        java.util.Date maintenanceTime = entity.getMaintenanceTime();
        if (maintenanceTime != null) {
            // The Date is bound as its millisecond count. The matching read is new
            // Date(cursor.getLong(...)).
            stmt.bindLong(6, maintenanceTime.getTime());
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(7, uniqueId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(9, maintenanceTypeId);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(10, postStatus);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(11, uniqueTag);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(12, readStatus);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(13, missionSequence);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(14, recordSequence);
        }
 
        java.util.Date scanTime = entity.getScanTime();
        if (scanTime != null) {
            stmt.bindLong(15, scanTime.getTime());
        }
 
        Integer missionCycle = entity.getMissionCycle();
        if (missionCycle != null) {
            stmt.bindLong(16, missionCycle);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // bindDouble keeps the fractional part that bindLong would drop.
            stmt.bindDouble(17, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(18, latitude);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaintenanceRecord entity) {
        // Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement
        // type. Change both together so each path writes identical parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(2, missionId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Integer statusTypeId = entity.getStatusTypeId();
        if (statusTypeId != null) {
            stmt.bindLong(4, statusTypeId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
 
        java.util.Date maintenanceTime = entity.getMaintenanceTime();
        if (maintenanceTime != null) {
            stmt.bindLong(6, maintenanceTime.getTime());
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(7, uniqueId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(9, maintenanceTypeId);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(10, postStatus);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(11, uniqueTag);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(12, readStatus);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(13, missionSequence);
        }
 
        String recordSequence = entity.getRecordSequence();
        if (recordSequence != null) {
            stmt.bindString(14, recordSequence);
        }
 
        java.util.Date scanTime = entity.getScanTime();
        if (scanTime != null) {
            stmt.bindLong(15, scanTime.getTime());
        }
 
        Integer missionCycle = entity.getMissionCycle();
        if (missionCycle != null) {
            stmt.bindLong(16, missionCycle);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(17, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(18, latitude);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key reads as null. Without the isNull check, getLong would return 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MaintenanceRecord readEntity(Cursor cursor, int offset) {
        // Builds the record through its 18-argument constructor in ordinal order. Each value is
        // null when its column is NULL, so a default such as getInt's 0 never stands in for absent
        // data.
        MaintenanceRecord entity = new MaintenanceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // missionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // equipmentId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // statusTypeId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // note
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // maintenanceTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // uniqueId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userName
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // maintenanceTypeId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // postStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uniqueTag
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // readStatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // missionSequence
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // recordSequence
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // scanTime
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // missionCycle
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // longitude
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17) // latitude
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaintenanceRecord entity, int offset) {
        // Overwrites every field of the given instance, writing null where the column is NULL, so
        // nothing from its previous state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEquipmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatusTypeId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMaintenanceTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUniqueId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPostStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setUniqueTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReadStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMissionSequence(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRecordSequence(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setScanTime(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setMissionCycle(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setLongitude(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setLatitude(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaintenanceRecord entity, long rowId) {
        // Stores the new row id as the key. hasKey then returns true, and later updates or deletes
        // by key reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaintenanceRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaintenanceRecord entity) {
        // This dereferences the entity, so callers must pass a non-null record. A record whose id
        // is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing instances of this entity may be updated
        // in place, which lets the three-argument readEntity refill them.
        return true;
    }
    
}
