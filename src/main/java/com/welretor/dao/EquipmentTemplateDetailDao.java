/*
 * Maps EquipmentTemplateDetail objects to the EQUIPMENT_TEMPLATE_DETAIL table for greenDAO's
 * AbstractDao. The table has no primary key, so the DAO's key type is Void and the key methods
 * return null; rows are told apart only by their column values. bindValues writes the four
 * nullable fields as integers at parameters 1 to 4, and the readEntity methods read them back from
 * cursor columns offset to offset+3.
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
 * DAO for table "EQUIPMENT_TEMPLATE_DETAIL".
*/
public class EquipmentTemplateDetailDao extends AbstractDao<EquipmentTemplateDetail, Void> {

    public static final String TABLENAME = "EQUIPMENT_TEMPLATE_DETAIL";

    /**
     * Properties of entity EquipmentTemplateDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument is false for all four properties, so none is a key, matching a table
         * with no PRIMARY KEY column.
         */
        public final static Property TemplateId = new Property(0, Long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property EquipmentTypeId = new Property(1, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property Quantity = new Property(2, Integer.class, "quantity", false, "QUANTITY");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
    }


    public EquipmentTemplateDetailDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentTemplateDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL or unique, so the same pair of template and equipment type can be
        // stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_TEMPLATE_DETAIL\" (" + //
                "\"TEMPLATE_ID\" INTEGER," + // 0: templateId
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 1: equipmentTypeId
                "\"QUANTITY\" INTEGER," + // 2: quantity
                "\"STATUS\" INTEGER);"); // 3: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_TEMPLATE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentTemplateDetail entity) {
        // Clearing first makes every null field bind as SQL NULL rather than keep a value from the
        // previous use of the statement.
        stmt.clearBindings();
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(1, templateId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            // The Integer quantity widens to long for bindLong, and readEntity narrows it back
            // with getInt.
            stmt.bindLong(3, quantity);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentTemplateDetail entity) {
        stmt.clearBindings();
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(1, templateId);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(2, equipmentTypeId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(3, quantity);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so every row yields null here whatever the offset.
        return null;
    }    

    @Override
    public EquipmentTemplateDetail readEntity(Cursor cursor, int offset) {
        // Each column is null-checked because none is declared NOT NULL; a NULL quantity gives a
        // null Integer rather than 0.
        EquipmentTemplateDetail entity = new EquipmentTemplateDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // templateId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // equipmentTypeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // quantity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentTemplateDetail entity, int offset) {
        // Refreshing in place reads the same four columns from the same offsets as the constructor
        // path, so both stay in step with Properties.
        entity.setTemplateId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(EquipmentTemplateDetail entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(EquipmentTemplateDetail entity) {
        // Always null, since the entity has no key field to return.
        return null;
    }

    @Override
    public boolean hasKey(EquipmentTemplateDetail entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
