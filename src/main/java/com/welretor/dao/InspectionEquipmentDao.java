/*
 * Maps InspectionEquipment to the two-column INSPECTION_EQUIPMENT table, which links a line id to
 * an equipment id. The key type is Void and the table declares no primary key, so readKey, getKey
 * and updateKeyAfterInsert all return null and no key is read back from a row. Both bindValues
 * overloads and both readEntity forms must keep column 0 as the line id and column 1 as the
 * equipment id.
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
 * DAO for table "INSPECTION_EQUIPMENT".
*/
public class InspectionEquipmentDao extends AbstractDao<InspectionEquipment, Void> {

    public static final String TABLENAME = "INSPECTION_EQUIPMENT";

    /**
     * Properties of entity InspectionEquipment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Neither property carries the key flag, matching the CREATE TABLE below, which has no
         * PRIMARY KEY clause.
         */
        public final static Property InspectionLineId = new Property(0, Long.class, "inspectionLineId", false, "INSPECTION_LINE_ID");
        public final static Property EquipmentId = new Property(1, String.class, "equipmentId", false, "EQUIPMENT_ID");
    }


    public InspectionEquipmentDao(DaoConfig config) {
        super(config);
    }
    
    public InspectionEquipmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns accept NULL and nothing rejects duplicate pairs, so inserting the same line
        // and equipment twice stores two rows.
        db.execSQL("CREATE TABLE " + constraint + "\"INSPECTION_EQUIPMENT\" (" + //
                "\"INSPECTION_LINE_ID\" INTEGER," + // 0: inspectionLineId
                "\"EQUIPMENT_ID\" TEXT);"); // 1: equipmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSPECTION_EQUIPMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InspectionEquipment entity) {
        // Clearing first matters because a null field leaves its parameter unbound, which SQLite
        // reads as NULL; without it a reused statement would keep the last entity's value.
        stmt.clearBindings();
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InspectionEquipment entity) {
        stmt.clearBindings();
 
        Long inspectionLineId = entity.getInspectionLineId();
        if (inspectionLineId != null) {
            stmt.bindLong(1, inspectionLineId);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(2, equipmentId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public InspectionEquipment readEntity(Cursor cursor, int offset) {
        // Only the two stored fields are filled; postStatus keeps its field default of 0 and the
        // other fields stay null.
        InspectionEquipment entity = new InspectionEquipment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inspectionLineId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // equipmentId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InspectionEquipment entity, int offset) {
        entity.setInspectionLineId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquipmentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(InspectionEquipment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(InspectionEquipment entity) {
        return null;
    }

    @Override
    public boolean hasKey(InspectionEquipment entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
