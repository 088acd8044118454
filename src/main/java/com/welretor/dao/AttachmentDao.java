/*
 * Maps Attachment objects to the ATTACHMENT table for greenDAO: it creates and drops the table,
 * binds entity fields to statements, and builds or refills entities from cursor rows. Properties
 * ordinals give each column's position, with the bind index equal to the ordinal plus one and the
 * cursor index equal to offset plus the ordinal. Unlike ApartmentDao, the key is a nullable Long,
 * so an entity can be inserted without an id and receive the one SQLite assigns.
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
 * DAO for table "ATTACHMENT".
*/
public class AttachmentDao extends AbstractDao<Attachment, Long> {

    public static final String TABLENAME = "ATTACHMENT";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Key property: a boxed Long over an INTEGER PRIMARY KEY column without NOT NULL, so it
         * may be left empty on insert.
         */
        public final static Property AttachmentId = new Property(0, Long.class, "attachmentId", true, "ATTACHMENT_ID");
        public final static Property RelateId = new Property(1, Long.class, "relateId", false, "RELATE_ID");
        public final static Property AttachmentName = new Property(2, String.class, "attachmentName", false, "ATTACHMENT_NAME");
        public final static Property FileSize = new Property(3, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property FullUrl = new Property(4, String.class, "fullUrl", false, "FULL_URL");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        /**
         * createTime and updateTime are plain INTEGER columns holding whatever Long the entity
         * carries; no Date conversion happens here.
         */
        public final static Property CreateTime = new Property(9, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(10, Long.class, "updateTime", false, "UPDATE_TIME");
    }


    public AttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public AttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ifNotExists true produces CREATE TABLE IF NOT EXISTS, so the call does nothing on a
        // database that already has the table.
        db.execSQL("CREATE TABLE " + constraint + "\"ATTACHMENT\" (" + //
                "\"ATTACHMENT_ID\" INTEGER PRIMARY KEY ," + // 0: attachmentId
                "\"RELATE_ID\" INTEGER," + // 1: relateId
                "\"ATTACHMENT_NAME\" TEXT," + // 2: attachmentName
                "\"FILE_SIZE\" INTEGER," + // 3: fileSize
                "\"FULL_URL\" TEXT," + // 4: fullUrl
                "\"URL\" TEXT," + // 5: url
                "\"PATH\" TEXT," + // 6: path
                "\"TYPE\" INTEGER," + // 7: type
                "\"STATUS\" INTEGER," + // 8: status
                "\"CREATE_TIME\" INTEGER," + // 9: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 10: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTACHMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Attachment entity) {
        // Clearing first matters because the statement is reused. A null field is skipped, and
        // without the clear its parameter would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        // If attachmentId is null, parameter 1 stays unbound, SQLite picks a new rowid, and
        // updateKeyAfterInsert copies it back. For example, the first insert into an empty table
        // gets id 1.
        Long attachmentId = entity.getAttachmentId();
        if (attachmentId != null) {
            stmt.bindLong(1, attachmentId);
        }
 
        Long relateId = entity.getRelateId();
        if (relateId != null) {
            stmt.bindLong(2, relateId);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(3, attachmentName);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(4, fileSize);
        }
 
        String fullUrl = entity.getFullUrl();
        if (fullUrl != null) {
            stmt.bindString(5, fullUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Attachment entity) {
        // Same binding as the DatabaseStatement version above, for the platform SQLiteStatement;
        // change both together.
        stmt.clearBindings();
 
        Long attachmentId = entity.getAttachmentId();
        if (attachmentId != null) {
            stmt.bindLong(1, attachmentId);
        }
 
        Long relateId = entity.getRelateId();
        if (relateId != null) {
            stmt.bindLong(2, relateId);
        }
 
        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(3, attachmentName);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(4, fileSize);
        }
 
        String fullUrl = entity.getFullUrl();
        if (fullUrl != null) {
            stmt.bindString(5, fullUrl);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(11, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike ApartmentDao, the key read is null-checked, matching the nullable Long key and a
        // column not declared NOT NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the same code serves queries that place these
        // columns after others. Each column is checked with isNull, so a stored NULL becomes null
        // and not 0.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // attachmentId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // relateId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // attachmentName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fileSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fullUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // path
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Refills an existing instance with the same mapping, overwriting every field, including
        // setting fields to null where the row holds NULL.
        entity.setAttachmentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRelateId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAttachmentName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFullUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Because ATTACHMENT_ID is an INTEGER PRIMARY KEY, it aliases the rowid, so the generated
        // rowId is the attachment's id.
        entity.setAttachmentId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Attachment entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getAttachmentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Attachment entity) {
        // An attachment has a key exactly when attachmentId is set; a new one built without an id
        // reports false.
        return entity.getAttachmentId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write back into the entity, which is what permits
        // updateKeyAfterInsert to fill in the id.
        return true;
    }
    
}
