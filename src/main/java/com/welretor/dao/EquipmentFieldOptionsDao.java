/*
 * A greenDAO data access object that maps EquipmentFieldOptions to the EQUIPMENT_FIELD_OPTIONS
 * table with three columns. The option id is the primary key, and an insert writes the new row id
 * back into it. Only the option text may be NULL. The owning field's id is always written, and the
 * schema adds no index or foreign key for it. Column order is shared by Properties, createTable,
 * both bindValues overloads and both readEntity overloads.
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
 * DAO for table "EQUIPMENT_FIELD_OPTIONS".
*/
public class EquipmentFieldOptionsDao extends AbstractDao<EquipmentFieldOptions, Long> {

    /**
     * Table name repeated literally in createTable and dropTable.
     */
    public static final String TABLENAME = "EQUIPMENT_FIELD_OPTIONS";

    /**
     * Properties of entity EquipmentFieldOptions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make FIELD_OPTION_ID the primary key, read at the cursor
         * offset and bound at position 1.
         */
        public final static Property FieldOptionId = new Property(0, long.class, "fieldOptionId", true, "FIELD_OPTION_ID");
        public final static Property FieldOptionText = new Property(1, String.class, "fieldOptionText", false, "FIELD_OPTION_TEXT");
        /**
         * A primitive long, so the column is NOT NULL. An option built without an owner writes 0
         * here.
         */
        public final static Property FieldId = new Property(2, long.class, "fieldId", false, "FIELD_ID");
    }

    

    public EquipmentFieldOptionsDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentFieldOptionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, a second call fails because the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_FIELD_OPTIONS\" (" + //
                "\"FIELD_OPTION_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fieldOptionId
                "\"FIELD_OPTION_TEXT\" TEXT," + // 1: fieldOptionText
                "\"FIELD_ID\" INTEGER NOT NULL );"); // 2: fieldId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_FIELD_OPTIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentFieldOptions entity) {
        // clearBindings first, so a null text on a reused statement becomes NULL instead of
        // keeping the previous option's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFieldOptionId());
 
        String fieldOptionText = entity.getFieldOptionText();
        if (fieldOptionText != null) {
            stmt.bindString(2, fieldOptionText);
        }
        // Bound without a null check because the primitive always has a value; this satisfies the
        // NOT NULL column.
        stmt.bindLong(3, entity.getFieldId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentFieldOptions entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFieldOptionId());
 
        String fieldOptionText = entity.getFieldOptionText();
        if (fieldOptionText != null) {
            stmt.bindString(2, fieldOptionText);
        }
        stmt.bindLong(3, entity.getFieldId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EquipmentFieldOptions readEntity(Cursor cursor, int offset) {
        // With offset 0, the id is read from index 0, the text from 1 and the owning field id from
        // 2. Only the text is checked for NULL, matching the schema.
        EquipmentFieldOptions entity = new EquipmentFieldOptions( //
            cursor.getLong(offset + 0), // fieldOptionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fieldOptionText
            cursor.getLong(offset + 2) // fieldId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentFieldOptions entity, int offset) {
        // Overwrites all three values of an existing object in place, for greenDAO's refresh and
        // reuse paths.
        entity.setFieldOptionId(cursor.getLong(offset + 0));
        entity.setFieldOptionText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFieldId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EquipmentFieldOptions entity, long rowId) {
        // FIELD_OPTION_ID is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key, and
        // it is copied into fieldOptionId.
        entity.setFieldOptionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EquipmentFieldOptions entity) {
        // A null entity gives a null key; otherwise the boxed fieldOptionId is returned, even when
        // it is 0.
        if(entity != null) {
            return entity.getFieldOptionId();
        } else {
            return null;
        }
    }

    /**
     * Throws on every call, because a primitive key cannot show whether one has been assigned.
     */
    @Override
    public boolean hasKey(EquipmentFieldOptions entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true, so greenDAO update operations are allowed on options.
        return true;
    }
    
}
