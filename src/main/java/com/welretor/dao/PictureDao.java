/*
 * Maps Picture objects to the PICTURE table for greenDAO's AbstractDao, which calls these methods
 * when it inserts, updates, loads and deletes. Each Properties ordinal is both the column position
 * in createTable and the cursor offset in readEntity. bindValues uses the ordinal plus one,
 * because SQL parameters are 1-based. Writes go from entity to statement through bindValues, and
 * reads go from cursor to entity through readEntity or readKey. After an insert,
 * updateKeyAfterInsert copies the row id into the entity, and dates travel as epoch milliseconds
 * in an INTEGER column.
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
 * DAO for table "PICTURE".
*/
public class PictureDao extends AbstractDao<Picture, Long> {

    public static final String TABLENAME = "PICTURE";

    /**
     * Properties of entity Picture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals must stay in step with the column list in createTable, the parameter
         * indexes in both bindValues methods and the offsets in both readEntity methods; adding a
         * column means changing all four places.
         */
        public final static Property PictureId = new Property(0, Long.class, "pictureId", true, "PICTURE_ID");
        public final static Property RelationId = new Property(1, String.class, "relationId", false, "RELATION_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property PictureName = new Property(3, String.class, "pictureName", false, "PICTURE_NAME");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property PreviewUrl = new Property(6, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property ThumbnailUrl = new Property(7, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(9, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }


    public PictureDao(DaoConfig config) {
        super(config);
    }
    
    public PictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "PICTURE" (...),
        // so running it against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PICTURE_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row
        // id, so inserting NULL there makes SQLite assign the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE\" (" + //
                "\"PICTURE_ID\" INTEGER PRIMARY KEY ," + // 0: pictureId
                "\"RELATION_ID\" TEXT," + // 1: relationId
                "\"TYPE\" INTEGER," + // 2: type
                "\"PICTURE_NAME\" TEXT," + // 3: pictureName
                "\"PATH\" TEXT," + // 4: path
                "\"URL\" TEXT," + // 5: url
                "\"PREVIEW_URL\" TEXT," + // 6: previewUrl
                "\"THUMBNAIL_URL\" TEXT," + // 7: thumbnailUrl
                "\"STATUS\" INTEGER," + // 8: status
                "\"CREATE_TIME\" INTEGER);"); // 9: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE\"";
        db.execSQL(sql);
    }

    /**
     * Binds the entity's fields to an insert or update statement; each parameter index is the
     * Properties ordinal plus one, so status, ordinal 8, goes to parameter 9.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Picture entity) {
        // Statements are reused across entities and null fields are skipped below, so clearing
        // first resets every parameter to NULL; without it a skipped field would store the
        // previous entity's value.
        stmt.clearBindings();
 
        Long pictureId = entity.getPictureId();
        // A null key leaves parameter 1 as NULL, which lets SQLite pick the row id on insert.
        if (pictureId != null) {
            stmt.bindLong(1, pictureId);
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(2, relationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String pictureName = entity.getPictureName();
        if (pictureName != null) {
            stmt.bindString(4, pictureName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(7, previewUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(8, thumbnailUrl);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stores the Date as its getTime() millisecond count; readEntity rebuilds it with new
            // Date(long).
            stmt.bindLong(10, createTime.getTime());
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; the two
     * must stay identical or stored rows would depend on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Picture entity) {
        stmt.clearBindings();
 
        Long pictureId = entity.getPictureId();
        if (pictureId != null) {
            stmt.bindLong(1, pictureId);
        }
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(2, relationId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String pictureName = entity.getPictureName();
        if (pictureName != null) {
            stmt.bindString(4, pictureName);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(7, previewUrl);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(8, thumbnailUrl);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the first PICTURE column, so with offset 3 the key is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Picture from the ten columns starting at offset; each SQL NULL becomes a null
     * field, and column offset+9 becomes a Date from its millisecond value.
     */
    @Override
    public Picture readEntity(Cursor cursor, int offset) {
        Picture entity = new Picture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pictureId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // relationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pictureName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // previewUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailUrl
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // createTime
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object from the row, including setting fields back to
     * null where the row holds NULL, so an entity can be reloaded without creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, Picture entity, int offset) {
        entity.setPictureId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRelationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPictureName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPreviewUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    /**
     * rowId is the value SQLite returned for the insert, and since PICTURE_ID aliases the row id
     * it equals the stored key; writing it back lets the caller's object be updated or deleted by
     * key afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(Picture entity, long rowId) {
        entity.setPictureId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Picture entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getPictureId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Picture entity) {
        // Requires a non-null entity; true means the row id is already known.
        return entity.getPictureId() != null;
    }

    /**
     * True marks Picture as mutable, so AbstractDao may set its key after insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
