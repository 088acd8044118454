/*
 * Maps Notice objects to and from the NOTICE table for greenDAO. Properties fixes each field's
 * ordinal and column name, and createTable and dropTable manage the schema. bindValues writes an
 * entity into an insert or update statement, and readEntity builds or refills one from a cursor
 * row. The same column order appears in four places: the Properties ordinals, the CREATE TABLE
 * list, the 1-based bind positions and the cursor offsets, and they must change together. The key
 * is the primitive id column, which is also the SQLite rowid, so an insert writes the row id back
 * into the entity.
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
 * DAO for table "NOTICE".
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    /**
     * The same name is also written literally in the SQL strings of createTable and dropTable.
     */
    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the cursor offset used in readEntity and one
         * less than the bind position; true marks id as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Creator = new Property(4, Long.class, "creator", false, "CREATOR");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property ReadStatus = new Property(6, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property WorkSequence = new Property(7, String.class, "workSequence", false, "WORK_SEQUENCE");
        public final static Property LinkUrl = new Property(8, String.class, "linkUrl", false, "LINK_URL");
        public final static Property Receivers = new Property(9, String.class, "receivers", false, "RECEIVERS");
        public final static Property Departments = new Property(10, String.class, "departments", false, "DEPARTMENTS");
        public final static Property Organizations = new Property(11, String.class, "organizations", false, "ORGANIZATIONS");
    }


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so a
        // repeat call is harmless; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID an alias of the SQLite rowid; the other columns allow NULL,
        // which is how null wrapper and String fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"CREATOR\" INTEGER," + // 4: creator
                "\"STATUS\" INTEGER," + // 5: status
                "\"READ_STATUS\" INTEGER," + // 6: readStatus
                "\"WORK_SEQUENCE\" TEXT," + // 7: workSequence
                "\"LINK_URL\" TEXT," + // 8: linkUrl
                "\"RECEIVERS\" TEXT," + // 9: receivers
                "\"DEPARTMENTS\" TEXT," + // 10: departments
                "\"ORGANIZATIONS\" TEXT);"); // 11: organizations
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notice entity) {
        // Parameters left unbound after the clear are NULL, so each null field below is stored as
        // NULL instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        // id is primitive and always bound, 0 included, so an insert never leaves ID for SQLite to
        // assign.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        Long creator = entity.getCreator();
        if (creator != null) {
            stmt.bindLong(5, creator);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields are widened to long, since SQLite integers are bound as 64-bit
            // values.
            stmt.bindLong(6, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(7, readStatus);
        }
 
        String workSequence = entity.getWorkSequence();
        if (workSequence != null) {
            stmt.bindString(8, workSequence);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(9, linkUrl);
        }
 
        String receivers = entity.getReceivers();
        if (receivers != null) {
            stmt.bindString(10, receivers);
        }
 
        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(11, departments);
        }
 
        String organizations = entity.getOrganizations();
        if (organizations != null) {
            stmt.bindString(12, organizations);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notice entity) {
        // Mirrors the DatabaseStatement overload position for position, for Android's
        // SQLiteStatement type; a change to either must be copied to the other.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        Long creator = entity.getCreator();
        if (creator != null) {
            stmt.bindLong(5, creator);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(7, readStatus);
        }
 
        String workSequence = entity.getWorkSequence();
        if (workSequence != null) {
            stmt.bindString(8, workSequence);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(9, linkUrl);
        }
 
        String receivers = entity.getReceivers();
        if (receivers != null) {
            stmt.bindString(10, receivers);
        }
 
        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(11, departments);
        }
 
        String organizations = entity.getOrganizations();
        if (organizations != null) {
            stmt.bindString(12, organizations);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check, since ID is declared NOT NULL; offset is where this entity's columns
        // start in the row.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so a NULL column becomes a null field
        // rather than whatever the typed getter yields for NULL.
        Notice entity = new Notice( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // creator
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // readStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // workSequence
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // linkUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // receivers
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // departments
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // organizations
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refills an existing instance with the same offsets as the constructor form; the list
        // fields and releaseUser are not touched, so values set on them earlier survive.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Resolves to setCreator(Long), not the User overload, because the conditional expression
        // has type Long.
        entity.setCreator(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setReadStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setWorkSequence(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLinkUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReceivers(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDepartments(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOrganizations(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Notice entity, long rowId) {
        // Since id is always bound and ID is the rowid alias, rowId matches the id just inserted,
        // and this write keeps entity and key in step.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Notice entity) {
        // Boxes the primitive id; the result is null only when the entity itself is null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notice entity) {
        // Every call throws, whatever the entity; a notice's key is read through getKey, which for
        // a non-null entity always returns a value.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
