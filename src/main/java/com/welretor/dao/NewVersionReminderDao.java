/*
 * Maps NewVersionReminder to the NEW_VERSION_REMINDER table for greenDAO's AbstractDao, keyed by
 * the Long id. Writes bind the five fields into slots 1 to 5, and reads take them from cursor
 * columns offset to offset+4. Properties ordinals, CREATE TABLE order, bind indices and cursor
 * offsets must therefore move together. publishDate crosses the boundary as an INTEGER millisecond
 * count in both directions.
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
 * DAO for table "NEW_VERSION_REMINDER".
*/
public class NewVersionReminderDao extends AbstractDao<NewVersionReminder, Long> {

    public static final String TABLENAME = "NEW_VERSION_REMINDER";

    /**
     * Properties of entity NewVersionReminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key column; ordinals 1 to 4 follow the CREATE TABLE order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property VersionCode = new Property(1, Integer.class, "versionCode", false, "VERSION_CODE");
        public final static Property VersionName = new Property(2, String.class, "versionName", false, "VERSION_NAME");
        public final static Property VersionDescription = new Property(3, String.class, "versionDescription", false, "VERSION_DESCRIPTION");
        public final static Property PublishDate = new Property(4, java.util.Date.class, "publishDate", false, "PUBLISH_DATE");
    }


    public NewVersionReminderDao(DaoConfig config) {
        super(config);
    }
    
    public NewVersionReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for, so a plain call on an existing table fails
        // in execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_VERSION_REMINDER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VERSION_CODE\" INTEGER," + // 1: versionCode
                "\"VERSION_NAME\" TEXT," + // 2: versionName
                "\"VERSION_DESCRIPTION\" TEXT," + // 3: versionDescription
                "\"PUBLISH_DATE\" INTEGER);"); // 4: publishDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping an absent table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_VERSION_REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewVersionReminder entity) {
        // Clearing first ensures that null fields, which are skipped below, bind as SQL NULL and
        // not as an earlier entity's value left on the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer versionCode = entity.getVersionCode();
        if (versionCode != null) {
            // Integer versionCode widens to long for binding and comes back through getInt in
            // readEntity.
            stmt.bindLong(2, versionCode);
        }
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
 
        String versionDescription = entity.getVersionDescription();
        if (versionDescription != null) {
            stmt.bindString(4, versionDescription);
        }
 
        java.util.Date publishDate = entity.getPublishDate();
        if (publishDate != null) {
            // publishDate is stored as getTime() milliseconds. new Date(86400000) binds as
            // 86400000, and readEntity rebuilds an equal Date from it.
            stmt.bindLong(5, publishDate.getTime());
        }
    }

    /**
     * Same five-slot layout as the DatabaseStatement overload; a change to one must go to the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NewVersionReminder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindLong(2, versionCode);
        }
 
        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(3, versionName);
        }
 
        String versionDescription = entity.getVersionDescription();
        if (versionDescription != null) {
            stmt.bindString(4, versionDescription);
        }
 
        java.util.Date publishDate = entity.getPublishDate();
        if (publishDate != null) {
            stmt.bindLong(5, publishDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column, offset + 0, is read; a NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new instance from the five columns starting at offset. NULL columns become null
     * fields, and publishDate becomes a new Date on each read.
     */
    @Override
    public NewVersionReminder readEntity(Cursor cursor, int offset) {
        NewVersionReminder entity = new NewVersionReminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // versionCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // versionName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // versionDescription
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // publishDate
        );
        return entity;
    }
     
    /**
     * Refresh form: writes all five fields of the given instance, including nulls for NULL
     * columns.
     */
    @Override
    public void readEntity(Cursor cursor, NewVersionReminder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setVersionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersionDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublishDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /**
     * Stores the insert's row id as the entity's id and returns it; for example, row id 3 makes
     * getId() return 3.
     */
    @Override
    protected final Long updateKeyAfterInsert(NewVersionReminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key.
     */
    @Override
    public Long getKey(NewVersionReminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Depends on getId() being non-null. An entity inserted without an id gets its key afterwards
     * through updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(NewVersionReminder entity) {
        return entity.getId() != null;
    }

    /**
     * Reports to AbstractDao that these rows may be updated in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
