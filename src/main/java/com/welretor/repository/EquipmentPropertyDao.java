/*
 * Reads and writes the equipment type tree and its field definitions in the application's greenDAO
 * database. Every method fetches the DaoSession from the application first. When it is null,
 * writes do nothing, single lookups return null and list queries return an empty list. Saves use
 * insert-or-replace, so an entity whose key is already stored overwrites that row. Simple lookups
 * go through the generated DAOs and query builders. The filtered subsystem and type searches build
 * raw SQL whose placeholders and argument list must stay in the same order, and both use
 * appendPlaceFilter for the place conditions.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldDao;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldOptionsDao;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentSubSystemTypeDao;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentSystemTypeDao;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.EquipmentTypeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Local store of the equipment type tree (system, subsystem and equipment types) and of the
 * fields, field types, field options and properties of each equipment type. Types stored with
 * status -11 are disabled: they are found by id but left out of every list.
 */
public class EquipmentPropertyDao {

    /**
     * Used by the query builders and, as a bound string, by the raw SQL searches; changing it
     * changes which rows every list hides.
     */
    private static final int DISABLED = -11;

    public void saveEquipmentTypes(List<EquipmentType> equipmentTypes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // The whole list is written in one transaction; an item whose key is already stored
            // replaces that row instead of adding a second one.
            daoSession.getEquipmentTypeDao().insertOrReplaceInTx(equipmentTypes);
        }
    }

    /**
     * Single-row form of saveEquipmentTypes, also used by disableEquipmentType.
     */
    public void saveEquipmentType(EquipmentType equipmentType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentTypeDao().insertOrReplace(equipmentType);
        }
    }

    /**
     * Stores the type with the status the caller gave it (-11 for a disabled type).
     */
    public void disableEquipmentType(EquipmentType equipmentType) {
        // Insert-or-replace overwrites the whole stored row, so the passed entity must carry all
        // its other fields too, not only the new status.
        saveEquipmentType(equipmentType);
    }

    public void saveEquipmentSubSystemTypes(List<EquipmentSubSystemType> subSystemTypes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentSubSystemTypeDao().insertOrReplaceInTx(subSystemTypes);
        }
    }

    public void saveEquipmentSubSystemType(EquipmentSubSystemType subSystemType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentSubSystemTypeDao().insertOrReplace(subSystemType);
        }
    }

    public void saveEquipmentSystemTypes(List<EquipmentSystemType> systemTypes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentSystemTypeDao().insertOrReplaceInTx(systemTypes);
        }
    }

    public void saveEquipmentSystemType(EquipmentSystemType systemType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentSystemTypeDao().insertOrReplace(systemType);
        }
    }

    public void saveEquipmentFields(List<EquipmentField> fields) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentFieldDao().insertOrReplaceInTx(fields);
        }
    }

    public void saveEquipmentField(EquipmentField field) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentFieldDao().insertOrReplace(field);
        }
    }

    public void saveEquipmentProperties(List<EquipmentProperty> properties) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentPropertyDao().insertOrReplaceInTx(properties);
        }
    }

    public void saveEquipmentFieldTypes(List<EquipmentFieldType> fieldTypes) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentFieldTypeDao().insertOrReplaceInTx(fieldTypes);
        }
    }

    public void saveEquipmentFieldType(EquipmentFieldType fieldType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentFieldTypeDao().insertOrReplace(fieldType);
        }
    }

    public void deleteEquipmentFieldType(long fieldTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // A key that is not stored deletes nothing.
            daoSession.getEquipmentFieldTypeDao().deleteByKey(fieldTypeId);
        }
    }

    public void saveEquipmentFieldOptions(List<EquipmentFieldOptions> fieldOptions) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getEquipmentFieldOptionsDao().insertOrReplaceInTx(fieldOptions);
        }
    }

    public EquipmentType getEquipmentType(Long equipmentTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // Returns null when no type has this id; disabled types come back like any other,
            // since no status is checked.
            return daoSession.getEquipmentTypeDao().load(equipmentTypeId);
        }
        return null;
    }

    public EquipmentSystemType getEquipmentSystemTypeById(long systemTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getEquipmentSystemTypeDao().load(systemTypeId);
        }
        return null;
    }

    /**
     * The system type of one equipment (its callers pass the equipment id), through its equipment
     * type, or null.
     */
    public EquipmentSystemType getEquipmentSystemType(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // Equipment rows are keyed by a string id, unlike the type tables.
            com.welretor.dao.Equipment equipment = daoSession.getEquipmentDao().load(equipmentId);
            // Each missing link (the equipment, its type id, the type, or its system type id) ends
            // in null; e.g. equipment whose type has no system type id gives null without a third
            // lookup.
            EquipmentType type = equipment == null || equipment.getEquipmentTypeId() == null ? null
                    : daoSession.getEquipmentTypeDao().load(equipment.getEquipmentTypeId());
            if (type != null && type.getSystemTypeId() != null) {
                return daoSession.getEquipmentSystemTypeDao().load(type.getSystemTypeId());
            }
        }
        return null;
    }

    public EquipmentSubSystemType getEquipmentSubSystemType(long subSystemTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getEquipmentSubSystemTypeDao().load(subSystemTypeId);
        }
        return null;
    }

    public EquipmentField getEquipmentField(long fieldId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getEquipmentFieldDao().load(fieldId);
        }
        return null;
    }

    public EquipmentFieldType getEquipmentFieldType(long fieldTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getEquipmentFieldTypeDao().load(fieldTypeId);
        }
        return null;
    }

    public EquipmentFieldOptions getEquipmentFieldOptions(long fieldOptionId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            return daoSession.getEquipmentFieldOptionsDao().load(fieldOptionId);
        }
        return null;
    }

    /**
     * The fields of an equipment type that belong to one maintenance type.
     */
    public List<EquipmentField> getEquipmentFields(long equipmentTypeId, int maintenanceTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentField> builder = daoSession.getEquipmentFieldDao().queryBuilder();
            // Both conditions in one where call are joined with AND; ordering by field id keeps
            // the fields in the same order between calls.
            builder.where(EquipmentFieldDao.Properties.EquipmentTypeId.eq(equipmentTypeId),
                    EquipmentFieldDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            builder.orderAsc(EquipmentFieldDao.Properties.FieldId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public List<EquipmentFieldOptions> getEquipmentFieldOptionsList(long fieldId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentFieldOptions> builder = daoSession.getEquipmentFieldOptionsDao().queryBuilder();
            builder.where(EquipmentFieldOptionsDao.Properties.FieldId.eq(fieldId));
            // Options come back in ascending option id; a field with no stored options gives an
            // empty list.
            builder.orderAsc(EquipmentFieldOptionsDao.Properties.FieldOptionId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public List<EquipmentProperty> getEquipmentProperties(long equipmentTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentProperty> builder = daoSession.getEquipmentPropertyDao().queryBuilder();
            // Fully qualified because this class has the same simple name as the generated
            // EquipmentPropertyDao.
            builder.where(com.welretor.dao.EquipmentPropertyDao.Properties.EquipmentTypeId.eq(equipmentTypeId));
            builder.orderAsc(com.welretor.dao.EquipmentPropertyDao.Properties.PropertyId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * The most recently updated type, whose update time is where the next download starts.
     */
    public EquipmentType getCachedEquipmentType() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            // No status filter here, so a disabled type can still be the newest; on an empty table
            // the list is empty and null is returned.
            List<EquipmentType> types = daoSession.getEquipmentTypeDao().queryBuilder()
                    .orderDesc(EquipmentTypeDao.Properties.UpdateTime).limit(1).list();
            return types.isEmpty() ? null : types.get(0);
        }
        return null;
    }

    public EquipmentField getCachedEquipmentField() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            List<EquipmentField> fields = daoSession.getEquipmentFieldDao().queryBuilder()
                    .orderDesc(EquipmentFieldDao.Properties.UpdateTime).limit(1).list();
            return fields.isEmpty() ? null : fields.get(0);
        }
        return null;
    }

    public EquipmentProperty getCachedEquipmentProperty() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            List<EquipmentProperty> properties = daoSession.getEquipmentPropertyDao().queryBuilder()
                    .orderDesc(com.welretor.dao.EquipmentPropertyDao.Properties.UpdateTime).limit(1).list();
            return properties.isEmpty() ? null : properties.get(0);
        }
        return null;
    }

    public List<EquipmentType> getAllEquipmentTypes() {
        // Zero and null mean no criterion, so no subsystem or place condition is added and every
        // enabled type comes back in id order.
        return searchEquipmentTypes(0, null, null, 0, 0, 0);
    }

    /**
     * The enabled types with this own code, e.g. "Water_Meter".
     */
    public List<EquipmentType> findEquipmentTypes(String ownCode) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentType> builder = daoSession.getEquipmentTypeDao().queryBuilder();
            builder.where(EquipmentTypeDao.Properties.OwnCode.eq(ownCode));
            // Separate where and whereOr calls are joined with AND, giving ownCode = ? and (status
            // is null or status <> -11); the isNull branch is needed because a null status
            // compared with <> is not true in SQL, and those rows would be lost.
            builder.whereOr(EquipmentTypeDao.Properties.Status.isNull(), EquipmentTypeDao.Properties.Status.notEq(DISABLED));
            builder.orderAsc(EquipmentTypeDao.Properties.EquipmentTypeId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public List<EquipmentType> getEquipmentTypesBySubSystem(long systemTypeId, long subSystemTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentType> builder = daoSession.getEquipmentTypeDao().queryBuilder();
            builder.where(EquipmentTypeDao.Properties.SystemTypeId.eq(systemTypeId),
                    EquipmentTypeDao.Properties.SubSystemTypeId.eq(subSystemTypeId));
            // Same status rule as findEquipmentTypes, applied after the system and subsystem
            // match.
            builder.whereOr(EquipmentTypeDao.Properties.Status.isNull(), EquipmentTypeDao.Properties.Status.notEq(DISABLED));
            builder.orderAsc(EquipmentTypeDao.Properties.EquipmentTypeId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public List<EquipmentSystemType> getAllEquipmentSystemTypes() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<EquipmentSystemType> builder = daoSession.getEquipmentSystemTypeDao().queryBuilder();
            // Only the status rule applies, so every enabled system type is returned in id order.
            builder.whereOr(EquipmentSystemTypeDao.Properties.Status.isNull(), EquipmentSystemTypeDao.Properties.Status.notEq(DISABLED));
            builder.orderAsc(EquipmentSystemTypeDao.Properties.SystemTypeId);
            return builder.list();
        }
        return new ArrayList<>();
    }

    public List<EquipmentSubSystemType> getEquipmentSubSystemTypes(long systemTypeId) {
        // Passing null and zeros leaves out the exists clause, so subsystems are listed even when
        // no type belongs to them.
        return getEquipmentSubSystemTypesFiltered(systemTypeId, null, 0, 0, 0);
    }

    /**
     * The subsystems of a system type. With a building, apartment, floor or location given, only
     * the subsystems that have a type of equipment placed there.
     */
    public List<EquipmentSubSystemType> getEquipmentSubSystemTypesFiltered(long systemTypeId, String buildingId,
            long apartmentId, long floorId, long locationId) {
        List<EquipmentSubSystemType> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null) {
            return result;
        }
        // The first two placeholders take the system type id and DISABLED, matching the first two
        // entries of args.
        StringBuilder sql = new StringBuilder("select s.* from EQUIPMENT_SUB_SYSTEM_TYPE s where s.SYSTEM_TYPE_ID = ?"
                + " and (s.STATUS is null or s.STATUS <> ?)");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(systemTypeId));
        args.add(String.valueOf(DISABLED));
        // The place filter goes to its own buffer and argument list because its placeholders must
        // come after the type status placeholder inside the exists clause; e.g. systemTypeId 4
        // with building "B1" and floor 3 gives args "4", "-11", "-11", "B1", "3".
        StringBuilder place = new StringBuilder();
        List<String> placeArgs = new ArrayList<>();
        // No qrcode is passed, so only place criteria can narrow the subsystems here.
        if (appendPlaceFilter(place, placeArgs, null, buildingId, apartmentId, floorId, locationId)) {
            // The condition from appendPlaceFilter names t.EQUIPMENT_TYPE_ID, which here is the
            // type alias of this correlated subquery; a subsystem is kept when at least one of its
            // enabled types has equipment at the place.
            sql.append(" and exists (select 1 from EQUIPMENT_TYPE t where t.SUB_SYSTEM_TYPE_ID = s.SUB_SYSTEM_TYPE_ID");
            sql.append(" and (t.STATUS is null or t.STATUS <> ?)").append(place).append(")");
            args.add(String.valueOf(DISABLED));
            args.addAll(placeArgs);
        }
        sql.append(" order by s.SUB_SYSTEM_TYPE_ID");
        EquipmentSubSystemTypeDao dao = daoSession.getEquipmentSubSystemTypeDao();
        Cursor cursor = null;
        try {
            // Arguments are bound as strings, one per placeholder, in the order they were added.
            cursor = daoSession.getDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                // readEntity starts at column 0 and relies on s.* giving the table's columns in
                // the order the generated DAO reads them.
                result.add(dao.readEntity(cursor, 0));
            }
        } catch (Exception e) {
            // Any query failure is printed, and the rows read so far are returned (possibly none)
            // instead of an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The enabled equipment types, narrowed by each criterion that is given (not 0 or null): the
     * subsystem, a qrcode the equipment is bound to, and the building, apartment, floor or location
     * the equipment is placed in.
     */
    public List<EquipmentType> searchEquipmentTypes(long subSystemTypeId, String qrcodeId, String buildingId,
            long apartmentId, long floorId, long locationId) {
        List<EquipmentType> result = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null) {
            return result;
        }
        // Placeholders are added in SQL order: DISABLED first, then the subsystem id if given,
        // then each place value.
        StringBuilder sql = new StringBuilder("select t.* from EQUIPMENT_TYPE t where (t.STATUS is null or t.STATUS <> ?)");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(DISABLED));
        if (subSystemTypeId != 0) {
            sql.append(" and t.SUB_SYSTEM_TYPE_ID = ?");
            args.add(String.valueOf(subSystemTypeId));
        }
        // The return value is not needed because the place condition goes straight into the main
        // query; e.g. subsystem 5 and location 9 give args "-11", "5", "9".
        appendPlaceFilter(sql, args, qrcodeId, buildingId, apartmentId, floorId, locationId);
        sql.append(" order by t.EQUIPMENT_TYPE_ID");
        EquipmentTypeDao dao = daoSession.getEquipmentTypeDao();
        Cursor cursor = null;
        try {
            cursor = daoSession.getDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                // As in the subsystem query, columns are read from offset 0 of t.*.
                result.add(dao.readEntity(cursor, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Appends a condition on t.EQUIPMENT_TYPE_ID that keeps the types of the equipment matching the
     * given qrcode and place, and returns whether any criterion was given.
     */
    private boolean appendPlaceFilter(StringBuilder sql, List<String> args, String qrcodeId, String buildingId,
            long apartmentId, long floorId, long locationId) {
        // Conditions gather in a separate buffer so nothing is appended when no criterion is
        // given; each argument is added in the same step as its placeholder, so args stays in
        // placeholder order.
        StringBuilder where = new StringBuilder();
        // An empty string counts as not given, as does 0 for the numeric ids, so an id of 0 can
        // never be filtered on.
        if (qrcodeId != null && qrcodeId.length() > 0) {
            where.append(" and r.QRCODE_ID = ?");
            args.add(qrcodeId);
        }
        if (buildingId != null && buildingId.length() > 0) {
            where.append(" and r.BUILDING_ID = ?");
            args.add(buildingId);
        }
        if (apartmentId != 0) {
            where.append(" and r.APARTMENT_ID = ?");
            args.add(String.valueOf(apartmentId));
        }
        if (floorId != 0) {
            where.append(" and r.FLOOR_ID = ?");
            args.add(String.valueOf(floorId));
        }
        if (locationId != 0) {
            where.append(" and r.LOCATION_ID = ?");
            args.add(String.valueOf(locationId));
        }
        // Returning false here also means args was not changed, since every add sits beside an
        // append to where.
        if (where.length() == 0) {
            return false;
        }
        // All criteria apply to the same relation row, and where 1 = 1 lets each of them start
        // with and; the IN subquery lists a type once however many matching equipment rows it has.
        sql.append(" and t.EQUIPMENT_TYPE_ID in (select e.EQUIPMENT_TYPE_ID from EQUIPMENT e")
                .append(" join EQUIPMENT_SITE_RELATION r on r.EQUIPMENT_ID = e.EQUIPMENT_ID where 1 = 1")
                .append(where).append(")");
        return true;
    }
}
