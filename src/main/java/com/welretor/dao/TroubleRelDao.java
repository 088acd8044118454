/*
 * Maps TroubleRel objects to rows of the keyless TROUBLE_REL table through greenDAO's AbstractDao.
 * Properties fixes each field's ordinal. createTable and dropTable manage the schema. bindValues
 * writes an entity into a prepared statement, and readEntity rebuilds one from a cursor row, both
 * in the same column order. Because the key type is Void, readKey, getKey and updateKeyAfterInsert
 * return null, so rows are stored and read without any key the DAO can report.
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
 * DAO for table "TROUBLE_REL".
*/
public class TroubleRelDao extends AbstractDao<TroubleRel, Void> {

    public static final String TABLENAME = "TROUBLE_REL";

    /**
     * Properties of entity TroubleRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match column position 0 in createTable, bind index 1 and cursor offset +
         * 0. The false flag marks the field as not a primary key.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", false, "TROUBLE_ID");
        public final static Property DetailUniqueTag = new Property(1, String.class, "detailUniqueTag", false, "DETAIL_UNIQUE_TAG");
    }


    public TroubleRelDao(DaoConfig config) {
        super(config);
    }
    
    public TroubleRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "TROUBLE_REL"
        // (...), so running it on an existing table does nothing instead of failing. No key or
        // uniqueness constraint is declared, so the same pair can be stored twice.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TROUBLE_REL\" (" + //
                "\"TROUBLE_ID\" INTEGER," + // 0: troubleId
                "\"DETAIL_UNIQUE_TAG\" TEXT);"); // 1: detailUniqueTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TROUBLE_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TroubleRel entity) {
        // The statement is reused across entities. Clearing first means a null field that is
        // skipped below stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            stmt.bindString(2, detailUniqueTag);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TroubleRel entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw Android
        // statement. The two must stay in step.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        String detailUniqueTag = entity.getDetailUniqueTag();
        if (detailUniqueTag != null) {
            stmt.bindString(2, detailUniqueTag);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read.
        return null;
    }    

    @Override
    public TroubleRel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field rather
        // than whatever getLong or getString return for it.
        TroubleRel entity = new TroubleRel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // detailUniqueTag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TroubleRel entity, int offset) {
        // Refills an existing object from the row at offset, overwriting both fields, NULL columns
        // included.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetailUniqueTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(TroubleRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(TroubleRel entity) {
        return null;
    }

    @Override
    public boolean hasKey(TroubleRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
