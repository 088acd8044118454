/*
 * Maps MalfunctionConfirmReminder objects to a SQLite table keyed by its ID column, on top of
 * greenDAO's AbstractDao. The Property ordinals, the createTable column order, the 1-based bind
 * indexes of both bindValues overloads and the cursor offsets of readKey and both readEntity
 * methods all follow one order: id, troubleId, operationType, observerId, missionSequence. They
 * must change together. An entity inserted with a null id gets its key from SQLite, which
 * updateKeyAfterInsert copies back; from then on getKey and hasKey report that key.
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
 * DAO for table "MALFUNCTION_CONFIRM_REMINDER".
*/
public class MalfunctionConfirmReminderDao extends AbstractDao<MalfunctionConfirmReminder, Long> {

    public static final String TABLENAME = "MALFUNCTION_CONFIRM_REMINDER";

    /**
     * Properties of entity MalfunctionConfirmReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key (fourth argument true); readKey and getKey use
         * this column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property TroubleId = new Property(1, Long.class, "troubleId", false, "TROUBLE_ID");
        public final static Property OperationType = new Property(2, Integer.class, "operationType", false, "OPERATION_TYPE");
        public final static Property ObserverId = new Property(3, Long.class, "observerId", false, "OBSERVER_ID");
        public final static Property MissionSequence = new Property(4, String.class, "missionSequence", false, "MISSION_SEQUENCE");
    }


    public MalfunctionConfirmReminderDao(DaoConfig config) {
        super(config);
    }
    
    public MalfunctionConfirmReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID an alias of the SQLite rowid, so leaving it unbound on
        // insert lets SQLite choose the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_CONFIRM_REMINDER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TROUBLE_ID\" INTEGER," + // 1: troubleId
                "\"OPERATION_TYPE\" INTEGER," + // 2: operationType
                "\"OBSERVER_ID\" INTEGER," + // 3: observerId
                "\"MISSION_SEQUENCE\" TEXT);"); // 4: missionSequence
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_CONFIRM_REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionConfirmReminder entity) {
        // Clears bindings from the previous use of the statement, so a null field here becomes SQL
        // NULL rather than the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, and for the rowid alias column SQLite then assigns one; a
            // set id is written with that exact value.
            stmt.bindLong(1, id);
        }
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(2, troubleId);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            // The index is the ordinal plus one: operationType has ordinal 2 and binds at 3. The
            // Integer is widened to long.
            stmt.bindLong(3, operationType);
        }
 
        Long observerId = entity.getObserverId();
        if (observerId != null) {
            stmt.bindLong(4, observerId);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(5, missionSequence);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionConfirmReminder entity) {
        // Mirrors the DatabaseStatement overload for an Android SQLiteStatement; the index order
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(2, troubleId);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(3, operationType);
        }
 
        Long observerId = entity.getObserverId();
        if (observerId != null) {
            stmt.bindLong(4, observerId);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(5, missionSequence);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; NULL yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MalfunctionConfirmReminder readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in Properties order; for example, with offset 2
        // observerId comes from column 5.
        MalfunctionConfirmReminder entity = new MalfunctionConfirmReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // troubleId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // operationType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // observerId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // missionSequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MalfunctionConfirmReminder entity, int offset) {
        // Overwrites every field of the given entity with the row's values, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTroubleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOperationType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setObserverId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMissionSequence(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MalfunctionConfirmReminder entity, long rowId) {
        // rowId is the id SQLite gave the new row; writing it into the entity makes getKey return
        // it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MalfunctionConfirmReminder entity) {
        // A null entity is tolerated and yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MalfunctionConfirmReminder entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null. An entity not yet
        // inserted, with a null id, reports false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
