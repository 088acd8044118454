/*
 * Maps EquipmentSiteRelation objects to rows of EQUIPMENT_SITE_RELATION, a table with no primary
 * key column, for greenDAO's AbstractDao. The key type is Void, so readKey, getKey and
 * updateKeyAfterInsert all return null and reads and writes rely only on the six data columns.
 * createTable adds indexes on EQUIPMENT_ID, QRCODE_ID and LOCATION_ID, and the Properties
 * ordinals, column order, bind indices and cursor offsets must stay aligned.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EquipmentSiteRelationDao extends AbstractDao<EquipmentSiteRelation, Void> {

    public static final String TABLENAME = "EQUIPMENT_SITE_RELATION";

    /**
     * No Property is flagged as primary key; BuildingId is a String while the location, floor and
     * apartment ids are Long, matching the TEXT and INTEGER columns in createTable.
     */
    public static class Properties {
        public final static Property EquipmentId = new Property(0, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property QrcodeId = new Property(1, String.class, "qrcodeId", false, "QRCODE_ID");
        public final static Property LocationId = new Property(2, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property FloorId = new Property(3, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property ApartmentId = new Property(4, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property BuildingId = new Property(5, String.class, "buildingId", false, "BUILDING_ID");
    }

    ;


    public EquipmentSiteRelationDao(DaoConfig config) {
        super(config);
    }

    public EquipmentSiteRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is declared UNIQUE or PRIMARY KEY, so nothing in the schema stops two
        // identical rows from being stored.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_SITE_RELATION\" (" + //
                "\"EQUIPMENT_ID\" TEXT," + // 0: equipmentId
                "\"QRCODE_ID\" TEXT," + // 1: qrcodeId
                "\"LOCATION_ID\" INTEGER," + // 2: locationId
                "\"FLOOR_ID\" INTEGER," + // 3: floorId
                "\"APARTMENT_ID\" INTEGER," + // 4: apartmentId
                "\"BUILDING_ID\" TEXT);"); // 5: buildingId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_SITE_RELATION_EQUIPMENT_ID" +
                " ON EQUIPMENT_SITE_RELATION" +
                " (\"EQUIPMENT_ID\");");
        // Only the equipment, QR code and location columns are indexed; a query filtering only on
        // FLOOR_ID, APARTMENT_ID or BUILDING_ID has no index to use.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_SITE_RELATION_QRCODE_ID" +
                " ON EQUIPMENT_SITE_RELATION" +
                " (\"QRCODE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_SITE_RELATION_LOCATION_ID" +
                " ON EQUIPMENT_SITE_RELATION" +
                " (\"LOCATION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes all three indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_SITE_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentSiteRelation entity) {
        // Clearing first makes each null field an SQL NULL instead of a value left over from an
        // earlier bind on the reused statement.
        stmt.clearBindings();

        // Bind indices start at 1 while Property ordinals start at 0, so EquipmentId with ordinal
        // 0 binds at 1 and BuildingId with ordinal 5 binds at 6.
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(1, equipmentId);
        }

        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(2, qrcodeId);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }

        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(4, floorId);
        }

        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(5, apartmentId);
        }

        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(6, buildingId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentSiteRelation entity) {
        // Same six bindings as the DatabaseStatement overload; the two must change together.
        stmt.clearBindings();

        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(1, equipmentId);
        }

        String qrcodeId = entity.getQrcodeId();
        if (qrcodeId != null) {
            stmt.bindString(2, qrcodeId);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }

        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(4, floorId);
        }

        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(5, apartmentId);
        }

        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(6, buildingId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the key is null whatever the cursor
        // holds.
        return null;
    }

    /** @inheritdoc */
    @Override
    public EquipmentSiteRelation readEntity(Cursor cursor, int offset) {
        // Reads six columns starting at offset; a NULL location id becomes null rather than 0, so
        // an absent id and an id of zero stay distinct.
        EquipmentSiteRelation entity = new EquipmentSiteRelation( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // equipmentId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // qrcodeId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // locationId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // floorId
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // apartmentId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // buildingId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentSiteRelation entity, int offset) {
        // Overwrites all six fields of an existing instance from the same column layout as the
        // constructor-based readEntity.
        entity.setEquipmentId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setQrcodeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocationId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFloorId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setApartmentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setBuildingId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(EquipmentSiteRelation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(EquipmentSiteRelation entity) {
        // Returns null for every entity, because the table has no key column to take a key from.
        return null;
    }

    @Override
    public boolean hasKey(EquipmentSiteRelation entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type are updatable.
        return true;
    }

}
