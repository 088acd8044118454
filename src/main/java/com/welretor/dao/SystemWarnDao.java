/*
 * greenDAO mapping between SystemWarn objects and the SYSTEM_WARN table, a keyless table of six
 * nullable columns. createTable and dropTable manage the schema. bindValues copies an entity's
 * non-null fields into a prepared statement, and the two readEntity methods copy a cursor row
 * back. All of them share one column order: Properties ordinal i is schema column i, statement
 * parameter i+1 and cursor column offset+i. The key type is Void, so the key methods return null
 * or false and no identity is tracked per row.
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
 * DAO for table "SYSTEM_WARN".
*/
public class SystemWarnDao extends AbstractDao<SystemWarn, Void> {

    /**
     * Table name, matching the literal quoted in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "SYSTEM_WARN";

    /**
     * Properties of entity SystemWarn.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by the bind and read code; the
         * boolean marks a primary key, and none of these columns sets it.
         */
        public final static Property Title = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property WarnValue = new Property(2, Double.class, "warnValue", false, "WARN_VALUE");
        public final static Property EquipmentId = new Property(3, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property FieldId = new Property(4, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }


    public SystemWarnDao(DaoConfig config) {
        super(config);
    }
    
    public SystemWarnDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY column is declared, which matches the Void key type of this DAO.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_WARN\" (" + //
                "\"TITLE\" TEXT," + // 0: title
                "\"CONTENT\" TEXT," + // 1: content
                "\"WARN_VALUE\" REAL," + // 2: warnValue
                "\"EQUIPMENT_ID\" TEXT," + // 3: equipmentId
                "\"FIELD_ID\" INTEGER," + // 4: fieldId
                "\"CREATE_TIME\" INTEGER);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYSTEM_WARN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemWarn entity) {
        // Clears values left by a previously bound entity, so a parameter skipped below because
        // its field is null stays NULL instead of keeping an old value.
        stmt.clearBindings();
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        Double warnValue = entity.getWarnValue();
        if (warnValue != null) {
            stmt.bindDouble(3, warnValue);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(4, equipmentId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(5, fieldId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // The Date becomes epoch milliseconds in an INTEGER column; for example, new
            // Date(1500) is stored as 1500.
            stmt.bindLong(6, createTime.getTime());
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; both must
     * keep the same parameter order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemWarn entity) {
        stmt.clearBindings();
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        Double warnValue = entity.getWarnValue();
        if (warnValue != null) {
            stmt.bindDouble(3, warnValue);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(4, equipmentId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(5, fieldId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
    }

    /**
     * There is no key column, so there is never a key to read.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public SystemWarn readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start. Each column is checked
        // with isNull first, so SQL NULL becomes a Java null instead of 0 or 0.0.
        SystemWarn entity = new SystemWarn( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // warnValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // equipmentId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fieldId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SystemWarn entity, int offset) {
        // Fills an existing instance in place, using the same column order and null handling as
        // the constructor-based readEntity.
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWarnValue(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setEquipmentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFieldId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /**
     * The insert's rowId is discarded because the entity has no id field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(SystemWarn entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(SystemWarn entity) {
        return null;
    }

    /**
     * Returns false for every entity, since there is no key field to test.
     */
    @Override
    public boolean hasKey(SystemWarn entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
