/*
 * Persists Symbol objects in the SYMBOL table through greenDAO, keyed by a long SYMBOL_ID that is
 * the table's INTEGER PRIMARY KEY. bindValues always binds the id and binds the symbol text and
 * meaning only when they are non-null. readKey and readEntity read the id without a null check
 * because the column is NOT NULL. After an insert, updateKeyAfterInsert copies the new SQLite
 * rowid into the entity, so getKey returns the stored id from then on.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SymbolDao extends AbstractDao<Symbol, Long> {

    public static final String TABLENAME = "SYMBOL";

    /**
     * Properties of entity Symbol.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks SymbolId as the primary key, and long.class makes it a primitive
         * that cannot be null, unlike the nullable text properties.
         */
        public final static Property SymbolId = new Property(0, long.class, "symbolId", true, "SYMBOL_ID");
        public final static Property Symbol = new Property(1, String.class, "symbol", false, "SYMBOL");
        public final static Property SymbolMeaning = new Property(2, String.class, "symbolMeaning", false, "SYMBOL_MEANING");
    }


    public SymbolDao(DaoConfig config) {
        super(config);
    }
    
    public SymbolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so the value stored
        // here is the same number that updateKeyAfterInsert later receives as rowId.
        db.execSQL("CREATE TABLE " + constraint + "\"SYMBOL\" (" +
                "\"SYMBOL_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: symbolId
                "\"SYMBOL\" TEXT," + // 1: symbol
                "\"SYMBOL_MEANING\" TEXT);"); // 2: symbolMeaning
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYMBOL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Symbol entity) {
        stmt.clearBindings();
 
        // The id is bound with no null check because the key property is a primitive long.
        stmt.bindLong(1, entity.getSymbolId());
 
        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(2, symbol);
        }
 
        String symbolMeaning = entity.getSymbolMeaning();
        // A null meaning stays unbound and is stored as NULL after clearBindings.
        if (symbolMeaning != null) {
            stmt.bindString(3, symbolMeaning);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Symbol entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getSymbolId());
 
        String symbol = entity.getSymbol();
        if (symbol != null) {
            stmt.bindString(2, symbol);
        }
 
        String symbolMeaning = entity.getSymbolMeaning();
        if (symbolMeaning != null) {
            stmt.bindString(3, symbolMeaning);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is read directly because NOT NULL on the key column means isNull can
        // never be true there.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Symbol readEntity(Cursor cursor, int offset) {
        Symbol entity = new Symbol(
            cursor.getLong(offset + 0), // symbolId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // symbol
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // symbolMeaning
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Symbol entity, int offset) {
        entity.setSymbolId(cursor.getLong(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSymbolMeaning(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Symbol entity, long rowId) {
        // Writing rowId back keeps the entity's symbolId equal to the row SQLite stored; for
        // example, an insert that lands at rowid 12 leaves getSymbolId() returning 12.
        entity.setSymbolId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Symbol entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getSymbolId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Symbol entity) {
        // Every call throws UnsupportedOperationException, so for this entity the key is read
        // through getKey instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
