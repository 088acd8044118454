/*
 * Maps User objects to the USER table through greenDAO's AbstractDao, keyed by the primitive
 * uniqueId. The fourteen Property ordinals, the CREATE TABLE column order, the bind indices
 * (ordinal plus one) and the cursor offsets all describe one layout. A column added or moved must
 * change in all four places at once. Dates travel as epoch milliseconds, and Integer fields as
 * SQLite INTEGER. The departments list and organization object on User are not part of this layout
 * and are never written or read here.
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
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks uniqueId as the primary key. Its type is the primitive long,
         * matching the NOT NULL column.
         */
        public final static Property UniqueId = new Property(0, long.class, "uniqueId", true, "UNIQUE_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Sex = new Property(2, Integer.class, "sex", false, "SEX");
        public final static Property Age = new Property(3, Integer.class, "age", false, "AGE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * A Date property kept in an INTEGER column as milliseconds since the epoch. See
         * bindValues and readEntity.
         */
        public final static Property Birthday = new Property(5, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property HeadIcon = new Property(8, String.class, "headIcon", false, "HEAD_ICON");
        public final static Property IsTroubleServer = new Property(9, Integer.class, "isTroubleServer", false, "IS_TROUBLE_SERVER");
        public final static Property OrganizationNo = new Property(10, Long.class, "organizationNo", false, "ORGANIZATION_NO");
        public final static Property OrganizationName = new Property(11, String.class, "organizationName", false, "ORGANIZATION_NAME");
        public final static Property DepartmentId = new Property(12, Long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property DepartmentName = new Property(13, String.class, "departmentName", false, "DEPARTMENT_NAME");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "USER", so a repeat call
        // on an existing table does nothing. With false it fails instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the table's row id,
        // the value later passed to updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"UNIQUE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: uniqueId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"SEX\" INTEGER," + // 2: sex
                "\"AGE\" INTEGER," + // 3: age
                "\"EMAIL\" TEXT," + // 4: email
                "\"BIRTHDAY\" INTEGER," + // 5: birthday
                "\"MOBILE\" TEXT," + // 6: mobile
                "\"ADDRESS\" TEXT," + // 7: address
                "\"HEAD_ICON\" TEXT," + // 8: headIcon
                "\"IS_TROUBLE_SERVER\" INTEGER," + // 9: isTroubleServer
                "\"ORGANIZATION_NO\" INTEGER," + // 10: organizationNo
                "\"ORGANIZATION_NAME\" TEXT," + // 11: organizationName
                "\"DEPARTMENT_ID\" INTEGER," + // 12: departmentId
                "\"DEPARTMENT_NAME\" TEXT);"); // 13: departmentName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities. Clearing first means any null field skipped
        // below is stored as NULL rather than as the last entity's value.
        stmt.clearBindings();
 
        // uniqueId is a primitive and always bound, so an insert never asks SQLite to assign it. A
        // User left at its default 0 is stored with key 0.
        stmt.bindLong(1, entity.getUniqueId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // Integer values are bound as long. readEntity reads them back with getInt.
            stmt.bindLong(3, sex);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(4, age);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // getTime gives epoch milliseconds, which readEntity turns back with new Date(long).
            // No time zone is stored.
            stmt.bindLong(6, birthday.getTime());
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        String headIcon = entity.getHeadIcon();
        if (headIcon != null) {
            stmt.bindString(9, headIcon);
        }
 
        Integer isTroubleServer = entity.getIsTroubleServer();
        if (isTroubleServer != null) {
            stmt.bindLong(10, isTroubleServer);
        }
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(11, organizationNo);
        }
 
        String organizationName = entity.getOrganizationName();
        if (organizationName != null) {
            stmt.bindString(12, organizationName);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(13, departmentId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(14, departmentName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Mirrors the DatabaseStatement overload for a raw Android statement. Any change to one
        // must be made to the other, or the two insert paths store different rows.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getUniqueId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(3, sex);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(4, age);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(6, birthday.getTime());
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        String headIcon = entity.getHeadIcon();
        if (headIcon != null) {
            stmt.bindString(9, headIcon);
        }
 
        Integer isTroubleServer = entity.getIsTroubleServer();
        if (isTroubleServer != null) {
            stmt.bindLong(10, isTroubleServer);
        }
 
        Long organizationNo = entity.getOrganizationNo();
        if (organizationNo != null) {
            stmt.bindLong(11, organizationNo);
        }
 
        String organizationName = entity.getOrganizationName();
        if (organizationName != null) {
            stmt.bindString(12, organizationName);
        }
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(13, departmentId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(14, departmentName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Column i of this entity is read at offset + i, matching the Property ordinals. offset
        // shifts every read when this entity's columns do not start at cursor column 0.
        User entity = new User( //
            cursor.getLong(offset + 0), // uniqueId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sex
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // age
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // birthday
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headIcon
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isTroubleServer
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // organizationNo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // organizationName
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // departmentId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // departmentName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every column field, NULLs included, but leaves departments and organization
        // as they were. Those may then disagree with departmentId or organizationNo.
        entity.setUniqueId(cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAge(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBirthday(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsTroubleServer(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOrganizationNo(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setOrganizationName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDepartmentId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setDepartmentName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Because UNIQUE_ID is the row id and is bound explicitly, rowId equals the id just
        // inserted. For example, inserting a User with uniqueId 42 yields rowId 42, so the set
        // leaves the entity unchanged.
        entity.setUniqueId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key. Otherwise the long id is boxed.
        if(entity != null) {
            return entity.getUniqueId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Throws for every entity. The key is read with getKey instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
