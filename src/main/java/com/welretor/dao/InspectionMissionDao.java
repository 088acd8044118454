/*
 * Maps InspectionMission entities to and from the INSPECTION_MISSION SQLite table on top of
 * greenDAO's AbstractDao, keyed by inspectionMissionId. Each Property ordinal in Properties is the
 * column's position in the CREATE TABLE statement and the cursor offset used by readEntity, and
 * one less than its 1-based bind index in bindValues, so the four places must change together.
 * Dates are stored as epoch milliseconds in INTEGER columns and rebuilt with new Date(long) on
 * read. createTable must have run on the database before any insert, query or read goes through
 * this DAO.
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
 * DAO for table "INSPECTION_MISSION".
*/
public class InspectionMissionDao extends AbstractDao<InspectionMission, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable, because those
     * statements spell it out rather than reading this constant.
     */
    public static final String TABLENAME = "INSPECTION_MISSION";

    /**
     * Properties of entity InspectionMission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key (the fourth argument is true), which is why
         * getKey, hasKey and updateKeyAfterInsert all work on inspectionMissionId.
         */
        public final static Property InspectionMissionId = new Property(0, Long.class, "inspectionMissionId", true, "INSPECTION_MISSION_ID");
        public final static Property BuildingId = new Property(1, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property InspectionMissionName = new Property(2, String.class, "inspectionMissionName", false, "INSPECTION_MISSION_NAME");
        /**
         * Date-typed properties such as this one are declared as INTEGER columns and hold the
         * millisecond value from Date.getTime().
         */
        public final static Property CreateTime = new Property(3, Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property InspectionLineId = new Property(5, Long.class, "inspectionLineId", false, "INSPECTION_LINE_ID");
        public final static Property CreatorId = new Property(6, Long.class, "creatorId", false, "CREATOR_ID");
        /**
         * Stored as a single TEXT value and indexed as that whole string, not split into separate
         * executor ids.
         */
        public final static Property ExecutorIds = new Property(7, String.class, "executorIds", false, "EXECUTOR_IDS");
        public final static Property StartDate = new Property(8, Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(9, Date.class, "endDate", false, "END_DATE");
        public final static Property StartTime = new Property(10, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(11, String.class, "endTime", false, "END_TIME");
        public final static Property UpdateTime = new Property(12, Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property MissionSequence = new Property(13, String.class, "missionSequence", false, "MISSION_SEQUENCE");
        public final static Property MissionCount = new Property(14, Integer.class, "missionCount", false, "MISSION_COUNT");
        public final static Property FinishCount = new Property(15, Integer.class, "finishCount", false, "FINISH_COUNT");
        public final static Property FinishCountUpdateTime = new Property(16, Date.class, "finishCountUpdateTime", false, "FINISH_COUNT_UPDATE_TIME");
    }


    /**
     * Builds the DAO without a session; the other constructor also passes the DaoSession on to
     * AbstractDao.
     */
    public InspectionMissionDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to all three indexes, so passing true makes
        // the whole method safe to run again on a database that already has them.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order 0 to 16; inserting or reordering one here without
        // matching the Properties ordinals, the bind indices and the cursor offsets would shift
        // every later field.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_MISSION\" (" + //
                "\"INSPECTION_MISSION_ID\" INTEGER PRIMARY KEY ," + // 0: inspectionMissionId
                "\"BUILDING_ID\" TEXT," + // 1: buildingId
                "\"INSPECTION_MISSION_NAME\" TEXT," + // 2: inspectionMissionName
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"STATUS\" INTEGER," + // 4: status
                "\"INSPECTION_LINE_ID\" INTEGER," + // 5: inspectionLineId
                "\"CREATOR_ID\" INTEGER," + // 6: creatorId
                "\"EXECUTOR_IDS\" TEXT," + // 7: executorIds
                "\"START_DATE\" INTEGER," + // 8: startDate
                "\"END_DATE\" INTEGER," + // 9: endDate
                "\"START_TIME\" TEXT," + // 10: startTime
                "\"END_TIME\" TEXT," + // 11: endTime
                "\"UPDATE_TIME\" INTEGER," + // 12: updateTime
                "\"MISSION_SEQUENCE\" TEXT," + // 13: missionSequence
                "\"MISSION_COUNT\" INTEGER," + // 14: missionCount
                "\"FINISH_COUNT\" INTEGER," + // 15: finishCount
                "\"FINISH_COUNT_UPDATE_TIME\" INTEGER);"); // 16: finishCountUpdateTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_MISSION_INSPECTION_LINE_ID ON INSPECTION_MISSION" +
                " (\"INSPECTION_LINE_ID\");");
        // Second of three single-column indexes, here on CREATOR_ID, speeding queries that filter
        // missions by creator.
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_MISSION_CREATOR_ID ON INSPECTION_MISSION" +
                " (\"CREATOR_ID\");");
        // This index matches whole EXECUTOR_IDS strings exactly as stored.
        db.execSQL("CREATE INDEX " + constraint + "IDX_INSPECTION_MISSION_EXECUTOR_IDS ON INSPECTION_MISSION" +
                " (\"EXECUTOR_IDS\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; in SQLite, dropping a table also removes its indexes, so the
        // three indexes need no separate statements.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_MISSION\"";
        db.execSQL(sql);
    }

    /**
     * Copies entity fields into a reused statement at bind index ordinal + 1, because SQLite
     * binding is 1-based; for example, FinishCountUpdateTime (ordinal 16) binds at 17.
     * clearBindings comes first because null fields skip their bind, and without it a value left
     * from the previous entity would be written instead of NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionMission entity) {
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so on insert the INTEGER PRIMARY KEY column
        // receives a new rowid from SQLite, which updateKeyAfterInsert then copies back.
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            stmt.bindLong(1, inspectionMissionId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        String inspectionMissionName = entity.getInspectionMissionName();
        if (inspectionMissionName != null) {
            stmt.bindString(3, inspectionMissionName);
        }
 
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Only the millisecond value is stored, so readEntity rebuilds a Date equal to this
            // one.
            stmt.bindLong(4, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is unboxed and widened to long, which is how every Integer column here
            // is bound.
            stmt.bindLong(5, status);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(6, inspectionLineId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(7, creatorId);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(8, executorIds);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(9, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(10, endDate.getTime());
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(11, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(12, endTime);
        }
 
        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(13, updateTime.getTime());
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(14, missionSequence);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(15, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(16, finishCount);
        }
 
        Date finishCountUpdateTime = entity.getFinishCountUpdateTime();
        if (finishCountUpdateTime != null) {
            stmt.bindLong(17, finishCountUpdateTime.getTime());
        }
    }

    /**
     * Same field-to-index mapping as the DatabaseStatement overload, but for the Android
     * SQLiteStatement type; any change to one overload must be repeated in the other or the two
     * insert paths will write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionMission entity) {
        stmt.clearBindings();
 
        Long inspectionMissionId = entity.getInspectionMissionId();
        if (inspectionMissionId != null) {
            stmt.bindLong(1, inspectionMissionId);
        }
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(2, buildingId);
        }
 
        String inspectionMissionName = entity.getInspectionMissionName();
        if (inspectionMissionName != null) {
            stmt.bindString(3, inspectionMissionName);
        }
 
        Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(6, inspectionLineId);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(7, creatorId);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(8, executorIds);
        }
 
        Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(9, startDate.getTime());
        }
 
        Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(10, endDate.getTime());
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(11, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(12, endTime);
        }
 
        Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(13, updateTime.getTime());
        }
 
        String missionSequence = entity.getMissionSequence();
        if (missionSequence != null) {
            stmt.bindString(14, missionSequence);
        }
 
        Integer missionCount = entity.getMissionCount();
        if (missionCount != null) {
            stmt.bindLong(15, missionCount);
        }
 
        Integer finishCount = entity.getFinishCount();
        if (finishCount != null) {
            stmt.bindLong(16, finishCount);
        }
 
        Date finishCountUpdateTime = entity.getFinishCountUpdateTime();
        if (finishCountUpdateTime != null) {
            stmt.bindLong(17, finishCountUpdateTime.getTime());
        }
    }

    /**
     * Writes the rowid SQLite assigned back into the entity, so a mission inserted with a null id
     * carries its real key afterwards; the returned value is used as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(InspectionMission entity, long rowId) {
        entity.setInspectionMissionId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InspectionMission entity) {
        // Returns null for a null entity instead of throwing; hasKey below has no such check and
        // needs a non-null entity.
        if(entity != null) {
            return entity.getInspectionMissionId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InspectionMission entity) {
        return entity.getInspectionMissionId() != null;
    }

    /**
     * Returns true, declaring to AbstractDao that stored InspectionMission rows may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; the isNull check keeps a
        // NULL id as null instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public InspectionMission readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 17 consecutive columns starting at offset, so in a joined row
        // whose mission columns begin at index 5, createTime comes from column 8. Each isNull
        // guard is needed because getLong and getInt return 0 for NULL, which would turn a missing
        // date into Date(0) and a missing count into 0.
        InspectionMission entity = new InspectionMission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inspectionMissionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildingId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // inspectionMissionName
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // inspectionLineId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // creatorId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // executorIds
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // startDate
            cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // endDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // startTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endTime
            cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)), // updateTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // missionSequence
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // missionCount
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // finishCount
            cursor.isNull(offset + 16) ? null : new Date(cursor.getLong(offset + 16)) // finishCountUpdateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionMission entity, int offset) {
        // Refills an existing instance in place, using the same offsets and NULL handling as the
        // constructor-based readEntity, so both readers must change together.
        entity.setInspectionMissionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBuildingId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInspectionMissionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInspectionLineId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreatorId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setExecutorIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartDate(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setEndDate(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setStartTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEndTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12)));
        entity.setMissionSequence(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMissionCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFinishCount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setFinishCountUpdateTime(cursor.isNull(offset + 16) ? null : new Date(cursor.getLong(offset + 16)));
     }
    
}
