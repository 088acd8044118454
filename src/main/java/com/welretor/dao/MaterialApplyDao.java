/*
 * Maps MaterialApply objects to the sixteen-column MATERIAL_APPLY table with greenDAO's
 * AbstractDao, keyed by applyId in the second column. The Properties ordinals, the column order in
 * createTable, the bind positions in bindValues and the cursor offsets in readEntity all follow
 * one order, so a column that is added or moved must change all four together. bindValues fills
 * statements before an insert or update, and rows come back through readKey and the two readEntity
 * methods. updateKeyAfterInsert writes the new row id into applyId.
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
 * DAO for table "MATERIAL_APPLY".
*/
public class MaterialApplyDao extends AbstractDao<MaterialApply, Long> {

    public static final String TABLENAME = "MATERIAL_APPLY";

    /**
     * Properties of entity MaterialApply.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column's position: the bind index is the ordinal
         * plus one, and the cursor index is offset plus the ordinal. For example, ApplyStatus with
         * ordinal 13 binds at 14 and reads at offset + 13.
         */
        public final static Property MaterialRelationId = new Property(0, Long.class, "materialRelationId", false, "MATERIAL_RELATION_ID");
        /**
         * The only property flagged as primary key, and the only one typed with the primitive
         * long, so its value can never be null.
         */
        public final static Property ApplyId = new Property(1, long.class, "applyId", true, "APPLY_ID");
        public final static Property BuildingId = new Property(2, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property ApplySequence = new Property(3, String.class, "applySequence", false, "APPLY_SEQUENCE");
        public final static Property LinkSequence = new Property(4, String.class, "linkSequence", false, "LINK_SEQUENCE");
        public final static Property CreatorId = new Property(5, Long.class, "creatorId", false, "CREATOR_ID");
        /**
         * receiverIds is a single TEXT column, so whatever string the entity holds is stored and
         * read back unchanged.
         */
        public final static Property ReceiverIds = new Property(6, String.class, "receiverIds", false, "RECEIVER_IDS");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property RejectUserId = new Property(8, Long.class, "rejectUserId", false, "REJECT_USER_ID");
        public final static Property RejectNote = new Property(9, String.class, "rejectNote", false, "REJECT_NOTE");
        /**
         * The date properties are declared as java.util.Date here but stored as INTEGER columns
         * holding epoch milliseconds.
         */
        public final static Property CreateTime = new Property(10, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(11, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ApplyTime = new Property(12, java.util.Date.class, "applyTime", false, "APPLY_TIME");
        public final static Property ApplyStatus = new Property(13, Integer.class, "applyStatus", false, "APPLY_STATUS");
        public final static Property Status = new Property(14, Integer.class, "status", false, "STATUS");
        /**
         * READ_STATUS is the last column, with ordinal 15, bound at position 16 and read at offset
         * + 15.
         */
        public final static Property ReadStatus = new Property(15, Integer.class, "readStatus", false, "READ_STATUS");
    }


    public MaterialApplyDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialApplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The flag only adds IF NOT EXISTS; the column list is the same either way.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // APPLY_ID is the only NOT NULL column and sits second, after MATERIAL_RELATION_ID, which
        // is why key reads use offset + 1 rather than offset + 0.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_APPLY\" (" + //
                "\"MATERIAL_RELATION_ID\" INTEGER," + // 0: materialRelationId
                "\"APPLY_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 1: applyId
                "\"BUILDING_ID\" TEXT," + // 2: buildingId
                "\"APPLY_SEQUENCE\" TEXT," + // 3: applySequence
                "\"LINK_SEQUENCE\" TEXT," + // 4: linkSequence
                "\"CREATOR_ID\" INTEGER," + // 5: creatorId
                "\"RECEIVER_IDS\" TEXT," + // 6: receiverIds
                "\"NOTE\" TEXT," + // 7: note
                "\"REJECT_USER_ID\" INTEGER," + // 8: rejectUserId
                "\"REJECT_NOTE\" TEXT," + // 9: rejectNote
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"UPDATE_TIME\" INTEGER," + // 11: updateTime
                "\"APPLY_TIME\" INTEGER," + // 12: applyTime
                "\"APPLY_STATUS\" INTEGER," + // 13: applyStatus
                "\"STATUS\" INTEGER," + // 14: status
                "\"READ_STATUS\" INTEGER);"); // 15: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_APPLY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialApply entity) {
        // The statement is reused between entities, so its bindings are cleared first; any null
        // field below is then simply skipped and goes in as SQL NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(1, materialRelationId);
        }
 
        // applyId is bound with no null check, matching the NOT NULL key column, so whatever value
        // the entity holds becomes the row key.
        stmt.bindLong(2, entity.getApplyId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        String applySequence = entity.getApplySequence();
        if (applySequence != null) {
            stmt.bindString(4, applySequence);
        }
 
        String linkSequence = entity.getLinkSequence();
        if (linkSequence != null) {
            stmt.bindString(5, linkSequence);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(6, creatorId);
        }
 
        String receiverIds = entity.getReceiverIds();
        if (receiverIds != null) {
            stmt.bindString(7, receiverIds);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        Long rejectUserId = entity.getRejectUserId();
        if (rejectUserId != null) {
            stmt.bindLong(9, rejectUserId);
        }
 
        String rejectNote = entity.getRejectNote();
        if (rejectNote != null) {
            stmt.bindString(10, rejectNote);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Dates become their getTime() milliseconds; for example, a Date 1500 ms after the
            // epoch binds as 1500, and readEntity turns the number back with new java.util.Date.
            stmt.bindLong(11, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }
 
        java.util.Date applyTime = entity.getApplyTime();
        if (applyTime != null) {
            stmt.bindLong(13, applyTime.getTime());
        }
 
        Integer applyStatus = entity.getApplyStatus();
        if (applyStatus != null) {
            // Integer values are bound with bindLong, which widens them to 64 bits; readEntity
            // narrows them back with getInt.
            stmt.bindLong(14, applyStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(16, readStatus);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, written against Android's SQLiteStatement;
     * both must list identical positions and null checks, or rows written through one path would
     * differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialApply entity) {
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(1, materialRelationId);
        }
 
        stmt.bindLong(2, entity.getApplyId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        String applySequence = entity.getApplySequence();
        if (applySequence != null) {
            stmt.bindString(4, applySequence);
        }
 
        String linkSequence = entity.getLinkSequence();
        if (linkSequence != null) {
            stmt.bindString(5, linkSequence);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(6, creatorId);
        }
 
        String receiverIds = entity.getReceiverIds();
        if (receiverIds != null) {
            stmt.bindString(7, receiverIds);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        Long rejectUserId = entity.getRejectUserId();
        if (rejectUserId != null) {
            stmt.bindLong(9, rejectUserId);
        }
 
        String rejectNote = entity.getRejectNote();
        if (rejectNote != null) {
            stmt.bindString(10, rejectNote);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }
 
        java.util.Date applyTime = entity.getApplyTime();
        if (applyTime != null) {
            stmt.bindLong(13, applyTime.getTime());
        }
 
        Integer applyStatus = entity.getApplyStatus();
        if (applyStatus != null) {
            stmt.bindLong(14, applyStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(16, readStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column and is read without a null check because APPLY_ID is NOT
        // NULL; offset is the index of this entity's first column in the cursor.
        return cursor.getLong(offset + 1);
    }    

    @Override
    public MaterialApply readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor order, which is the same column order, and every
        // nullable column is tested with isNull, so a NULL number yields null rather than 0.
        MaterialApply entity = new MaterialApply( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // materialRelationId
            cursor.getLong(offset + 1), // applyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildingId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // applySequence
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkSequence
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // creatorId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // receiverIds
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // rejectUserId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rejectNote
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // createTime
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // updateTime
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // applyTime
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // applyStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // readStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialApply entity, int offset) {
        // Refills an existing instance with the same column-to-field mapping as the constructing
        // readEntity, overwriting each mapped field, including the key.
        entity.setMaterialRelationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApplyId(cursor.getLong(offset + 1));
        entity.setBuildingId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setApplySequence(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkSequence(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatorId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReceiverIds(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRejectUserId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRejectNote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setApplyTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setApplyStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setReadStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaterialApply entity, long rowId) {
        // Copies SQLite's row id into applyId; because APPLY_ID is an INTEGER PRIMARY KEY it is
        // the row id, so the two agree, and the same value is returned as the key.
        entity.setApplyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialApply entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getApplyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialApply entity) {
        // Always throws, for any entity: a key typed as long cannot be absent, so asking whether
        // one is present is not supported here, and callers must not use hasKey with this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Fixed true for this DAO, declaring to AbstractDao that MaterialApply instances are
        // modified in place, as updateKeyAfterInsert and the refilling readEntity do.
        return true;
    }
    
}
