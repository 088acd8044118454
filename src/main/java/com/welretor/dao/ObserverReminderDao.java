/*
 * Maps ObserverReminder objects to the OBSERVER_REMINDER table for greenDAO, with a nullable Long
 * id as key. bindValues writes the five fields at positions 1 to 5, and readEntity reads them back
 * from offsets 0 to 4, in the same order as Properties and the CREATE TABLE list. A reminder saved
 * with a null id gets one from SQLite, and updateKeyAfterInsert copies it into the entity, after
 * which hasKey reports true.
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
 * DAO for table "OBSERVER_REMINDER".
*/
public class ObserverReminderDao extends AbstractDao<ObserverReminder, Long> {

    public static final String TABLENAME = "OBSERVER_REMINDER";

    /**
     * Properties of entity ObserverReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long with the primary-key flag set, so the key may be null until insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property RelationType = new Property(1, Integer.class, "relationType", false, "RELATION_TYPE");
        public final static Property OperationType = new Property(2, Integer.class, "operationType", false, "OPERATION_TYPE");
        public final static Property ObserverId = new Property(3, Long.class, "observerId", false, "OBSERVER_ID");
        public final static Property CreatorId = new Property(4, Long.class, "creatorId", false, "CREATOR_ID");
    }


    public ObserverReminderDao(DaoConfig config) {
        super(config);
    }
    
    public ObserverReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID has no NOT NULL, but as an INTEGER PRIMARY KEY it is the rowid alias, so a NULL there
        // is replaced by a new row id on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"OBSERVER_REMINDER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RELATION_TYPE\" INTEGER," + // 1: relationType
                "\"OPERATION_TYPE\" INTEGER," + // 2: operationType
                "\"OBSERVER_ID\" INTEGER," + // 3: observerId
                "\"CREATOR_ID\" INTEGER);"); // 4: creatorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OBSERVER_REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ObserverReminder entity) {
        // A null id stays unbound after the clear, which lets SQLite choose the row id; any other
        // null field is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A set id is inserted as given, so a plain INSERT of a second reminder with the same
            // id fails on the primary key.
            stmt.bindLong(1, id);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(2, relationType);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(3, operationType);
        }
 
        Long observerId = entity.getObserverId();
        if (observerId != null) {
            stmt.bindLong(4, observerId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ObserverReminder entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; a change to one
        // must be made to the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(2, relationType);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(3, operationType);
        }
 
        Long observerId = entity.getObserverId();
        if (observerId != null) {
            stmt.bindLong(4, observerId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike NoticeDao, this checks isNull first because ID is not declared NOT NULL; a NULL
        // key comes back as null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ObserverReminder readEntity(Cursor cursor, int offset) {
        // The id is read with the same null check, so the entity and readKey agree.
        ObserverReminder entity = new ObserverReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // relationType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // operationType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // observerId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // creatorId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ObserverReminder entity, int offset) {
        // Refills only the five columns; creator and observer keep whatever objects they held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRelationType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOperationType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setObserverId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ObserverReminder entity, long rowId) {
        // Fills in the id SQLite assigned; for a reminder inserted with id 7, rowId is 7 as well,
        // since ID is the rowid alias.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ObserverReminder entity) {
        // Null both for a null entity and for a reminder whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ObserverReminder entity) {
        // True once an id has been set by the caller or by updateKeyAfterInsert; a null entity
        // throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
