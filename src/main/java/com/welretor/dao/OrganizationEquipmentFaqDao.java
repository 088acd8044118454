/*
 * Maps OrganizationEquipmentFaq to a one-column table whose only column, EQUIPMENT_FAQ_ID, is a
 * plain INTEGER with no key or uniqueness constraint. The key type is Void: readKey, getKey and
 * updateKeyAfterInsert return null for every row and hasKey returns false, so an entity is known
 * only by its value. bindValues writes position 1, and both readEntity methods read cursor offset
 * plus 0.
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
 * DAO for table "ORGANIZATION_EQUIPMENT_FAQ".
*/
public class OrganizationEquipmentFaqDao extends AbstractDao<OrganizationEquipmentFaq, Void> {

    public static final String TABLENAME = "ORGANIZATION_EQUIPMENT_FAQ";

    /**
     * Properties of entity OrganizationEquipmentFaq.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property EquipmentFaqId = new Property(0, Long.class, "equipmentFaqId", false, "EQUIPMENT_FAQ_ID");
    }


    public OrganizationEquipmentFaqDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationEquipmentFaqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without a declared primary key, EQUIPMENT_FAQ_ID is not the row id. Inserting the same
        // id twice stores two rows, and an unbound id is stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ORGANIZATION_EQUIPMENT_FAQ\" (" + //
                "\"EQUIPMENT_FAQ_ID\" INTEGER);"); // 0: equipmentFaqId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORGANIZATION_EQUIPMENT_FAQ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrganizationEquipmentFaq entity) {
        // Cleared first so that a null equipmentFaqId leaves position 1 NULL, not holding the
        // previous entity's value.
        stmt.clearBindings();
 
        Long equipmentFaqId = entity.getEquipmentFaqId();
        if (equipmentFaqId != null) {
            stmt.bindLong(1, equipmentFaqId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrganizationEquipmentFaq entity) {
        // Binds exactly as the DatabaseStatement overload does; the two must stay identical.
        stmt.clearBindings();
 
        Long equipmentFaqId = entity.getEquipmentFaqId();
        if (equipmentFaqId != null) {
            stmt.bindLong(1, equipmentFaqId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public OrganizationEquipmentFaq readEntity(Cursor cursor, int offset) {
        // offset is where this entity's column starts in the cursor row, so a query that puts
        // other columns first still reads the right one.
        OrganizationEquipmentFaq entity = new OrganizationEquipmentFaq( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // equipmentFaqId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrganizationEquipmentFaq entity, int offset) {
        entity.setEquipmentFaqId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /**
     * The inserted row's rowId is ignored, so the entity is unchanged after an insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(OrganizationEquipmentFaq entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(OrganizationEquipmentFaq entity) {
        return null;
    }

    @Override
    public boolean hasKey(OrganizationEquipmentFaq entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
