/*
 * Maps MissionExecutor objects to the MISSION_EXECUTOR table through greenDAO's AbstractDao, with
 * Void as the key type because the table has no primary key. Both bindValues overloads write
 * missionId, missionType and uniqueId to statement parameters 1 to 3. Both readEntity overloads
 * read cursor columns 0 to 2 back, null-checking each one. With no key column, readKey, getKey and
 * updateKeyAfterInsert all return null and hasKey returns false, so this DAO never gives an entity
 * a key.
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
 * DAO for table "MISSION_EXECUTOR".
*/
public class MissionExecutorDao extends AbstractDao<MissionExecutor, Void> {

    public static final String TABLENAME = "MISSION_EXECUTOR";

    /**
     * Properties of entity MissionExecutor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * None of the three properties is flagged as a primary key (the fourth argument is false),
         * which matches the table definition below.
         */
        public final static Property MissionId = new Property(0, Long.class, "missionId", false, "MISSION_ID");
        public final static Property MissionType = new Property(1, Integer.class, "missionType", false, "MISSION_TYPE");
        public final static Property UniqueId = new Property(2, Long.class, "uniqueId", false, "UNIQUE_ID");
    }


    public MissionExecutorDao(DaoConfig config) {
        super(config);
    }
    
    public MissionExecutorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is a PRIMARY KEY or UNIQUE, so the table accepts two identical rows. SQLite
        // still keeps its hidden rowid, but this DAO never reads it.
        db.execSQL("CREATE TABLE " + constraint + "\"MISSION_EXECUTOR\" (" +
                "\"MISSION_ID\" INTEGER," + // 0: missionId
                "\"MISSION_TYPE\" INTEGER," + // 1: missionType
                "\"UNIQUE_ID\" INTEGER);"); // 2: uniqueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MISSION_EXECUTOR\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MissionExecutor entity) {
        // Clearing first stores any null field as NULL rather than as a value left from the
        // previous entity bound on this reused statement.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            // The parameter index is the property ordinal plus one; for example, uniqueId (ordinal
            // 2) binds to parameter 3.
            stmt.bindLong(1, missionId);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(2, missionType);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(3, uniqueId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MissionExecutor entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement.
        stmt.clearBindings();
 
        Long missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindLong(1, missionId);
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(2, missionType);
        }
 
        Long uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindLong(3, uniqueId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so no key is read from the row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MissionExecutor readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 2 follow the column order in createTable and the Properties ordinals.
        MissionExecutor entity = new MissionExecutor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // missionId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // missionType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // uniqueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MissionExecutor entity, int offset) {
        entity.setMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissionType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUniqueId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MissionExecutor entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MissionExecutor entity) {
        // Returns null for every entity, null included.
        return null;
    }

    @Override
    public boolean hasKey(MissionExecutor entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
