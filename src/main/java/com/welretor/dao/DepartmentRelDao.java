/*
 * Stores DepartmentRel objects in the DEPARTMENT_REL table, which has two nullable INTEGER columns
 * and no primary key, so greenDAO's key type is Void. Static methods create or drop the table.
 * bindValues writes uniqueId and departmentId to parameters 1 and 2, skipping nulls so they land
 * as SQL NULL. readEntity reads the same two columns from a cursor at a given offset, turning NULL
 * into null. Key lookups cannot work because getKey and readKey return null and hasKey returns
 * false.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DepartmentRelDao extends AbstractDao<DepartmentRel, Void> {

    public static final String TABLENAME = "DEPARTMENT_REL";

    /**
     * Properties of entity DepartmentRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Despite its name, UNIQUE_ID is created with no UNIQUE or PRIMARY KEY constraint, and the
         * false flag keeps it out of key handling.
         */
        public final static Property UniqueId = new Property(0, Long.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property DepartmentId = new Property(1, Long.class, "departmentId", false, "DEPARTMENT_ID");
    }


    public DepartmentRelDao(DaoConfig config) {
        super(config);
    }
    
    public DepartmentRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS, making the call harmless on
        // an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEPARTMENT_REL\" (" +
                "\"UNIQUE_ID\" INTEGER," + // 0: uniqueId
                "\"DEPARTMENT_ID\" INTEGER);"); // 1: departmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEPARTMENT_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DepartmentRel entity) {
        // Clearing first makes each skipped null parameter bind as NULL rather than carry over
        // from the previous row bound to this statement.
        stmt.clearBindings();
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(1, uniqueId);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(2, departmentId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload; keep the two identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DepartmentRel entity) {
        stmt.clearBindings();
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(1, uniqueId);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(2, departmentId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DepartmentRel readEntity(Cursor cursor, int offset) {
        // Each column is read as a Long only when not NULL, so an absent value stays null instead
        // of becoming 0.
        DepartmentRel entity = new DepartmentRel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uniqueId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // departmentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DepartmentRel entity, int offset) {
        entity.setUniqueId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartmentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DepartmentRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override 
    public Void getKey(DepartmentRel entity) {
        return null;
    }

    /**
     * Gives false for every entity, matching the null key.
     */
    @Override
    public boolean hasKey(DepartmentRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
