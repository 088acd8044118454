/*
 * greenDAO data-access class mapping WorkTask's ten persisted fields to the WORK_TASK table, with
 * ID as the Long primary key. bindValues copies an entity into a reused insert statement in column
 * order. readEntity builds or refills an entity from a cursor at a given offset.
 * updateKeyAfterInsert writes the row id SQLite assigned back into the entity. The Properties
 * ordinals, createTable's column list, the 1-based bind indexes and the cursor offsets share one
 * order, so a column change must be made in all of them. WorkTask's in-memory lists and release
 * user are never written or read here.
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
 * DAO for table "WORK_TASK".
*/
public class WorkTaskDao extends AbstractDao<WorkTask, Long> {

    public static final String TABLENAME = "WORK_TASK";

    /**
     * Properties of entity WorkTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks ID as the primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property CompletionTime = new Property(4, Long.class, "completionTime", false, "COMPLETION_TIME");
        /**
         * CREATOR holds the user id kept in WorkTask's creator field, not a User row.
         */
        public final static Property Creator = new Property(5, Long.class, "creator", false, "CREATOR");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property WorkSequence = new Property(7, String.class, "workSequence", false, "WORK_SEQUENCE");
        public final static Property ReadStatus = new Property(8, Integer.class, "readStatus", false, "READ_STATUS");
        /**
         * Stores the comma-joined ids that WorkTask.setExecutors derives from its executor list.
         */
        public final static Property ExecutorIds = new Property(9, String.class, "executorIds", false, "EXECUTOR_IDS");
    }


    public WorkTaskDao(DaoConfig config) {
        super(config);
    }
    
    public WorkTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID an alias of SQLite's rowid, so a task inserted with a null
        // id is numbered by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_TASK\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"COMPLETION_TIME\" INTEGER," + // 4: completionTime
                "\"CREATOR\" INTEGER," + // 5: creator
                "\"STATUS\" INTEGER," + // 6: status
                "\"WORK_SEQUENCE\" TEXT," + // 7: workSequence
                "\"READ_STATUS\" INTEGER," + // 8: readStatus
                "\"EXECUTOR_IDS\" TEXT);"); // 9: executorIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkTask entity) {
        // Clearing is needed because the statement is reused; without it a null title, for
        // example, would keep the previous task's title instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is ID; a null id leaves the slot unbound and so NULL, and SQLite then assigns
            // a row id.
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
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        Long completionTime = entity.getCompletionTime();
        if (completionTime != null) {
            stmt.bindLong(5, completionTime);
        }
 
        Long creator = entity.getCreator();
        if (creator != null) {
            stmt.bindLong(6, creator);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status is bound as a long; readEntity reads it back with getInt.
            stmt.bindLong(7, status);
        }
 
        String workSequence = entity.getWorkSequence();
        if (workSequence != null) {
            stmt.bindString(8, workSequence);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(9, readStatus);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(10, executorIds);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkTask entity) {
        // Mirrors the method above for Android's SQLiteStatement; both must change together.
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
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        Long completionTime = entity.getCompletionTime();
        if (completionTime != null) {
            stmt.bindLong(5, completionTime);
        }
 
        Long creator = entity.getCreator();
        if (creator != null) {
            stmt.bindLong(6, creator);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String workSequence = entity.getWorkSequence();
        if (workSequence != null) {
            stmt.bindString(8, workSequence);
        }
 
        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(9, readStatus);
        }
 
        String executorIds = entity.getExecutorIds();
        if (executorIds != null) {
            stmt.bindString(10, executorIds);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; with offset 3 in a joined cursor,
        // ID comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WorkTask readEntity(Cursor cursor, int offset) {
        // Arguments follow the WorkTask constructor order, which matches column order; each isNull
        // check turns a NULL column into a null field.
        WorkTask entity = new WorkTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // completionTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // creator
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // workSequence
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // readStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // executorIds
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WorkTask entity, int offset) {
        // Refills an existing instance in place; the in-memory lists and releaseUser are left
        // untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCompletionTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        // The conditional expression has type Long, so this calls setCreator(Long) rather than the
        // User overload.
        entity.setCreator(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setWorkSequence(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExecutorIds(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WorkTask entity, long rowId) {
        // rowId equals the new ID because ID aliases the rowid; storing it lets later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WorkTask entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkTask entity) {
        // A task whose id is null counts as not yet stored, so greenDAO's save inserts it instead
        // of updating it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
