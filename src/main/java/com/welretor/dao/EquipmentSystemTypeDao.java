/*
 * Maps EquipmentSystemType objects to and from the EQUIPMENT_SYSTEM_TYPE table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, loads and refreshes rows. The static
 * createTable and dropTable run schema SQL directly. bindValues writes an entity's fields into a
 * prepared statement, and the readEntity methods turn a cursor row back into fields. The column
 * order in createTable, the Property ordinals and the bind and cursor positions must all agree:
 * ordinal n is cursor column offset+n and bind parameter n+1.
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
 * DAO for table "EQUIPMENT_SYSTEM_TYPE".
*/
public class EquipmentSystemTypeDao extends AbstractDao<EquipmentSystemType, Long> {

    public static final String TABLENAME = "EQUIPMENT_SYSTEM_TYPE";

    /**
     * Properties of entity EquipmentSystemType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only key property, and its column is declared NOT NULL, so readKey and
         * readEntity read it without a null check.
         */
        public final static Property SystemTypeId = new Property(0, long.class, "systemTypeId", true, "SYSTEM_TYPE_ID");
        public final static Property SystemTypeName = new Property(1, String.class, "systemTypeName", false, "SYSTEM_TYPE_NAME");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
    }


    public EquipmentSystemTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentSystemTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists; with true it
        // does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_SYSTEM_TYPE\" (" + //
                "\"SYSTEM_TYPE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: systemTypeId
                "\"SYSTEM_TYPE_NAME\" TEXT," + // 1: systemTypeName
                "\"STATUS\" INTEGER);"); // 2: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_SYSTEM_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentSystemType entity) {
        // Clearing first means any parameter skipped below is NULL in SQLite, so a null name or
        // status is stored as NULL rather than as a value left from the previous entity.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getSystemTypeId());
 
        String systemTypeName = entity.getSystemTypeName();
        if (systemTypeName != null) {
            stmt.bindString(2, systemTypeName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentSystemType entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getSystemTypeId());
 
        String systemTypeName = entity.getSystemTypeName();
        if (systemTypeName != null) {
            stmt.bindString(2, systemTypeName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the row; with offset 2 the id comes from
        // cursor column 2.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentSystemType readEntity(Cursor cursor, int offset) {
        EquipmentSystemType entity = new EquipmentSystemType( //
            cursor.getLong(offset + 0), // systemTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // systemTypeName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentSystemType entity, int offset) {
        entity.setSystemTypeId(cursor.getLong(offset + 0));
        entity.setSystemTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentSystemType entity, long rowId) {
        // SYSTEM_TYPE_ID is an INTEGER PRIMARY KEY and so aliases the SQLite rowid, which means
        // that after inserting an entity with id 7, rowId is 7 and this write leaves the id as it
        // was.
        entity.setSystemTypeId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentSystemType entity) {
        if(entity != null) {
            return entity.getSystemTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentSystemType entity) {
        // The id is a primitive long and has no null state to test, so this throws instead of
        // answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
