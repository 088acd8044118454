/*
 * Maps PatrolLineLocation objects to rows of the PATROL_LINE_LOCATION table through greenDAO's
 * AbstractDao, keyed by a Long id. createTable and dropTable manage the schema. The two bindValues
 * overloads write an entity's five fields into a prepared statement, and readKey and the
 * readEntity methods read them back from a cursor. The column order in the CREATE TABLE text, the
 * Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets all follow one
 * sequence, so adding or moving a column means changing all four together.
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
 * DAO for table "PATROL_LINE_LOCATION".
*/
public class PatrolLineLocationDao extends AbstractDao<PatrolLineLocation, Long> {

    public static final String TABLENAME = "PATROL_LINE_LOCATION";

    /**
     * Properties of entity PatrolLineLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals are the 0-based column positions that readEntity adds to its offset, and the
         * last argument of each Property must match the column name used in createTable.
         */
        public final static Property PatrolLineId = new Property(0, Long.class, "patrolLineId", false, "PATROL_LINE_ID");
        /**
         * This is the only property flagged as the primary key. Its column is declared INTEGER
         * PRIMARY KEY, which in SQLite makes it an alias of the rowid.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "ID");
        public final static Property Sort = new Property(2, Integer.class, "sort", false, "SORT");
        public final static Property LocationId = new Property(3, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
    }


    public PatrolLineLocationDao(DaoConfig config) {
        super(config);
    }
    
    public PatrolLineLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the index statement, so with ifNotExists a
        // second run on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only LOCATION_ID gets an index here; PATROL_LINE_ID has none.
        db.execSQL("CREATE TABLE " + constraint + "\"PATROL_LINE_LOCATION\" (" + //
                "\"PATROL_LINE_ID\" INTEGER," + // 0: patrolLineId
                "\"ID\" INTEGER PRIMARY KEY ," + // 1: id
                "\"SORT\" INTEGER," + // 2: sort
                "\"LOCATION_ID\" INTEGER," + // 3: locationId
                "\"NOTE\" TEXT);");
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PATROL_LINE_LOCATION_LOCATION_ID" +
                " ON PATROL_LINE_LOCATION" +
                " (\"LOCATION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PATROL_LINE_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatrolLineLocation entity) {
        // The statement can be reused from one entity to the next, and null fields are skipped
        // rather than bound. Clearing first is what makes a null field go in as NULL instead of
        // the previous entity's value.
        stmt.clearBindings();
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(1, patrolLineId);
        }
 
        Long id = entity.getId();
        // A null id leaves parameter 2 as NULL, so SQLite picks a new rowid for the row;
        // updateKeyAfterInsert then writes that back into the entity.
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            // sort is an Integer and is widened to long for binding; readEntity narrows it back
            // with getInt.
            stmt.bindLong(3, sort);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatrolLineLocation entity) {
        // These are the same bindings as in the DatabaseStatement overload. The two must stay
        // identical, or rows would differ depending on which statement type is used.
        stmt.clearBindings();
 
        Long patrolLineId = entity.getPatrolLineId();
        if (patrolLineId != null) {
            stmt.bindLong(1, patrolLineId);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(3, sort);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(4, locationId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column, so it sits at offset + 1. offset is where this entity's
        // columns start in the cursor row.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public PatrolLineLocation readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the primitive getters cannot return
        // null, so a NULL column would otherwise not come back as null.
        PatrolLineLocation entity = new PatrolLineLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // patrolLineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sort
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // locationId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PatrolLineLocation entity, int offset) {
        // Overwrites every field of the given entity, setting null wherever the column is NULL.
        entity.setPatrolLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSort(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLocationId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PatrolLineLocation entity, long rowId) {
        // Because ID aliases the rowid, the rowid returned by the insert is the id. For example,
        // an insert with a null id that becomes row 42 leaves entity.getId() equal to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PatrolLineLocation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PatrolLineLocation entity) {
        // hasKey expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
