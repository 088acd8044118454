/*
 * Maps RuleEquipmentRel objects to rows of the RULE_EQUIPMENT_REL table through greenDAO, where
 * each row pairs a rule id with an equipment type id in two nullable INTEGER columns. createTable
 * and dropTable manage the table itself. The two bindValues methods copy an entity into an insert
 * or update statement, and the readEntity methods build or refill an entity from a cursor row. The
 * table has no primary key, so the key type is Void and every key hook returns null or false; rows
 * can be told apart only by their column values.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RuleEquipmentRelDao extends AbstractDao<RuleEquipmentRel, Void> {

    public static final String TABLENAME = "RULE_EQUIPMENT_REL";

    /**
     * Properties of entity RuleEquipmentRel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 and 1 fix each column's position: bindValues binds ordinal plus one as
         * the statement parameter index, and readEntity reads column offset plus ordinal.
         */
        public final static Property RuleId = new Property(0, Long.class, "ruleId", false, "RULE_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
    }


    public RuleEquipmentRelDao(DaoConfig config) {
        super(config);
    }
    
    public RuleEquipmentRelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RULE_EQUIPMENT_REL\" (" +
                "\"RULE_ID\" INTEGER," + // 0: ruleId
                "\"EQUIPMENT_TYPE_ID\" INTEGER);"); // 1: equipmentTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE_EQUIPMENT_REL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RuleEquipmentRel entity) {
        // Clearing first makes any field skipped below go in as SQL NULL, rather than keeping the
        // value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RuleEquipmentRel entity) {
        stmt.clearBindings();
 
        Long ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(1, ruleId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public RuleEquipmentRel readEntity(Cursor cursor, int offset) {
        // isNull is checked before getLong so that a NULL column comes back as a null Long rather
        // than as a number; offset lets the row's two columns start anywhere in a wider cursor.
        RuleEquipmentRel entity = new RuleEquipmentRel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // equipmentTypeId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RuleEquipmentRel entity, int offset) {
        entity.setRuleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /**
     * There is no key field, so the rowId from the insert is not stored on the entity.
     */
    @Override
    protected final Void updateKeyAfterInsert(RuleEquipmentRel entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(RuleEquipmentRel entity) {
        return null;
    }

    /**
     * Returns false for every entity, consistent with getKey and readKey always giving null.
     */
    @Override
    public boolean hasKey(RuleEquipmentRel entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
