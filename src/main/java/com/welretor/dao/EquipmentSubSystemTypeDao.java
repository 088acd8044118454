/*
 * Maps EquipmentSubSystemType objects to the four-column EQUIPMENT_SUB_SYSTEM_TYPE table through
 * AbstractDao with a Long key. SUB_SYSTEM_TYPE_ID is an INTEGER PRIMARY KEY NOT NULL, while the
 * name, system type id and status columns are nullable. Writes go through two bindValues overloads
 * that clear the statement and bind parameters 1 to 4. Reads take column i from cursor position
 * offset + i. After an insert, the row id is written back into the entity. The ordinals in
 * Properties, the column order in createTable, the bind positions and the read offsets must change
 * together.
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
 * DAO for table "EQUIPMENT_SUB_SYSTEM_TYPE".
*/
public class EquipmentSubSystemTypeDao extends AbstractDao<EquipmentSubSystemType, Long> {

    public static final String TABLENAME = "EQUIPMENT_SUB_SYSTEM_TYPE";

    /**
     * Properties of entity EquipmentSubSystemType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks this as the key. Its long type means the id is never null, which matches the
         * NOT NULL column.
         */
        public final static Property SubSystemTypeId = new Property(0, long.class, "subSystemTypeId", true, "SUB_SYSTEM_TYPE_ID");
        public final static Property SubSystemTypeName = new Property(1, String.class, "subSystemTypeName", false, "SUB_SYSTEM_TYPE_NAME");
        /**
         * systemTypeId is a plain nullable column. The table declares no foreign key, so nothing
         * makes it point at an existing system type row.
         */
        public final static Property SystemTypeId = new Property(2, Long.class, "systemTypeId", false, "SYSTEM_TYPE_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
    }


    public EquipmentSubSystemTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentSubSystemTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, creating the table a second time does nothing instead of raising an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_SUB_SYSTEM_TYPE\" (" + //
                "\"SUB_SYSTEM_TYPE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: subSystemTypeId
                "\"SUB_SYSTEM_TYPE_NAME\" TEXT," + // 1: subSystemTypeName
                "\"SYSTEM_TYPE_ID\" INTEGER," + // 2: systemTypeId
                "\"STATUS\" INTEGER);"); // 3: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, the statement fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_SUB_SYSTEM_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentSubSystemType entity) {
        // Clearing first ensures that a null name, system type or status is written as NULL rather
        // than keeping the previous entity's value.
        stmt.clearBindings();
 
        // The key is bound with no null check, since its column is NOT NULL.
        stmt.bindLong(1, entity.getSubSystemTypeId());
 
        String subSystemTypeName = entity.getSubSystemTypeName();
        if (subSystemTypeName != null) {
            stmt.bindString(2, subSystemTypeName);
        }
 
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(3, systemTypeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status widens to long for binding and is read back through getInt. For
            // example, status 1 is bound as 1L and read back as 1.
            stmt.bindLong(4, status);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload position by position. A change to one overload must
     * be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentSubSystemType entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getSubSystemTypeId());
 
        String subSystemTypeName = entity.getSubSystemTypeName();
        if (subSystemTypeName != null) {
            stmt.bindString(2, subSystemTypeName);
        }
 
        Long systemTypeId = entity.getSystemTypeId();
        if (systemTypeId != null) {
            stmt.bindLong(3, systemTypeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no isNull check because the key column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentSubSystemType readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. Each nullable column is tested with
        // isNull first, so a NULL cell gives null rather than a number.
        EquipmentSubSystemType entity = new EquipmentSubSystemType( //
            cursor.getLong(offset + 0), // subSystemTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subSystemTypeName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // systemTypeId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentSubSystemType entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor path.
        // Every field is overwritten, including with null.
        entity.setSubSystemTypeId(cursor.getLong(offset + 0));
        entity.setSubSystemTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSystemTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentSubSystemType entity, long rowId) {
        // In an INTEGER PRIMARY KEY table the SQLite row id is the key column, so this writes the
        // stored id back. For example, inserting id 12 gives rowId 12, and the entity keeps 12.
        entity.setSubSystemTypeId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentSubSystemType entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getSubSystemTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentSubSystemType entity) {
        // Every call throws, because the key is a non-null long with no unset state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao refill existing instances through the three-argument readEntity.
        return true;
    }
    
}
