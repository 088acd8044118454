/*
 * Maps EquipmentFaq objects to rows of the EQUIPMENT_FAQ table through greenDAO's AbstractDao,
 * keyed by a Long that SQLite can assign. It uses the same layout as the equipment DAO: the
 * Properties ordinal, CREATE TABLE order, bind parameter (ordinal plus one) and cursor column
 * (offset plus ordinal) must stay aligned across all eight columns. When an entity is inserted
 * with a null id, updateKeyAfterInsert writes the new row id back into it, so its key is usable
 * afterwards for updates and lookups.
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
 * DAO for table "EQUIPMENT_FAQ".
*/
public class EquipmentFaqDao extends AbstractDao<EquipmentFaq, Long> {

    /**
     * createTable and dropTable write this name out literally instead of using the constant.
     */
    public static final String TABLENAME = "EQUIPMENT_FAQ";

    /**
     * Properties of entity EquipmentFaq.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key; a nullable Long, so an entity can exist before it
         * has an id.
         */
        public final static Property EquipmentFaqId = new Property(0, Long.class, "equipmentFaqId", true, "EQUIPMENT_FAQ_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property Phenomenon = new Property(2, String.class, "phenomenon", false, "PHENOMENON");
        public final static Property Cause = new Property(3, String.class, "cause", false, "CAUSE");
        public final static Property Solution = new Property(4, String.class, "solution", false, "SOLUTION");
        /**
         * Both time columns hold INTEGER milliseconds from Date.getTime().
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
    }


    public EquipmentFaqDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentFaqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true a repeated call leaves an existing table alone; no index is
        // created here beyond the primary key.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes EQUIPMENT_FAQ_ID SQLite's rowid alias, so inserting NULL there
        // gets the next row id, e.g. 1 in an empty table.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_FAQ\" (" + //
                "\"EQUIPMENT_FAQ_ID\" INTEGER PRIMARY KEY ," + // 0: equipmentFaqId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 1: equipmentTypeId
                "\"PHENOMENON\" TEXT," + // 2: phenomenon
                "\"CAUSE\" TEXT," + // 3: cause
                "\"SOLUTION\" TEXT," + // 4: solution
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER," + // 6: updateTime
                "\"STATUS\" INTEGER);"); // 7: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_FAQ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentFaq entity) {
        // The reset to NULL matters for the key too: a null id left unbound is stored as NULL, so
        // SQLite chooses the key.
        stmt.clearBindings();
 
        // Unlike a String key, a null id is allowed here, and parameter 1 then stays NULL.
        Long equipmentFaqId = entity.getEquipmentFaqId();
        if (equipmentFaqId != null) {
            stmt.bindLong(1, equipmentFaqId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        String phenomenon = entity.getPhenomenon();
        if (phenomenon != null) {
            stmt.bindString(3, phenomenon);
        }
 
        String cause = entity.getCause();
        if (cause != null) {
            stmt.bindString(4, cause);
        }
 
        String solution = entity.getSolution();
        if (solution != null) {
            stmt.bindString(5, solution);
        }
 
        // Example: a createTime 2000 ms past the epoch is bound as 2000 to parameter 6.
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentFaq entity) {
        // Must bind the same fields at the same indexes as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long equipmentFaqId = entity.getEquipmentFaqId();
        if (equipmentFaqId != null) {
            stmt.bindLong(1, equipmentFaqId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        String phenomenon = entity.getPhenomenon();
        if (phenomenon != null) {
            stmt.bindString(3, phenomenon);
        }
 
        String cause = entity.getCause();
        if (cause != null) {
            stmt.bindString(4, cause);
        }
 
        String solution = entity.getSolution();
        if (solution != null) {
            stmt.bindString(5, solution);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column may be NULL in the cursor, so it is checked and returned as null rather
        // than read as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EquipmentFaq readEntity(Cursor cursor, int offset) {
        // Reads each field at offset plus its ordinal, e.g. with offset 3 the status comes from
        // column 10; NULL columns become null fields, and the time columns are rebuilt with new
        // Date(milliseconds).
        EquipmentFaq entity = new EquipmentFaq( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // equipmentFaqId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // equipmentTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phenomenon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cause
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // solution
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updateTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentFaq entity, int offset) {
        // Overwrites every field of the given instance, id included, using the same column
        // positions as the constructor-based read.
        entity.setEquipmentFaqId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPhenomenon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCause(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSolution(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EquipmentFaq entity, long rowId) {
        // Stores the row id SQLite assigned into the entity and returns it as the key; when an id
        // was already set, rowId equals it because the column is the rowid alias.
        entity.setEquipmentFaqId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EquipmentFaq entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEquipmentFaqId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentFaq entity) {
        // Dereferences entity without a null check; false means the entity has no id yet, as
        // before its first insert.
        return entity.getEquipmentFaqId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be updated.
        return true;
    }
    
}
