/*
 * Maps MaterialInfo objects to and from the MATERIAL_INFO table for greenDAO. Properties ordinals,
 * CREATE TABLE column order, bind indexes (ordinal plus one) and cursor offsets all describe the
 * same eleven columns and must change together. Writes go through one of two identical bindValues
 * overloads and reads go through readEntity. The key, MATERIAL_INFO_ID, is a primitive in the
 * entity and NOT NULL in the table, so it is always bound and always read without a NULL check,
 * and hasKey throws instead of answering.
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
 * DAO for table "MATERIAL_INFO".
*/
public class MaterialInfoDao extends AbstractDao<MaterialInfo, Long> {

    public static final String TABLENAME = "MATERIAL_INFO";

    /**
     * Properties of entity MaterialInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Typed as long.class rather than Long.class, matching the primitive field in
         * MaterialInfo.
         */
        public final static Property MaterialInfoId = new Property(0, long.class, "materialInfoId", true, "MATERIAL_INFO_ID");
        public final static Property BuildingId = new Property(1, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property MaterialName = new Property(2, String.class, "materialName", false, "MATERIAL_NAME");
        public final static Property MaterialCode = new Property(3, String.class, "materialCode", false, "MATERIAL_CODE");
        public final static Property Model = new Property(4, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(5, String.class, "brand", false, "BRAND");
        public final static Property Unit = new Property(6, String.class, "unit", false, "UNIT");
        public final static Property TypeId = new Property(7, Integer.class, "typeId", false, "TYPE_ID");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(9, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(10, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    public MaterialInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating the table again does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MATERIAL_INFO_ID is INTEGER PRIMARY KEY, so it aliases the SQLite row id; bindValues
        // always supplies a value for it.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_INFO\" (" + //
                "\"MATERIAL_INFO_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: materialInfoId
                "\"BUILDING_ID\" TEXT," + // 1: buildingId
                "\"MATERIAL_NAME\" TEXT," + // 2: materialName
                "\"MATERIAL_CODE\" TEXT," + // 3: materialCode
                "\"MODEL\" TEXT," + // 4: model
                "\"BRAND\" TEXT," + // 5: brand
                "\"UNIT\" TEXT," + // 6: unit
                "\"TYPE_ID\" INTEGER," + // 7: typeId
                "\"STATUS\" INTEGER," + // 8: status
                "\"CREATE_TIME\" INTEGER," + // 9: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 10: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialInfo entity) {
        // Resets all parameters, so columns whose field is null now receive NULL instead of a
        // value left over from a previous bind.
        stmt.clearBindings();
 
        // Bound unconditionally because the primitive cannot be null; a MaterialInfo whose id was
        // never set binds 0.
        stmt.bindLong(1, entity.getMaterialInfoId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        String materialName = entity.getMaterialName();
        if (materialName != null) {
            stmt.bindString(3, materialName);
        }
 
        String materialCode = entity.getMaterialCode();
        if (materialCode != null) {
            stmt.bindString(4, materialCode);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(5, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(6, brand);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(7, unit);
        }
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            // typeId and status are Integer values widened to long and stored as INTEGER.
            stmt.bindLong(8, typeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as epoch milliseconds. For example, new Date(86400000L) is stored as 86400000
            // and read back as an equal Date.
            stmt.bindLong(10, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialInfo entity) {
        // Mirror of the DatabaseStatement overload for the Android statement type; both must bind
        // the same indexes with the same null handling.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getMaterialInfoId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        String materialName = entity.getMaterialName();
        if (materialName != null) {
            stmt.bindString(3, materialName);
        }
 
        String materialCode = entity.getMaterialCode();
        if (materialCode != null) {
            stmt.bindString(4, materialCode);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(5, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(6, brand);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(7, unit);
        }
 
        Integer typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindLong(8, typeId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check, because the column is NOT NULL; the long is boxed to the DAO's Long key
        // type.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MaterialInfo readEntity(Cursor cursor, int offset) {
        // Only the key column is read without isNull; every other column maps NULL to null so it
        // does not surface as a default value.
        MaterialInfo entity = new MaterialInfo( //
            cursor.getLong(offset + 0), // materialInfoId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildingId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // materialName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // materialCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // model
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // brand
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // unit
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // typeId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createTime
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialInfo entity, int offset) {
        // Overwrites every field of the given instance in place, the key included, using the same
        // offsets as the constructing readEntity.
        entity.setMaterialInfoId(cursor.getLong(offset + 0));
        entity.setBuildingId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMaterialName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMaterialCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setModel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrand(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTypeId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaterialInfo entity, long rowId) {
        // Since the key column aliases the row id, the rowId reported for the insert equals the
        // stored key and is copied into the entity.
        entity.setMaterialInfoId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialInfo entity) {
        if(entity != null) {
            // Never null for a non-null entity, since the primitive is boxed; an id that was never
            // assigned comes back as 0.
            return entity.getMaterialInfoId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialInfo entity) {
        // A primitive key is always present, so whether the entity already has a key cannot be
        // told from it; callers that use hasKey get this exception instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO run updates for this entity type.
        return true;
    }
    
}
