/*
 * Maps EquipmentFieldRecord objects to and from the EQUIPMENT_FIELD_RECORD SQLite table through
 * greenDAO's AbstractDao. The table has eight nullable columns and no primary key, so the key type
 * is Void: readKey, getKey and updateKeyAfterInsert all give null, and hasKey gives false. Writes
 * go through the two bindValues overloads, which clear the statement and bind each non-null field
 * to parameters 1 to 8. Reads go through readEntity, which takes column i from cursor position
 * offset + i. The ordinals in Properties, the column order in createTable, the bind positions and
 * the read offsets must all stay in step.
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
 * DAO for table "EQUIPMENT_FIELD_RECORD".
*/
public class EquipmentFieldRecordDao extends AbstractDao<EquipmentFieldRecord, Void> {

    /**
     * This is the same name that the createTable and dropTable SQL uses.
     */
    public static final String TABLENAME = "EQUIPMENT_FIELD_RECORD";

    /**
     * Properties of entity EquipmentFieldRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, whether it is the primary key
         * (false for all eight here) and the column name. The ordinal is the value readEntity adds
         * to offset.
         */
        public final static Property RelationId = new Property(0, String.class, "relationId", false, "RELATION_ID");
        public final static Property RelationType = new Property(1, Integer.class, "relationType", false, "RELATION_TYPE");
        public final static Property EquipmentId = new Property(2, String.class, "equipmentId", false, "EQUIPMENT_ID");
        public final static Property FieldId = new Property(3, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property FieldName = new Property(4, String.class, "fieldName", false, "FIELD_NAME");
        public final static Property FieldCode = new Property(5, String.class, "fieldCode", false, "FIELD_CODE");
        public final static Property FieldTypeCode = new Property(6, String.class, "fieldTypeCode", false, "FIELD_TYPE_CODE");
        public final static Property FieldValue = new Property(7, String.class, "fieldValue", false, "FIELD_VALUE");
    }


    /**
     * This constructor passes no session. The second one also hands the DaoSession to AbstractDao.
     */
    public EquipmentFieldRecordDao(DaoConfig config) {
        super(config);
    }
    
    public EquipmentFieldRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared PRIMARY KEY or NOT NULL, so duplicate rows and rows with every
        // column NULL are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"EQUIPMENT_FIELD_RECORD\" (" + //
                "\"RELATION_ID\" TEXT," + // 0: relationId
                "\"RELATION_TYPE\" INTEGER," + // 1: relationType
                "\"EQUIPMENT_ID\" TEXT," + // 2: equipmentId
                "\"FIELD_ID\" INTEGER," + // 3: fieldId
                "\"FIELD_NAME\" TEXT," + // 4: fieldName
                "\"FIELD_CODE\" TEXT," + // 5: fieldCode
                "\"FIELD_TYPE_CODE\" TEXT," + // 6: fieldTypeCode
                "\"FIELD_VALUE\" TEXT);"); // 7: fieldValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true the SQL reads DROP TABLE IF EXISTS, so dropping a missing table
        // raises no error. The table's rows are discarded in both cases.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQUIPMENT_FIELD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EquipmentFieldRecord entity) {
        // clearBindings must come first. Without it, a null field would leave the previous
        // entity's value bound in that slot instead of writing NULL.
        stmt.clearBindings();
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(1, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            // The Integer unboxes and widens to long for bindLong, and is read back through
            // getInt. For example, relationType 3 is bound as 3L and read as 3.
            stmt.bindLong(2, relationType);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(4, fieldId);
        }
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(5, fieldName);
        }
 
        String fieldCode = entity.getFieldCode();
        if (fieldCode != null) {
            stmt.bindString(6, fieldCode);
        }
 
        String fieldTypeCode = entity.getFieldTypeCode();
        if (fieldTypeCode != null) {
            stmt.bindString(7, fieldTypeCode);
        }
 
        String fieldValue = entity.getFieldValue();
        if (fieldValue != null) {
            stmt.bindString(8, fieldValue);
        }
    }

    /**
     * Binds the same values at the same positions as the DatabaseStatement overload, but on a raw
     * Android SQLiteStatement. A column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EquipmentFieldRecord entity) {
        stmt.clearBindings();
 
        String relationId = entity.getRelationId();
        if (relationId != null) {
            stmt.bindString(1, relationId);
        }
 
        Integer relationType = entity.getRelationType();
        if (relationType != null) {
            stmt.bindLong(2, relationType);
        }
 
        String equipmentId = entity.getEquipmentId();
        if (equipmentId != null) {
            stmt.bindString(3, equipmentId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(4, fieldId);
        }
 
        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(5, fieldName);
        }
 
        String fieldCode = entity.getFieldCode();
        if (fieldCode != null) {
            stmt.bindString(6, fieldCode);
        }
 
        String fieldTypeCode = entity.getFieldTypeCode();
        if (fieldTypeCode != null) {
            stmt.bindString(7, fieldTypeCode);
        }
 
        String fieldValue = entity.getFieldValue();
        if (fieldValue != null) {
            stmt.bindString(8, fieldValue);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No column serves as a key, so no key is read.
        return null;
    }    

    @Override
    public EquipmentFieldRecord readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL cell becomes a null field
        // rather than a number. The arguments follow the constructor's order, columns 0 to 7.
        EquipmentFieldRecord entity = new EquipmentFieldRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // relationId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // relationType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // equipmentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fieldId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fieldName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fieldCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fieldTypeCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // fieldValue
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipmentFieldRecord entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor path.
        // Every field is overwritten, including with null.
        entity.setRelationId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRelationType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEquipmentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFieldId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFieldName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFieldCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFieldTypeCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFieldValue(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /**
     * rowId is ignored because the entity has no field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(EquipmentFieldRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(EquipmentFieldRecord entity) {
        // Gives null for every entity, which matches the Void key type.
        return null;
    }

    /**
     * Reports false for every record, since no field acts as a key.
     */
    @Override
    public boolean hasKey(EquipmentFieldRecord entity) {
        // TODO
        return false;
    }

    /**
     * Tells AbstractDao that existing instances can be refilled in place, which the three-argument
     * readEntity supports.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
