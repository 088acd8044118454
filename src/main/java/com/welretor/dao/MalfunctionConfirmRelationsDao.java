/*
 * Maps MalfunctionConfirmRelations objects to rows of a five-column SQLite table with no primary
 * key, on top of greenDAO's AbstractDao. The Properties ordinals, the column order in createTable,
 * the bind indexes in both bindValues overloads and the cursor offsets in both readEntity methods
 * all use one order: troubleId, confirmorId, note, confirmStatus, postStatus. A column that is
 * added or moved must therefore change in all of them together. Because the key type is Void,
 * every key hook returns null and no row id is kept on the entity.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MALFUNCTION_CONFIRM_RELATIONS".
*/
public class MalfunctionConfirmRelationsDao extends AbstractDao<MalfunctionConfirmRelations, Void> {

    public static final String TABLENAME = "MALFUNCTION_CONFIRM_RELATIONS";

    /**
     * Properties of entity MalfunctionConfirmRelations.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity uses as cursor offset. No
         * property is flagged as primary key (fourth argument false), which is why the DAO's key
         * type is Void.
         */
        public final static Property TroubleId = new Property(0, Long.class, "troubleId", false, "TROUBLE_ID");
        public final static Property ConfirmorId = new Property(1, Long.class, "confirmorId", false, "CONFIRMOR_ID");
        public final static Property Note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property ConfirmStatus = new Property(3, Integer.class, "confirmStatus", false, "CONFIRM_STATUS");
        public final static Property PostStatus = new Property(4, Integer.class, "postStatus", false, "POST_STATUS");
    }


    public MalfunctionConfirmRelationsDao(DaoConfig config) {
        super(config);
    }
    
    public MalfunctionConfirmRelationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space lets the fragment sit directly before the quoted table name; with
        // false, SQLite fails the statement when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MALFUNCTION_CONFIRM_RELATIONS\" (" + //
                "\"TROUBLE_ID\" INTEGER," + // 0: troubleId
                "\"CONFIRMOR_ID\" INTEGER," + // 1: confirmorId
                "\"NOTE\" TEXT," + // 2: note
                "\"CONFIRM_STATUS\" INTEGER," + // 3: confirmStatus
                "\"POST_STATUS\" INTEGER);"); // 4: postStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MALFUNCTION_CONFIRM_RELATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MalfunctionConfirmRelations entity) {
        // Drops values left on a reused statement by an earlier entity. Each null field below is
        // then simply not bound, so it is written as SQL NULL.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            // Bind indexes are 1-based while Property ordinals are 0-based, so each index is the
            // ordinal plus one; for example note (ordinal 2) binds at 3.
            stmt.bindLong(1, troubleId);
        }
 
        Long confirmorId = entity.getConfirmorId();
        if (confirmorId != null) {
            stmt.bindLong(2, confirmorId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        Integer confirmStatus = entity.getConfirmStatus();
        if (confirmStatus != null) {
            // The Integer is widened to long because the statement binds every integer as a 64-bit
            // value.
            stmt.bindLong(4, confirmStatus);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(5, postStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MalfunctionConfirmRelations entity) {
        // Same binding as the DatabaseStatement overload, here for a plain Android
        // SQLiteStatement; both must keep the same index order.
        stmt.clearBindings();
 
        Long troubleId = entity.getTroubleId();
        if (troubleId != null) {
            stmt.bindLong(1, troubleId);
        }
 
        Long confirmorId = entity.getConfirmorId();
        if (confirmorId != null) {
            stmt.bindLong(2, confirmorId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        Integer confirmStatus = entity.getConfirmStatus();
        if (confirmStatus != null) {
            stmt.bindLong(4, confirmStatus);
        }
 
        Integer postStatus = entity.getPostStatus();
        if (postStatus != null) {
            stmt.bindLong(5, postStatus);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MalfunctionConfirmRelations readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding troubleId and the others follow at offset+1 to
        // offset+4; for example, with offset 3 the note is read from column 5. The isNull checks
        // keep NULL columns as null instead of a primitive value.
        MalfunctionConfirmRelations entity = new MalfunctionConfirmRelations( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // troubleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // confirmorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // confirmStatus
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // postStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MalfunctionConfirmRelations entity, int offset) {
        // Fills an existing entity from the same columns as the constructing overload, overwriting
        // every field, with null where the column is NULL.
        entity.setTroubleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConfirmorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConfirmStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPostStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MalfunctionConfirmRelations entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MalfunctionConfirmRelations entity) {
        // With no key column, entities here cannot be identified by key, and updateKeyAfterInsert
        // also discards the rowId it receives.
        return null;
    }

    @Override
    public boolean hasKey(MalfunctionConfirmRelations entity) {
        // TODO
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
