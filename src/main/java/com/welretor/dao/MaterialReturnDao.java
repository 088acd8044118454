/*
 * Maps MaterialReturn objects to rows of the MATERIAL_RETURN SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads copy an
 * entity's fields into a prepared statement for insert or update, and readKey and the two
 * readEntity overloads turn a cursor row back into an entity. Properties, the CREATE TABLE text,
 * the bind positions and the cursor offsets all share one column order, so all four must change
 * together. The key RETURN_ID is the second column, not the first, and is a primitive long on the
 * entity.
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
 * DAO for table "MATERIAL_RETURN".
*/
public class MaterialReturnDao extends AbstractDao<MaterialReturn, Long> {

    /**
     * Table name used by the SQL below; it must match the quoted name written out in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "MATERIAL_RETURN";

    /**
     * Properties of entity MaterialReturn.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its 0-based column ordinal, Java type, field name, primary-key flag
         * and column name. Ordinal n corresponds to bind position n + 1 and to cursor column
         * offset + n in this class, so MaterialRelationId at 0 is bound at 1 and read at offset +
         * 0.
         */
        public final static Property MaterialRelationId = new Property(0, Long.class, "materialRelationId", false, "MATERIAL_RELATION_ID");
        /**
         * The only property flagged as primary key; it is declared long.class, so it never holds
         * null and is always bound.
         */
        public final static Property ReturnId = new Property(1, long.class, "returnId", true, "RETURN_ID");
        public final static Property BuildingId = new Property(2, String.class, "buildingId", false, "BUILDING_ID");
        public final static Property ReturnSequence = new Property(3, String.class, "returnSequence", false, "RETURN_SEQUENCE");
        public final static Property CreatorId = new Property(4, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property ReturnerId = new Property(5, Long.class, "returnerId", false, "RETURNER_ID");
        public final static Property LinkSequence = new Property(6, String.class, "linkSequence", false, "LINK_SEQUENCE");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        /**
         * The three Date properties live in INTEGER columns as milliseconds since the epoch,
         * converted by bindValues on the way in and by readEntity on the way out.
         */
        public final static Property CreateTime = new Property(8, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ReturnTime = new Property(10, java.util.Date.class, "returnTime", false, "RETURN_TIME");
        public final static Property ReturnStatus = new Property(11, Integer.class, "returnStatus", false, "RETURN_STATUS");
        public final static Property Status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property ReadStatus = new Property(13, Integer.class, "readStatus", false, "READ_STATUS");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession attached; the overload below also
     * passes a session to AbstractDao.
     */
    public MaterialReturnDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialReturnDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RETURN_ID is INTEGER PRIMARY KEY NOT NULL, which in SQLite makes it an alias of the
        // rowid; every other column accepts NULL, matching the nullable wrapper types read back in
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_RETURN\" (" + //
                "\"MATERIAL_RELATION_ID\" INTEGER," + // 0: materialRelationId
                "\"RETURN_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 1: returnId
                "\"BUILDING_ID\" TEXT," + // 2: buildingId
                "\"RETURN_SEQUENCE\" TEXT," + // 3: returnSequence
                "\"CREATOR_ID\" INTEGER," + // 4: creatorId
                "\"RETURNER_ID\" INTEGER," + // 5: returnerId
                "\"LINK_SEQUENCE\" TEXT," + // 6: linkSequence
                "\"NOTE\" TEXT," + // 7: note
                "\"CREATE_TIME\" INTEGER," + // 8: createTime
                "\"UPDATE_TIME\" INTEGER," + // 9: updateTime
                "\"RETURN_TIME\" INTEGER," + // 10: returnTime
                "\"RETURN_STATUS\" INTEGER," + // 11: returnStatus
                "\"STATUS\" INTEGER," + // 12: status
                "\"READ_STATUS\" INTEGER);"); // 13: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_RETURN\"";
        db.execSQL(sql);
    }

    /**
     * Binds all fourteen columns at positions 1 to 14 in Properties order. A null field is left
     * unbound, and after clearBindings an unbound position is written as NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialReturn entity) {
        // Clearing first matters because greenDAO reuses statements: without it a null field would
        // keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(1, materialRelationId);
        }
 
        // Bound unconditionally because the column is NOT NULL and the property is a primitive
        // long.
        stmt.bindLong(2, entity.getReturnId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        String returnSequence = entity.getReturnSequence();
        if (returnSequence != null) {
            stmt.bindString(4, returnSequence);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        Long returnerId = entity.getReturnerId();
        if (returnerId != null) {
            stmt.bindLong(6, returnerId);
        }
 
        String linkSequence = entity.getLinkSequence();
        if (linkSequence != null) {
            stmt.bindString(7, linkSequence);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A Date is stored as its epoch milliseconds, so a Date 1500 ms after the epoch is
            // written as 1500 and read back as new Date(1500).
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
 
        java.util.Date returnTime = entity.getReturnTime();
        if (returnTime != null) {
            stmt.bindLong(11, returnTime.getTime());
        }
 
        Integer returnStatus = entity.getReturnStatus();
        if (returnStatus != null) {
            // Integer fields are widened to long for bindLong; readEntity reads them back with
            // getInt.
            stmt.bindLong(12, returnStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(14, readStatus);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement type.
     * Both must bind the same positions, or rows would differ depending on which path wrote them.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialReturn entity) {
        stmt.clearBindings();
 
        Long materialRelationId = entity.getMaterialRelationId();
        if (materialRelationId != null) {
            stmt.bindLong(1, materialRelationId);
        }
 
        stmt.bindLong(2, entity.getReturnId());
 
        String buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindString(3, buildingId);
        }
 
        String returnSequence = entity.getReturnSequence();
        if (returnSequence != null) {
            stmt.bindString(4, returnSequence);
        }
 
        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(5, creatorId);
        }
 
        Long returnerId = entity.getReturnerId();
        if (returnerId != null) {
            stmt.bindLong(6, returnerId);
        }
 
        String linkSequence = entity.getLinkSequence();
        if (linkSequence != null) {
            stmt.bindString(7, linkSequence);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(10, updateTime.getTime());
        }
 
        java.util.Date returnTime = entity.getReturnTime();
        if (returnTime != null) {
            stmt.bindLong(11, returnTime.getTime());
        }
 
        Integer returnStatus = entity.getReturnStatus();
        if (returnStatus != null) {
            stmt.bindLong(12, returnStatus);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(14, readStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1 because RETURN_ID is the second column. With offset 0
        // that is cursor column 1; for a joined row where this table starts at offset 5, it is
        // column 6. No isNull test is made because the column is NOT NULL.
        return cursor.getLong(offset + 1);
    }    

    @Override
    public MaterialReturn readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose argument order must follow
        // the column order. Each nullable column is tested with isNull first so that SQL NULL
        // becomes a Java null, since getLong or getInt on NULL would not return null.
        MaterialReturn entity = new MaterialReturn( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // materialRelationId
            cursor.getLong(offset + 1), // returnId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // buildingId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // returnSequence
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // creatorId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // returnerId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkSequence
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updateTime
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // returnTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // returnStatus
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // readStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialReturn entity, int offset) {
        // Refills an existing entity in place, using the same offsets and null rules as the
        // constructor path above; every persisted field is overwritten.
        entity.setMaterialRelationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReturnId(cursor.getLong(offset + 1));
        entity.setBuildingId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReturnSequence(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReturnerId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLinkSequence(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setReturnTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setReturnStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setReadStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    /**
     * After an insert, the rowid SQLite reports is written into returnId. Because RETURN_ID
     * aliases the rowid, this equals the key stored in the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(MaterialReturn entity, long rowId) {
        entity.setReturnId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MaterialReturn entity) {
        // Returns null only for a null entity; otherwise the primitive id is boxed, so any
        // non-null entity yields a key.
        if(entity != null) {
            return entity.getReturnId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaterialReturn entity) {
        // Always throws instead of answering, because a primitive long key has no null state to
        // test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type have setters, so it may change their fields
        // in place, as updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
