/*
 * Converts MeterInfo objects to rows of the SQLite table METER_INFO and back, on top of greenDAO's
 * AbstractDao with a Long primary key. The static createTable and dropTable methods manage the
 * schema. The Properties constants name the ten columns for queries. Writes go through bindValues,
 * which fills statement parameters 1 to 10. Reads go through readEntity, which takes cursor
 * columns offset+0 to offset+9. After an insert, updateKeyAfterInsert copies the SQLite row id
 * back into the object. Column order must match in all four places: Properties ordinals, the
 * CREATE TABLE column list, bind indexes and cursor offsets. Adding or reordering a field means
 * changing every one of them together.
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
 * DAO for table "METER_INFO".
*/
public class MeterInfoDao extends AbstractDao<MeterInfo, Long> {

    /**
     * Must equal the quoted table name that createTable and dropTable spell out on their own;
     * changing only this constant leaves the SQL pointing at the old table.
     */
    public static final String TABLENAME = "METER_INFO";

    /**
     * Properties of entity MeterInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal and the fourth marks the primary key;
         * only this column is the key. An ordinal n is read at cursor column offset+n and bound at
         * parameter n+1. For example, Rate has ordinal 5, is bound at index 6 and is read from
         * offset+5.
         */
        public final static Property MeterInfoId = new Property(0, Long.class, "meterInfoId", true, "METER_INFO_ID");
        public final static Property OwnCode = new Property(1, String.class, "ownCode", false, "OWN_CODE");
        public final static Property MeterType = new Property(2, String.class, "meterType", false, "METER_TYPE");
        public final static Property CompanyName = new Property(3, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property Place = new Property(4, String.class, "place", false, "PLACE");
        public final static Property Rate = new Property(5, Float.class, "rate", false, "RATE");
        public final static Property RowNum = new Property(6, Integer.class, "rowNum", false, "ROW_NUM");
        public final static Property ApartmentId = new Property(7, Long.class, "apartmentId", false, "APARTMENT_ID");
        public final static Property BuildingId = new Property(8, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
    }


    public MeterInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed to the base class only; nothing in this class reads it.
     */
    public MeterInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the concatenated SQL well formed. With true the statement
        // starts CREATE TABLE IF NOT EXISTS "METER_INFO". With false it starts CREATE TABLE
        // "METER_INFO", and SQLite raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid, so inserting a null id
        // makes SQLite choose one. No other column is NOT NULL, so every other field may be stored
        // as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_INFO\" (" + //
                "\"METER_INFO_ID\" INTEGER PRIMARY KEY ," + // 0: meterInfoId
                "\"OWN_CODE\" TEXT," + // 1: ownCode
                "\"METER_TYPE\" TEXT," + // 2: meterType
                "\"COMPANY_NAME\" TEXT," + // 3: companyName
                "\"PLACE\" TEXT," + // 4: place
                "\"RATE\" REAL," + // 5: rate
                "\"ROW_NUM\" INTEGER," + // 6: rowNum
                "\"APARTMENT_ID\" INTEGER," + // 7: apartmentId
                "\"BUILDING_ID\" TEXT," + // 8: buildingId
                "\"STATUS\" INTEGER);"); // 9: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite raise an error
        // rather than do nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterInfo entity) {
        // Statements can be reused across entities, so old bindings are cleared first. A field
        // skipped below because it is null then binds as SQL NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long meterInfoId = entity.getMeterInfoId();
        if (meterInfoId != null) {
            // Leaving parameter 1 unbound for a new entity inserts NULL into the rowid alias,
            // which is how a fresh id gets assigned.
            stmt.bindLong(1, meterInfoId);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(2, ownCode);
        }
 
        String meterType = entity.getMeterType();
        if (meterType != null) {
            stmt.bindString(3, meterType);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(4, companyName);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(5, place);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            // The Float is widened to double for a REAL column. For example, 0.1f is stored as
            // about 0.10000000149, not 0.1, and getFloat in readEntity narrows it back to 0.1f.
            stmt.bindDouble(6, rate);
        }
 
        Integer rowNum = entity.getRowNum();
        if (rowNum != null) {
            // The Integer is unboxed and widened to long; SQLite INTEGER holds any int value
            // without loss.
            stmt.bindLong(7, rowNum);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(8, apartmentId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(9, buildingId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterInfo entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement.
        // The two bodies must stay identical, or rows written through one path would differ from
        // rows written through the other.
        stmt.clearBindings();
 
        Long meterInfoId = entity.getMeterInfoId();
        if (meterInfoId != null) {
            stmt.bindLong(1, meterInfoId);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(2, ownCode);
        }
 
        String meterType = entity.getMeterType();
        if (meterType != null) {
            stmt.bindString(3, meterType);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(4, companyName);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(5, place);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(6, rate);
        }
 
        Integer rowNum = entity.getRowNum();
        if (rowNum != null) {
            stmt.bindLong(7, rowNum);
        }
 
        Long apartmentId = entity.getApartmentId();
        if (apartmentId != null) {
            stmt.bindLong(8, apartmentId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(9, buildingId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is the first
        // of them. A NULL key is returned as null rather than as a primitive long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MeterInfo readEntity(Cursor cursor, int offset) {
        // The arguments must follow the MeterInfo constructor's parameter order, which here is the
        // column order. The isNull checks keep SQL NULL as a Java null instead of letting getLong,
        // getFloat or getInt produce a number.
        MeterInfo entity = new MeterInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // meterInfoId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meterType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // place
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // rowNum
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // apartmentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // buildingId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterInfo entity, int offset) {
        // Refills an existing object from the same columns as the constructing overload. Every
        // field is overwritten, and a NULL column sets its field to null rather than leaving the
        // old value.
        entity.setMeterInfoId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeterType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlace(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRate(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setRowNum(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setApartmentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBuildingId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MeterInfo entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, and it equals METER_INFO_ID because
        // of the rowid alias. For example, inserting an entity with a null id that SQLite numbers
        // 42 leaves getMeterInfoId() returning 42.
        entity.setMeterInfoId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MeterInfo entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getMeterInfoId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterInfo entity) {
        // Unlike getKey, this dereferences entity, so callers must pass a non-null object. A null
        // id counts as "no key yet".
        return entity.getMeterInfoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored rows of this entity may be updated in place. Each row
        // can be found by its METER_INFO_ID key.
        return true;
    }
    
}
