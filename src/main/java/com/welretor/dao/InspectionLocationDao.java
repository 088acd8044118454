/*
 * Maps InspectionLocation objects to the INSPECTION_LOCATION table through greenDAO. The bind
 * methods write the four mapped fields into prepared statements, and the readEntity methods
 * rebuild objects from cursor rows. The table has no primary key column, so the key type is Void
 * and every key method reports no key. As a result, rows cannot be loaded, updated or deleted by
 * key, and inserted objects are left unchanged. Column positions are shared by Properties,
 * createTable, the bind indexes and the cursor offsets, and all four must stay in step.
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
 * DAO for table "INSPECTION_LOCATION".
*/
public class InspectionLocationDao extends AbstractDao<InspectionLocation, Void> {

    public static final String TABLENAME = "INSPECTION_LOCATION";

    /**
     * Properties of entity InspectionLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, used as the cursor offset when reading. The
         * last argument is the SQL column name used in createTable.
         */
        public final static Property InspectionLineId = new Property(0, Long.class, "inspectionLineId", false, "INSPECTION_LINE_ID");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property Sort = new Property(2, Integer.class, "sort", false, "SORT");
        public final static Property Note = new Property(3, String.class, "note", false, "NOTE");
    }


    public InspectionLocationDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_LOCATION\" (" + //
                "\"INSPECTION_LINE_ID\" INTEGER," + // 0: inspectionLineId
                "\"LOCATION_ID\" INTEGER," + // 1: locationId
                "\"SORT\" INTEGER," + // 2: sort
                "\"NOTE\" TEXT);"); // 3: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionLocation entity) {
        // greenDAO reuses statements across entities, so bindings are cleared first. A null field
        // then leaves its parameter unbound, which SQLite stores as NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(3, sort);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, for Android's own statement type; a
     * change to one must be made to both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionLocation entity) {
        stmt.clearBindings();
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(3, sort);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key can be read from a row.
        return null;
    }    

    @Override
    public InspectionLocation readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its position, so this also works when the entity's
        // columns sit inside a wider joined row. Every column is checked for NULL first, so
        // missing values stay null in the object.
        InspectionLocation entity = new InspectionLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inspectionLineId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // locationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sort
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // note
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionLocation entity, int offset) {
        entity.setInspectionLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSort(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(InspectionLocation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(InspectionLocation entity) {
        return null;
    }

    /**
     * Always false, so greenDAO's save inserts a new row for every InspectionLocation and never
     * updates an existing one.
     */
    @Override
    public boolean hasKey(InspectionLocation entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
