/*
 * Maps MissionExpireReminder objects to the MISSION_EXPIRE_REMINDER table through greenDAO's
 * AbstractDao, keyed by a Long ID. Both bindValues overloads write the five fields into a
 * statement, storing the expiry Date as a long. The readEntity overloads read them back,
 * rebuilding the Date from that long. updateKeyAfterInsert, getKey and hasKey link SQLite's row id
 * to the entity's id. Column order is shared by Properties, createTable, the bind positions and
 * the cursor offsets, so all four must change together.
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
 * DAO for table "MISSION_EXPIRE_REMINDER".
*/
public class MissionExpireReminderDao extends AbstractDao<MissionExpireReminder, Long> {

    public static final String TABLENAME = "MISSION_EXPIRE_REMINDER";

    /**
     * Properties of entity MissionExpireReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key. The ordinals 0 to 4 are also the
         * cursor offsets read in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MissionType = new Property(1, Integer.class, "missionType", false, "MISSION_TYPE");
        public final static Property MissionSequence = new Property(2, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property MissionTitle = new Property(3, String.class, "missionTitle", false, "MISSION_TITLE");
        public final static Property ExpDate = new Property(4, java.util.Date.class, "expDate", false, "EXP_DATE");
    }


    public MissionExpireReminderDao(DaoConfig config) {
        super(config);
    }
    
    public MissionExpireReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The INTEGER PRIMARY KEY ID aliases SQLite's rowid, so an insert without an ID gets one
        // assigned. EXP_DATE is INTEGER because it holds milliseconds rather than a date type.
        db.execSQL("CREATE TABLE " + constraint + "\"MISSION_EXPIRE_REMINDER\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MISSION_TYPE\" INTEGER," + // 1: missionType
                "\"MISSION_SEQUENCE\" TEXT," + // 2: missionSequence
                "\"MISSION_TITLE\" TEXT," + // 3: missionTitle
                "\"EXP_DATE\" INTEGER);"); // 4: expDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MISSION_EXPIRE_REMINDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MissionExpireReminder entity) {
        // Clearing first makes each null field below go in as NULL instead of a value left from
        // the previous entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, one past the ordinal: id goes to 1 and expDate goes to 5.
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
 
        String missionTitle = entity.getMissionTitle();
        if (missionTitle != null) {
            stmt.bindString(4, missionTitle);
        }
 
        java.util.Date expDate = entity.getExpDate();
        if (expDate != null) {
            // getTime gives milliseconds since the epoch; a Date whose getTime is 1000 is bound as
            // the number 1000.
            stmt.bindLong(5, expDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MissionExpireReminder entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; keep
        // the two identical.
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
 
        String missionTitle = entity.getMissionTitle();
        if (missionTitle != null) {
            stmt.bindString(4, missionTitle);
        }
 
        java.util.Date expDate = entity.getExpDate();
        if (expDate != null) {
            stmt.bindLong(5, expDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID column becomes a null key because of the isNull check.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MissionExpireReminder readEntity(Cursor cursor, int offset) {
        // Column 4 is turned back into a Date with new Date(long), so a stored 1000 yields a Date
        // whose getTime is 1000. A NULL in any column gives a null field.
        MissionExpireReminder entity = new MissionExpireReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // missionType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // missionSequence
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // missionTitle
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // expDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MissionExpireReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissionType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMissionSequence(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMissionTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Uses the same millisecond-to-Date conversion when refilling an existing entity.
        entity.setExpDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MissionExpireReminder entity, long rowId) {
        // rowId comes from SQLite after the insert. It is written into the entity so later updates
        // and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MissionExpireReminder entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MissionExpireReminder entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
