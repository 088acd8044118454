/*
 * Maps EquipmentType objects to the EQUIPMENT_TYPE table for greenDAO's AbstractDao. The key is
 * the primitive equipmentTypeId, and it is always bound, so the caller picks the id rather than
 * SQLite. The system and subsystem type ids are stored as plain integers with no foreign key.
 * bindValues writes eight columns, the readEntity methods read them back, and fields of
 * EquipmentType outside the Properties list are neither written nor read. Property ordinal n is
 * cursor column offset+n and bind parameter n+1, so the order in Properties, createTable, the bind
 * calls and the reads must change together.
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
 * DAO for table "EQUIPMENT_TYPE".
*/
public class EquipmentTypeDao extends AbstractDao<EquipmentType, Long> {

    public static final String TABLENAME = "EQUIPMENT_TYPE";

    /**
     * Properties of entity EquipmentType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only key; long.class matches the primitive id field, so no null check
         * is made on read.
         */
        public final static Property EquipmentTypeId = new Property(0, long.class, "equipmentTypeId", true, "EQUIPMENT_TYPE_ID");
        public final static Property EquipmentTypeName = new Property(1, String.class, "equipmentTypeName", false, "EQUIPMENT_TYPE_NAME");
        public final static Property SystemTypeId = new Property(2, Long.class, "systemTypeId", false, "SYSTEM_TYPE_ID");
        public final static Property SubSystemTypeId = new Property(3, Long.class, "subSystemTypeId", false, "SUB_SYSTEM_TYPE_ID");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property OwnCode = new Property(5, String.class, "ownCode", false, "OWN_CODE");
        public final static Property ShortName = new Property(6, String.class, "shortName", false, "SHORT_NAME");
        /**
         * A Date kept as epoch milliseconds in an INTEGER column.
         */
        public final static Property UpdateTime = new Property(7, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    public EquipmentTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SYSTEM_TYPE_ID and SUB_SYSTEM_TYPE_ID carry no REFERENCES clause, so SQLite accepts ids
        // that have no matching row in the system type table.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_TYPE\" (" + //
                "\"EQUIPMENT_TYPE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: equipmentTypeId
                "\"EQUIPMENT_TYPE_NAME\" TEXT," + // 1: equipmentTypeName
                "\"SYSTEM_TYPE_ID\" INTEGER," + // 2: systemTypeId
                "\"SUB_SYSTEM_TYPE_ID\" INTEGER," + // 3: subSystemTypeId
                "\"STATUS\" INTEGER," + // 4: status
                "\"OWN_CODE\" TEXT," + // 5: ownCode
                "\"SHORT_NAME\" TEXT," + // 6: shortName
                "\"UPDATE_TIME\" INTEGER);"); // 7: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the drop fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentType entity) {
        // Clearing makes every skipped null field bind as SQL NULL instead of a leftover value
        // from the statement's last use.
        stmt.clearBindings();
 
        // The id is bound even when it is 0, so an entity whose id was never set is stored under
        // key 0, and a second such insert collides with it on the primary key.
        stmt.bindLong(1, entity.getEquipmentTypeId());
 
        String equipmentTypeName = entity.getEquipmentTypeName();
        if (equipmentTypeName != null) {
            stmt.bindString(2, equipmentTypeName);
        }
 
        // Whatever setEquipmentSystemType last copied here is what gets saved; the
        // EquipmentSystemType object itself is not written.
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(3, systemTypeId);
        }
 
        Long subSystemTypeId = entity.getSubSystemTypeId();
        if (subSystemTypeId != null) {
            stmt.bindLong(4, subSystemTypeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(6, ownCode);
        }
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(7, shortName);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // An update time whose getTime() is 2000 is bound as 2000 at parameter 8, the eighth
            // column.
            stmt.bindLong(8, updateTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentType entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getEquipmentTypeId());
 
        String equipmentTypeName = entity.getEquipmentTypeName();
        if (equipmentTypeName != null) {
            stmt.bindString(2, equipmentTypeName);
        }
 
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(3, systemTypeId);
        }
 
        Long subSystemTypeId = entity.getSubSystemTypeId();
        if (subSystemTypeId != null) {
            stmt.bindLong(4, subSystemTypeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(6, ownCode);
        }
 
        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(7, shortName);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(8, updateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is made, since the column is NOT NULL; with offset 3 the key comes from
        // cursor column 3.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentType readEntity(Cursor cursor, int offset) {
        // Builds the entity through the eight-argument constructor, so equipmentCount, the
        // location, spell and first-letter fields and both type objects come back null.
        EquipmentType entity = new EquipmentType( //
            cursor.getLong(offset + 0), // equipmentTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // equipmentTypeName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // systemTypeId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // subSystemTypeId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ownCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortName
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentType entity, int offset) {
        // Refreshes only the eight mapped fields; in-memory-only fields and the attached type
        // objects keep their current values, which may no longer match the reloaded ids.
        entity.setEquipmentTypeId(cursor.getLong(offset + 0));
        entity.setEquipmentTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSystemTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSubSystemTypeId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOwnCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentType entity, long rowId) {
        // The key column aliases the SQLite rowid, so rowId equals the id that was bound; writing
        // it back keeps the entity and the row in agreement.
        entity.setEquipmentTypeId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentType entity) {
        if(entity != null) {
            return entity.getEquipmentTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentType entity) {
        // The id is a primitive long with no null state, so this throws instead of reporting
        // whether a key is present.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
