/*
 * Maps MaintenanceMissionEquipment objects to and from the MAINTENANCE_MISSION_EQUIPMENT SQLite
 * table through greenDAO's AbstractDao. The base class calls bindValues to write an entity's three
 * fields into insert or update statements, and readEntity to build or refill an entity from a
 * cursor row. createTable and dropTable are static and work on a Database passed in, so they can
 * run before any DAO instance exists. The table has no primary key: the key type is Void and
 * readKey and getKey return null, so rows are reached through column queries such as those built
 * from Properties.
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
 * DAO for table "MAINTENANCE_MISSION_EQUIPMENT".
*/
public class MaintenanceMissionEquipmentDao extends AbstractDao<MaintenanceMissionEquipment, Void> {

    public static final String TABLENAME = "MAINTENANCE_MISSION_EQUIPMENT";

    /**
     * Properties of entity MaintenanceMissionEquipment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 here match the cursor offsets in readEntity and, plus one, the bind
         * positions in bindValues; changing the column order means changing all three places
         * together.
         */
        public final static Property MissionId = new Property(0, Long.class, "missionId", false, "MISSION_ID");
        public final static Property EquipmentId = new Property(1, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
    }

    public MaintenanceMissionEquipmentDao(DaoConfig config) {
        super(config);
    }
    
    public MaintenanceMissionEquipmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for both the table and its MISSION_ID index, so with ifNotExists
        // true a repeated call does nothing instead of failing on the existing table or index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE_MISSION_EQUIPMENT\" (" + //
                "\"MISSION_ID\" INTEGER," + // 0: missionId
                "\"EQUIPMENT_ID\" TEXT," + // 1: equipmentId
                "\"STATUS\" INTEGER);"); // 2: status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAINTENANCE_MISSION_EQUIPMENT_MISSION_ID" +
                " ON MAINTENANCE_MISSION_EQUIPMENT" +
                " (\"MISSION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL fail; SQLite drops the
        // MISSION_ID index together with the table, so no separate index drop is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE_MISSION_EQUIPMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaintenanceMissionEquipment entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is stored
        // as NULL rather than keeping a value bound for a previous entity when the statement is
        // reused.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            // Bind positions are 1-based: 1 is MISSION_ID, 2 is EQUIPMENT_ID and 3 is STATUS, the
            // column order used in createTable.
            stmt.bindLong(1, missionId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaintenanceMissionEquipment entity) {
        // Same binding as the DatabaseStatement overload above, for a raw Android SQLiteStatement;
        // the two overloads must stay identical or rows will differ depending on which statement
        // type is used.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(1, missionId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields a null key.
        return null;
    }    

    @Override
    public boolean hasKey(MaintenanceMissionEquipment entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override
    public MaintenanceMissionEquipment readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the row, which can be nonzero when
        // other columns come first; each column is checked with isNull so SQL NULL becomes a Java
        // null instead of a default primitive value.
        MaintenanceMissionEquipment entity = new MaintenanceMissionEquipment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // missionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // equipmentId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MaintenanceMissionEquipment entity, int offset) {
        // Refills an existing entity in place, using the same offsets and null handling as the
        // overload that constructs a new entity.
        entity.setMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MaintenanceMissionEquipment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MaintenanceMissionEquipment entity) {
        // Returns null for every entity, matching readKey, since the table has no key column.
        return null;
    }
    
    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Marks the entity as updatable, which allows the DAO's update operations for this type.
        return true;
    }

}
