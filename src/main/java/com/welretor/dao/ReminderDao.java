/*
 * Maps Reminder objects to the REMINDER table for greenDAO's AbstractDao. Properties ordinals set
 * each column's position in createTable and its cursor offset in readEntity, and the ordinal plus
 * one is its statement parameter in bindValues. ID is SQLite's row id: it is assigned on insert
 * when null and copied back by updateKeyAfterInsert. createTime is kept as epoch milliseconds, and
 * unreadCount has no column, so it is neither written nor restored.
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
 * DAO for table "REMINDER".
*/
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "REMINDER";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals must stay in step with createTable, both bindValues overloads and both
         * readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(3, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property RelationId = new Property(4, String.class, "relationId", false, "RELATION_ID");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property LinkUrl = new Property(6, String.class, "linkUrl", false, "LINK_URL");
        public final static Property ReadStatus = new Property(7, Integer.class, "readStatus", false, "READ_STATUS");
    }


    public ReminderDao(DaoConfig config) {
        super(config);
    }
    
    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY aliases the row id, so a NULL id bound on insert gets the next id
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"RELATION_ID\" TEXT," + // 4: relationId
                "\"TYPE\" INTEGER," + // 5: type
                "\"LINK_URL\" TEXT," + // 6: linkUrl
                "\"READ_STATUS\" INTEGER);"); // 7: readStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER\"";
        db.execSQL(sql);
    }

    /**
     * Binds the eight columns as parameters 1 to 8; for example readStatus, ordinal 7, goes to
     * parameter 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        // A reused statement keeps its old bindings and null fields are skipped below, so clearing
        // first makes each skipped field NULL rather than the previous reminder's value.
        stmt.clearBindings();
 
        // getId is overridden by QrcodeRepeatReminder, so for that subclass the id bound here is
        // the subclass's own field.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // A createTime of 1500 ms is stored as the integer 1500, and readEntity turns it back
            // into new Date(1500).
            stmt.bindLong(4, createTime.getTime());
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(5, relationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(7, linkUrl);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(8, readStatus);
        }
    }

    /**
     * Same bindings for Android's SQLiteStatement; both overloads must use identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime.getTime());
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(5, relationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(7, linkUrl);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(8, readStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where REMINDER's columns begin in the cursor, so with offset 0 the key comes
        // from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a Reminder through its eight-argument constructor, reading columns offset to offset+7
     * and turning each SQL NULL into null; unreadCount is left at 0.
     */
    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // relationId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // readStatus
        );
        return entity;
    }
     
    /**
     * Resets every stored field of an existing Reminder from the row and leaves unreadCount as it
     * was.
     */
    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setRelationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLinkUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /**
     * rowId is the id SQLite returned for the insert, and it equals ID because ID aliases the row
     * id; storing it lets the same object be updated or deleted by key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Reminder entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        // Requires a non-null entity; true means the row id is already known.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True marks Reminder as mutable, so AbstractDao may set its key after insert.
        return true;
    }
    
}
