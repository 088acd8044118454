/*
 * Maps QrcodeLocationRelate objects to a one-column table whose ID is an INTEGER PRIMARY KEY.
 * SQLite assigns that ID when a null id is inserted, and updateKeyAfterInsert copies it back into
 * the entity. bindValues, readKey and readEntity all work on that single column, at parameter 1 or
 * at the cursor offset.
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
 * DAO for table "QRCODE_LOCATION_RELATE".
*/
public class QrcodeLocationRelateDao extends AbstractDao<QrcodeLocationRelate, Long> {

    public static final String TABLENAME = "QRCODE_LOCATION_RELATE";

    /**
     * Properties of entity QrcodeLocationRelate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
    }


    public QrcodeLocationRelateDao(DaoConfig config) {
        super(config);
    }
    
    public QrcodeLocationRelateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID the SQLite row id, so the table holds nothing but generated
        // or supplied ids.
        db.execSQL("CREATE TABLE " + constraint + "\"QRCODE_LOCATION_RELATE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QRCODE_LOCATION_RELATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QrcodeLocationRelate entity) {
        // Clearing first means a null id stays NULL instead of reusing an earlier binding, which
        // lets SQLite choose the id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /**
     * Same single binding, for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QrcodeLocationRelate entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // When the cursor holds other columns first, offset is the index of ID; a NULL value comes
        // back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public QrcodeLocationRelate readEntity(Cursor cursor, int offset) {
        QrcodeLocationRelate entity = new QrcodeLocationRelate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QrcodeLocationRelate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(QrcodeLocationRelate entity, long rowId) {
        // Writes the generated row id into the entity, so inserting new QrcodeLocationRelate()
        // leaves it holding the id SQLite returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(QrcodeLocationRelate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QrcodeLocationRelate entity) {
        // Requires a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
