/*
 * Maps MissionLocation objects to the MISSION_LOCATION table through greenDAO's AbstractDao, with
 * Void as the key type because the table has no primary key. Both bindValues overloads write the
 * five fields to statement parameters 1 to 5, and both readEntity overloads read cursor columns 0
 * to 4 back, null-checking each. readKey, getKey and updateKeyAfterInsert return null, and hasKey
 * returns false. Properties, createTable, the bind positions and the cursor offsets share one
 * column order and must change together.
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
 * DAO for table "MISSION_LOCATION".
*/
public class MissionLocationDao extends AbstractDao<MissionLocation, Void> {

    public static final String TABLENAME = "MISSION_LOCATION";

    /**
     * Properties of entity MissionLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * All five properties have the primary-key flag false, matching a table with no key
         * column.
         */
        public final static Property MissionId = new Property(0, Long.class, "missionId", false, "MISSION_ID");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property MaintenanceType = new Property(2, Integer.class, "maintenanceType", false, "MAINTENANCE_TYPE");
        public final static Property SiteId = new Property(3, Long.class, "siteId", false, "SITE_ID");
        public final static Property SiteType = new Property(4, String.class, "siteType", false, "SITE_TYPE");
    }


    public MissionLocationDao(DaoConfig config) {
        super(config);
    }
    
    public MissionLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or UNIQUE constraint appears, so repeated inserts of the same location
        // create separate identical rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MISSION_LOCATION\" (" +
                "\"MISSION_ID\" INTEGER," + // 0: missionId
                "\"LOCATION_ID\" INTEGER," + // 1: locationId
                "\"MAINTENANCE_TYPE\" INTEGER," + // 2: maintenanceType
                "\"SITE_ID\" INTEGER," + // 3: siteId
                "\"SITE_TYPE\" TEXT);"); // 4: siteType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MISSION_LOCATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MissionLocation entity) {
        // Clearing first stores a null field, such as a missing siteType, as NULL rather than the
        // previous entity's value on this reused statement.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            // Parameters are 1-based, one past the ordinal: missionId binds to 1 and siteType to
            // 5.
            stmt.bindLong(1, missionId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        Integer maintenanceType = entity.getMaintenanceType();
        if (maintenanceType != null) {
            // maintenanceType is an Integer widened to long here and read back with getInt.
            stmt.bindLong(3, maintenanceType);
        }
 
        Long siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindLong(4, siteId);
        }
 
        String siteType = entity.getSiteType();
        if (siteType != null) {
            stmt.bindString(5, siteType);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MissionLocation entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(1, missionId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        Integer maintenanceType = entity.getMaintenanceType();
        if (maintenanceType != null) {
            stmt.bindLong(3, maintenanceType);
        }
 
        Long siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindLong(4, siteId);
        }
 
        String siteType = entity.getSiteType();
        if (siteType != null) {
            stmt.bindString(5, siteType);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so no key is read from the row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MissionLocation readEntity(Cursor cursor, int offset) {
        // Each column is null-checked so SQL NULL becomes a null field. With offset 0, column 3
        // supplies siteId and column 4 supplies siteType.
        MissionLocation entity = new MissionLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // missionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // locationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // maintenanceType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // siteId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // siteType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MissionLocation entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructing
        // overload.
        entity.setMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMaintenanceType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSiteId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSiteType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MissionLocation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MissionLocation entity) {
        // Returns null for every entity, whatever its field values.
        return null;
    }

    /**
     * Always false, consistent with getKey returning null for every entity.
     */
    @Override
    public boolean hasKey(MissionLocation entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
