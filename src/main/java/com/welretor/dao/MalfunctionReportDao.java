/*
 * Maps MalfunctionReport entities to and from the MALFUNCTION_REPORT SQLite table through
 * greenDAO. Properties gives each of the 20 columns an ordinal, and that ordinal fixes three
 * things: the column's position in createTable, its statement parameter index in bindValues
 * (ordinal + 1), and its cursor position in readEntity (offset + ordinal). That shared order is
 * the contract. Adding, removing or reordering a field means editing Properties, createTable, both
 * bindValues overloads and both readEntity methods together. TROUBLE_ID is the key, and after an
 * insert the database row id is written back into the entity.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long, taken from TROUBLE_ID. A null key marks an entity that has not been stored
 * yet.
 */
public class MalfunctionReportDao extends AbstractDao<MalfunctionReport, Long> {

    /**
     * The same name is used quoted in the CREATE and DROP statements and unquoted in the index
     * statements.
     */
    public static final String TABLENAME = "MALFUNCTION_REPORT";

    /**
     * The first Property argument is the ordinal, and the fourth marks the primary key, which only
     * TroubleId sets to true. Query conditions built on these objects refer to the column names
     * given last.
     */
    public static class Properties {
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", true, "TROUBLE_ID");
        public final static Property TroubleSequence = new Property(1, String.class, "troubleSequence", false, "TROUBLE_SEQUENCE");
        public final static Property QrcodeId = new Property(2, String.class, "qrcodeId", false, "QRCODE_ID");
        public final static Property EquipmentTypeId = new Property(3, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property BuildingId = new Property(4, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property ApartmentId = new Property(5, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property FloorId = new Property(6, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property LocationId = new Property(7, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property ReporterId = new Property(8, Long.class, "reporterId", false, "REPORTER_ID");
        /**
         * Declared as java.util.Date but stored in INTEGER columns as epoch milliseconds;
         * bindValues and readEntity do the conversion.
         */
        public final static Property ReportTime = new Property(9, java.util.Date.class, "reportTime", false, "REPORT_TIME");
        public final static Property UpdateTime = new Property(10, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Note = new Property(11, String.class, "note", false, "NOTE");
        public final static Property CancelNote = new Property(12, String.class, "cancelNote", false, "CANCEL_NOTE");
        public final static Property EquipmentId = new Property(13, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property UniqueTag = new Property(14, String.class, "uniqueTag", false, "UNIQUE_TAG");
        /**
         * Integer-typed columns are bound with bindLong by widening and read back with getInt.
         */
        public final static Property TroubleStatus = new Property(15, Integer.class, "troubleStatus", false, "TROUBLE_STATUS");
        public final static Property Status = new Property(16, Integer.class, "status", false, "STATUS");
        public final static Property Channel = new Property(17, Integer.class, "channel", false, "CHANNEL");
        public final static Property PostStatus = new Property(18, Integer.class, "postStatus", false, "POST_STATUS");
        public final static Property SystemTypeId = new Property(19, Long.class, "systemTypeId", false, "SYSTEM_TYPE_ID");
    }


    /**
     * This form leaves the DAO without a session; the two-argument form attaches its owning
     * DaoSession.
     */
    public MalfunctionReportDao(DaoConfig config) {
        super(config);
    }
    
    public MalfunctionReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix is applied to the table and to every index, so running
        // this on an existing schema changes nothing. With false, a second call fails on the
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals because every read and write addresses
        // columns by position. Declaring TROUBLE_ID as INTEGER PRIMARY KEY makes it SQLite's rowid
        // alias, so inserting with a NULL id lets SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_REPORT\" (" + //
                "\"TROUBLE_ID\" INTEGER PRIMARY KEY ," + // 0: troubleId
                "\"TROUBLE_SEQUENCE\" TEXT," + // 1: troubleSequence
                "\"QRCODE_ID\" TEXT," + // 2: qrcodeId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 3: equipmentTypeId
                "\"BUILDING_ID\" TEXT," + // 4: buildingId
                "\"APARTMENT_ID\" INTEGER," + // 5: apartmentId
                "\"FLOOR_ID\" INTEGER," + // 6: floorId
                "\"LOCATION_ID\" INTEGER," + // 7: locationId
                "\"REPORTER_ID\" INTEGER," + // 8: reporterId
                "\"REPORT_TIME\" INTEGER," + // 9: reportTime
                "\"UPDATE_TIME\" INTEGER," + // 10: updateTime
                "\"NOTE\" TEXT," + // 11: note
                "\"CANCEL_NOTE\" TEXT," + // 12: cancelNote
                "\"EQUIPMENT_ID\" TEXT," + // 13: equipmentId
                "\"UNIQUE_TAG\" TEXT," + // 14: uniqueTag
                "\"TROUBLE_STATUS\" INTEGER," + // 15: troubleStatus
                "\"STATUS\" INTEGER," + // 16: status
                "\"CHANNEL\" INTEGER," + // 17: channel
                "\"POST_STATUS\" INTEGER," + // 18: postStatus
                "\"SYSTEM_TYPE_ID\" INTEGER);"); // 19: systemTypeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_REPORT_TROUBLE_ID ON MALFUNCTION_REPORT"
                + " (\"TROUBLE_ID\");");
        // Index names are fixed and SQLite keeps index names unique per database, so each of these
        // can exist only once.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_REPORT_QRCODE_ID ON MALFUNCTION_REPORT"
                + " (\"QRCODE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_REPORT_REPORTER_ID ON MALFUNCTION_REPORT"
                + " (\"REPORTER_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_REPORT_EQUIPMENT_ID ON MALFUNCTION_REPORT"
                + " (\"EQUIPMENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named, because SQLite drops a table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_REPORT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity, always at parameter index
     * ordinal + 1. For example, note has ordinal 11 and is bound at index 12.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionReport entity) {
        // Cleared first because greenDAO reuses prepared statements across entities. Without this,
        // a field that is now null would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // A null troubleId is left unbound, so the key column gets NULL and SQLite picks a new
        // rowid on insert.
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        String troubleSequence = entity.getTroubleSequence();
        if (troubleSequence != null) {
            stmt.bindString(2, troubleSequence);
        }
 
        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(3, qrcodeId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(4, equipmentTypeId);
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
 
        Long reporterId = entity.getReporterId();
        if (reporterId != null) {
            stmt.bindLong(9, reporterId);
        }
 
        // Dates are stored as milliseconds since the epoch; a Date whose getTime() is 1500 binds
        // as 1500.
        java.util.Date reportTime = entity.getReportTime();
        if (reportTime != null) {
            stmt.bindLong(10, reportTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(12, note);
        }
 
        String cancelNote = entity.getCancelNote();
        if (cancelNote != null) {
            stmt.bindString(13, cancelNote);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(14, equipmentId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        // The Integer widens to long for bindLong; readEntity narrows it back with getInt.
        Integer troubleStatus = entity.getTroubleStatus();
        if (troubleStatus != null) {
            stmt.bindLong(16, troubleStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(17, status);
        }
 
        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(18, channel);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(19, postStatus);
        }
 
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(20, systemTypeId);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement. The two overloads must change together whenever a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionReport entity) {
        // Cleared for the same reason as in the other overload: reused statements would otherwise
        // keep stale values.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        String troubleSequence = entity.getTroubleSequence();
        if (troubleSequence != null) {
            stmt.bindString(2, troubleSequence);
        }
 
        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(3, qrcodeId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(4, equipmentTypeId);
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
 
        Long reporterId = entity.getReporterId();
        if (reporterId != null) {
            stmt.bindLong(9, reporterId);
        }
 
        java.util.Date reportTime = entity.getReportTime();
        if (reportTime != null) {
            stmt.bindLong(10, reportTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(12, note);
        }
 
        String cancelNote = entity.getCancelNote();
        if (cancelNote != null) {
            stmt.bindString(13, cancelNote);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(14, equipmentId);
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        Integer troubleStatus = entity.getTroubleStatus();
        if (troubleStatus != null) {
            stmt.bindLong(16, troubleStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(17, status);
        }
 
        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(18, channel);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(19, postStatus);
        }
 
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(20, systemTypeId);
        }
    }

    /**
     * Reads only the key column, checking isNull first so that a NULL comes back as null and not
     * as a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MalfunctionReport readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 20-argument constructor, passing columns in ordinal
        // order. The offset shifts every position; with offset 5, troubleId comes from column 5
        // and systemTypeId from column 24.
        MalfunctionReport entity = new MalfunctionReport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // troubleSequence
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // qrcodeId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // equipmentTypeId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // buildingId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // apartmentId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // floorId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // locationId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // reporterId
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // reportTime
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updateTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // note
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cancelNote
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // equipmentId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // uniqueTag
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // troubleStatus
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // channel
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // postStatus
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // systemTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MalfunctionReport entity, int offset) {
        // Overwrites every field of an existing entity from the row and sets fields to null where
        // the column is NULL, so no earlier value survives a reload.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTroubleSequence(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQrcodeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEquipmentTypeId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBuildingId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApartmentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFloorId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLocationId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setReporterId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // Rebuilds Dates from epoch milliseconds, the reverse of the getTime() conversion in
        // bindValues.
        entity.setReportTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setNote(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCancelNote(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEquipmentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUniqueTag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTroubleStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setChannel(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setPostStatus(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSystemTypeId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MalfunctionReport entity, long rowId) {
        // Because TROUBLE_ID is the rowid alias, the new row's rowid is the key. Returning it lets
        // greenDAO register the entity under that key.
        entity.setTroubleId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MalfunctionReport entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getTroubleId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MalfunctionReport entity) {
        // Unlike getKey, this dereferences the entity directly, so callers pass a non-null entity.
        // It returns true only once a key has been set or written back after insert.
        return entity.getTroubleId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh operations run for this entity type.
        return true;
    }

}
