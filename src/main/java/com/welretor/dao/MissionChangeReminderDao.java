/*
 * Maps MissionChangeReminder objects to rows of the MISSION_CHANGE_REMINDER SQLite table through
 * greenDAO's AbstractDao, using a Long ID as the primary key. createTable and dropTable manage the
 * schema. Both bindValues overloads write an entity's five fields into a statement, and readKey
 * and the two readEntity overloads turn a cursor row back into a key or an entity.
 * updateKeyAfterInsert, getKey and hasKey link the row id to the entity's id field. Column order
 * is shared by Properties, createTable, the bind positions and the cursor offsets, so all four
 * must change together.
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
 * DAO for table "MISSION_CHANGE_REMINDER".
*/
public class MissionChangeReminderDao extends AbstractDao<MissionChangeReminder, Long> {

    public static final String TABLENAME = "MISSION_CHANGE_REMINDER";

    /**
     * Properties of entity MissionChangeReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 and the true flag mark this property as the primary key. Each property's
         * ordinal equals its cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ChangeType = new Property(1, Integer.class, "changeType", false, "CHANGE_TYPE");
        public final static Property MissionType = new Property(2, Integer.class, "missionType", false, "MISSION_TYPE");
        public final static Property MissionTitle = new Property(3, String.class, "missionTitle", false, "MISSION_TITLE");
        public final static Property MissionSequence = new Property(4, String.class, "missionSequence", false, "MISSION_SEQUENCE");
    }


    public MissionChangeReminderDao(DaoConfig config) {
        super(config);
    }
    
    public MissionChangeReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring "ID" as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid. An insert
        // with no ID bound therefore gets an id from SQLite, and updateKeyAfterInsert copies that
        // id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MISSION_CHANGE_REMINDER\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHANGE_TYPE\" INTEGER," + // 1: changeType
                "\"MISSION_TYPE\" INTEGER," + // 2: missionType
                "\"MISSION_TITLE\" TEXT," + // 3: missionTitle
                "\"MISSION_SEQUENCE\" TEXT);"); // 4: missionSequence
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MISSION_CHANGE_REMINDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MissionChangeReminder entity) {
        // The same statement is reused for many entities. Clearing it first makes any field left
        // unbound below, such as a null title, go in as NULL rather than as the value bound for
        // the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the property ordinal: id (ordinal 0) goes
            // to parameter 1 and missionSequence (ordinal 4) goes to parameter 5.
            stmt.bindLong(1, id);
        }
 
        Integer changeType = entity.getChangeType();
        if (changeType != null) {
            // The Integer is widened to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(2, changeType);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(3, missionType);
        }
 
        String missionTitle = entity.getMissionTitle();
        if (missionTitle != null) {
            stmt.bindString(4, missionTitle);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(5, missionSequence);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MissionChangeReminder entity) {
        // Binds the same values as the DatabaseStatement overload, but for the platform
        // SQLiteStatement. The two overloads must stay in step when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer changeType = entity.getChangeType();
        if (changeType != null) {
            stmt.bindLong(2, changeType);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(3, missionType);
        }
 
        String missionTitle = entity.getMissionTitle();
        if (missionTitle != null) {
            stmt.bindString(4, missionTitle);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(5, missionSequence);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. Checking isNull first
        // keeps a NULL ID as a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MissionChangeReminder readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before it is read, so SQL NULL becomes a null field. With
        // offset 0, column 3 fills missionTitle and column 4 fills missionSequence.
        MissionChangeReminder entity = new MissionChangeReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // changeType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // missionType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // missionTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // missionSequence
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MissionChangeReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChangeType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMissionType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMissionTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMissionSequence(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MissionChangeReminder entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. It is stored on the entity and also
        // returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MissionChangeReminder entity) {
        // Returns null for a null entity. hasKey below has no such check and needs a non-null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MissionChangeReminder entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets rows of this table be updated from entities.
        return true;
    }
    
}
