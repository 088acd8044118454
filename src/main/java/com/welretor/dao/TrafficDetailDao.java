/*
 * greenDAO mapping between TrafficDetail objects and the TRAFFIC_DETAIL table, keyed by the Long
 * id. bindValues writes an entity's non-null fields as statement parameters 1 to 7. readEntity and
 * readKey read them back from cursor columns offset to offset+6, and Properties records the same
 * order for query building. After an insert, updateKeyAfterInsert copies the database row id into
 * the entity, and getKey and hasKey then expose it.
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
 * DAO for table "TRAFFIC_DETAIL".
*/
public class TrafficDetailDao extends AbstractDao<TrafficDetail, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TRAFFIC_DETAIL";

    /**
     * Properties of entity TrafficDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set to true; its ordinal 0 is also the key column that
         * readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Up = new Property(3, String.class, "up", false, "UP");
        public final static Property Down = new Property(4, String.class, "down", false, "DOWN");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property HttpStatus = new Property(6, Integer.class, "httpStatus", false, "HTTP_STATUS");
    }


    public TrafficDetailDao(DaoConfig config) {
        super(config);
    }
    
    public TrafficDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so repeated calls leave an existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite is the rowid itself, so inserting
        // with a null id lets the database choose one.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_DETAIL\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TYPE\" TEXT," + // 2: type
                "\"UP\" TEXT," + // 3: up
                "\"DOWN\" TEXT," + // 4: down
                "\"TIME\" TEXT," + // 5: time
                "\"HTTP_STATUS\" INTEGER);"); // 6: httpStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrafficDetail entity) {
        // Unbinds every parameter first, so null fields end up as SQL NULL rather than keeping a
        // value from the entity bound before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when set; an unset id leaves parameter 1 NULL, so the database assigns
            // the next rowid.
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(4, up);
        }
 
        String down = entity.getDown();
        if (down != null) {
            stmt.bindString(5, down);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        Integer httpStatus = entity.getHttpStatus();
        if (httpStatus != null) {
            // The Integer is widened to long; SQLite stores it in the INTEGER column, and
            // readEntity narrows it back with getInt.
            stmt.bindLong(7, httpStatus);
        }
    }

    /**
     * Same parameter order as the DatabaseStatement overload; a change to one must be made to
     * both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TrafficDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(4, up);
        }
 
        String down = entity.getDown();
        if (down != null) {
            stmt.bindString(5, down);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        Integer httpStatus = entity.getHttpStatus();
        if (httpStatus != null) {
            stmt.bindLong(7, httpStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; NULL maps to null, so an unsaved row
        // is not read as id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TrafficDetail readEntity(Cursor cursor, int offset) {
        // Columns are read at offset+0 through offset+6 in Properties order, each guarded by
        // isNull so that NULL stays null.
        TrafficDetail entity = new TrafficDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // up
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // down
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // httpStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TrafficDetail entity, int offset) {
        // In-place variant of readEntity that overwrites every field of an existing instance,
        // including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDown(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHttpStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TrafficDetail entity, long rowId) {
        // Example: inserting an entity with a null id that SQLite stores as row 42 sets id to 42
        // and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TrafficDetail entity) {
        // A null entity gives null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrafficDetail entity) {
        // Expects a non-null entity; returns true once an id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
