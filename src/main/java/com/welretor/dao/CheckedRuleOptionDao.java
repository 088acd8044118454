/*
 * Maps CheckedRuleOption objects to the CHECKED_RULE_OPTION table through greenDAO. It binds slots
 * 1 to 3 on write and reads cursor columns offset+0 to offset+2, in the order declared in
 * Properties and createTable. With no primary key the key type is Void, so every key method
 * returns null or false, and rows are matched by their ruleId and symbolId values. symbol and
 * symbolMeaning are never bound or read.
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
 * DAO for table "CHECKED_RULE_OPTION".
*/
public class CheckedRuleOptionDao extends AbstractDao<CheckedRuleOption, Void> {

    public static final String TABLENAME = "CHECKED_RULE_OPTION";

    /**
     * Properties of entity CheckedRuleOption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are 0-based column positions; each column's bind slot is its ordinal plus one.
         */
        public final static Property RuleId = new Property(0, Long.class, "ruleId", false, "RULE_ID");
        public final static Property SymbolId = new Property(1, Long.class, "symbolId", false, "SYMBOL_ID");
        public final static Property IsDefault = new Property(2, Integer.class, "isDefault", false, "IS_DEFAULT");
    }


    public CheckedRuleOptionDao(DaoConfig config) {
        super(config);
    }
    
    public CheckedRuleOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no uniqueness constraint, so the same rule and symbol pair can be stored more
        // than once.
        db.execSQL("CREATE TABLE " + constraint + "\"CHECKED_RULE_OPTION\" (" + //
                "\"RULE_ID\" INTEGER," + // 0: ruleId
                "\"SYMBOL_ID\" INTEGER," + // 1: symbolId
                "\"IS_DEFAULT\" INTEGER);"); // 2: isDefault
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECKED_RULE_OPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckedRuleOption entity) {
        // Bindings from any earlier row are cleared first, so an unset field is written as NULL.
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(2, symbolId);
        }
 
        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            // isDefault is stored as an INTEGER, and its value is not checked here.
            stmt.bindLong(3, isDefault);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckedRuleOption entity) {
        // These are the same slots as the overload above, for Android's SQLiteStatement.
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(2, symbolId);
        }
 
        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(3, isDefault);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public CheckedRuleOption readEntity(Cursor cursor, int offset) {
        // The isNull guards keep NULL columns as null instead of turning them into 0.
        CheckedRuleOption entity = new CheckedRuleOption( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // symbolId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // isDefault
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CheckedRuleOption entity, int offset) {
        // This refills an existing object; symbol and symbolMeaning keep whatever they held.
        entity.setRuleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbolId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIsDefault(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /**
     * rowId is dropped because no field holds it.
     */
    @Override
    protected final Void updateKeyAfterInsert(CheckedRuleOption entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(CheckedRuleOption entity) {
        return null;
    }

    /**
     * It reports no key for any entity, matching getKey's null.
     */
    @Override
    public boolean hasKey(CheckedRuleOption entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
