/*
 * Maps MaintenanceMaterialRelation objects to the MAINTENANCE_MATERIAL_RELATION table through
 * greenDAO's AbstractDao, keyed by a Long. The static createTable and dropTable run the schema
 * SQL, and the Properties ordinals fix the column order that every other method follows.
 * bindValues writes the fields to statement parameters 1 to 3, readEntity reads cursor columns
 * offset+0 to offset+2, and updateKeyAfterInsert copies the SQLite row id back into the entity.
 * Changing a column means editing the DDL, Properties, both bindValues and both readEntity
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
 * DAO for table "MAINTENANCE_MATERIAL_RELATION".
*/
public class MaintenanceMaterialRelationDao extends AbstractDao<MaintenanceMaterialRelation, Long> {

    public static final String TABLENAME = "MAINTENANCE_MATERIAL_RELATION";

    /**
     * Properties of entity MaintenanceMaterialRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes this the column readKey reads at offset+0
         * and the one that updateKeyAfterInsert fills.
         */
        public final static Property MaterialRelationId = new Property(0, Long.class, "materialRelationId", true, "MATERIAL_RELATION_ID");
        public final static Property RelationId = new Property(1, Long.class, "relationId", false, "RELATION_ID");
        public final static Property MaintenanceTypeId = new Property(2, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
    }


    public MaintenanceMaterialRelationDao(DaoConfig config) {
        super(config);
    }
    
    public MaintenanceMaterialRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the row id, so inserting with
        // this column unbound lets SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE_MATERIAL_RELATION\" (" + //
                "\"MATERIAL_RELATION_ID\" INTEGER PRIMARY KEY ," + // 0: materialRelationId
                "\"RELATION_ID\" INTEGER," + // 1: relationId
                "\"MAINTENANCE_TYPE_ID\" INTEGER);"); // 2: maintenanceTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE_MATERIAL_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaintenanceMaterialRelation entity) {
        // Bindings stay on a statement until cleared. Clearing first keeps a value from an earlier
        // entity out of any parameter skipped below because its field is null, so that parameter
        // binds as SQL NULL.
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            // Statement parameters are 1-based while Property ordinals are 0-based, so ordinal 0
            // goes to parameter 1.
            stmt.bindLong(1, materialRelationId);
        }
 
        Long relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindLong(2, relationId);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            // The Integer widens to long for an INTEGER column, and readEntity narrows it back
            // with getInt.
            stmt.bindLong(3, maintenanceTypeId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaintenanceMaterialRelation entity) {
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(1, materialRelationId);
        }
 
        Long relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindLong(2, relationId);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(3, maintenanceTypeId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. A NULL key yields null
        // rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MaintenanceMaterialRelation readEntity(Cursor cursor, int offset) {
        MaintenanceMaterialRelation entity = new MaintenanceMaterialRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // materialRelationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // relationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // maintenanceTypeId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaintenanceMaterialRelation entity, int offset) {
        // Sets every field, writing null where the column is NULL, so no value from the instance's
        // earlier state survives.
        entity.setMaterialRelationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRelationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaintenanceMaterialRelation entity, long rowId) {
        // Stores the row id SQLite assigned as the key, so later updates and deletes by key reach
        // the inserted row.
        entity.setMaterialRelationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaintenanceMaterialRelation entity) {
        if(entity != null) {
            return entity.getMaterialRelationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaintenanceMaterialRelation entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null.
        return entity.getMaterialRelationId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
