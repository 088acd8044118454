/*
 * Maps CheckRecordDetail objects to the CHECK_RECORD_DETAIL table through greenDAO. bindValues
 * fills statement slots 1 to 5 and readEntity reads cursor columns offset+0 to offset+4, in the
 * same order as Properties and createTable. The table has no primary key, so the key type is Void:
 * readKey, getKey and updateKeyAfterInsert return null and hasKey returns false. Rows are
 * therefore matched by column values, for example with a query on Properties.CheckRecordId, rather
 * than by key.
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
 * DAO for table "CHECK_RECORD_DETAIL".
*/
public class CheckRecordDetailDao extends AbstractDao<CheckRecordDetail, Void> {

    public static final String TABLENAME = "CHECK_RECORD_DETAIL";

    /**
     * Properties of entity CheckRecordDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every property has false as its primary-key flag, which is what leaves this DAO without
         * a key.
         */
        public final static Property CheckRecordId = new Property(0, Long.class, "checkRecordId", false, "CHECK_RECORD_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property ReferQuantity = new Property(2, Integer.class, "referQuantity", false, "REFER_QUANTITY");
        public final static Property CheckQuantity = new Property(3, Integer.class, "checkQuantity", false, "CHECK_QUANTITY");
        public final static Property Result = new Property(4, Integer.class, "result", false, "RESULT");
    }


    public CheckRecordDetailDao(DaoConfig config) {
        super(config);
    }
    
    public CheckRecordDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All five columns are nullable INTEGERs with no primary key, index or uniqueness clause,
        // so duplicate rows are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"CHECK_RECORD_DETAIL\" (" + //
                "\"CHECK_RECORD_ID\" INTEGER," + // 0: checkRecordId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 1: equipmentTypeId
                "\"REFER_QUANTITY\" INTEGER," + // 2: referQuantity
                "\"CHECK_QUANTITY\" INTEGER," + // 3: checkQuantity
                "\"RESULT\" INTEGER);"); // 4: result
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_RECORD_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckRecordDetail entity) {
        // This clears values left from the previous row on a reused statement; any null field
        // below then stays unbound and is stored as NULL.
        stmt.clearBindings();
 
        Long checkRecordId = entity.getCheckRecordId();
        if (checkRecordId != null) {
            // Integer and Long fields alike go through bindLong, because a SQLite INTEGER holds
            // both.
            stmt.bindLong(1, checkRecordId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Integer referQuantity = entity.getReferQuantity();
        if (referQuantity != null) {
            stmt.bindLong(3, referQuantity);
        }
 
        Integer checkQuantity = entity.getCheckQuantity();
        if (checkQuantity != null) {
            stmt.bindLong(4, checkQuantity);
        }
 
        Integer result = entity.getResult();
        if (result != null) {
            stmt.bindLong(5, result);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckRecordDetail entity) {
        // This mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must
        // bind the same slots.
        stmt.clearBindings();
 
        Long checkRecordId = entity.getCheckRecordId();
        if (checkRecordId != null) {
            stmt.bindLong(1, checkRecordId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Integer referQuantity = entity.getReferQuantity();
        if (referQuantity != null) {
            stmt.bindLong(3, referQuantity);
        }
 
        Integer checkQuantity = entity.getCheckQuantity();
        if (checkQuantity != null) {
            stmt.bindLong(4, checkQuantity);
        }
 
        Integer result = entity.getResult();
        if (result != null) {
            stmt.bindLong(5, result);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }    

    @Override
    public CheckRecordDetail readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL quantity comes back as null rather
        // than 0.
        CheckRecordDetail entity = new CheckRecordDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // checkRecordId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // equipmentTypeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // referQuantity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // checkQuantity
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // result
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CheckRecordDetail entity, int offset) {
        // This overwrites all five fields of the given object from the row that starts at offset.
        entity.setCheckRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setReferQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCheckQuantity(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setResult(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /**
     * The SQLite rowid is discarded because the entity has no field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(CheckRecordDetail entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * This returns null for every entity, including a null one.
     */
    @Override
    public Void getKey(CheckRecordDetail entity) {
        return null;
    }

    /**
     * It reports no key for any entity, consistent with getKey.
     */
    @Override
    public boolean hasKey(CheckRecordDetail entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
