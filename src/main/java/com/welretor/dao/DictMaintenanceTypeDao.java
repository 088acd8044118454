/*
 * Persists DictMaintenanceType objects in DICT_MAINTENANCE_TYPE, whose MAINTENANCE_TYPE_ID column
 * is an INTEGER PRIMARY KEY NOT NULL, with Long as greenDAO's key type. bindValues always binds
 * the id and binds the name only when it is non-null. readKey and readEntity read the id without a
 * null check because the column cannot be NULL. After an insert, updateKeyAfterInsert writes the
 * returned row id back into the entity. getKey exposes the id for identity lookups.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DictMaintenanceTypeDao extends AbstractDao<DictMaintenanceType, Long> {

    public static final String TABLENAME = "DICT_MAINTENANCE_TYPE";

    /**
     * Properties of entity DictMaintenanceType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this property as the primary key; long.class means the value is
         * never null.
         */
        public final static Property MaintenanceTypeId = new Property(0, long.class, "maintenanceTypeId", true, "MAINTENANCE_TYPE_ID");
        public final static Property MaintenanceTypeName = new Property(1, String.class, "maintenanceTypeName", false, "MAINTENANCE_TYPE_NAME");
    }


    public DictMaintenanceTypeDao(DaoConfig config) {
        super(config);
    }
    
    public DictMaintenanceTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias of the row id, which is why the
        // insert row id can be written straight back as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"DICT_MAINTENANCE_TYPE\" (" +
                "\"MAINTENANCE_TYPE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: maintenanceTypeId
                "\"MAINTENANCE_TYPE_NAME\" TEXT);"); // 1: maintenanceTypeName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICT_MAINTENANCE_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictMaintenanceType entity) {
        stmt.clearBindings();
 
        // The id is bound unconditionally, so an entity whose id was never set is written with key
        // 0.
        stmt.bindLong(1, entity.getMaintenanceTypeId());
 
        String maintenanceTypeName = entity.getMaintenanceTypeName();
        if (maintenanceTypeName != null) {
            stmt.bindString(2, maintenanceTypeName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DictMaintenanceType entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getMaintenanceTypeId());
 
        String maintenanceTypeName = entity.getMaintenanceTypeName();
        if (maintenanceTypeName != null) {
            stmt.bindString(2, maintenanceTypeName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset+0 without an isNull check, relying on the NOT NULL column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DictMaintenanceType readEntity(Cursor cursor, int offset) {
        DictMaintenanceType entity = new DictMaintenanceType(
            cursor.getLong(offset + 0), // maintenanceTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // maintenanceTypeName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DictMaintenanceType entity, int offset) {
        entity.setMaintenanceTypeId(cursor.getLong(offset + 0));
        entity.setMaintenanceTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DictMaintenanceType entity, long rowId) {
        // Because the key column aliases the row id, the value matches what was inserted; e.g.
        // inserting id 7 returns rowId 7, which is written back unchanged.
        entity.setMaintenanceTypeId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DictMaintenanceType entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed.
        if (entity != null) {
            return entity.getMaintenanceTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DictMaintenanceType entity) {
        // Throws for any argument, so callers must not use hasKey with this entity type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
