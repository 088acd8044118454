/*
 * Maps EquipmentFieldType objects to the two-column EQUIPMENT_FIELD_TYPE table through AbstractDao
 * with a Long key. FIELD_TYPE_ID is an INTEGER PRIMARY KEY NOT NULL filled from the entity's
 * primitive long. After an insert, updateKeyAfterInsert writes SQLite's row id back into the
 * entity. The ordinals in Properties, the column order in createTable, bind positions 1 and 2, and
 * read offsets 0 and 1 must stay in step.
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
 * DAO for table "EQUIPMENT_FIELD_TYPE".
*/
public class EquipmentFieldTypeDao extends AbstractDao<EquipmentFieldType, Long> {

    public static final String TABLENAME = "EQUIPMENT_FIELD_TYPE";

    /**
     * Properties of entity EquipmentFieldType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks this as the primary-key property. Its type is primitive long, so it never
         * holds null.
         */
        public final static Property FieldTypeId = new Property(0, long.class, "fieldTypeId", true, "FIELD_TYPE_ID");
        public final static Property FieldTypeCode = new Property(1, String.class, "fieldTypeCode", false, "FIELD_TYPE_CODE");
    }


    public EquipmentFieldTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentFieldTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_FIELD_TYPE\" (" + //
                "\"FIELD_TYPE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fieldTypeId
                "\"FIELD_TYPE_CODE\" TEXT);"); // 1: fieldTypeCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_FIELD_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentFieldType entity) {
        stmt.clearBindings();
 
        // The id is bound with no null check because a primitive long cannot be null. An entity
        // that was never given an id is written with 0.
        stmt.bindLong(1, entity.getFieldTypeId());
 
        String fieldTypeCode = entity.getFieldTypeCode();
        if (fieldTypeCode != null) {
            stmt.bindString(2, fieldTypeCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentFieldType entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getFieldTypeId());
 
        String fieldTypeCode = entity.getFieldTypeCode();
        if (fieldTypeCode != null) {
            stmt.bindString(2, fieldTypeCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // There is no isNull check here because the column is NOT NULL, so getLong always reads a
        // stored value.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentFieldType readEntity(Cursor cursor, int offset) {
        // Only fieldTypeCode is checked for null, and a NULL code stays null in the entity.
        EquipmentFieldType entity = new EquipmentFieldType( //
            cursor.getLong(offset + 0), // fieldTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // fieldTypeCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentFieldType entity, int offset) {
        entity.setFieldTypeId(cursor.getLong(offset + 0));
        entity.setFieldTypeCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentFieldType entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, rowId equals FIELD_TYPE_ID, so the entity keeps the id
        // that was bound. For example, an entity inserted with id 7 gets 7 back.
        entity.setFieldTypeId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentFieldType entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getFieldTypeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentFieldType entity) {
        // Every call throws UnsupportedOperationException. The id is a primitive, so there is no
        // unset state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
