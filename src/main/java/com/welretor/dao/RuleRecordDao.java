/*
 * Persists RuleRecord objects in the RULE_RECORD table through greenDAO, with four nullable
 * columns: UNIQUE_TAG as TEXT, then MAINTENANCE_TYPE_ID, RULE_ID and SYMBOL_ID as INTEGER.
 * bindValues writes the fields to parameters 1 to 4, and readEntity reads columns offset to
 * offset+3 back in the same order. Only these four fields are stored, so the symbol and rule
 * fields of RuleRecord come back null and must be filled by the caller. The table has no primary
 * key, so the DAO is keyed by Void and every key hook returns null or false.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RuleRecordDao extends AbstractDao<RuleRecord, Void> {

    public static final String TABLENAME = "RULE_RECORD";

    /**
     * Properties of entity RuleRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 tie each field to its column position, its bind index (ordinal + 1) and
         * its cursor column (offset + ordinal); adding a column means shifting all of them
         * together.
         */
        public final static Property UniqueTag = new Property(0, String.class, "uniqueTag", false, "UNIQUE_TAG");
        public final static Property MaintenanceTypeId = new Property(1, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
        public final static Property RuleId = new Property(2, Long.class, "ruleId", false, "RULE_ID");
        public final static Property SymbolId = new Property(3, Long.class, "symbolId", false, "SYMBOL_ID");
    }


    public RuleRecordDao(DaoConfig config) {
        super(config);
    }
    
    public RuleRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and none is declared unique, so nothing in the schema stops two
        // rows with the same UNIQUE_TAG.
        db.execSQL("CREATE TABLE " + constraint + "\"RULE_RECORD\" (" +
                "\"UNIQUE_TAG\" TEXT," + // 0: uniqueTag
                "\"MAINTENANCE_TYPE_ID\" INTEGER," + // 1: maintenanceTypeId
                "\"RULE_ID\" INTEGER," + // 2: ruleId
                "\"SYMBOL_ID\" INTEGER);"); // 3: symbolId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RuleRecord entity) {
        // After clearBindings any field skipped for being null is stored as SQL NULL, and no value
        // remains from an earlier entity bound to the same statement.
        stmt.clearBindings();
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(1, uniqueTag);
        }
 
        // The Integer is widened to long for bindLong; SQLite INTEGER holds either size.
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(2, maintenanceTypeId);
        }
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(3, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(4, symbolId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RuleRecord entity) {
        stmt.clearBindings();
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(1, uniqueTag);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(2, maintenanceTypeId);
        }
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(3, ruleId);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(4, symbolId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public RuleRecord readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so stored NULLs come back as null rather than
        // as 0 or an empty value. maintenanceTypeId is read with getInt to match its Integer
        // field, while the two ids use getLong.
        RuleRecord entity = new RuleRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uniqueTag
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // maintenanceTypeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ruleId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // symbolId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RuleRecord entity, int offset) {
        entity.setUniqueTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRuleId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSymbolId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /**
     * No key field exists, so the rowId from the insert is ignored.
     */
    @Override
    protected final Void updateKeyAfterInsert(RuleRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(RuleRecord entity) {
        return null;
    }

    /**
     * Returns false for every record, consistent with getKey returning null.
     */
    @Override
    public boolean hasKey(RuleRecord entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
