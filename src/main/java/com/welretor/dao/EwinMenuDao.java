/*
 * Maps EwinMenu objects to the EWIN_MENU table through greenDAO's AbstractDao hooks. Unlike the
 * equipment tables, its key is a nullable Long, so an entity can be inserted without an id and
 * take the rowid SQLite assigns. bindValues, readKey and readEntity share one column order with
 * Properties and the CREATE TABLE statement. message, unread and tips on EwinMenu are neither
 * written nor read here.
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
 * DAO for table "EWIN_MENU".
*/
public class EwinMenuDao extends AbstractDao<EwinMenu, Long> {

    /**
     * Plain table name matching the quoted identifier in the SQL.
     */
    public static final String TABLENAME = "EWIN_MENU";

    /**
     * Properties of entity EwinMenu.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only eight properties are mapped; their ordinals are the cursor offsets and one less
         * than the bind indexes used below.
         */
        public final static Property MenuId = new Property(0, Long.class, "menuId", true, "MENU_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property EnName = new Property(2, String.class, "enName", false, "EN_NAME");
        public final static Property IconClass = new Property(3, String.class, "iconClass", false, "ICON_CLASS");
        public final static Property SortNo = new Property(4, Integer.class, "sortNo", false, "SORT_NO");
        public final static Property ParentMenuId = new Property(5, Integer.class, "parentMenuId", false, "PARENT_MENU_ID");
        public final static Property MenuURL = new Property(6, String.class, "menuURL", false, "MENU_URL");
        public final static Property PackageName = new Property(7, String.class, "packageName", false, "PACKAGE_NAME");
    }


    public EwinMenuDao(DaoConfig config) {
        super(config);
    }
    
    public EwinMenuDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MENU_ID is INTEGER PRIMARY KEY without NOT NULL, so inserting NULL makes SQLite pick the
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"EWIN_MENU\" (" + //
                "\"MENU_ID\" INTEGER PRIMARY KEY ," + // 0: menuId
                "\"NAME\" TEXT," + // 1: name
                "\"EN_NAME\" TEXT," + // 2: enName
                "\"ICON_CLASS\" TEXT," + // 3: iconClass
                "\"SORT_NO\" INTEGER," + // 4: sortNo
                "\"PARENT_MENU_ID\" INTEGER," + // 5: parentMenuId
                "\"MENU_URL\" TEXT," + // 6: menuURL
                "\"PACKAGE_NAME\" TEXT);"); // 7: packageName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EWIN_MENU\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EwinMenu entity) {
        // Every parameter starts as NULL, so any field that is null on the entity is stored as
        // NULL even on a reused statement.
        stmt.clearBindings();
 
        // When menuId is null it stays unbound (NULL), SQLite assigns a new rowid, and
        // updateKeyAfterInsert then copies that rowid into the entity.
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(1, menuId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
 
        String iconClass = entity.getIconClass();
        if (iconClass != null) {
            stmt.bindString(4, iconClass);
        }
 
        Integer sortNo = entity.getSortNo();
        if (sortNo != null) {
            // Integer fields are bound through bindLong, which widens them without loss.
            stmt.bindLong(5, sortNo);
        }
 
        Integer parentMenuId = entity.getParentMenuId();
        if (parentMenuId != null) {
            stmt.bindLong(6, parentMenuId);
        }
 
        String menuURL = entity.getMenuURL();
        if (menuURL != null) {
            stmt.bindString(7, menuURL);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(8, packageName);
        }
    }

    /**
     * Same positional binding for the platform SQLiteStatement; keep it identical to the
     * DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EwinMenu entity) {
        stmt.clearBindings();
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(1, menuId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String enName = entity.getEnName();
        if (enName != null) {
            stmt.bindString(3, enName);
        }
 
        String iconClass = entity.getIconClass();
        if (iconClass != null) {
            stmt.bindString(4, iconClass);
        }
 
        Integer sortNo = entity.getSortNo();
        if (sortNo != null) {
            stmt.bindLong(5, sortNo);
        }
 
        Integer parentMenuId = entity.getParentMenuId();
        if (parentMenuId != null) {
            stmt.bindLong(6, parentMenuId);
        }
 
        String menuURL = entity.getMenuURL();
        if (menuURL != null) {
            stmt.bindString(7, menuURL);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(8, packageName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key can be NULL in the cursor, so null is returned instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EwinMenu readEntity(Cursor cursor, int offset) {
        // Every column, the key included, is checked with isNull first, so a NULL cell becomes
        // Java null. With offset 2, for example, menuId is read at 2 and packageName at 9.
        EwinMenu entity = new EwinMenu( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // menuId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // enName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconClass
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sortNo
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // parentMenuId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // menuURL
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // packageName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EwinMenu entity, int offset) {
        // Refills an existing menu in place. The unmapped message, unread and tips fields keep
        // whatever values the instance already had.
        entity.setMenuId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconClass(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortNo(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setParentMenuId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMenuURL(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPackageName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EwinMenu entity, long rowId) {
        // The rowid chosen by SQLite becomes the menu's id, so a menu inserted with a null id is
        // afterwards keyed.
        entity.setMenuId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EwinMenu entity) {
        // A null entity returns null rather than throwing.
        if(entity != null) {
            return entity.getMenuId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EwinMenu entity) {
        // A menu counts as keyed once menuId is non-null, whether set by hand or after insert.
        return entity.getMenuId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update existing EWIN_MENU rows from an entity.
        return true;
    }
    
}
