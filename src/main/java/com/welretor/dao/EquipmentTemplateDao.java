/*
 * Maps EquipmentTemplate objects to the EQUIPMENT_TEMPLATE table for greenDAO's AbstractDao,
 * turning each field into a column on write and back on read. The key is a nullable Long, so the
 * insert path can let SQLite pick the id. bindValues leaves a null id unbound, the INTEGER PRIMARY
 * KEY column takes the new rowid, and updateKeyAfterInsert copies that rowid into the entity.
 * Dates travel as epoch milliseconds. Property ordinals, the createTable column order, bind
 * positions and cursor offsets must stay aligned, with ordinal n read from offset+n and bound at
 * n+1.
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
 * DAO for table "EQUIPMENT_TEMPLATE".
*/
public class EquipmentTemplateDao extends AbstractDao<EquipmentTemplate, Long> {

    public static final String TABLENAME = "EQUIPMENT_TEMPLATE";

    /**
     * Properties of entity EquipmentTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key property with a boxed type, matching a column declared INTEGER PRIMARY KEY without
         * NOT NULL, so a row can be inserted before it has an id.
         */
        public final static Property TemplateId = new Property(0, Long.class, "templateId", true, "TEMPLATE_ID");
        public final static Property TemplateName = new Property(1, String.class, "templateName", false, "TEMPLATE_NAME");
        public final static Property BuildingId = new Property(2, String.class, "buildingId", false, "BUILDING_ID");
        /**
         * Declared as Date but stored in an INTEGER column; bindValues and readEntity convert it
         * through milliseconds.
         */
        public final static Property CreateTime = new Property(3, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property CreatorId = new Property(4, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property UpdateTime = new Property(5, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
    }


    public EquipmentTemplateDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Choosing IF NOT EXISTS makes repeated calls do nothing; without it, a second call fails
        // because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_TEMPLATE\" (" + //
                "\"TEMPLATE_ID\" INTEGER PRIMARY KEY ," + // 0: templateId
                "\"TEMPLATE_NAME\" TEXT," + // 1: templateName
                "\"BUILDING_ID\" TEXT," + // 2: buildingId
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"CREATOR_ID\" INTEGER," + // 4: creatorId
                "\"UPDATE_TIME\" INTEGER," + // 5: updateTime
                "\"STATUS\" INTEGER);"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_TEMPLATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentTemplate entity) {
        // Cleared so that each field skipped for being null binds as SQL NULL, not as a value from
        // the previous use of the statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid for this INTEGER
        // PRIMARY KEY column.
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(1, templateId);
        }
 
        String templateName = entity.getTemplateName();
        if (templateName != null) {
            stmt.bindString(2, templateName);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date whose getTime() is 1500000 is written as the integer 1500000 in CREATE_TIME.
            stmt.bindLong(4, createTime.getTime());
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentTemplate entity) {
        stmt.clearBindings();
 
        Long templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindLong(1, templateId);
        }
 
        String templateName = entity.getTemplateName();
        if (templateName != null) {
            stmt.bindString(2, templateName);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime.getTime());
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is a boxed Long, so a NULL column reads as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EquipmentTemplate readEntity(Cursor cursor, int offset) {
        EquipmentTemplate entity = new EquipmentTemplate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // templateId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // templateName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildingId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // creatorId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updateTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentTemplate entity, int offset) {
        // Overwrites every mapped field of an existing object in place, setting a field to null
        // wherever its column is NULL; the details list is left as it was.
        entity.setTemplateId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemplateName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBuildingId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCreatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EquipmentTemplate entity, long rowId) {
        // rowId is either the id SQLite assigned or the one that was bound; writing it back means
        // the entity has its key after the insert even when it started with none.
        entity.setTemplateId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipmentTemplate entity) {
        if(entity != null) {
            return entity.getTemplateId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EquipmentTemplate entity) {
        // Returns false for a template whose id is still null, as for a new one before an insert
        // assigns its rowid.
        return entity.getTemplateId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
