/*
 * Converts MeterProperty objects to rows of the SQLite table METER_PROPERTY and back through
 * greenDAO's AbstractDao with a String key. Unlike the row-id keyed tables, the key is the
 * caller-supplied EQUIPMENT_ID text. For that reason bindValues binds it unconditionally, readKey
 * reads it without a null check, and updateKeyAfterInsert ignores the row id SQLite returns. The
 * other five columns are optional and follow the same index scheme as the key: bind index n+1 and
 * cursor column offset+n for ordinal n.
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
 * DAO for table "METER_PROPERTY".
*/
public class MeterPropertyDao extends AbstractDao<MeterProperty, String> {

    public static final String TABLENAME = "METER_PROPERTY";

    /**
     * Properties of entity MeterProperty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and flagged as the key. A second plain insert with the same equipmentId breaks
         * the primary key's uniqueness, whereas greenDAO's insertOrReplace replaces the existing
         * row.
         */
        public final static Property EquipmentId = new Property(0, String.class, "equipmentId", true, "EQUIPMENT_ID");
        public final static Property CompanyName = new Property(1, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property Place = new Property(2, String.class, "place", false, "PLACE");
        public final static Property Rate = new Property(3, Float.class, "rate", false, "RATE");
        public final static Property PriceType = new Property(4, Integer.class, "priceType", false, "PRICE_TYPE");
        public final static Property RowNum = new Property(5, Integer.class, "rowNum", false, "ROW_NUM");
    }


    public MeterPropertyDao(DaoConfig config) {
        super(config);
    }
    
    public MeterPropertyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT PRIMARY KEY NOT NULL makes SQLite reject a missing key. Unlike an INTEGER PRIMARY
        // KEY, it is not a rowid alias, so SQLite never fills it in.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_PROPERTY\" (" + //
                "\"EQUIPMENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: equipmentId
                "\"COMPANY_NAME\" TEXT," + // 1: companyName
                "\"PLACE\" TEXT," + // 2: place
                "\"RATE\" REAL," + // 3: rate
                "\"PRICE_TYPE\" INTEGER," + // 4: priceType
                "\"ROW_NUM\" INTEGER);"); // 5: rowNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_PROPERTY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterProperty entity) {
        stmt.clearBindings();
 
        // There is no null check here, so equipmentId must be non-null. A null value is passed
        // straight to bindString, and Android's SQLite bindString rejects null with an
        // IllegalArgumentException.
        stmt.bindString(1, entity.getEquipmentId());
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(2, companyName);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(3, place);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(4, rate);
        }
 
        Integer priceType = entity.getPriceType();
        if (priceType != null) {
            stmt.bindLong(5, priceType);
        }
 
        Integer rowNum = entity.getRowNum();
        if (rowNum != null) {
            stmt.bindLong(6, rowNum);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterProperty entity) {
        stmt.clearBindings();
 
        // Same unconditional key binding as the DatabaseStatement overload. Keep both overloads
        // identical.
        stmt.bindString(1, entity.getEquipmentId());
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(2, companyName);
        }
 
        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(3, place);
        }
 
        Float rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(4, rate);
        }
 
        Integer priceType = entity.getPriceType();
        if (priceType != null) {
            stmt.bindLong(5, priceType);
        }
 
        Integer rowNum = entity.getRowNum();
        if (rowNum != null) {
            stmt.bindLong(6, rowNum);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the column is declared NOT NULL, so every stored row
        // has a key.
        return cursor.getString(offset + 0);
    }    

    @Override
    public MeterProperty readEntity(Cursor cursor, int offset) {
        // The key column is read directly and the optional columns go through isNull checks.
        // Arguments follow the MeterProperty constructor's order, and getFloat narrows the REAL
        // rate back to float.
        MeterProperty entity = new MeterProperty( //
            cursor.getString(offset + 0), // equipmentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // companyName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // place
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // rate
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // priceType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // rowNum
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterProperty entity, int offset) {
        // Refreshes every field of an existing object, including replacing its key with the stored
        // one.
        entity.setEquipmentId(cursor.getString(offset + 0));
        entity.setCompanyName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlace(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRate(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setPriceType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRowNum(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(MeterProperty entity, long rowId) {
        // rowId is SQLite's hidden row id, which is unrelated to this text key. Returning
        // equipmentId leaves the entity unchanged and reports its real key.
        return entity.getEquipmentId();
    }
    
    @Override
    public String getKey(MeterProperty entity) {
        if(entity != null) {
            // A null entity yields a null key instead of failing.
            return entity.getEquipmentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterProperty entity) {
        // Requires a non-null entity. It is false only when equipmentId was never set, and such an
        // entity cannot be inserted.
        return entity.getEquipmentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update stored rows in place, finding each one by its EQUIPMENT_ID
        // key.
        return true;
    }
    
}
