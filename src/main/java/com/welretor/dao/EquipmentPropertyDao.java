/*
 * Maps EquipmentProperty objects to rows of the EQUIPMENT_PROPERTY SQLite table for greenDAO's
 * AbstractDao, keyed by a primitive long property id. The static createTable and dropTable build
 * and remove the schema. bindValues writes an entity's nine fields into an insert or update
 * statement, and the readEntity methods rebuild or refill an entity from a cursor row. Column
 * positions are shared by the Properties ordinals, the CREATE TABLE column order, the bind indices
 * and the cursor offsets, so all four must change together.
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

public class EquipmentPropertyDao extends AbstractDao<EquipmentProperty, Long> {

    public static final String TABLENAME = "EQUIPMENT_PROPERTY";

    /**
     * Each Property's first argument is its 0-based column ordinal, and the fourth marks the
     * primary key; only PropertyId passes true. Ordinal n is bound at parameter n + 1 and read at
     * cursor offset + n, so UpdateTime, ordinal 7, binds at 8 and is read at offset + 7.
     */
    public static class Properties {
        public final static Property PropertyId = new Property(0, long.class, "propertyId", true, "PROPERTY_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property PropertyName = new Property(2, String.class, "propertyName", false, "PROPERTY_NAME");
        public final static Property MaxFieldValue = new Property(3, String.class, "maxFieldValue", false, "MAX_FIELD_VALUE");
        public final static Property MinFieldValue = new Property(4, String.class, "minFieldValue", false, "MIN_FIELD_VALUE");
        public final static Property Required = new Property(5, Integer.class, "required", false, "REQUIRED");
        public final static Property FieldTypeId = new Property(6, Long.class, "fieldTypeId", false, "FIELD_TYPE_ID");
        public final static Property UpdateTime = new Property(7, Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
    }

    ;


    public EquipmentPropertyDao(DaoConfig config) {
        super(config);
    }

    public EquipmentPropertyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so with ifNotExists true a
        // repeated call on an existing schema does nothing, while with false it fails on the
        // existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PROPERTY_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the table's rowid;
        // that is why updateKeyAfterInsert can copy the insert row id straight into propertyId.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_PROPERTY\" (" + //
                "\"PROPERTY_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: propertyId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 1: equipmentTypeId
                "\"PROPERTY_NAME\" TEXT," + // 2: propertyName
                "\"MAX_FIELD_VALUE\" TEXT," + // 3: maxFieldValue
                "\"MIN_FIELD_VALUE\" TEXT," + // 4: minFieldValue
                "\"REQUIRED\" INTEGER," + // 5: required
                "\"FIELD_TYPE_ID\" INTEGER," + // 6: fieldTypeId
                "\"UPDATE_TIME\" INTEGER," + // 7: updateTime
                "\"STATUS\" INTEGER);"); // 8: status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_PROPERTY_EQUIPMENT_TYPE_ID" +
                " ON EQUIPMENT_PROPERTY" +
                " (\"EQUIPMENT_TYPE_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops IDX_EQUIPMENT_PROPERTY_EQUIPMENT_TYPE_ID together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_PROPERTY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentProperty entity) {
        // Statements are reused, so clearing first is what turns a null field below into SQL NULL;
        // without it, an unbound parameter would keep the previous entity's value.
        stmt.clearBindings();
        // The key is bound with no null check, so the value from getPropertyId is always written
        // and SQLite never chooses this key itself.
        stmt.bindLong(1, entity.getPropertyId());

        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }

        String propertyName = entity.getPropertyName();
        if (propertyName != null) {
            stmt.bindString(3, propertyName);
        }

        String maxFieldValue = entity.getMaxFieldValue();
        if (maxFieldValue != null) {
            stmt.bindString(4, maxFieldValue);
        }

        String minFieldValue = entity.getMinFieldValue();
        if (minFieldValue != null) {
            stmt.bindString(5, minFieldValue);
        }

        Integer required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(6, required);
        }

        Long fieldTypeId = entity.getFieldTypeId();
        if (fieldTypeId != null) {
            stmt.bindLong(7, fieldTypeId);
        }

        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // Dates are stored as milliseconds since the epoch from Date.getTime(); a Date one
            // second after the epoch is stored as 1000, and readEntity turns it back with new
            // Date(long).
            stmt.bindLong(8, updateTime.getTime());
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentProperty entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPropertyId());

        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }

        String propertyName = entity.getPropertyName();
        if (propertyName != null) {
            stmt.bindString(3, propertyName);
        }

        String maxFieldValue = entity.getMaxFieldValue();
        if (maxFieldValue != null) {
            stmt.bindString(4, maxFieldValue);
        }

        String minFieldValue = entity.getMinFieldValue();
        if (minFieldValue != null) {
            stmt.bindString(5, minFieldValue);
        }

        Integer required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(6, required);
        }

        Long fieldTypeId = entity.getFieldTypeId();
        if (fieldTypeId != null) {
            stmt.bindLong(7, fieldTypeId);
        }

        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(8, updateTime.getTime());
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is made here because PROPERTY_ID is NOT NULL; offset lets the key be
        // read when this table's columns do not start at cursor column 0.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public EquipmentProperty readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from nine consecutive columns starting at offset. Each nullable
        // column is tested with isNull first because getLong and getInt cannot return null, so
        // without the test a NULL column would come back as a number.
        EquipmentProperty entity = new EquipmentProperty( //
                cursor.getLong(offset + 0), // propertyId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // equipmentTypeId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // propertyName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // maxFieldValue
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // minFieldValue
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // required
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // fieldTypeId
                cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // updateTime
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentProperty entity, int offset) {
        // Refills an existing instance in place using the same column layout as the
        // constructor-based readEntity, overwriting every field including the key.
        entity.setPropertyId(cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPropertyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMaxFieldValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMinFieldValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRequired(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFieldTypeId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EquipmentProperty entity, long rowId) {
        // Receives SQLite's new row id after an insert; because PROPERTY_ID is the rowid, this
        // keeps the entity's key equal to the stored one.
        entity.setPropertyId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EquipmentProperty entity) {
        if (entity != null) {
            return entity.getPropertyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentProperty entity) {
        // Throws UnsupportedOperationException for every entity, so any greenDAO path that asks
        // this DAO whether an entity has a key fails instead of getting an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that stored entities of this type may be updated and
        // refreshed.
        return true;
    }

}
