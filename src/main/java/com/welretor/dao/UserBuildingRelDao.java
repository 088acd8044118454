/*
 * Maps UserBuildingRel objects to rows of the keyless USER_BUILDING_REL table through greenDAO's
 * AbstractDao. Properties, createTable, bindValues and readEntity share one column order:
 * BUILDING_ID first as text, UNIQUE_ID second as an integer. The key type is Void, so readKey,
 * getKey and updateKeyAfterInsert return null. Rows are written and read as plain pairs with no
 * key the DAO can report.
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
 * DAO for table "USER_BUILDING_REL".
*/
public class UserBuildingRelDao extends AbstractDao<UserBuildingRel, Void> {

    public static final String TABLENAME = "USER_BUILDING_REL";

    /**
     * Properties of entity UserBuildingRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match the first column in createTable, bind index 1 and cursor offset +
         * 0. The false flag marks it as not a primary key.
         */
        public final static Property BuildingId = new Property(0, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property UniqueId = new Property(1, Long.class, "uniqueId", false, "UNIQUE_ID");
    }


    public UserBuildingRelDao(DaoConfig config) {
        super(config);
    }
    
    public UserBuildingRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists raises an SQL error. No key
        // or unique constraint is declared, so duplicate building and user pairs are all kept.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BUILDING_REL\" (" + //
                "\"BUILDING_ID\" TEXT," + // 0: buildingId
                "\"UNIQUE_ID\" INTEGER);"); // 1: uniqueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BUILDING_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBuildingRel entity) {
        // The statement is reused, so bindings are cleared before each entity. A null field
        // skipped below then stays NULL instead of carrying the previous entity's value.
        stmt.clearBindings();
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(1, buildingId);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(2, uniqueId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBuildingRel entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw Android
        // statement. The two must be changed together.
        stmt.clearBindings();
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(1, buildingId);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(2, uniqueId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read.
        return null;
    }    

    @Override
    public UserBuildingRel readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read, so NULL columns become null fields instead of
        // whatever getString or getLong return for them.
        UserBuildingRel entity = new UserBuildingRel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // buildingId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // uniqueId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserBuildingRel entity, int offset) {
        // Refills an existing object from the row at offset, overwriting both fields even when a
        // column is NULL.
        entity.setBuildingId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUniqueId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(UserBuildingRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(UserBuildingRel entity) {
        return null;
    }

    @Override
    public boolean hasKey(UserBuildingRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
