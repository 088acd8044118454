/*
 * greenDAO mapping between TrafficStatus objects and the TRAFFIC_STATUS table, keyed by the Long
 * id. Properties, the CREATE statement, bindValues and readEntity all share one column order:
 * ordinal i is parameter i+1 and cursor column offset+i. Non-null fields are bound, and NULL
 * columns read back as null. updateKeyAfterInsert stores the database row id on the entity, so
 * getKey and hasKey see it after saving.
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
 * DAO for table "TRAFFIC_STATUS".
*/
public class TrafficStatusDao extends AbstractDao<TrafficStatus, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable.
     */
    public static final String TABLENAME = "TRAFFIC_STATUS";

    /**
     * Properties of entity TrafficStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true argument marks id as the primary key; the other five properties are plain
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Time = new Property(1, String.class, "time", false, "TIME");
        public final static Property WifiDown = new Property(2, Long.class, "wifiDown", false, "WIFI_DOWN");
        public final static Property WifiUp = new Property(3, Long.class, "wifiUp", false, "WIFI_UP");
        public final static Property MobileDown = new Property(4, Long.class, "mobileDown", false, "MOBILE_DOWN");
        public final static Property MobileUp = new Property(5, Long.class, "mobileUp", false, "MOBILE_UP");
    }


    public TrafficStatusDao(DaoConfig config) {
        super(config);
    }
    
    public TrafficStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes the create a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID the SQLite rowid, so a null id on insert is replaced by an
        // assigned value; the four counters are INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_STATUS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIME\" TEXT," + // 1: time
                "\"WIFI_DOWN\" INTEGER," + // 2: wifiDown
                "\"WIFI_UP\" INTEGER," + // 3: wifiUp
                "\"MOBILE_DOWN\" INTEGER," + // 4: mobileDown
                "\"MOBILE_UP\" INTEGER);"); // 5: mobileUp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true keeps a drop of an absent table from failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrafficStatus entity) {
        // Clears earlier bindings, because null fields below are skipped and must reach the
        // statement as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unset id leaves parameter 1 NULL, which lets the database pick the rowid.
            stmt.bindLong(1, id);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
 
        Long wifiDown = entity.getWifiDown();
        if (wifiDown != null) {
            stmt.bindLong(3, wifiDown);
        }
 
        Long wifiUp = entity.getWifiUp();
        if (wifiUp != null) {
            stmt.bindLong(4, wifiUp);
        }
 
        Long mobileDown = entity.getMobileDown();
        if (mobileDown != null) {
            stmt.bindLong(5, mobileDown);
        }
 
        Long mobileUp = entity.getMobileUp();
        if (mobileUp != null) {
            stmt.bindLong(6, mobileUp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrafficStatus entity) {
        // Mirror of the DatabaseStatement overload for raw Android statements; keep both in step
        // with the column order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
 
        Long wifiDown = entity.getWifiDown();
        if (wifiDown != null) {
            stmt.bindLong(3, wifiDown);
        }
 
        Long wifiUp = entity.getWifiUp();
        if (wifiUp != null) {
            stmt.bindLong(4, wifiUp);
        }
 
        Long mobileDown = entity.getMobileDown();
        if (mobileDown != null) {
            stmt.bindLong(5, mobileDown);
        }
 
        Long mobileUp = entity.getMobileUp();
        if (mobileUp != null) {
            stmt.bindLong(6, mobileUp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column; NULL gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TrafficStatus readEntity(Cursor cursor, int offset) {
        // Builds a new instance from columns offset+0 to offset+5, mapping each NULL to null.
        TrafficStatus entity = new TrafficStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wifiDown
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // wifiUp
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // mobileDown
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // mobileUp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TrafficStatus entity, int offset) {
        // Overwrites every field of an existing instance, id included, from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWifiDown(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWifiUp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMobileDown(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMobileUp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TrafficStatus entity, long rowId) {
        // Example: a row stored as rowid 7 sets id to 7 and returns 7, so getKey then returns 7 as
        // well.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TrafficStatus entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrafficStatus entity) {
        // Needs a non-null entity; reports whether an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
