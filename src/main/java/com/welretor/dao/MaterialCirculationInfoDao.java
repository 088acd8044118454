/*
 * Maps MaterialCirculationInfo objects to and from the MATERIAL_CIRCULATION_INFO table for
 * greenDAO. createTable and dropTable issue the DDL. On writes, a bindValues overload fills
 * statement parameters 1 to 8 from the entity. On reads, readEntity turns a cursor row, starting
 * at a given column offset, back into an entity. The Properties ordinals, the CREATE TABLE column
 * order, the bind indexes (ordinal plus one) and the cursor offsets all describe the same eight
 * columns, so adding or reordering a field means changing all four together. After an insert,
 * updateKeyAfterInsert copies the SQLite row id into infoId.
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
 * DAO for table "MATERIAL_CIRCULATION_INFO".
*/
public class MaterialCirculationInfoDao extends AbstractDao<MaterialCirculationInfo, Long> {

    public static final String TABLENAME = "MATERIAL_CIRCULATION_INFO";

    /**
     * Properties of entity MaterialCirculationInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag; each ordinal gives the column's position in the
         * table and its offset in cursor reads.
         */
        public final static Property InfoId = new Property(0, Long.class, "infoId", true, "INFO_ID");
        public final static Property MaterialRelationId = new Property(1, Long.class, "materialRelationId", false, "MATERIAL_RELATION_ID");
        public final static Property AuthorId = new Property(2, Long.class, "authorId", false, "AUTHOR_ID");
        public final static Property RecipientId = new Property(3, Long.class, "recipientId", false, "RECIPIENT_ID");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
        public final static Property CreateTime = new Property(6, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property ReadStatus = new Property(7, Integer.class, "readStatus", false, "READ_STATUS");
    }


    public MaterialCirculationInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialCirculationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does not raise an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INFO_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row
        // id, so an insert that leaves it NULL receives a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_CIRCULATION_INFO\" (" + //
                "\"INFO_ID\" INTEGER PRIMARY KEY ," + // 0: infoId
                "\"MATERIAL_RELATION_ID\" INTEGER," + // 1: materialRelationId
                "\"AUTHOR_ID\" INTEGER," + // 2: authorId
                "\"RECIPIENT_ID\" INTEGER," + // 3: recipientId
                "\"TYPE\" INTEGER," + // 4: type
                "\"NOTE\" TEXT," + // 5: note
                "\"CREATE_TIME\" INTEGER," + // 6: createTime
                "\"READ_STATUS\" INTEGER);"); // 7: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_CIRCULATION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialCirculationInfo entity) {
        // Statements may be reused, so parameters are reset first; a field that is null for this
        // entity is simply not bound and must read as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();
 
        Long infoId = entity.getInfoId();
        if (infoId != null) {
            // A null infoId stays unbound, so the key column receives NULL and SQLite allocates
            // the id.
            stmt.bindLong(1, infoId);
        }
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(2, materialRelationId);
        }
 
        Long authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindLong(3, authorId);
        }
 
        Long recipientId = entity.getRecipientId();
        if (recipientId != null) {
            stmt.bindLong(4, recipientId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer is widened to long for binding; SQLite keeps it as an INTEGER either
            // way.
            stmt.bindLong(5, type);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Dates go in as epoch milliseconds. For example, a Date 1000 ms after the epoch is
            // stored as 1000, matching the new Date(long) used when reading.
            stmt.bindLong(7, createTime.getTime());
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(8, readStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialCirculationInfo entity) {
        // Same binding as the DatabaseStatement overload, for the Android statement type; both
        // must keep the same index order and null handling.
        stmt.clearBindings();
 
        Long infoId = entity.getInfoId();
        if (infoId != null) {
            stmt.bindLong(1, infoId);
        }
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(2, materialRelationId);
        }
 
        Long authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindLong(3, authorId);
        }
 
        Long recipientId = entity.getRecipientId();
        if (recipientId != null) {
            stmt.bindLong(4, recipientId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(7, createTime.getTime());
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(8, readStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL key column yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MaterialCirculationInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL comes back as null rather than as
        // whatever getLong or getInt yields for NULL.
        MaterialCirculationInfo entity = new MaterialCirculationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // infoId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // materialRelationId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // authorId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // recipientId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // note
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // readStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialCirculationInfo entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets as the constructing
        // readEntity, overwriting every field including the key.
        entity.setInfoId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaterialRelationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAuthorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRecipientId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setReadStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MaterialCirculationInfo entity, long rowId) {
        // Because INFO_ID aliases the row id, the rowId SQLite reports is also the primary key;
        // writing it back lets later updates or deletes of this instance find its row.
        entity.setInfoId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialCirculationInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getInfoId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialCirculationInfo entity) {
        // Unlike getKey, this dereferences entity, so the caller must pass a non-null one; false
        // marks an entity whose id has not been set.
        return entity.getInfoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls for this entity type.
        return true;
    }
    
}
