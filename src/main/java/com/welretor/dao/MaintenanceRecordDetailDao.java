/*
 * Maps MaintenanceRecordDetail objects to a one-column SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long. createTable and dropTable build their SQL from the flags
 * they are given. The two bindValues overloads write the entity into a reused insert or update
 * statement. readKey and the readEntity methods turn a cursor row starting at a given offset back
 * into a key or an entity, and updateKeyAfterInsert stores the row id SQLite picked.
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
 * DAO for table "MAINTENANCE_RECORD_DETAIL".
*/
public class MaintenanceRecordDetailDao extends AbstractDao<MaintenanceRecordDetail, Long> {

    public static final String TABLENAME = "MAINTENANCE_RECORD_DETAIL";

    /**
     * Properties of entity MaintenanceRecordDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
    }


    public MaintenanceRecordDetailDao(DaoConfig config) {
        super(config);
    }
    
    public MaintenanceRecordDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAINTENANCE_RECORD_DETAIL\" (" + //
                "\"ID\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAINTENANCE_RECORD_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaintenanceRecordDetail entity) {
        // Clearing first matters because the statement is reused: a null id then stays unbound as
        // SQL NULL instead of keeping the previous entity's value, which lets the INTEGER PRIMARY
        // KEY column receive a new row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaintenanceRecordDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id column is nullable, so a NULL cell becomes a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MaintenanceRecordDetail readEntity(Cursor cursor, int offset) {
        MaintenanceRecordDetail entity = new MaintenanceRecordDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaintenanceRecordDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaintenanceRecordDetail entity, long rowId) {
        // After an insert with a null id, the row id SQLite assigned is written back, so the
        // object now carries the key of its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaintenanceRecordDetail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaintenanceRecordDetail entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
