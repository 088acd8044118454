/*
 * A greenDAO data access object that maps EquipmentField to the EQUIPMENT_FIELD table. The ordinal
 * of each Properties entry is its cursor offset, and that ordinal plus one is its statement bind
 * position. createTable, both bindValues overloads and both readEntity overloads must keep that
 * same order. A null wrapper field is left unbound and stored as SQL NULL. readEntity turns a NULL
 * back into null. updateTime travels as epoch milliseconds. The primary key is the primitive
 * fieldId, and an insert writes the new row id back into it.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EQUIPMENT_FIELD".
*/
public class EquipmentFieldDao extends AbstractDao<EquipmentField, Long> {

    /**
     * The same name is written literally in createTable, dropTable and the index statements, so a
     * rename must touch all of them.
     */
    public static final String TABLENAME = "EQUIPMENT_FIELD";

    /**
     * Properties of entity EquipmentField.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks FIELD_ID as the primary key. Ordinal 0 means this value is read at
         * cursor offset 0 and bound at statement position 1.
         */
        public final static Property FieldId = new Property(0, long.class, "fieldId", true, "FIELD_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property FieldTypeId = new Property(2, Long.class, "fieldTypeId", false, "FIELD_TYPE_ID");
        public final static Property FieldName = new Property(3, String.class, "fieldName", false, "FIELD_NAME");
        public final static Property FieldCode = new Property(4, String.class, "fieldCode", false, "FIELD_CODE");
        public final static Property FieldValue = new Property(5, String.class, "fieldValue", false, "FIELD_VALUE");
        public final static Property FieldValueColumn = new Property(6, String.class, "fieldValueColumn", false, "FIELD_VALUE_COLUMN");
        public final static Property Required = new Property(7, Integer.class, "required", false, "REQUIRED");
        public final static Property MaxFieldValue = new Property(8, String.class, "maxFieldValue", false, "MAX_FIELD_VALUE");
        public final static Property MinFieldValue = new Property(9, String.class, "minFieldValue", false, "MIN_FIELD_VALUE");
        /**
         * Declared as Date but stored in an INTEGER column as milliseconds from getTime.
         */
        public final static Property UpdateTime = new Property(10, Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property MaintenanceTypeId = new Property(12, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
    }

    

    /**
     * Builds the DAO from the table configuration without a session.
     */
    public EquipmentFieldDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session form lets greenDAO link this DAO to the other DAOs of the same session.
     */
    public EquipmentFieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix goes in front of the table and both indexes, so calling again with true
        // leaves an existing schema untouched. With false, a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, because readEntity reads by
        // position from the cursor offset.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_FIELD\" (" + //
                "\"FIELD_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fieldId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 1: equipmentTypeId
                "\"FIELD_TYPE_ID\" INTEGER," + // 2: fieldTypeId
                "\"FIELD_NAME\" TEXT," + // 3: fieldName
                "\"FIELD_CODE\" TEXT," + // 4: fieldCode
                "\"FIELD_VALUE\" TEXT," + // 5: fieldValue
                "\"FIELD_VALUE_COLUMN\" TEXT," + // 6: fieldValueColumn
                "\"REQUIRED\" INTEGER," + // 7: required
                "\"MAX_FIELD_VALUE\" TEXT," + // 8: maxFieldValue
                "\"MIN_FIELD_VALUE\" TEXT," + // 9: minFieldValue
                "\"UPDATE_TIME\" INTEGER," + // 10: updateTime
                "\"STATUS\" INTEGER," + // 11: status
                "\"MAINTENANCE_TYPE_ID\" INTEGER);"); // 12: maintenanceTypeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_FIELD_EQUIPMENT_TYPE_ID ON EQUIPMENT_FIELD" +
                " (\"EQUIPMENT_TYPE_ID\");");
        // Two indexes, on EQUIPMENT_TYPE_ID and FIELD_TYPE_ID, support queries that filter fields
        // by equipment type or field type.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_FIELD_FIELD_TYPE_ID ON EQUIPMENT_FIELD" +
                " (\"FIELD_TYPE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_FIELD\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement, with positions counted from 1. clearBindings comes
     * first because greenDAO reuses statements; without it, a column whose value is now null would
     * keep the previous entity's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentField entity) {
        stmt.clearBindings();
        // Always bound, because the primitive cannot be null. An entity never given an id writes
        // key 0.
        stmt.bindLong(1, entity.getFieldId());
 
        // Each nullable field is bound only when present; skipping it after clearBindings leaves
        // the parameter as SQL NULL.
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Long fieldTypeId = entity.getFieldTypeId();
        if (fieldTypeId != null) {
            stmt.bindLong(3, fieldTypeId);
        }
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(4, fieldName);
        }
 
        String fieldCode = entity.getFieldCode();
        if (fieldCode != null) {
            stmt.bindString(5, fieldCode);
        }
 
        String fieldValue = entity.getFieldValue();
        if (fieldValue != null) {
            stmt.bindString(6, fieldValue);
        }
 
        String fieldValueColumn = entity.getFieldValueColumn();
        if (fieldValueColumn != null) {
            stmt.bindString(7, fieldValueColumn);
        }
 
        // Integer fields widen to long for bindLong. readEntity narrows them back with getInt.
        Integer required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(8, required);
        }
 
        String maxFieldValue = entity.getMaxFieldValue();
        if (maxFieldValue != null) {
            stmt.bindString(9, maxFieldValue);
        }
 
        String minFieldValue = entity.getMinFieldValue();
        if (minFieldValue != null) {
            stmt.bindString(10, minFieldValue);
        }
 
        // Stored as milliseconds since the epoch, which readEntity turns back into a Date with new
        // java.util.Date.
        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(13, maintenanceTypeId);
        }
    }

    /**
     * Same mapping for the platform SQLiteStatement. Any change to one overload must be repeated
     * in the other, or the two write paths will store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentField entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFieldId());
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Long fieldTypeId = entity.getFieldTypeId();
        if (fieldTypeId != null) {
            stmt.bindLong(3, fieldTypeId);
        }
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(4, fieldName);
        }
 
        String fieldCode = entity.getFieldCode();
        if (fieldCode != null) {
            stmt.bindString(5, fieldCode);
        }
 
        String fieldValue = entity.getFieldValue();
        if (fieldValue != null) {
            stmt.bindString(6, fieldValue);
        }
 
        String fieldValueColumn = entity.getFieldValueColumn();
        if (fieldValueColumn != null) {
            stmt.bindString(7, fieldValueColumn);
        }
 
        Integer required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(8, required);
        }
 
        String maxFieldValue = entity.getMaxFieldValue();
        if (maxFieldValue != null) {
            stmt.bindString(9, maxFieldValue);
        }
 
        String minFieldValue = entity.getMinFieldValue();
        if (minFieldValue != null) {
            stmt.bindString(10, minFieldValue);
        }
 
        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(13, maintenanceTypeId);
        }
    }

    /**
     * The key is the first column of the entity's block in the cursor, at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EquipmentField readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 0, status is read
        // from index 11. The isNull checks return null instead of whatever number or string the
        // cursor gives for a NULL. fieldId is read without a check, matching its NOT NULL column.
        EquipmentField entity = new EquipmentField( //
            cursor.getLong(offset + 0), // fieldId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // equipmentTypeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // fieldTypeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fieldName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fieldCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fieldValue
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fieldValueColumn
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // required
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // maxFieldValue
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // minFieldValue
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // updateTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // maintenanceTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentField entity, int offset) {
        // Overwrites all thirteen stored values of an existing object in place. fieldType and
        // options are left as they were, so fieldType can end up disagreeing with the freshly read
        // fieldTypeId.
        entity.setFieldId(cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFieldTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFieldName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFieldCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFieldValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFieldValueColumn(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRequired(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMaxFieldValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMinFieldValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EquipmentField entity, long rowId) {
        // FIELD_ID is an INTEGER PRIMARY KEY, so SQLite's row id is the key, and it is copied into
        // the entity.
        entity.setFieldId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EquipmentField entity) {
        // A null entity gives a null key; any other entity gives its fieldId boxed, 0 included.
        if(entity != null) {
            return entity.getFieldId();
        } else {
            return null;
        }
    }

    /**
     * Throws on every call: a primitive key cannot express "no key yet".
     */
    @Override
    public boolean hasKey(EquipmentField entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true, so greenDAO update operations are allowed on this entity.
        return true;
    }
    
}
