/*
 * greenDAO mapping between TroubleContact objects and the TROUBLE_CONTACT table, keyed by
 * troubleId. createTable and dropTable manage the schema. bindValues turns an entity into
 * statement parameters 1 to 8, and readKey and both readEntity methods turn cursor columns offset
 * to offset+7 back into values, with Dates carried as epoch milliseconds. All of these rely on the
 * column order fixed in Properties. updateKeyAfterInsert writes the assigned row id back, so
 * getKey and hasKey see the saved key.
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
 * DAO for table "TROUBLE_CONTACT".
*/
public class TroubleContactDao extends AbstractDao<TroubleContact, Long> {

    /**
     * Table name shared with the literals in the CREATE and DROP statements.
     */
    public static final String TABLENAME = "TROUBLE_CONTACT";

    /**
     * Properties of entity TroubleContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * troubleId carries the primary-key flag; ordinal 0 is where readKey finds it.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", true, "TROUBLE_ID");
        public final static Property ContactId = new Property(1, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property ContactNo = new Property(2, String.class, "contactNo", false, "CONTACT_NO");
        public final static Property ContactName = new Property(3, String.class, "contactName", false, "CONTACT_NAME");
        /**
         * Date-typed property; the column itself is INTEGER and holds epoch milliseconds.
         */
        public final static Property CreateTime = new Property(4, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(5, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(6, Long.class, "status", false, "STATUS");
        public final static Property BuildingId = new Property(7, String.class, "buildingId", false, "BUILDING_ID");
    }


    public TroubleContactDao(DaoConfig config) {
        super(config);
    }
    
    public TroubleContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes creation skip an existing table instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TROUBLE_ID as INTEGER PRIMARY KEY is the SQLite rowid, so two rows can never share a
        // troubleId, and a null one on insert is filled in by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"TROUBLE_CONTACT\" (" + //
                "\"TROUBLE_ID\" INTEGER PRIMARY KEY ," + // 0: troubleId
                "\"CONTACT_ID\" INTEGER," + // 1: contactId
                "\"CONTACT_NO\" TEXT," + // 2: contactNo
                "\"CONTACT_NAME\" TEXT," + // 3: contactName
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"UPDATE_TIME\" INTEGER," + // 5: updateTime
                "\"STATUS\" INTEGER," + // 6: status
                "\"BUILDING_ID\" TEXT);"); // 7: buildingId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TROUBLE_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TroubleContact entity) {
        // Resets all eight parameters first, so fields skipped below for being null bind as NULL
        // instead of leftovers from the last entity.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            // Bound only when set; leaving troubleId null lets the database assign it.
            stmt.bindLong(1, troubleId);
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(2, contactId);
        }
 
        String contactNo = entity.getContactNo();
        if (contactNo != null) {
            stmt.bindString(3, contactNo);
        }
 
        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(4, contactName);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Example: a createTime of new Date(86400000) is bound as 86400000 and read back as an
            // equal Date.
            stmt.bindLong(5, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            // status is a boxed Long and goes straight into the INTEGER column.
            stmt.bindLong(7, status);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(8, buildingId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TroubleContact entity) {
        // Same binding for a raw Android SQLiteStatement; its order must match the
        // DatabaseStatement overload and Properties.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(2, contactId);
        }
 
        String contactNo = entity.getContactNo();
        if (contactNo != null) {
            stmt.bindString(3, contactNo);
        }
 
        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(4, contactName);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(8, buildingId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column comes back as null, so an unsaved row is not mistaken for
        // troubleId 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TroubleContact readEntity(Cursor cursor, int offset) {
        // Columns offset+0 to offset+7 follow Properties order; both time columns become new Date
        // objects, and every NULL becomes null.
        TroubleContact entity = new TroubleContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contactName
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createTime
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // buildingId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TroubleContact entity, int offset) {
        // Refills an existing instance from the same eight columns, replacing troubleId and every
        // other field.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContactNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContactName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBuildingId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TroubleContact entity, long rowId) {
        // Example: an insert stored at rowid 12 sets troubleId to 12 and returns 12.
        entity.setTroubleId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TroubleContact entity) {
        // Gives null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getTroubleId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TroubleContact entity) {
        // Expects a non-null entity; returns true once troubleId holds a value.
        return entity.getTroubleId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
