/*
 * Maps Apartment objects to the APARTMENT table for greenDAO: it creates and drops the table,
 * binds an entity's fields to insert or update statements, and builds or refills entities from
 * cursor rows. Each Properties ordinal is the column's position. The bind index is that ordinal
 * plus one, and cursor reads use offset plus the ordinal, so the schema, the properties, the
 * binding and the reading must all stay in step. The primary key is a primitive long, so it is
 * always bound from the entity.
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
 * DAO for table "APARTMENT".
*/
public class ApartmentDao extends AbstractDao<Apartment, Long> {

    public static final String TABLENAME = "APARTMENT";

    /**
     * Properties of entity Apartment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, mapped to APARTMENT_ID, which createTable
         * declares INTEGER PRIMARY KEY NOT NULL.
         */
        public final static Property ApartmentId = new Property(0, long.class, "apartmentId", true, "APARTMENT_ID");
        public final static Property ApartmentName = new Property(1, String.class, "apartmentName", false, "APARTMENT_NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property BuildingId = new Property(3, String.class, "buildingId", false, "BUILDING_ID");
        /**
         * Example of the index rule: ordinal 4, NATURE_ID, is bound at parameter 5 and read at
         * offset + 4.
         */
        public final static Property NatureId = new Property(4, Integer.class, "natureId", false, "NATURE_ID");
        /**
         * Declared as java.util.Date but stored as an INTEGER millisecond value; see bindValues
         * and readEntity.
         */
        public final static Property FoundDate = new Property(5, java.util.Date.class, "foundDate", false, "FOUND_DATE");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property OvergroundCount = new Property(7, Integer.class, "overgroundCount", false, "OVERGROUND_COUNT");
        public final static Property UndergroundCount = new Property(8, Integer.class, "undergroundCount", false, "UNDERGROUND_COUNT");
        public final static Property DurableYears = new Property(9, Integer.class, "durableYears", false, "DURABLE_YEARS");
        public final static Property CreateTime = new Property(10, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
    }


    public ApartmentDao(DaoConfig config) {
        super(config);
    }
    
    public ApartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APARTMENT\" (" + //
                "\"APARTMENT_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: apartmentId
                "\"APARTMENT_NAME\" TEXT," + // 1: apartmentName
                "\"CODE\" TEXT," + // 2: code
                "\"BUILDING_ID\" TEXT," + // 3: buildingId
                "\"NATURE_ID\" INTEGER," + // 4: natureId
                "\"FOUND_DATE\" INTEGER," + // 5: foundDate
                "\"NOTE\" TEXT," + // 6: note
                "\"OVERGROUND_COUNT\" INTEGER," + // 7: overgroundCount
                "\"UNDERGROUND_COUNT\" INTEGER," + // 8: undergroundCount
                "\"DURABLE_YEARS\" INTEGER," + // 9: durableYears
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"STATUS\" INTEGER);"); // 11: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APARTMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Apartment entity) {
        // The compiled statement is reused across entities. Clearing first ensures a null field
        // leaves its parameter unbound, which SQLite stores as NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // apartmentId is primitive, so it is bound without a null check, and a never-set id is
        // inserted as 0.
        stmt.bindLong(1, entity.getApartmentId());
 
        String apartmentName = entity.getApartmentName();
        if (apartmentName != null) {
            stmt.bindString(2, apartmentName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(4, buildingId);
        }
 
        Integer natureId = entity.getNatureId();
        if (natureId != null) {
            stmt.bindLong(5, natureId);
        }
 
        java.util.Date foundDate = entity.getFoundDate();
        if (foundDate != null) {
            // Dates are stored as getTime() milliseconds since the epoch; readEntity rebuilds them
            // with new Date(long).
            stmt.bindLong(6, foundDate.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Integer overgroundCount = entity.getOvergroundCount();
        if (overgroundCount != null) {
            stmt.bindLong(8, overgroundCount);
        }
 
        Integer undergroundCount = entity.getUndergroundCount();
        if (undergroundCount != null) {
            stmt.bindLong(9, undergroundCount);
        }
 
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(10, durableYears);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Apartment entity) {
        // Same binding as the DatabaseStatement version above, for the platform SQLiteStatement;
        // any column change must be made in both.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getApartmentId());
 
        String apartmentName = entity.getApartmentName();
        if (apartmentName != null) {
            stmt.bindString(2, apartmentName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(4, buildingId);
        }
 
        Integer natureId = entity.getNatureId();
        if (natureId != null) {
            stmt.bindLong(5, natureId);
        }
 
        java.util.Date foundDate = entity.getFoundDate();
        if (foundDate != null) {
            stmt.bindLong(6, foundDate.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Integer overgroundCount = entity.getOvergroundCount();
        if (overgroundCount != null) {
            stmt.bindLong(8, overgroundCount);
        }
 
        Integer undergroundCount = entity.getUndergroundCount();
        if (undergroundCount != null) {
            stmt.bindLong(9, undergroundCount);
        }
 
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(10, durableYears);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because APARTMENT_ID is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Apartment readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which lets the same code read
        // from a query that places other columns first. Each nullable column is tested with isNull
        // before reading, so a stored NULL is kept apart from 0.
        Apartment entity = new Apartment( //
            cursor.getLong(offset + 0), // apartmentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // apartmentName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // buildingId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // natureId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // foundDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // overgroundCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // undergroundCount
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // durableYears
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // createTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Apartment entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // path; greenDAO uses this form when refreshing a loaded entity.
        entity.setApartmentId(cursor.getLong(offset + 0));
        entity.setApartmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBuildingId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNatureId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFoundDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOvergroundCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUndergroundCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDurableYears(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Apartment entity, long rowId) {
        // APARTMENT_ID is an INTEGER PRIMARY KEY and so is the SQLite rowid itself; copying rowId
        // back keeps the entity's key equal to the stored row's.
        entity.setApartmentId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Apartment entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getApartmentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Apartment entity) {
        // A primitive key has no unset state to test, so this throws on every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO it may write back into the entity, which is what allows
        // updateKeyAfterInsert to set the key after an insert.
        return true;
    }
    
}
