/*
 * Maps Observer objects to the OBSERVER table for greenDAO with the key type Void, because neither
 * the entity nor the table has a primary key. Writing works as in the other DAOs: each non-null
 * field is bound at its 1-based position, and reading builds entities from cursor offsets 0 to 2.
 * Every key method returns null or false, so rows are reached only through queries on Properties.
 * Nothing in the schema stops duplicate rows.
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
 * DAO for table "OBSERVER".
*/
public class ObserverDao extends AbstractDao<Observer, Void> {

    public static final String TABLENAME = "OBSERVER";

    /**
     * Properties of entity Observer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every property passes false as the primary-key flag, matching the table's lack of a key
         * column.
         */
        public final static Property RelationId = new Property(0, String.class, "relationId", false, "RELATION_ID");
        public final static Property RelationType = new Property(1, Integer.class, "relationType", false, "RELATION_TYPE");
        public final static Property ObserverUserId = new Property(2, Long.class, "observerUserId", false, "OBSERVER_USER_ID");
    }


    public ObserverDao(DaoConfig config) {
        super(config);
    }
    
    public ObserverDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no PRIMARY KEY or UNIQUE clause, so inserting the same relation and user twice
        // stores two rows.
        db.execSQL("CREATE TABLE " + constraint + "\"OBSERVER\" (" + //
                "\"RELATION_ID\" TEXT," + // 0: relationId
                "\"RELATION_TYPE\" INTEGER," + // 1: relationType
                "\"OBSERVER_USER_ID\" INTEGER);"); // 2: observerUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OBSERVER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Observer entity) {
        // After the clear, a null field stays unbound and is stored as NULL; all three columns are
        // nullable.
        stmt.clearBindings();
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(1, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(2, relationType);
        }
 
        Long observerUserId = entity.getObserverUserId();
        if (observerUserId != null) {
            stmt.bindLong(3, observerUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Observer entity) {
        stmt.clearBindings();
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(1, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(2, relationType);
        }
 
        Long observerUserId = entity.getObserverUserId();
        if (observerUserId != null) {
            stmt.bindLong(3, observerUserId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, with no column read, because Void has no values.
        return null;
    }    

    @Override
    public Observer readEntity(Cursor cursor, int offset) {
        Observer entity = new Observer( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // relationId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // relationType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // observerUserId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Observer entity, int offset) {
        entity.setRelationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRelationType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setObserverUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /**
     * The row id of the insert is discarded, since the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(Observer entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Null for every entity, so no Observer can be identified by key.
     */
    @Override
    public Void getKey(Observer entity) {
        return null;
    }

    /**
     * Reports false for every entity, null included, since there is no key field to test.
     */
    @Override
    public boolean hasKey(Observer entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
