/*
 * Maps Equipment objects to rows of the EQUIPMENT table through greenDAO's AbstractDao. Rows are
 * keyed by a String equipment id that the caller must set, because SQLite never generates it.
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity into
 * an insert or update statement, and readKey and readEntity turn a cursor row back into a key or
 * an entity. Each of the sixteen columns has one fixed position, shared by the Properties ordinal,
 * the CREATE TABLE order, the bind parameter (ordinal plus one) and the cursor column (offset plus
 * ordinal), so a column added or moved must change in all of them together.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EQUIPMENT".
*/
public class EquipmentDao extends AbstractDao<Equipment, String> {

    /**
     * The SQL in createTable and dropTable spells this name out instead of reading this constant,
     * so a rename must change both.
     */
    public static final String TABLENAME = "EQUIPMENT";

    /**
     * Properties of entity Equipment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, the boolean marks the primary key (true only
         * here), and the last is the column name used in queries; for example EquipmentName has
         * ordinal 1, is bound as parameter 2 and is read from offset + 1.
         */
        public final static Property EquipmentId = new Property(0, String.class, "equipmentId", true, "EQUIPMENT_ID");
        public final static Property EquipmentName = new Property(1, String.class, "equipmentName", false, "EQUIPMENT_NAME");
        public final static Property OwnCode = new Property(2, String.class, "ownCode", false, "OWN_CODE");
        public final static Property FactoryCode = new Property(3, String.class, "factoryCode", false, "FACTORY_CODE");
        /**
         * Date properties such as this one live in INTEGER columns as Date.getTime() milliseconds,
         * written in bindValues and rebuilt with new Date(long) when read.
         */
        public final static Property BuyDate = new Property(4, java.util.Date.class, "buyDate", false, "BUY_DATE");
        public final static Property ProduceDate = new Property(5, java.util.Date.class, "produceDate", false, "PRODUCE_DATE");
        public final static Property InstallDate = new Property(6, java.util.Date.class, "installDate", false, "INSTALL_DATE");
        /**
         * Integer and Long properties map to INTEGER columns; Integer fields are read back with
         * getInt, matching the int range they were written from.
         */
        public final static Property DurableYears = new Property(7, Integer.class, "durableYears", false, "DURABLE_YEARS");
        public final static Property Model = new Property(8, String.class, "model", false, "MODEL");
        public final static Property EquipmentTypeId = new Property(9, Long.class, "equipmentTypeId", false, "EQUIPMENT_TYPE_ID");
        public final static Property ManufacturerId = new Property(10, Long.class, "manufacturerId", false, "MANUFACTURER_ID");
        public final static Property FactoryName = new Property(11, String.class, "factoryName", false, "FACTORY_NAME");
        public final static Property Status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(13, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UniqueTag = new Property(14, String.class, "uniqueTag", false, "UNIQUE_TAG");
        public final static Property PropertyType = new Property(15, Integer.class, "propertyType", false, "PROPERTY_TYPE");
    }


    /**
     * Takes the table configuration only; the second constructor also links the DaoSession passed
     * in.
     */
    public EquipmentDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for the table and both index statements, so with ifNotExists
        // true a repeated call skips all three instead of failing on an existing object.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals noted on each line; EQUIPMENT_ID
        // is TEXT and NOT NULL, so SQLite never supplies it and each row needs an id before
        // insert.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT\" (" + //
                "\"EQUIPMENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: equipmentId
                "\"EQUIPMENT_NAME\" TEXT," + // 1: equipmentName
                "\"OWN_CODE\" TEXT," + // 2: ownCode
                "\"FACTORY_CODE\" TEXT," + // 3: factoryCode
                "\"BUY_DATE\" INTEGER," + // 4: buyDate
                "\"PRODUCE_DATE\" INTEGER," + // 5: produceDate
                "\"INSTALL_DATE\" INTEGER," + // 6: installDate
                "\"DURABLE_YEARS\" INTEGER," + // 7: durableYears
                "\"MODEL\" TEXT," + // 8: model
                "\"EQUIPMENT_TYPE_ID\" INTEGER," + // 9: equipmentTypeId
                "\"MANUFACTURER_ID\" INTEGER," + // 10: manufacturerId
                "\"FACTORY_NAME\" TEXT," + // 11: factoryName
                "\"STATUS\" INTEGER," + // 12: status
                "\"CREATE_TIME\" INTEGER," + // 13: createTime
                "\"UNIQUE_TAG\" TEXT," + // 14: uniqueTag
                "\"PROPERTY_TYPE\" INTEGER);"); // 15: propertyType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_EQUIPMENT_ID ON EQUIPMENT" +
                " (\"EQUIPMENT_ID\");");
        // Second index, on OWN_CODE, for lookups filtered by that column.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EQUIPMENT_OWN_CODE ON EQUIPMENT" +
                " (\"OWN_CODE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Equipment entity) {
        // clearBindings resets every parameter to NULL; because null fields below are skipped
        // rather than bound, without this reset a now-null field would keep the value bound
        // earlier on the same statement.
        stmt.clearBindings();
 
        // The id is bound with no null check, unlike every other column, in line with the NOT NULL
        // primary key; it must be set before insert or update.
        stmt.bindString(1, entity.getEquipmentId());
 
        // Parameter index is ordinal plus one because SQLite parameters start at 1; a null field
        // stays unbound and is stored as NULL.
        String equipmentName = entity.getEquipmentName();
        if (equipmentName != null) {
            stmt.bindString(2, equipmentName);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(3, ownCode);
        }
 
        String factoryCode = entity.getFactoryCode();
        if (factoryCode != null) {
            stmt.bindString(4, factoryCode);
        }
 
        // Dates are written as epoch milliseconds, e.g. a Date 1500 ms after the epoch is bound as
        // 1500 to parameter 5.
        java.util.Date buyDate = entity.getBuyDate();
        if (buyDate != null) {
            stmt.bindLong(5, buyDate.getTime());
        }
 
        java.util.Date produceDate = entity.getProduceDate();
        if (produceDate != null) {
            stmt.bindLong(6, produceDate.getTime());
        }
 
        java.util.Date installDate = entity.getInstallDate();
        if (installDate != null) {
            stmt.bindLong(7, installDate.getTime());
        }
 
        // Integer and Long wrappers are unboxed for bindLong only after the null check, so a null
        // never reaches the unboxing.
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(8, durableYears);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(10, equipmentTypeId);
        }
 
        Long manufacturerId = entity.getManufacturerId();
        if (manufacturerId != null) {
            stmt.bindLong(11, manufacturerId);
        }
 
        String factoryName = entity.getFactoryName();
        if (factoryName != null) {
            stmt.bindString(12, factoryName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(14, createTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        Integer propertyType = entity.getPropertyType();
        if (propertyType != null) {
            stmt.bindLong(16, propertyType);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; both
     * must bind the same fields at the same indexes or rows written through one path would read
     * back with fields swapped.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Equipment entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getEquipmentId());
 
        String equipmentName = entity.getEquipmentName();
        if (equipmentName != null) {
            stmt.bindString(2, equipmentName);
        }
 
        String ownCode = entity.getOwnCode();
        if (ownCode != null) {
            stmt.bindString(3, ownCode);
        }
 
        String factoryCode = entity.getFactoryCode();
        if (factoryCode != null) {
            stmt.bindString(4, factoryCode);
        }
 
        java.util.Date buyDate = entity.getBuyDate();
        if (buyDate != null) {
            stmt.bindLong(5, buyDate.getTime());
        }
 
        java.util.Date produceDate = entity.getProduceDate();
        if (produceDate != null) {
            stmt.bindLong(6, produceDate.getTime());
        }
 
        java.util.Date installDate = entity.getInstallDate();
        if (installDate != null) {
            stmt.bindLong(7, installDate.getTime());
        }
 
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(8, durableYears);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        Long equipmentTypeId = entity.getEquipmentTypeId();
        if (equipmentTypeId != null) {
            stmt.bindLong(10, equipmentTypeId);
        }
 
        Long manufacturerId = entity.getManufacturerId();
        if (manufacturerId != null) {
            stmt.bindLong(11, manufacturerId);
        }
 
        String factoryName = entity.getFactoryName();
        if (factoryName != null) {
            stmt.bindString(12, factoryName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(14, createTime.getTime());
        }
 
        String uniqueTag = entity.getUniqueTag();
        if (uniqueTag != null) {
            stmt.bindString(15, uniqueTag);
        }
 
        Integer propertyType = entity.getPropertyType();
        if (propertyType != null) {
            stmt.bindLong(16, propertyType);
        }
    }

    /**
     * Reads only the key column at the start of this entity's columns, without an isNull check,
     * since the column is NOT NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Equipment readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding this entity's first column, so each field is read at
        // offset plus its ordinal, e.g. with offset 0 FACTORY_NAME comes from column 11; each
        // nullable column is tested with isNull first so a NULL becomes a null field rather than a
        // number or a Date built from getLong or getInt.
        Equipment entity = new Equipment( //
            cursor.getString(offset + 0), // equipmentId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // equipmentName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ownCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // factoryCode
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // buyDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // produceDate
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // installDate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // durableYears
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // model
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // equipmentTypeId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // manufacturerId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // factoryName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // createTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // uniqueTag
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // propertyType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Equipment entity, int offset) {
        // Refreshes an existing instance in place with the same column positions as the
        // constructor-based readEntity, overwriting every field including the id.
        entity.setEquipmentId(cursor.getString(offset + 0));
        entity.setEquipmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwnCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFactoryCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBuyDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setProduceDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setInstallDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setDurableYears(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEquipmentTypeId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setManufacturerId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setFactoryName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setUniqueTag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPropertyType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Equipment entity, long rowId) {
        // rowId is ignored: the key is the String id the entity already carries, so it is returned
        // unchanged and the entity is not modified.
        return entity.getEquipmentId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Equipment entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEquipmentId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity without a check, so it needs a non-null entity; it
     * returns true only when the id is set.
     */
    @Override
    public boolean hasKey(Equipment entity) {
        return entity.getEquipmentId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type can be updated.
        return true;
    }
    
}
