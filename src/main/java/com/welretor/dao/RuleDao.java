/*
 * Maps Rule objects to the RULE table for greenDAO's AbstractDao, in the same shape as ReplyDao:
 * schema SQL in createTable and dropTable, bindValues for writing, readEntity and readKey for
 * loading, and updateKeyAfterInsert for copying the row id back. The one conversion is for the two
 * Date fields, which bindValues turns into epoch milliseconds with getTime and readEntity rebuilds
 * with new Date, so both directions must change together.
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
 * DAO for table "RULE".
*/
public class RuleDao extends AbstractDao<Rule, Long> {

    public static final String TABLENAME = "RULE";

    /**
     * Properties of entity Rule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are column positions: UpdateTime, ordinal 6, is read at cursor offset+6 and
         * bound at parameter 7.
         */
        public final static Property RuleId = new Property(0, long.class, "ruleId", true, "RULE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Topic = new Property(3, String.class, "topic", false, "TOPIC");
        public final static Property MaintenanceTypeId = new Property(4, Integer.class, "maintenanceTypeId", false, "MAINTENANCE_TYPE_ID");
        /**
         * Declared as Date but held in an INTEGER column; the conversion happens in bindValues and
         * readEntity, not in the Property.
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }


    public RuleDao(DaoConfig config) {
        super(config);
    }
    
    public RuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RULE_ID as INTEGER PRIMARY KEY NOT NULL is SQLite's rowid alias, so the row id reported
        // after an insert is the stored ruleId.
        db.execSQL("CREATE TABLE " + constraint + "\"RULE\" (" + //
                "\"RULE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: ruleId
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"TOPIC\" TEXT," + // 3: topic
                "\"MAINTENANCE_TYPE_ID\" INTEGER," + // 4: maintenanceTypeId
                "\"CREATE_TIME\" INTEGER," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER);"); // 6: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Rule entity) {
        // Clearing first stops a reused statement from keeping an earlier Rule's value in a
        // parameter that is skipped below for null.
        stmt.clearBindings();
 
        // The primitive key is always bound, so an unset ruleId of 0 is written as 0 rather than
        // letting SQLite pick one.
        stmt.bindLong(1, entity.getRuleId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(4, topic);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(5, maintenanceTypeId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as epoch milliseconds: a Date built as new Date(1500) is written as 1500, and
            // a null Date leaves the parameter NULL.
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Rule entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getRuleId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String topic = entity.getTopic();
        if (topic != null) {
            stmt.bindString(4, topic);
        }
 
        Integer maintenanceTypeId = entity.getMaintenanceTypeId();
        if (maintenanceTypeId != null) {
            stmt.bindLong(5, maintenanceTypeId);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
 
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed, as RULE_ID is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Rule readEntity(Cursor cursor, int offset) {
        // Reads from offset, the first RULE column in the cursor row; the value 1500 in
        // CREATE_TIME comes back as new Date(1500), while NULL stays null because of the isNull
        // test before getLong.
        Rule entity = new Rule( //
            cursor.getLong(offset + 0), // ruleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // topic
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // maintenanceTypeId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Rule entity, int offset) {
        // Overwrites all seven column fields of an existing Rule; the three lists are not touched.
        entity.setRuleId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTopic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMaintenanceTypeId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Rule entity, long rowId) {
        // Copies the rowid into ruleId; with the rowid alias, inserting ruleId 7 returns 7.
        entity.setRuleId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Rule entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRuleId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Rule entity) {
        // Always throws, because a primitive ruleId cannot be null and so cannot show whether a
        // key was assigned.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks RULE rows as updatable through this DAO.
        return true;
    }
    
}
