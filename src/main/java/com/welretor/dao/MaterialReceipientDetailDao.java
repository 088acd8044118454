/*
 * Maps MaterialReceipientDetail objects to rows of MATERIAL_RECEIPIENT_DETAIL through greenDAO's
 * AbstractDao. The bindValues methods fill statement parameters 1 to 7, and the readEntity methods
 * read the same seven columns from a cursor at a given offset, in the order the Properties
 * ordinals give. DETAIL_ID, the first column, is the primary key, and the row id SQLite returns
 * from an insert is copied back into the entity's detailId.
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
 * DAO for table "MATERIAL_RECEIPIENT_DETAIL".
*/
public class MaterialReceipientDetailDao extends AbstractDao<MaterialReceipientDetail, Long> {

    /**
     * The table name is also spelled out inside the quoted SQL of createTable and dropTable, so a
     * rename must change all three places.
     */
    public static final String TABLENAME = "MATERIAL_RECEIPIENT_DETAIL";

    /**
     * Properties of entity MaterialReceipientDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give each column's position. DetailId is ordinal 0 and the only primary-key
         * property, while StockOutId here is an ordinary nullable column.
         */
        public final static Property DetailId = new Property(0, long.class, "detailId", true, "DETAIL_ID");
        public final static Property StockOutId = new Property(1, Long.class, "stockOutId", false, "STOCK_OUT_ID");
        public final static Property StockId = new Property(2, Long.class, "stockId", false, "STOCK_ID");
        public final static Property Quantity = new Property(3, Integer.class, "quantity", false, "QUANTITY");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        /**
         * Both Date properties are stored as INTEGER epoch milliseconds taken from Date.getTime().
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    /**
     * Creates a DAO without a session; the two-argument constructor also hands the owning
     * DaoSession to the base class.
     */
    public MaterialReceipientDetailDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialReceipientDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring DETAIL_ID as INTEGER PRIMARY KEY makes it SQLite's row id alias, which lets
        // updateKeyAfterInsert use the insert's row id as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_RECEIPIENT_DETAIL\" (" + //
                "\"DETAIL_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: detailId
                "\"STOCK_OUT_ID\" INTEGER," + // 1: stockOutId
                "\"STOCK_ID\" INTEGER," + // 2: stockId
                "\"QUANTITY\" INTEGER," + // 3: quantity
                "\"STATUS\" INTEGER," + // 4: status
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 6: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_RECEIPIENT_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialReceipientDetail entity) {
        // The statement is reused, and null fields below are left unbound. Clearing first makes
        // those fields SQL NULL instead of the previous entity's values.
        stmt.clearBindings();
 
        // detailId is a primitive long, so it is always bound, and an unset id goes in as key 0.
        stmt.bindLong(1, entity.getDetailId());
 
        Long stockOutId = entity.getStockOutId();
        if (stockOutId != null) {
            stmt.bindLong(2, stockOutId);
        }
 
        Long stockId = entity.getStockId();
        if (stockId != null) {
            stmt.bindLong(3, stockId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            // quantity and status are Integer values widened to long by bindLong; a null leaves
            // the parameter cleared.
            stmt.bindLong(4, quantity);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date becomes epoch milliseconds, so one minute after the epoch is stored as 60000.
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialReceipientDetail entity) {
        // Mirrors the DatabaseStatement variant for a raw Android SQLiteStatement, so keep the
        // indexes and null checks identical in both.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getDetailId());
 
        Long stockOutId = entity.getStockOutId();
        if (stockOutId != null) {
            stmt.bindLong(2, stockOutId);
        }
 
        Long stockId = entity.getStockId();
        if (stockId != null) {
            stmt.bindLong(3, stockId);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(4, quantity);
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
        // The key is the first column, so it is read at offset + 0, with no null check because
        // DETAIL_ID is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MaterialReceipientDetail readEntity(Cursor cursor, int offset) {
        // Reads seven columns from offset onward and maps NULL to Java null for each nullable
        // field; with offset 2, detailId comes from column 2 and updateTime from column 8.
        MaterialReceipientDetail entity = new MaterialReceipientDetail( //
            cursor.getLong(offset + 0), // detailId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stockOutId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // stockId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // quantity
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialReceipientDetail entity, int offset) {
        // Overwrites every field of an existing entity with the same mapping, including setting
        // fields to null where the row holds NULL.
        entity.setDetailId(cursor.getLong(offset + 0));
        entity.setStockOutId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStockId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setQuantity(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaterialReceipientDetail entity, long rowId) {
        // Copies SQLite's row id into the key after an insert; an insert that returns row id 7
        // leaves detailId at 7.
        entity.setDetailId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialReceipientDetail entity) {
        // Only a null entity yields null; otherwise the primitive detailId is boxed, so an entity
        // that was never given an id reports 0.
        if(entity != null) {
            return entity.getDetailId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialReceipientDetail entity) {
        // Any call throws UnsupportedOperationException, because the primitive key always holds a
        // value and has no unset state.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks these entities as mutable, which is consistent with the
        // setter-based readEntity and updateKeyAfterInsert changing existing instances.
        return true;
    }
    
}
