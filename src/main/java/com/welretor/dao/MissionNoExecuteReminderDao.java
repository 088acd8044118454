/*
 * Maps MissionNoExecuteReminder to its table for greenDAO's AbstractDao, keyed by the Long id.
 * bindValues copies the six fields into statement slots 1 to 6 for writes, and readKey and
 * readEntity read them back from cursor columns offset to offset+5. Properties ordinals, CREATE
 * TABLE column order, bind indices and cursor offsets must stay aligned. SQLite has no date type,
 * so both times are kept as INTEGER millisecond counts and rebuilt as new Date objects on every
 * read.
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
 * DAO for table "MISSION_NO_EXECUTE_REMINDER".
*/
public class MissionNoExecuteReminderDao extends AbstractDao<MissionNoExecuteReminder, Long> {

    public static final String TABLENAME = "MISSION_NO_EXECUTE_REMINDER";

    /**
     * Properties of entity MissionNoExecuteReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 give each property's column position. The two time properties keep
         * java.util.Date as their Java type although their columns are INTEGER.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MissionType = new Property(1, Integer.class, "missionType", false, "MISSION_TYPE");
        public final static Property MissionSequence = new Property(2, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property MissionStartTime = new Property(3, java.util.Date.class, "missionStartTime", false, "MISSION_START_TIME");
        public final static Property MissionEndTime = new Property(4, java.util.Date.class, "missionEndTime", false, "MISSION_END_TIME");
        public final static Property PatrolLineName = new Property(5, String.class, "patrolLineName", false, "PATROL_LINE_NAME");
    }


    public MissionNoExecuteReminderDao(DaoConfig config) {
        super(config);
    }
    
    public MissionNoExecuteReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY becomes SQLite's row id. The two time columns are INTEGER
        // because they hold Date.getTime() values.
        db.execSQL("CREATE TABLE " + constraint + "\"MISSION_NO_EXECUTE_REMINDER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MISSION_TYPE\" INTEGER," + // 1: missionType
                "\"MISSION_SEQUENCE\" TEXT," + // 2: missionSequence
                "\"MISSION_START_TIME\" INTEGER," + // 3: missionStartTime
                "\"MISSION_END_TIME\" INTEGER," + // 4: missionEndTime
                "\"PATROL_LINE_NAME\" TEXT);"); // 5: patrolLineName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MISSION_NO_EXECUTE_REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MissionNoExecuteReminder entity) {
        // Clear before binding so that fields skipped as null end up as SQL NULL, not as values
        // left from a previous entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(2, missionType);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(3, missionSequence);
        }
 
        java.util.Date missionStartTime = entity.getMissionStartTime();
        if (missionStartTime != null) {
            // Date.getTime() gives milliseconds since the epoch. For example, new Date(1500) binds
            // as 1500 and is read back as new Date(1500), so millisecond precision survives the
            // round trip.
            stmt.bindLong(4, missionStartTime.getTime());
        }
 
        java.util.Date missionEndTime = entity.getMissionEndTime();
        if (missionEndTime != null) {
            stmt.bindLong(5, missionEndTime.getTime());
        }
 
        String patrolLineName = entity.getPatrolLineName();
        if (patrolLineName != null) {
            stmt.bindString(6, patrolLineName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, slot for slot; the two must be kept in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MissionNoExecuteReminder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(2, missionType);
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(3, missionSequence);
        }
 
        java.util.Date missionStartTime = entity.getMissionStartTime();
        if (missionStartTime != null) {
            stmt.bindLong(4, missionStartTime.getTime());
        }
 
        java.util.Date missionEndTime = entity.getMissionEndTime();
        if (missionEndTime != null) {
            stmt.bindLong(5, missionEndTime.getTime());
        }
 
        String patrolLineName = entity.getPatrolLineName();
        if (patrolLineName != null) {
            stmt.bindString(6, patrolLineName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset marks where this entity's six columns begin in the row. Each NULL column becomes a
     * null field, and each non-NULL time becomes a fresh Date, so no two reads share a Date
     * instance.
     */
    @Override
    public MissionNoExecuteReminder readEntity(Cursor cursor, int offset) {
        MissionNoExecuteReminder entity = new MissionNoExecuteReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // missionType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // missionSequence
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // missionStartTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // missionEndTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // patrolLineName
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance with the row's values, setting a field to
     * null wherever its column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, MissionNoExecuteReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissionType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMissionSequence(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMissionStartTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMissionEndTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setPatrolLineName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /**
     * Copies the insert's row id into id and returns it as the key; for example, row id 7 makes
     * getId() return 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(MissionNoExecuteReminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of failing.
     */
    @Override
    public Long getKey(MissionNoExecuteReminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once id is set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(MissionNoExecuteReminder entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
