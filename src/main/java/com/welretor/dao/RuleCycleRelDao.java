/*
 * Maps RuleCycleRel pairs to the two-column RULE_CYCLE_REL table for greenDAO's AbstractDao, with
 * Void as the key type. Writing and reading work like the other DAOs, through bindValues and
 * readEntity with matching positions, but every key method returns null or false, so rows are
 * found by querying their columns rather than by key.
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
 * DAO for table "RULE_CYCLE_REL".
*/
public class RuleCycleRelDao extends AbstractDao<RuleCycleRel, Void> {

    public static final String TABLENAME = "RULE_CYCLE_REL";

    /**
     * Properties of entity RuleCycleRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Neither property is a primary key, the boolean being false on both, matching a table
         * created without PRIMARY KEY.
         */
        public final static Property RuleId = new Property(0, Long.class, "ruleId", false, "RULE_ID");
        public final static Property Cycle = new Property(1, Integer.class, "cycle", false, "CYCLE");
    }


    public RuleCycleRelDao(DaoConfig config) {
        super(config);
    }
    
    public RuleCycleRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column has a primary key, NOT NULL or uniqueness constraint, so the table
        // accepts duplicate pairs and rows with both values NULL; RULE_ID is not declared as a
        // reference to the RULE table.
        db.execSQL("CREATE TABLE " + constraint + "\"RULE_CYCLE_REL\" (" + //
                "\"RULE_ID\" INTEGER," + // 0: ruleId
                "\"CYCLE\" INTEGER);"); // 1: cycle
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE_CYCLE_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RuleCycleRel entity) {
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        // A null ruleId or cycle is left unbound and stored as NULL.
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Integer cycle = entity.getCycle();
        if (cycle != null) {
            stmt.bindLong(2, cycle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RuleCycleRel entity) {
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Integer cycle = entity.getCycle();
        if (cycle != null) {
            stmt.bindLong(2, cycle);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read from the cursor.
        return null;
    }    

    @Override
    public RuleCycleRel readEntity(Cursor cursor, int offset) {
        RuleCycleRel entity = new RuleCycleRel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // cycle
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RuleCycleRel entity, int offset) {
        entity.setRuleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCycle(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /**
     * The SQLite row id from the insert is discarded, since the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(RuleCycleRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Always null, since no field serves as a key.
     */
    @Override
    public Void getKey(RuleCycleRel entity) {
        return null;
    }

    @Override
    public boolean hasKey(RuleCycleRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
