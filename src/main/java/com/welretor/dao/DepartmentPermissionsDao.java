/*
 * Maps DepartmentPermissions objects to the two-column DEPARTMENT_PERMISSIONS table through
 * greenDAO's AbstractDao, with Void as the key type because the table has no primary key.
 * createTable and dropTable issue the DDL. The bindValues overloads copy entity fields into
 * statement parameters 1 and 2, and readEntity copies cursor columns back, starting at a
 * caller-given offset. A null field stays unbound and is stored as SQL NULL, and a NULL column
 * reads back as null. The key methods return null or false, so rows have no identity for key-based
 * loads.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DepartmentPermissionsDao extends AbstractDao<DepartmentPermissions, Void> {

    public static final String TABLENAME = "DEPARTMENT_PERMISSIONS";

    /**
     * Properties of entity DepartmentPermissions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 ties this property to cursor column offset+0 and bind position 1; the false flag
         * marks it as not a primary key.
         */
        public final static Property DepartmentId = new Property(0, Long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property SystemTypeIds = new Property(1, String.class, "systemTypeIds", false, "SYSTEM_TYPE_IDS");
    }


    public DepartmentPermissionsDao(DaoConfig config) {
        super(config);
    }
    
    public DepartmentPermissionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS, so a repeated call does not fail when
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEPARTMENT_PERMISSIONS\" (" +
                "\"DEPARTMENT_ID\" INTEGER," + // 0: departmentId
                "\"SYSTEM_TYPE_IDS\" TEXT);"); // 1: systemTypeIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEPARTMENT_PERMISSIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DepartmentPermissions entity) {
        // clearBindings resets every parameter to NULL, so a null field skipped below is stored as
        // NULL instead of keeping a value from an earlier use of the same statement.
        stmt.clearBindings();
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(1, departmentId);
        }
 
        String systemTypeIds = entity.getSystemTypeIds();
        if (systemTypeIds != null) {
            stmt.bindString(2, systemTypeIds);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DepartmentPermissions entity) {
        // Mirrors the DatabaseStatement overload; both must change together if a column is added
        // or reordered.
        stmt.clearBindings();
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(1, departmentId);
        }
 
        String systemTypeIds = entity.getSystemTypeIds();
        if (systemTypeIds != null) {
            stmt.bindString(2, systemTypeIds);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DepartmentPermissions readEntity(Cursor cursor, int offset) {
        // Reading at offset+0 and offset+1 lets the entity sit anywhere in a wider cursor row; the
        // isNull checks keep NULL as null instead of 0.
        DepartmentPermissions entity = new DepartmentPermissions(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // departmentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // systemTypeIds
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DepartmentPermissions entity, int offset) {
        entity.setDepartmentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSystemTypeIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DepartmentPermissions entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override 
    public Void getKey(DepartmentPermissions entity) {
        return null;
    }

    /**
     * Returns false for every entity, in line with getKey always giving null.
     */
    @Override
    public boolean hasKey(DepartmentPermissions entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
