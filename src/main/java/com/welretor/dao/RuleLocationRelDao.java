/*
 * Persists RuleLocationRel pairs in the RULE_LOCATION_REL table through greenDAO as two nullable
 * INTEGER columns, RULE_ID then LOCATION_ID. Writing goes through bindValues, which binds fields
 * to statement parameters 1 and 2. Reading goes through readEntity, which reads columns offset and
 * offset+1 into a new or existing entity. The table has no primary key, so the DAO is keyed by
 * Void: readKey, getKey and updateKeyAfterInsert return null and hasKey returns false, and rows
 * are matched only by their values.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RuleLocationRelDao extends AbstractDao<RuleLocationRel, Void> {

    public static final String TABLENAME = "RULE_LOCATION_REL";

    /**
     * Properties of entity RuleLocationRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinal 0 and 1 set both the bind index (ordinal + 1) and the cursor column
         * (offset + ordinal) used below.
         */
        public final static Property RuleId = new Property(0, Long.class, "ruleId", false, "RULE_ID");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "LOCATION_ID");
    }


    public RuleLocationRelDao(DaoConfig config) {
        super(config);
    }
    
    public RuleLocationRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint string gives a plain CREATE TABLE, which fails if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RULE_LOCATION_REL\" (" +
                "\"RULE_ID\" INTEGER," + // 0: ruleId
                "\"LOCATION_ID\" INTEGER);"); // 1: locationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE_LOCATION_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RuleLocationRel entity) {
        // Unbound parameters read as NULL after clearBindings, so a null ruleId or locationId is
        // stored as NULL and no value from a previous bind carries over.
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RuleLocationRel entity) {
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public RuleLocationRel readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before getLong, so a stored NULL becomes a null Long instead
        // of a number.
        RuleLocationRel entity = new RuleLocationRel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // locationId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RuleLocationRel entity, int offset) {
        entity.setRuleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * No key exists to update; the rowId SQLite assigned is dropped.
     */
    @Override
    protected final Void updateKeyAfterInsert(RuleLocationRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(RuleLocationRel entity) {
        return null;
    }

    /**
     * Reports no key for any entity, matching the Void key type.
     */
    @Override
    public boolean hasKey(RuleLocationRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
