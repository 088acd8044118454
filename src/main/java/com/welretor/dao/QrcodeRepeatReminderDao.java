/*
 * Maps QrcodeRepeatReminder objects to the four-column QRCODE_REPEAT_REMINDER table for greenDAO.
 * The static methods create or drop the table, and the bindValues overloads copy an entity's
 * fields into statement parameters for writes. The read methods rebuild entities from cursor rows.
 * Column order is shared by the CREATE statement, the Properties ordinals, the 1-based bind
 * indexes and the cursor offsets, so all four must change together. The ID column is the key, and
 * after an insert the row id is written back into the entity.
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
 * DAO for table "QRCODE_REPEAT_REMINDER".
*/
public class QrcodeRepeatReminderDao extends AbstractDao<QrcodeRepeatReminder, Long> {

    public static final String TABLENAME = "QRCODE_REPEAT_REMINDER";

    /**
     * Properties of entity QrcodeRepeatReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal (0 to 3) is the column's position: the bind index is that ordinal plus one,
         * and the cursor read uses offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Qrcode = new Property(1, String.class, "qrcode", false, "QRCODE");
        public final static Property LocationId = new Property(2, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property EquipmentCount = new Property(3, Integer.class, "equipmentCount", false, "EQUIPMENT_COUNT");
    }

    public QrcodeRepeatReminderDao(DaoConfig config) {
        super(config);
    }

    public QrcodeRepeatReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing on a database that already has the table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"QRCODE_REPEAT_REMINDER\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"QRCODE\" TEXT," + // 1: qrcode
                "\"LOCATION_ID\" INTEGER," + // 2: locationId
                "\"EQUIPMENT_COUNT\" INTEGER);"); // 3: equipmentCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QRCODE_REPEAT_REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QrcodeRepeatReminder entity) {
        // The statement can be reused across entities, and a null field below is skipped rather
        // than bound, so without this clear it would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(2, qrcode);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }
 
        Integer equipmentCount = entity.getEquipmentCount();
        if (equipmentCount != null) {
            stmt.bindLong(4, equipmentCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QrcodeRepeatReminder entity) {
        // Binds exactly as the DatabaseStatement overload above, for the plain Android statement
        // type; a change to one must be made in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(2, qrcode);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }
 
        Integer equipmentCount = entity.getEquipmentCount();
        if (equipmentCount != null) {
            stmt.bindLong(4, equipmentCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row window that starts at offset; a NULL id comes
        // back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QrcodeRepeatReminder readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and each isNull check keeps a NULL column as a null field
        // instead of a 0 or empty default.
        QrcodeRepeatReminder entity = new QrcodeRepeatReminder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // qrcode
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // locationId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // equipmentCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QrcodeRepeatReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQrcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocationId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEquipmentCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QrcodeRepeatReminder entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, so SQLite's row id is the id; copying it back lets an entity
        // inserted without an id be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QrcodeRepeatReminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QrcodeRepeatReminder entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
