/*
 * Maps MaintenanceMission objects to and from the MAINTENANCE_MISSION SQLite table for greenDAO,
 * with the table keyed by a Long mission id. createTable and dropTable manage the schema. The two
 * bindValues overloads write an entity's fields into an insert or update statement. The readKey
 * and readEntity methods rebuild keys and entities from a cursor. Column positions tie all of
 * these together: a field's Properties ordinal is its place in the CREATE statement, its bind
 * index minus one, and its cursor column relative to offset. Adding or moving a field means
 * changing every one of these places in step.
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
 * greenDAO's AbstractDao base class drives the work: it calls bindValues when saving, readEntity
 * and readKey when loading, and updateKeyAfterInsert after an insert.
 */
public class MaintenanceMissionDao extends AbstractDao<MaintenanceMission, Long> {

    /**
     * Must match the table name written literally in the createTable and dropTable SQL; renaming
     * one without the others points queries at a different table.
     */
    public static final String TABLENAME = "MAINTENANCE_MISSION";


    /**
     * In each Property, the first argument is the column ordinal, the true flag marks the primary
     * key (MissionId only), and the last argument is the SQL column name; query builders use these
     * constants to name columns.
     */
    public static class Properties {
        public final static Property MissionId = new Property(0, Long.class, "missionId", true, "MISSION_ID");
        public final static Property MissionName = new Property(1, String.class, "missionName", false, "MISSION_NAME");
        public final static Property MaintenanceTypeId = new Property(2, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
        /**
         * The Date fields are declared as Date here but stored as INTEGER milliseconds, so
         * comparisons in queries work on epoch-millisecond numbers.
         */
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property CutoffTime = new Property(4, Date.class, "cutoffTime", false, "CUTOFF_TIME");
        public final static Property MissionStatus = new Property(5, Integer.class, "missionStatus", false, "MISSION_STATUS");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(7, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(8, Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property EquipmentTypeId = new Property(9, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property EquipmentQuantity = new Property(10, Integer.class, "equipmentQuantity", false, "EQUIPMENT_QUANTITY");
        public final static Property CompletedQuantity = new Property(11, Integer.class, "completedQuantity", false, "COMPLETED_QUANTITY");
        /**
         * Several executor ids are kept together in one TEXT value; the column is indexed, but a
         * lookup that matches one id inside the text cannot use that index like an exact match.
         */
        public final static Property ExecutorIds = new Property(12, String.class, "executorIds", false, "EXECUTOR_IDS");
        public final static Property Note = new Property(13, String.class, "note", false, "NOTE");
        public final static Property CreatorId = new Property(14, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property BuildingId = new Property(15, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property MissionSequence = new Property(16, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property ReadStatus = new Property(17, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property MissionCycle = new Property(18, Integer.class, "missionCycle", false, "MISSION_CYCLE");
        public final static Property MissionCycleDays = new Property(19, Integer.class, "missionCycleDays", false, "MISSION_CYCLE_DAYS");
        public final static Property Type = new Property(20, Integer.class, "type", false, "TYPE");
    }


    /**
     * Constructor used without a session.
     */
    public MaintenanceMissionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used when the DAO belongs to a DaoSession.
     */
    public MaintenanceMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same optional clause is applied to the table and to each index, so re-running with
        // ifNotExists true succeeds even when the table and indexes already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring MISSION_ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so inserting
        // a row with a NULL id gets a generated id, which updateKeyAfterInsert copies back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE_MISSION\" (" + //
                "\"MISSION_ID\" INTEGER PRIMARY KEY ," + // 0: missionId
                "\"MISSION_NAME\" TEXT," + // 1: missionName
                "\"MAINTENANCE_TYPE_ID\" INTEGER," + // 2: maintenanceTypeId
                "\"START_TIME\" INTEGER," + // 3: startTime
                "\"CUTOFF_TIME\" INTEGER," + // 4: cutoffTime
                "\"MISSION_STATUS\" INTEGER," + // 5: missionStatus
                "\"STATUS\" INTEGER," + // 6: status
                "\"CREATE_TIME\" INTEGER," + // 7: createTime
                "\"UPDATE_TIME\" INTEGER," + // 8: updateTime
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 9: equipmentTypeId
                "\"EQUIPMENT_QUANTITY\" INTEGER," + // 10: equipmentQuantity
                "\"COMPLETED_QUANTITY\" INTEGER," + // 11: completedQuantity
                "\"EXECUTOR_IDS\" TEXT," + // 12: executorIds
                "\"NOTE\" TEXT," + // 13: note
                "\"CREATOR_ID\" INTEGER," + // 14: creatorId
                "\"BUILDING_ID\" TEXT," + // 15: buildingId
                "\"MISSION_SEQUENCE\" TEXT," + // 16: missionSequence
                "\"READ_STATUS\" INTEGER," + // 17: readStatus
                "\"MISSION_CYCLE\" INTEGER," + // 18: missionCycle
                "\"MISSION_CYCLE_DAYS\" INTEGER," + // 19: missionCycleDays
                "\"TYPE\" INTEGER);"); // 20: type
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAINTENANCE_MISSION_MISSION_ID ON MAINTENANCE_MISSION" +
                " (\"MISSION_ID\");");
        // These indexes speed up equality filters and sorting on the executor and creator columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAINTENANCE_MISSION_EXECUTOR_IDS ON MAINTENANCE_MISSION" +
                " (\"EXECUTOR_IDS\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAINTENANCE_MISSION_CREATOR_ID ON MAINTENANCE_MISSION" +
                " (\"CREATOR_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes along with it, so no separate DROP INDEX statements are
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE_MISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaintenanceMission entity) {
        // Clearing first matters because the statement can be reused: any parameter left unbound
        // below then becomes NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // The bind index is the Property ordinal plus one, because binding is 1-based. A null
        // missionId stays unbound (NULL), so an insert lets SQLite assign the id.
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(1, missionId);
        }
 
        String missionName = entity.getMissionName();
        if (missionName != null) {
            stmt.bindString(2, missionName);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            // Integer fields are widened to long, because the statement only has a long binder;
            // reading back with getInt restores the same value.
            stmt.bindLong(3, maintenanceTypeId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // Dates are bound as getTime() milliseconds. For example, a Date whose getTime() is
            // 1500 is stored as 1500, and readEntity rebuilds it as new Date(1500), so millisecond
            // precision round-trips.
            stmt.bindLong(4, startTime.getTime());
        }
 
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(5, cutoffTime.getTime());
        }
 
        Integer missionStatus = entity.getMissionStatus();
        if (missionStatus != null) {
            stmt.bindLong(6, missionStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime.getTime());
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(10, equipmentTypeId);
        }
 
        Integer equipmentQuantity = entity.getEquipmentQuantity();
        if (equipmentQuantity != null) {
            stmt.bindLong(11, equipmentQuantity);
        }
 
        Integer completedQuantity = entity.getCompletedQuantity();
        if (completedQuantity != null) {
            stmt.bindLong(12, completedQuantity);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            // String fields bind as TEXT; a null string leaves the column NULL, which is kept
            // separate from an empty string.
            stmt.bindString(13, executorIds);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(14, note);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(15, creatorId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(16, buildingId);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(17, missionSequence);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(18, readStatus);
        }
 
        Integer missionCycle = entity.getMissionCycle();
        if (missionCycle != null) {
            stmt.bindLong(19, missionCycle);
        }
 
        Integer missionCycleDays = entity.getMissionCycleDays();
        if (missionCycleDays != null) {
            stmt.bindLong(20, missionCycleDays);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Index 21 is the last of the 21 columns; a new column would take index 22 here and
            // ordinal 21 in Properties.
            stmt.bindLong(21, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaintenanceMission entity) {
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(1, missionId);
        }
 
        String missionName = entity.getMissionName();
        if (missionName != null) {
            stmt.bindString(2, missionName);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(3, maintenanceTypeId);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }
 
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(5, cutoffTime.getTime());
        }
 
        Integer missionStatus = entity.getMissionStatus();
        if (missionStatus != null) {
            stmt.bindLong(6, missionStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(8, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime.getTime());
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(10, equipmentTypeId);
        }
 
        Integer equipmentQuantity = entity.getEquipmentQuantity();
        if (equipmentQuantity != null) {
            stmt.bindLong(11, equipmentQuantity);
        }
 
        Integer completedQuantity = entity.getCompletedQuantity();
        if (completedQuantity != null) {
            stmt.bindLong(12, completedQuantity);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(13, executorIds);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(14, note);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(15, creatorId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(16, buildingId);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(17, missionSequence);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(18, readStatus);
        }
 
        Integer missionCycle = entity.getMissionCycle();
        if (missionCycle != null) {
            stmt.bindLong(19, missionCycle);
        }
 
        Integer missionCycleDays = entity.getMissionCycleDays();
        if (missionCycleDays != null) {
            stmt.bindLong(20, missionCycleDays);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(21, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset lets the block start partway
        // into a wider cursor row, such as one from a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MaintenanceMission readEntity(Cursor cursor, int offset) {
        MaintenanceMission entity = new MaintenanceMission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // missionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // missionName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // maintenanceTypeId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // cutoffTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // missionStatus
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // createTime
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // updateTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // equipmentTypeId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // equipmentQuantity
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // completedQuantity
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // executorIds
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // note
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // creatorId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // buildingId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // missionSequence
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // readStatus
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // missionCycle
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // missionCycleDays
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaintenanceMission entity, int offset) {
        // Refills an existing instance, for example when reloading an entity already held in
        // memory. Every field is overwritten, including with null, so no stale value survives.
        entity.setMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissionName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCutoffTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setMissionStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setEquipmentTypeId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setEquipmentQuantity(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCompletedQuantity(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setExecutorIds(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNote(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreatorId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBuildingId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMissionSequence(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReadStatus(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setMissionCycle(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setMissionCycleDays(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaintenanceMission entity, long rowId) {
        // The rowId returned by the insert becomes missionId; this works because MISSION_ID is the
        // rowid alias.
        entity.setMissionId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaintenanceMission entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMissionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaintenanceMission entity) {
        // greenDAO's save uses this check to choose between update (key present) and insert (key
        // absent).
        return entity.getMissionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to write into entities, such as setting the
        // generated key through updateKeyAfterInsert.
        return true;
    }
    
}
