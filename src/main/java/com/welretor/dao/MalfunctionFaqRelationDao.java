/*
 * Maps MalfunctionFaqRelation pairs to a two-column SQLite table with no primary key, on top of
 * greenDAO's AbstractDao. troubleId is column 0 and bind index 1, and faqId is column 1 and bind
 * index 2, in createTable, both bindValues overloads and both readEntity methods. With Void as the
 * key type, readKey, getKey and updateKeyAfterInsert return null, so an inserted pair keeps no row
 * id.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MALFUNCTION_FAQ_RELATION".
*/
public class MalfunctionFaqRelationDao extends AbstractDao<MalfunctionFaqRelation, Void> {

    public static final String TABLENAME = "MALFUNCTION_FAQ_RELATION";

    /**
     * Properties of entity MalfunctionFaqRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Neither property is flagged as primary key and createTable adds no uniqueness
         * constraint, so the same pair can be stored more than once.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", false, "TROUBLE_ID");
        public final static Property FaqId = new Property(1, Long.class, "faqId", false, "FAQ_ID");
    }


    public MalfunctionFaqRelationDao(DaoConfig config) {
        super(config);
    }
    
    public MalfunctionFaqRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite fails the statement when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_FAQ_RELATION\" (" + //
                "\"TROUBLE_ID\" INTEGER," + // 0: troubleId
                "\"FAQ_ID\" INTEGER);"); // 1: faqId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_FAQ_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionFaqRelation entity) {
        // Resets bindings so that a null id in this entity is written as SQL NULL instead of a
        // value left from the previous entity.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long faqId = entity.getFaqId();
        if (faqId != null) {
            stmt.bindLong(2, faqId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionFaqRelation entity) {
        // Same binding as the overload above, for an Android SQLiteStatement.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long faqId = entity.getFaqId();
        if (faqId != null) {
            stmt.bindLong(2, faqId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MalfunctionFaqRelation readEntity(Cursor cursor, int offset) {
        // Reads troubleId at offset and faqId at offset+1; for example, offset 4 reads columns 4
        // and 5. NULL stays null.
        MalfunctionFaqRelation entity = new MalfunctionFaqRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // faqId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MalfunctionFaqRelation entity, int offset) {
        // Overwrites both fields of an existing entity from the same columns.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFaqId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MalfunctionFaqRelation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MalfunctionFaqRelation entity) {
        // No key column exists, so no pair can be identified by key.
        return null;
    }

    @Override
    public boolean hasKey(MalfunctionFaqRelation entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
