/*
 * greenDAO data-access class for WorkReport rows, mapping a two-column WORK_REPORT table whose
 * ANALYSIS_DATE_KEY is the Long primary key and ANALYSIS_DATE is text. The static methods create
 * or drop the table. On insert, bindValues writes an entity into a reused statement, and
 * updateKeyAfterInsert copies the row id SQLite assigned back into the entity. On query, readKey
 * and both readEntity methods read the same two columns from a cursor offset. The column order in
 * createTable, Properties, binding and reading must stay the same.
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
 * DAO for table "WORK_REPORT".
*/
public class WorkReportDao extends AbstractDao<WorkReport, Long> {

    public static final String TABLENAME = "WORK_REPORT";

    /**
     * Properties of entity WorkReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset and, plus one, the bind index used below; the true
         * flag marks this as the primary key.
         */
        public final static Property AnalysisDateKey = new Property(0, Long.class, "analysisDateKey", true, "ANALYSIS_DATE_KEY");
        public final static Property AnalysisDate = new Property(1, String.class, "analysisDate", false, "ANALYSIS_DATE");
    }


    public WorkReportDao(DaoConfig config) {
        super(config);
    }
    
    public WorkReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ANALYSIS_DATE_KEY is declared INTEGER PRIMARY KEY, SQLite treats it as the
        // rowid, so inserting with a null key lets SQLite choose one.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK_REPORT\" (" + //
                "\"ANALYSIS_DATE_KEY\" INTEGER PRIMARY KEY ," + // 0: analysisDateKey
                "\"ANALYSIS_DATE\" TEXT);"); // 1: analysisDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WorkReport entity) {
        // The statement is reused across inserts; clearing first makes a null field go in as NULL
        // rather than the previous entity's value.
        stmt.clearBindings();
 
        Long analysisDateKey = entity.getAnalysisDateKey();
        if (analysisDateKey != null) {
            stmt.bindLong(1, analysisDateKey);
        }
 
        String analysisDate = entity.getAnalysisDate();
        if (analysisDate != null) {
            stmt.bindString(2, analysisDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WorkReport entity) {
        stmt.clearBindings();
 
        Long analysisDateKey = entity.getAnalysisDateKey();
        if (analysisDateKey != null) {
            stmt.bindLong(1, analysisDateKey);
        }
 
        String analysisDate = entity.getAnalysisDate();
        if (analysisDate != null) {
            stmt.bindString(2, analysisDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 0 the key is
        // column 0; a NULL column yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WorkReport readEntity(Cursor cursor, int offset) {
        WorkReport entity = new WorkReport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // analysisDateKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // analysisDate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WorkReport entity, int offset) {
        entity.setAnalysisDateKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAnalysisDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WorkReport entity, long rowId) {
        // rowId is the value SQLite gave the INTEGER PRIMARY KEY column, so after insert the
        // entity carries its stored key.
        entity.setAnalysisDateKey(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WorkReport entity) {
        if(entity != null) {
            return entity.getAnalysisDateKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WorkReport entity) {
        // A null key means the entity has no row id yet, as before its first insert.
        return entity.getAnalysisDateKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
