/*
 * Maps Qrcode objects to the QRCODE table for greenDAO's AbstractDao. The key is a text column
 * supplied by the caller, so nothing is generated on insert, and the key is bound and read without
 * null handling. Properties ordinals give column positions for createTable and readEntity, and the
 * ordinal plus one gives the statement parameter in bindValues. Doubles are stored in REAL
 * columns.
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
 * DAO for table "QRCODE".
*/
public class QrcodeDao extends AbstractDao<Qrcode, String> {

    public static final String TABLENAME = "QRCODE";

    /**
     * Properties of entity Qrcode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Changing or adding a property means moving createTable, both bindValues overloads and
         * both readEntity methods to the same positions.
         */
        public final static Property QrcodeId = new Property(0, String.class, "qrcodeId", true, "QRCODE_ID");
        public final static Property Coordinate = new Property(1, String.class, "coordinate", false, "COORDINATE");
        public final static Property LocationText = new Property(2, String.class, "locationText", false, "LOCATION_TEXT");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property UserType = new Property(4, Integer.class, "userType", false, "USER_TYPE");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
    }


    public QrcodeDao(DaoConfig config) {
        super(config);
    }
    
    public QrcodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT PRIMARY KEY is not a row id alias, so inserting a second row with an existing
        // qrcodeId violates the unique key unless the insert replaces rows.
        db.execSQL("CREATE TABLE " + constraint + "\"QRCODE\" (" + //
                "\"QRCODE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: qrcodeId
                "\"COORDINATE\" TEXT," + // 1: coordinate
                "\"LOCATION_TEXT\" TEXT," + // 2: locationText
                "\"STATUS\" INTEGER," + // 3: status
                "\"USER_TYPE\" INTEGER," + // 4: userType
                "\"LONGITUDE\" REAL," + // 5: longitude
                "\"LATITUDE\" REAL);"); // 6: latitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QRCODE\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields as parameters 1 to 7; clearing first stops a reused statement from carrying the
     * previous entity's values into fields that are null now and therefore skipped.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Qrcode entity) {
        stmt.clearBindings();
 
        // The key is bound without a check, so qrcodeId must be set before any insert or update;
        // Android's bindString rejects null with an IllegalArgumentException.
        stmt.bindString(1, entity.getQrcodeId());
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(2, coordinate);
        }
 
        String locationText = entity.getLocationText();
        if (locationText != null) {
            stmt.bindString(3, locationText);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(5, userType);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Doubles are bound with bindDouble and read with getDouble, which matches the REAL
            // columns.
            stmt.bindDouble(6, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Qrcode entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getQrcodeId());
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(2, coordinate);
        }
 
        String locationText = entity.getLocationText();
        if (locationText != null) {
            stmt.bindString(3, locationText);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(5, userType);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // There is no isNull check because the column is NOT NULL; offset is where QRCODE's
        // columns begin in the cursor.
        return cursor.getString(offset + 0);
    }    

    /**
     * Creates a Qrcode from seven columns starting at offset, turning SQL NULL into null for every
     * column except the key.
     */
    @Override
    public Qrcode readEntity(Cursor cursor, int offset) {
        Qrcode entity = new Qrcode( //
            cursor.getString(offset + 0), // qrcodeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // coordinate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // locationText
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // userType
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6) // latitude
        );
        return entity;
    }
     
    /**
     * Refills an existing object from the row, setting fields back to null where the row holds
     * NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Qrcode entity, int offset) {
        entity.setQrcodeId(cursor.getString(offset + 0));
        entity.setCoordinate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocationText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUserType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
     }
    
    /**
     * rowId is ignored because the key is the caller's string; the existing qrcodeId is returned
     * and the entity is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(Qrcode entity, long rowId) {
        return entity.getQrcodeId();
    }
    
    @Override
    public String getKey(Qrcode entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getQrcodeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Qrcode entity) {
        // Requires a non-null entity; true only when qrcodeId is set.
        return entity.getQrcodeId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
