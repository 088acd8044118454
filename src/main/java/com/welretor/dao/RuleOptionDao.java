/*
 * Persists RuleOption objects in the RULE_OPTION table through greenDAO: two nullable INTEGER
 * columns for the rule and symbol ids and a nullable TEXT column for the note. Writes pass through
 * bindValues, which binds the three fields to parameters 1 to 3 and leaves nulls unbound. Reads
 * pass through readEntity, which takes columns offset to offset+2 in the same order. Without a
 * primary key the DAO uses Void as its key, so every key method yields null or false and rows are
 * identified only by their contents.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RuleOptionDao extends AbstractDao<RuleOption, Void> {

    public static final String TABLENAME = "RULE_OPTION";

    /**
     * Properties of entity RuleOption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0, 1 and 2 must match the column order in createTable, the bind indexes 1,
         * 2 and 3, and the cursor positions offset+0 to offset+2.
         */
        public final static Property RuleId = new Property(0, Long.class, "ruleId", false, "RULE_ID");
        public final static Property SymbolId = new Property(1, Long.class, "symbolId", false, "SYMBOL_ID");
        public final static Property SymbolNote = new Property(2, String.class, "symbolNote", false, "SYMBOL_NOTE");
    }


    public RuleOptionDao(DaoConfig config) {
        super(config);
    }
    
    public RuleOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so repeated creation on an existing database does not
        // raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RULE_OPTION\" (" +
                "\"RULE_ID\" INTEGER," + // 0: ruleId
                "\"SYMBOL_ID\" INTEGER," + // 1: symbolId
                "\"SYMBOL_NOTE\" TEXT);"); // 2: symbolNote
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE_OPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RuleOption entity) {
        // clearBindings runs first so that every field left unbound below is written as NULL; on a
        // reused statement the previous entity's values would otherwise remain.
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(2, symbolId);
        }
 
        // The note is bound as text with bindString, unlike the two ids; a null note stays unbound
        // and is stored as NULL.
        String symbolNote = entity.getSymbolNote();
        if (symbolNote != null) {
            stmt.bindString(3, symbolNote);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RuleOption entity) {
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(2, symbolId);
        }
 
        String symbolNote = entity.getSymbolNote();
        if (symbolNote != null) {
            stmt.bindString(3, symbolNote);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public RuleOption readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor order ruleId, symbolId, symbolNote; each is null
        // when its column is NULL, so an empty string note is kept apart from a missing one.
        RuleOption entity = new RuleOption(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // symbolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // symbolNote
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RuleOption entity, int offset) {
        entity.setRuleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbolId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSymbolNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * Nothing is assigned back after insert because the entity has no key field; rowId is ignored.
     */
    @Override
    protected final Void updateKeyAfterInsert(RuleOption entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(RuleOption entity) {
        return null;
    }

    /**
     * Always false, in line with getKey returning null for every entity.
     */
    @Override
    public boolean hasKey(RuleOption entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
