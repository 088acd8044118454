/*
 * Maps MalfunctionMission objects to rows of the SQLite table MALFUNCTION_MISSION through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. The two bindValues methods
 * write an entity's fields into statement parameters 1 to 11. readKey and the two readEntity
 * methods read them back from a Cursor starting at a column offset. One column order ties together
 * the Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor offsets, so a
 * column added or moved must change in all four places. Dates are stored as INTEGER epoch
 * milliseconds, and troubleId is both the primary key and the row id written back after insert.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MALFUNCTION_MISSION".
*/
public class MalfunctionMissionDao extends AbstractDao<MalfunctionMission, Long> {

    /**
     * Unquoted table name. The SQL strings below spell the same name out directly, so renaming the
     * table means changing those strings too.
     */
    public static final String TABLENAME = "MALFUNCTION_MISSION";

    /**
     * Properties of entity MalfunctionMission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position, equal to the cursor offset in readEntity and one
         * less than its bind index. The true flag marks troubleId as the primary key.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", true, "TROUBLE_ID");
        public final static Property ExecutorId = new Property(1, Long.class, "executorId", false, "EXECUTOR_ID");
        public final static Property CreatorId = new Property(2, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property Demand = new Property(3, String.class, "demand", false, "DEMAND");
        /**
         * Date properties map to INTEGER columns that hold milliseconds since the epoch, as
         * written by bindValues and rebuilt by readEntity.
         */
        public final static Property CutoffTime = new Property(4, java.util.Date.class, "cutoffTime", false, "CUTOFF_TIME");
        public final static Property MissionType = new Property(5, Integer.class, "missionType", false, "MISSION_TYPE");
        public final static Property RejectReason = new Property(6, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property TroubleStatus = new Property(7, Integer.class, "troubleStatus", false, "TROUBLE_STATUS");
        public final static Property CreateTime = new Property(8, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
    }


    public MalfunctionMissionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor also hands the session to the base class; the first one passes only the
     * config.
     */
    public MalfunctionMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on both indexes, so with ifNotExists set a
        // repeated call does not fail on objects that already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid. A row inserted with
        // TROUBLE_ID left NULL therefore gets a new rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_MISSION\" (" + //
                "\"TROUBLE_ID\" INTEGER PRIMARY KEY ," + // 0: troubleId
                "\"EXECUTOR_ID\" INTEGER," + // 1: executorId
                "\"CREATOR_ID\" INTEGER," + // 2: creatorId
                "\"DEMAND\" TEXT," + // 3: demand
                "\"CUTOFF_TIME\" INTEGER," + // 4: cutoffTime
                "\"MISSION_TYPE\" INTEGER," + // 5: missionType
                "\"REJECT_REASON\" TEXT," + // 6: rejectReason
                "\"TROUBLE_STATUS\" INTEGER," + // 7: troubleStatus
                "\"CREATE_TIME\" INTEGER," + // 8: createTime
                "\"UPDATE_TIME\" INTEGER," + // 9: updateTime
                "\"STATUS\" INTEGER);"); // 10: status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_MISSION_TROUBLE_ID ON MALFUNCTION_MISSION" +
                " (\"TROUBLE_ID\");");
        // A second index on EXECUTOR_ID speeds queries that filter missions by executor. The
        // TROUBLE_ID index above duplicates the lookup the primary key already gives.
        db.execSQL("CREATE INDEX " + constraint + "IDX_MALFUNCTION_MISSION_EXECUTOR_ID ON MALFUNCTION_MISSION" +
                " (\"EXECUTOR_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named here; SQLite drops the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_MISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionMission entity) {
        // The statement is reused from one entity to the next, and null fields are skipped rather
        // than bound. Clearing first leaves those parameters NULL; without it a previous entity's
        // value would be written in their place.
        stmt.clearBindings();
 
        // When troubleId is null, parameter 1 stays NULL, so on insert SQLite assigns a rowid and
        // updateKeyAfterInsert copies it back.
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(2, executorId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(3, creatorId);
        }
 
        String demand = entity.getDemand();
        if (demand != null) {
            stmt.bindString(4, demand);
        }
 
        // A Date is stored as its getTime() value. For example, a Date 1500 ms after the epoch is
        // bound as 1500, and readEntity rebuilds it with new Date(1500).
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(5, cutoffTime.getTime());
        }
 
        // Integer fields are widened to long, because SQLite binds every integer column through
        // bindLong.
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(6, missionType);
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(7, rejectReason);
        }
 
        Integer troubleStatus = entity.getTroubleStatus();
        if (troubleStatus != null) {
            stmt.bindLong(8, troubleStatus);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
    }

    /**
     * Binds the same 11 values for Android's own SQLiteStatement. Its order and null handling must
     * stay identical to the DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionMission entity) {
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long executorId = entity.getExecutorId();
        if (executorId != null) {
            stmt.bindLong(2, executorId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(3, creatorId);
        }
 
        String demand = entity.getDemand();
        if (demand != null) {
            stmt.bindString(4, demand);
        }
 
        java.util.Date cutoffTime = entity.getCutoffTime();
        if (cutoffTime != null) {
            stmt.bindLong(5, cutoffTime.getTime());
        }
 
        Integer missionType = entity.getMissionType();
        if (missionType != null) {
            stmt.bindLong(6, missionType);
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(7, rejectReason);
        }
 
        Integer troubleStatus = entity.getTroubleStatus();
        if (troubleStatus != null) {
            stmt.bindLong(8, troubleStatus);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets an entity start at any column of a cursor row. With offset 3, troubleId
        // is read from column 3 and status from column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MalfunctionMission readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order and must match the parameter order of
        // MalfunctionMission's constructor. Each SQL NULL becomes a Java null rather than 0.
        MalfunctionMission entity = new MalfunctionMission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // executorId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // creatorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // demand
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // cutoffTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // missionType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // rejectReason
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // troubleStatus
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updateTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MalfunctionMission entity, int offset) {
        // Refills an existing instance instead of creating one. Every field is overwritten,
        // including with null, so no value from the instance's previous state survives.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExecutorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDemand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCutoffTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setMissionType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRejectReason(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTroubleStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MalfunctionMission entity, long rowId) {
        // The rowId that SQLite returned for the insert becomes troubleId. Later updates and
        // deletes can then find the row through getKey.
        entity.setTroubleId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MalfunctionMission entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getTroubleId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MalfunctionMission entity) {
        // Unlike getKey, this dereferences the entity, so the entity must not be null. An entity
        // whose troubleId has not been set reports no key.
        return entity.getTroubleId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the base class that existing rows of this table may be updated, not only
        // inserted.
        return true;
    }
    
}
