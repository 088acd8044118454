/*
 * Maps OrganizationDepartmentRel to a table of two plain INTEGER columns with no primary key,
 * uniqueness or not-null constraint. The same pair can therefore be stored more than once, and
 * either value can be NULL. The key type is Void: readKey, getKey and updateKeyAfterInsert always
 * return null and hasKey always returns false, so no instance ever carries a key. Statements bind
 * at ordinal plus one and cursors are read at offset plus ordinal, in the order of Properties.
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
 * DAO for table "ORGANIZATION_DEPARTMENT_REL".
*/
public class OrganizationDepartmentRelDao extends AbstractDao<OrganizationDepartmentRel, Void> {

    public static final String TABLENAME = "ORGANIZATION_DEPARTMENT_REL";

    /**
     * Properties of entity OrganizationDepartmentRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property OrganizationNo = new Property(0, Long.class, "organizationNo", false, "ORGANIZATION_NO");
        public final static Property DepartmentId = new Property(1, Long.class, "departmentId", false, "DEPARTMENT_ID");
    }


    public OrganizationDepartmentRelDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationDepartmentRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is a declared primary key, so SQLite still gives each row a hidden row
        // id, and nothing here reads it.
        db.execSQL("CREATE TABLE " + constraint + "\"ORGANIZATION_DEPARTMENT_REL\" (" + //
                "\"ORGANIZATION_NO\" INTEGER," + // 0: organizationNo
                "\"DEPARTMENT_ID\" INTEGER);"); // 1: departmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORGANIZATION_DEPARTMENT_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrganizationDepartmentRel entity) {
        // Cleared so that a null organizationNo or departmentId is stored as NULL, not as a value
        // left bound by the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(1, organizationNo);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(2, departmentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrganizationDepartmentRel entity) {
        // Must bind the same positions as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(1, organizationNo);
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

    @Override
    public OrganizationDepartmentRel readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL column as a null field rather than a number.
        OrganizationDepartmentRel entity = new OrganizationDepartmentRel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // organizationNo
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // departmentId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrganizationDepartmentRel entity, int offset) {
        // Overwrites both fields of an existing instance, nulls included, and reads the same
        // positions as the readEntity that constructs a new one.
        entity.setOrganizationNo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartmentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * The new row's rowId is dropped because the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(OrganizationDepartmentRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(OrganizationDepartmentRel entity) {
        return null;
    }

    @Override
    public boolean hasKey(OrganizationDepartmentRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
