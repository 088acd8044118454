/*
 * Maps MaterialStock objects to the MATERIAL_STOCK table through greenDAO's AbstractDao.
 * Properties, the CREATE TABLE text, the bindValues positions and the readEntity offsets share one
 * column order. Unlike the two return DAOs, the key STOCK_ID is a nullable Long declared INTEGER
 * PRIMARY KEY without NOT NULL. An entity inserted with no id therefore leaves the key unbound,
 * SQLite picks the rowid, and updateKeyAfterInsert stores that rowid back on the object. For the
 * same reason, hasKey can answer by testing stockId for null.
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
 * DAO for table "MATERIAL_STOCK".
*/
public class MaterialStockDao extends AbstractDao<MaterialStock, Long> {

    public static final String TABLENAME = "MATERIAL_STOCK";

    /**
     * Properties of entity MaterialStock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key property at ordinal 0, typed Long so that it can be null before an insert.
         */
        public final static Property StockId = new Property(0, Long.class, "stockId", true, "STOCK_ID");
        public final static Property BuildingId = new Property(1, String.class, "buildingId", false, "BUILDING_ID");
        /**
         * APARTMENT_ID, FLOOR_ID, LOCATION_ID and MATERIAL_INFO_ID are stored as plain integer
         * ids; the table declares no constraint on them.
         */
        public final static Property ApartmentId = new Property(2, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property FloorId = new Property(3, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property LocationId = new Property(4, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property MaterialInfoId = new Property(5, Long.class, "materialInfoId", false, "MATERIAL_INFO_ID");
        /**
         * Quantity is nullable: a NULL column reads back as a null Integer, not as 0.
         */
        public final static Property Quantity = new Property(6, Integer.class, "quantity", false, "QUANTITY");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(8, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    public MaterialStockDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialStockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the prefix is empty, so creating over an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because NOT NULL is absent, inserting NULL into STOCK_ID makes SQLite assign a new
        // rowid, which is what lets entities be inserted with a null key.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_STOCK\" (" + //
                "\"STOCK_ID\" INTEGER PRIMARY KEY ," + // 0: stockId
                "\"BUILDING_ID\" TEXT," + // 1: buildingId
                "\"APARTMENT_ID\" INTEGER," + // 2: apartmentId
                "\"FLOOR_ID\" INTEGER," + // 3: floorId
                "\"LOCATION_ID\" INTEGER," + // 4: locationId
                "\"MATERIAL_INFO_ID\" INTEGER," + // 5: materialInfoId
                "\"QUANTITY\" INTEGER," + // 6: quantity
                "\"STATUS\" INTEGER," + // 7: status
                "\"CREATE_TIME\" INTEGER," + // 8: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 9: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_STOCK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialStock entity) {
        // Clearing earlier bindings is what turns each skipped null into NULL; without it, a
        // reused statement would carry the previous entity's values.
        stmt.clearBindings();
 
        Long stockId = entity.getStockId();
        if (stockId != null) {
            // The key is bound only when set. A new stock with a null stockId gets its id from
            // SQLite, typically 42 when the largest existing rowid is 41.
            stmt.bindLong(1, stockId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(3, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(4, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(5, locationId);
        }
 
        Long materialInfoId = entity.getMaterialInfoId();
        if (materialInfoId != null) {
            stmt.bindLong(6, materialInfoId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(7, quantity);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime is written as the epoch milliseconds returned by getTime.
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
    }

    /**
     * Mirror of the overload above for SQLiteStatement; both must bind positions 1 to 10
     * identically.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialStock entity) {
        stmt.clearBindings();
 
        Long stockId = entity.getStockId();
        if (stockId != null) {
            stmt.bindLong(1, stockId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(3, apartmentId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(4, floorId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(5, locationId);
        }
 
        Long materialInfoId = entity.getMaterialInfoId();
        if (materialInfoId != null) {
            stmt.bindLong(6, materialInfoId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(7, quantity);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the other DAOs, the key read tests isNull and returns null rather than a number
        // when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MaterialStock readEntity(Cursor cursor, int offset) {
        // Every argument, the key included, is tested with isNull. Columns are taken in order from
        // offset + 0 to offset + 9 and passed in the constructor's parameter order.
        MaterialStock entity = new MaterialStock( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // stockId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildingId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // apartmentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // floorId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // locationId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // materialInfoId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // quantity
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialStock entity, int offset) {
        // Refills an existing object in place with the same offsets; for example, a row starting
        // at offset 10 of a joined cursor is read from columns 10 to 19.
        entity.setStockId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBuildingId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApartmentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFloorId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLocationId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMaterialInfoId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setQuantity(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaterialStock entity, long rowId) {
        // Stores the SQLite rowid on the entity; after an insert with a null key, this is how the
        // object receives its generated id.
        entity.setStockId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialStock entity) {
        // A null entity gives a null key; otherwise stockId is returned as it is, which may itself
        // be null.
        if(entity != null) {
            return entity.getStockId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialStock entity) {
        // True once the entity has a stockId, whether the caller set it or updateKeyAfterInsert
        // did.
        return entity.getStockId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
