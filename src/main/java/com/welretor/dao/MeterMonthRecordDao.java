/*
 * Converts MeterMonthRecord objects to rows of the SQLite table METER_MONTH_RECORD and back
 * through greenDAO's AbstractDao, keyed by a Long record id. The Properties constants, the CREATE
 * TABLE column list, the bind indexes 1 to 12 and the cursor offsets offset+0 to offset+11 all
 * follow one column order. Together, bindValues and readEntity are the entire mapping between the
 * twelve fields and the twelve columns. The equipment and pictures fields of the entity never
 * reach the table, and a record's id comes from SQLite through updateKeyAfterInsert when it is
 * inserted without one.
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
 * DAO for table "METER_MONTH_RECORD".
*/
public class MeterMonthRecordDao extends AbstractDao<MeterMonthRecord, Long> {

    /**
     * Must equal the quoted table name that createTable and dropTable spell out separately.
     */
    public static final String TABLENAME = "METER_MONTH_RECORD";

    /**
     * Properties of entity MeterMonthRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n corresponds to cursor column offset+n and bind parameter n+1. For example,
         * Payment has ordinal 8, binds at 9 and is read from offset+8. Only MeterRecordId is
         * flagged as the primary key.
         */
        public final static Property MeterRecordId = new Property(0, Long.class, "meterRecordId", true, "METER_RECORD_ID");
        public final static Property EquipmentId = new Property(1, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Day = new Property(3, String.class, "day", false, "DAY");
        public final static Property Reading = new Property(4, Float.class, "reading", false, "READING");
        public final static Property Rate = new Property(5, Float.class, "rate", false, "RATE");
        public final static Property UsedAmount = new Property(6, Float.class, "usedAmount", false, "USED_AMOUNT");
        public final static Property Price = new Property(7, Float.class, "price", false, "PRICE");
        public final static Property Payment = new Property(8, Float.class, "payment", false, "PAYMENT");
        public final static Property ReadingMonth = new Property(9, String.class, "readingMonth", false, "READING_MONTH");
        public final static Property Note = new Property(10, String.class, "note", false, "NOTE");
        public final static Property CreateTime = new Property(11, Long.class, "createTime", false, "CREATE_TIME");
    }


    public MeterMonthRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed on to the base class.
     */
    public MeterMonthRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space lets the clause sit between "CREATE TABLE " and the quoted name.
        // Without it, creating an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // METER_RECORD_ID as INTEGER PRIMARY KEY is SQLite's rowid alias, so a null id on insert
        // gets a new value. The five money and reading fields are REAL, and DAY and READING_MONTH
        // are TEXT. No column other than the key has a constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_MONTH_RECORD\" (" + //
                "\"METER_RECORD_ID\" INTEGER PRIMARY KEY ," + // 0: meterRecordId
                "\"EQUIPMENT_ID\" TEXT," + // 1: equipmentId
                "\"TYPE\" TEXT," + // 2: type
                "\"DAY\" TEXT," + // 3: day
                "\"READING\" REAL," + // 4: reading
                "\"RATE\" REAL," + // 5: rate
                "\"USED_AMOUNT\" REAL," + // 6: usedAmount
                "\"PRICE\" REAL," + // 7: price
                "\"PAYMENT\" REAL," + // 8: payment
                "\"READING_MONTH\" TEXT," + // 9: readingMonth
                "\"NOTE\" TEXT," + // 10: note
                "\"CREATE_TIME\" INTEGER);"); // 11: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_MONTH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterMonthRecord entity) {
        // Clearing first matters because each null field below is simply skipped. Without it, a
        // reused statement would still carry the previous record's value at that index instead of
        // NULL.
        stmt.clearBindings();
 
        Long meterRecordId = entity.getMeterRecordId();
        if (meterRecordId != null) {
            // An unset id leaves index 1 as NULL, which lets SQLite assign the rowid.
            stmt.bindLong(1, meterRecordId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(4, day);
        }
 
        Float reading = entity.getReading();
        if (reading != null) {
            // Each Float field (reading, rate, usedAmount, price, payment) is widened to double
            // for its REAL column. A value like 12.3f is stored as about 12.30000019 and reads
            // back as 12.3f.
            stmt.bindDouble(5, reading);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(6, rate);
        }
 
        Float usedAmount = entity.getUsedAmount();
        if (usedAmount != null) {
            stmt.bindDouble(7, usedAmount);
        }
 
        Float price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(8, price);
        }
 
        Float payment = entity.getPayment();
        if (payment != null) {
            stmt.bindDouble(9, payment);
        }
 
        String readingMonth = entity.getReadingMonth();
        if (readingMonth != null) {
            stmt.bindString(10, readingMonth);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime is already a Long and goes into the INTEGER column without conversion, so
            // the full 64-bit range is kept.
            stmt.bindLong(12, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterMonthRecord entity) {
        // This is a copy of the DatabaseStatement overload for a raw Android SQLiteStatement. Any
        // change to one must be made to the other.
        stmt.clearBindings();
 
        Long meterRecordId = entity.getMeterRecordId();
        if (meterRecordId != null) {
            stmt.bindLong(1, meterRecordId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(4, day);
        }
 
        Float reading = entity.getReading();
        if (reading != null) {
            stmt.bindDouble(5, reading);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(6, rate);
        }
 
        Float usedAmount = entity.getUsedAmount();
        if (usedAmount != null) {
            stmt.bindDouble(7, usedAmount);
        }
 
        Float price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(8, price);
        }
 
        Float payment = entity.getPayment();
        if (payment != null) {
            stmt.bindDouble(9, payment);
        }
 
        String readingMonth = entity.getReadingMonth();
        if (readingMonth != null) {
            stmt.bindString(10, readingMonth);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset. A NULL key reads as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MeterMonthRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. The isNull checks keep SQL NULL as
        // Java null. getFloat narrows each REAL to float, so a stored 123.456789 comes back as
        // 123.45679f.
        MeterMonthRecord entity = new MeterMonthRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // meterRecordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // equipmentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // day
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // reading
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rate
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // usedAmount
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // price
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // payment
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // readingMonth
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // note
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterMonthRecord entity, int offset) {
        // Overwrites all twelve fields of an existing object, including setting a field to null
        // where its column is NULL. The equipment and pictures fields are left untouched.
        entity.setMeterRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDay(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReading(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setRate(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setUsedAmount(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setPrice(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPayment(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setReadingMonth(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MeterMonthRecord entity, long rowId) {
        // Copies the SQLite row id into the entity, so its id matches METER_RECORD_ID after an
        // insert that started with a null id.
        entity.setMeterRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MeterMonthRecord entity) {
        // Null-safe: a null entity yields a null key.
        if(entity != null) {
            return entity.getMeterRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterMonthRecord entity) {
        // Dereferences entity, so it must not be null. The result is false for a record whose id
        // is not yet assigned.
        return entity.getMeterRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update stored records in place, finding each row by its
        // METER_RECORD_ID key.
        return true;
    }
    
}
