/*
 * Maps EquipmentUsableRange objects to and from the EQUIPMENT_USABLE_RANGE table for greenDAO's
 * AbstractDao, which handles the queries and calls these hooks. createTable and dropTable issue
 * the schema SQL. The bindValues overloads write an entity into a prepared statement by column
 * position. The readEntity variants rebuild an entity from a cursor at the same positions. The
 * column indexes in Properties, the CREATE TABLE column order, the bind positions (index + 1) and
 * the cursor offsets must stay in step, or values land in the wrong fields.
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
 * DAO for table "EQUIPMENT_USABLE_RANGE".
*/
public class EquipmentUsableRangeDao extends AbstractDao<EquipmentUsableRange, Long> {

    /**
     * Unquoted table name, which matches the quoted name in the SQL below.
     */
    public static final String TABLENAME = "EQUIPMENT_USABLE_RANGE";

    /**
     * Properties of entity EquipmentUsableRange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is also the cursor offset read by
         * readEntity and one less than the bind index. The true flag marks this as the primary
         * key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property EquipmentTypeId = new Property(2, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property OrganizationNo = new Property(3, Long.class, "organizationNo", false, "ORGANIZATION_NO");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    public EquipmentUsableRangeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentUsableRangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds even when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID has NOT NULL here because the entity's key is a primitive long and always has a
        // value. CREATE_TIME and UPDATE_TIME are INTEGER columns that hold epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_USABLE_RANGE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 2: equipmentTypeId
                "\"ORGANIZATION_NO\" INTEGER," + // 3: organizationNo
                "\"STATUS\" INTEGER," + // 4: status
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 6: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_USABLE_RANGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentUsableRange entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below because it is
        // null is written as NULL rather than keeping a value from an earlier bind on the same
        // statement.
        stmt.clearBindings();
 
        // The id is always bound because it is primitive, so an entity whose id was never set is
        // written with id 0.
        stmt.bindLong(1, entity.getId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(3, equipmentTypeId);
        }
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(4, organizationNo);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Dates are bound as their millisecond value, e.g. a Date 1500 ms after the epoch
            // binds 1500 into parameter 6.
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for the platform SQLiteStatement type. A
     * change to one overload must be repeated in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentUsableRange entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(3, equipmentTypeId);
        }
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(4, organizationNo);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because the ID column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentUsableRange readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 3, for
        // example, id comes from column 3 and updateTime from column 9. Each nullable column is
        // checked with isNull first so NULL becomes Java null rather than 0.
        EquipmentUsableRange entity = new EquipmentUsableRange( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // equipmentTypeId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // organizationNo
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentUsableRange entity, int offset) {
        // Overwrites every mapped field of an existing instance, so values read earlier are
        // replaced, including with null.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEquipmentTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrganizationNo(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentUsableRange entity, long rowId) {
        // Writes the SQLite rowid produced by the insert back into the entity so later updates and
        // deletes target the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentUsableRange entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentUsableRange entity) {
        // This entity type does not support asking whether a key is present; any call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the DAO to update existing rows from this entity, not only insert them.
        return true;
    }
    
}
