/*
 * Maps EquipmentPropertyValue objects to rows of EQUIPMENT_PROPERTY_VALUE for greenDAO's
 * AbstractDao, using a nullable Long id that SQLite assigns on insert. createTable sets up the
 * table plus an index on EQUIPMENT_ID, bindValues writes six fields into a statement, and readKey
 * and the readEntity methods read them back from a cursor. updateKeyAfterInsert, getKey and hasKey
 * manage the id, and the column order in Properties, CREATE TABLE, the bind indices and the cursor
 * offsets must stay in step.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EquipmentPropertyValueDao extends AbstractDao<EquipmentPropertyValue, Long> {

    public static final String TABLENAME = "EQUIPMENT_PROPERTY_VALUE";

    /**
     * Only Id is flagged as primary key; PropertyId is a plain column in this table and gets no
     * index in createTable.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EquipmentId = new Property(1, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property PropertyId = new Property(2, Long.class, "propertyId", false, "PROPERTY_ID");
        public final static Property PropertyName = new Property(3, String.class, "propertyName", false, "PROPERTY_NAME");
        public final static Property PropertyValue = new Property(4, String.class, "propertyValue", false, "PROPERTY_VALUE");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    }

    ;


    public EquipmentPropertyValueDao(DaoConfig config) {
        super(config);
    }

    public EquipmentPropertyValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite gives each new row an id larger than any it has handed out
        // for this table and does not reuse the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_PROPERTY_VALUE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EQUIPMENT_ID\" TEXT," + // 1: equipmentId
                "\"PROPERTY_ID\" INTEGER," + // 2: propertyId
                "\"PROPERTY_NAME\" TEXT," + // 3: propertyName
                "\"PROPERTY_VALUE\" TEXT," + // 4: propertyValue
                "\"STATUS\" INTEGER);"); // 5: status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_PROPERTY_VALUE_EQUIPMENT_ID" +
                " ON EQUIPMENT_PROPERTY_VALUE" +
                " (\"EQUIPMENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_PROPERTY_VALUE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentPropertyValue entity) {
        // Clearing first makes every null field below an SQL NULL rather than a value left bound
        // from the previous entity on this reused statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the insert writes NULL into ID and SQLite picks
        // the next id; a set id, for example 5, is written as is and the row keeps key 5.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }

        Long propertyId = entity.getPropertyId();
        if (propertyId != null) {
            stmt.bindLong(3, propertyId);
        }

        String propertyName = entity.getPropertyName();
        if (propertyName != null) {
            stmt.bindString(4, propertyName);
        }

        String propertyValue = entity.getPropertyValue();
        if (propertyValue != null) {
            stmt.bindString(5, propertyValue);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentPropertyValue entity) {
        // Same six bindings as the DatabaseStatement overload; the two must be kept identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }

        Long propertyId = entity.getPropertyId();
        if (propertyId != null) {
            stmt.bindLong(3, propertyId);
        }

        String propertyName = entity.getPropertyName();
        if (propertyName != null) {
            stmt.bindString(4, propertyName);
        }

        String propertyValue = entity.getPropertyValue();
        if (propertyValue != null) {
            stmt.bindString(5, propertyValue);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key type is a nullable Long, so the read checks isNull and returns null instead of 0
        // for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public EquipmentPropertyValue readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from six columns starting at offset, turning each NULL column into
        // null rather than into 0.
        EquipmentPropertyValue entity = new EquipmentPropertyValue( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // equipmentId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // propertyId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // propertyName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // propertyValue
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipmentPropertyValue entity, int offset) {
        // Overwrites every field of an existing instance, key included, from the same column
        // layout as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPropertyId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPropertyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPropertyValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EquipmentPropertyValue entity, long rowId) {
        // Writes the SQLite-assigned row id back, so an entity inserted with a null id holds its
        // new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EquipmentPropertyValue entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentPropertyValue entity) {
        // Key presence is just id != null, so a fresh object with no id yields false and one
        // filled by updateKeyAfterInsert or readEntity yields true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
