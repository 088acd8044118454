/*
 * Maps BindEquipment objects to rows of BIND_EQUIPMENT for greenDAO, keyed by the text column
 * EQUIPMENT_ID. The static createTable and dropTable manage the schema. AbstractDao calls
 * bindValues to copy an entity into a prepared statement, and readKey or readEntity to turn a
 * cursor row back into a key or an entity. Column positions are fixed by the Properties ordinals 0
 * to 6, so the CREATE TABLE text, both bindValues methods and both readEntity methods must keep
 * the same order.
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
 * DAO for table "BIND_EQUIPMENT".
*/
public class BindEquipmentDao extends AbstractDao<BindEquipment, String> {

    public static final String TABLENAME = "BIND_EQUIPMENT";

    /**
     * Properties of entity BindEquipment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property BuildingId = new Property(0, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property ApartmentId = new Property(1, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property FloorId = new Property(2, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property LocationId = new Property(3, Long.class, "locationId", false, "LOCATION_ID");
        /**
         * This is the only property flagged as primary key (fourth argument true), and its ordinal
         * 4 is the column offset that readKey reads.
         */
        public final static Property EquipmentId = new Property(4, String.class, "equipmentId", true, "EQUIPMENT_ID");
        public final static Property QrcodeId = new Property(5, String.class, "qrcodeId", false, "QRCODE_ID");
        public final static Property PostStatus = new Property(6, Integer.class, "postStatus", false, "POST_STATUS");
    }


    public BindEquipmentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao.
     */
    public BindEquipmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so an existing
        // table is left alone instead of raising a SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_EQUIPMENT\" (" + //
                "\"BUILDING_ID\" TEXT," + // 0: buildingId
                "\"APARTMENT_ID\" INTEGER," + // 1: apartmentId
                "\"FLOOR_ID\" INTEGER," + // 2: floorId
                "\"LOCATION_ID\" INTEGER," + // 3: locationId
                "\"EQUIPMENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: equipmentId
                "\"QRCODE_ID\" TEXT," + // 5: qrcodeId
                "\"POST_STATUS\" INTEGER);"); // 6: postStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_EQUIPMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BindEquipment entity) {
        // Clearing first makes every field skipped below bind as NULL rather than keep the value
        // from the statement's previous use.
        stmt.clearBindings();
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(1, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(2, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(3, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        // The key is bound with no null check because EQUIPMENT_ID is NOT NULL; equipmentId must
        // be set before insert or update.
        stmt.bindString(5, entity.getEquipmentId());
 
        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(6, qrcodeId);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            // The Integer widens to long for bindLong, and readEntity narrows it back with getInt.
            stmt.bindLong(7, postStatus);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for Android's own statement type; any column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BindEquipment entity) {
        stmt.clearBindings();
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(1, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(2, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(3, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        // Android's SQLiteStatement.bindString throws IllegalArgumentException for a null value,
        // so a null equipmentId fails here.
        stmt.bindString(5, entity.getEquipmentId());
 
        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(6, qrcodeId);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(7, postStatus);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset + 4 is
        // EQUIPMENT_ID; with offset 0 the key is column 4.
        return cursor.getString(offset + 4);
    }    

    @Override
    public BindEquipment readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getLong and getInt cannot
        // return null for a NULL column. EQUIPMENT_ID is read directly since the schema forbids
        // NULL there.
        BindEquipment entity = new BindEquipment( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // buildingId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // apartmentId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // floorId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // locationId
            cursor.getString(offset + 4), // equipmentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // qrcodeId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // postStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BindEquipment entity, int offset) {
        // Overwrites every field of an existing instance in place, including the key, using the
        // same offsets as the constructing readEntity.
        entity.setBuildingId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setApartmentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFloorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLocationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEquipmentId(cursor.getString(offset + 4));
        entity.setQrcodeId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPostStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BindEquipment entity, long rowId) {
        // The key is a caller-supplied string, so the SQLite rowId from the insert is not used and
        // the existing equipmentId is returned.
        return entity.getEquipmentId();
    }
    
    @Override
    public String getKey(BindEquipment entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEquipmentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindEquipment entity) {
        // Dereferences entity directly, so callers must pass a non-null instance.
        return entity.getEquipmentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated.
        return true;
    }
    
}
