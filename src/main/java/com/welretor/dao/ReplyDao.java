/*
 * Maps Reply objects to the REPLY table for greenDAO's AbstractDao. The static createTable and
 * dropTable manage the schema, bindValues writes an entity into an insert or update statement,
 * readEntity and readKey turn a cursor row back into objects, and updateKeyAfterInsert copies the
 * new row id into the entity. All of them share one column order: a Property's ordinal is its
 * cursor offset from the row start, and the ordinal plus one is its statement parameter index.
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
 * DAO for table "REPLY".
*/
public class ReplyDao extends AbstractDao<Reply, Long> {

    public static final String TABLENAME = "REPLY";

    /**
     * Properties of entity Reply.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; for example ReadStatus, ordinal 9, is read at
         * cursor offset+9 and bound at parameter 10. The boolean marks ReplyId as the only primary
         * key.
         */
        public final static Property ReplyId = new Property(0, long.class, "replyId", true, "REPLY_ID");
        public final static Property ReplyType = new Property(1, Integer.class, "replyType", false, "REPLY_TYPE");
        public final static Property RelationId = new Property(2, String.class, "relationId", false, "RELATION_ID");
        public final static Property RelationType = new Property(3, Integer.class, "relationType", false, "RELATION_TYPE");
        public final static Property ReplyTime = new Property(4, Long.class, "replyTime", false, "REPLY_TIME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property ReplierId = new Property(6, Long.class, "replierId", false, "REPLIER_ID");
        public final static Property AtUserId = new Property(7, Long.class, "atUserId", false, "AT_USER_ID");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property ReadStatus = new Property(9, Integer.class, "readStatus", false, "READ_STATUS");
    }


    public ReplyDao(DaoConfig config) {
        super(config);
    }
    
    public ReplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a schema that already has the table does nothing
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REPLY_ID declared INTEGER PRIMARY KEY makes it SQLite's rowid alias, which is why the
        // row id passed to updateKeyAfterInsert equals the stored replyId.
        db.execSQL("CREATE TABLE " + constraint + "\"REPLY\" (" + //
                "\"REPLY_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: replyId
                "\"REPLY_TYPE\" INTEGER," + // 1: replyType
                "\"RELATION_ID\" TEXT," + // 2: relationId
                "\"RELATION_TYPE\" INTEGER," + // 3: relationType
                "\"REPLY_TIME\" INTEGER," + // 4: replyTime
                "\"CONTENT\" TEXT," + // 5: content
                "\"REPLIER_ID\" INTEGER," + // 6: replierId
                "\"AT_USER_ID\" INTEGER," + // 7: atUserId
                "\"STATUS\" INTEGER," + // 8: status
                "\"READ_STATUS\" INTEGER);"); // 9: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REPLY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reply entity) {
        // Clearing first matters because a statement is reused: a parameter skipped below for a
        // null field would otherwise keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        // No null check: the primitive key is always bound, including its default 0.
        stmt.bindLong(1, entity.getReplyId());
 
        Integer replyType = entity.getReplyType();
        // A null field is left unbound, which SQLite treats as NULL; every nullable column below
        // follows the same pattern.
        if (replyType != null) {
            stmt.bindLong(2, replyType);
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(3, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(4, relationType);
        }
 
        Long replyTime = entity.getReplyTime();
        if (replyTime != null) {
            stmt.bindLong(5, replyTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        Long replierId = entity.getReplierId();
        if (replierId != null) {
            stmt.bindLong(7, replierId);
        }
 
        Long atUserId = entity.getAtUserId();
        if (atUserId != null) {
            stmt.bindLong(8, atUserId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(10, readStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reply entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getReplyId());
 
        Integer replyType = entity.getReplyType();
        if (replyType != null) {
            stmt.bindLong(2, replyType);
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(3, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(4, relationType);
        }
 
        Long replyTime = entity.getReplyTime();
        if (replyTime != null) {
            stmt.bindLong(5, replyTime);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
 
        Long replierId = entity.getReplierId();
        if (replierId != null) {
            stmt.bindLong(7, replierId);
        }
 
        Long atUserId = entity.getAtUserId();
        if (atUserId != null) {
            stmt.bindLong(8, atUserId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(10, readStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check, since REPLY_ID is declared NOT NULL and column offset+0 always holds a
        // value.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Reply readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // a Reply out of a wider row; each nullable column is tested with isNull first because
        // getInt or getLong on NULL would not return null.
        Reply entity = new Reply( //
            cursor.getLong(offset + 0), // replyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // replyType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // relationId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // relationType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // replyTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // replierId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // atUserId
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // readStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Reply entity, int offset) {
        // Refreshes an existing instance in place, overwriting all ten column fields; replier and
        // atUser are left as they were.
        entity.setReplyId(cursor.getLong(offset + 0));
        entity.setReplyType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRelationId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelationType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setReplyTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReplierId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAtUserId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setReadStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Reply entity, long rowId) {
        // Writes the SQLite row id back into the entity; as REPLY_ID is the rowid alias, inserting
        // a Reply with id 42 yields rowId 42.
        entity.setReplyId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Reply entity) {
        // A null entity gives a null key rather than an exception; otherwise the primitive id is
        // boxed.
        if(entity != null) {
            return entity.getReplyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reply entity) {
        // Always throws, because the key is a primitive that is never null and so cannot show
        // whether one was assigned.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks REPLY rows as updatable through this DAO.
        return true;
    }
    
}
