/*
 * Maps Organization to the two-column ORGANIZATION table through hooks that greenDAO's AbstractDao
 * calls. bindValues fills an insert or update statement from the entity, readKey and readEntity
 * turn a cursor row back into an entity, and updateKeyAfterInsert copies the row id SQLite chose
 * into the entity. Four things share one column order: the Properties ordinals, the CREATE TABLE
 * text, the statement positions (ordinal plus one) and the cursor offsets (offset plus ordinal). A
 * column change must touch all four.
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
 * DAO for table "ORGANIZATION".
*/
public class OrganizationDao extends AbstractDao<Organization, Long> {

    public static final String TABLENAME = "ORGANIZATION";

    /**
     * Properties of entity Organization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property OrganizationNo = new Property(0, Long.class, "organizationNo", true, "ORGANIZATION_NO");
        public final static Property OrganizationName = new Property(1, String.class, "organizationName", false, "ORGANIZATION_NAME");
    }


    public OrganizationDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a file that already has the table;
        // with false, SQLite reports an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring ORGANIZATION_NO as INTEGER PRIMARY KEY makes it SQLite's row id, so a row
        // inserted with it unbound gets the next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"ORGANIZATION\" (" + //
                "\"ORGANIZATION_NO\" INTEGER PRIMARY KEY ," + // 0: organizationNo
                "\"ORGANIZATION_NAME\" TEXT);"); // 1: organizationName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORGANIZATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Organization entity) {
        // Null fields are skipped rather than bound, so this clear is what leaves them NULL;
        // without it, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(1, organizationNo);
        }
 
        String organizationName = entity.getOrganizationName();
        if (organizationName != null) {
            stmt.bindString(2, organizationName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Organization entity) {
        // Makes the same bindings as the DatabaseStatement overload, for Android's own statement
        // type; the two must stay in step.
        stmt.clearBindings();
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(1, organizationNo);
        }
 
        String organizationName = entity.getOrganizationName();
        if (organizationName != null) {
            stmt.bindString(2, organizationName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Organization readEntity(Cursor cursor, int offset) {
        Organization entity = new Organization( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // organizationNo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // organizationName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Organization entity, int offset) {
        entity.setOrganizationNo(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrganizationName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Organization entity, long rowId) {
        // Called after an insert with the row id SQLite stored. For example, an Organization
        // inserted with a null organizationNo and stored as row 12 comes back holding 12.
        entity.setOrganizationNo(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Organization entity) {
        if(entity != null) {
            return entity.getOrganizationNo();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Organization entity) {
        // Unlike getKey, this does not check entity for null, so it must be given one.
        return entity.getOrganizationNo() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
