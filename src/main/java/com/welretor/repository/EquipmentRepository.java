/*
 * Reads and writes equipment records and the rows linked to them in the app's local SQLite
 * database, using the greenDAO session fetched from EwinApplication on every call. The linked rows
 * are site relations, property values, meter properties, bind records, usages, usable ranges,
 * templates and field records. Simple lookups and saves go through the generated DAOs. Joins,
 * counts and bulk deletes use raw SQL, and their rows are mapped back by readEquipment,
 * readEquipmentType and readSiteRelation at fixed column positions. The advanced queries share
 * buildConditionSql, which turns an EquipmentQueryCondition into AND clauses appended after "where
 * 1=1". When the session or database is missing, methods fall back to null, 0, an empty string, an
 * empty list or no action, and most raw-query methods print and swallow exceptions.
 */
package com.welretor.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.BindEquipment;
import com.welretor.dao.BindEquipmentDao;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentDao;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldRecordDao;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentPropertyValueDao;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.EquipmentSiteRelationDao;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.dao.EquipmentTemplateDao;
import com.welretor.dao.EquipmentTemplateDetail;
import com.welretor.dao.EquipmentTemplateDetailDao;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.EquipmentUsableRange;
import com.welretor.dao.EquipmentUsableRangeDao;
import com.welretor.dao.EquipmentUsage;
import com.welretor.dao.EquipmentUsageDao;
import com.welretor.dao.MeterInfo;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.MeterPropertyDao;
import com.welretor.manager.MeterManager;
import com.welretor.manager.PictureManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds no fields, so every method works only from its arguments and the session it looks up on
 * each call.
 */
public class EquipmentRepository {

    // ==================== 设备查询 ====================

    public Equipment findEquipment(String equipmentId) {
        // Runs a parameterized select on the equipment table and maps the row with readEquipment
        // from column 0. Returns null when nothing matches, when the session is unavailable, or
        // when a read throws; the exception is printed, not rethrown.
        Cursor c = null;
        Equipment e = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                c = db.rawQuery("select * from equipment where equipment_id=?", new String[] { equipmentId });
                // If more than one row matches, each one overwrites e, so the last row read is
                // returned.
                while (c.moveToNext()) {
                    e = readEquipment(c, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor both on normal exit and after a caught
            // exception.
            if (c != null) c.close();
        }
        return e;
    }

    /**
     * Joins bind records to their equipment and keeps rows with the given QR code, equipment type
     * and post status. Unlike most lists here, the result stays null when the session or database
     * is unavailable or when rawQuery throws before the list is created, so callers must check for
     * null.
     */
    public List<Equipment> findBoundEquipment(String qrcodeId, long typeId, int postStatus) {
        Cursor c = null;
        List<Equipment> equipments = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // Although written as a left join, the filter on e.equipment_type_id drops
                    // bind rows that have no matching equipment, because their e columns are NULL.
                    // Selecting e.* first keeps the sixteen equipment columns at the front for
                    // readEquipment.
                    c = db.rawQuery("select e.*,q.* from bind_equipment q left join equipment e on e.equipment_id = q.equipment_id where q.QRCODE_ID = ? and e.equipment_type_id=? and q.post_status = ?",
                            new String[] { qrcodeId, String.valueOf(typeId), String.valueOf(postStatus) });
                    equipments = new ArrayList<>();
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return equipments;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the database cannot be reached.
     */
    public List<BindEquipment> listBindEquipmentByPostStatus(int postStatus) {
        Cursor c = null;
        List<BindEquipment> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select * from bind_equipment where post_status = ?", new String[] { String.valueOf(postStatus) });
                    while (c.moveToNext()) {
                        // Builds each BindEquipment positionally from columns 0 to 6 of
                        // bind_equipment. The constructor argument order must therefore track the
                        // table's column order, and a column added or moved in the table shifts
                        // these reads.
                        BindEquipment be = new BindEquipment(c.getString(0), c.getLong(1), c.getLong(2), c.getLong(3),
                                c.getString(4), c.getString(5), c.getInt(6));
                        list.add(be);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /**
     * Loads the bind record keyed by the equipment id, changes only its post status and writes it
     * back with insertOrReplace. Nothing happens when no record exists for the id.
     */
    public void setBindPostStatus(String equipmentId, int postStatus) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            BindEquipmentDao dao = daoSession.getBindEquipmentDao();
            BindEquipment be = dao.load(equipmentId);
            if (be != null) {
                be.setPostStatus(postStatus);
                dao.insertOrReplace(be);
            }
        }
    }

    /**
     * Deletes the bind record by its key; an id with no record is a no-op, and other tables keyed
     * by the same equipment id are left as they are.
     */
    public void deleteBindEquipment(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            BindEquipmentDao dao = daoSession.getBindEquipmentDao();
            dao.deleteByKey(equipmentId);
        }
    }

    // ==================== 根据二维码查关联的设备ID ====================

    private List<String> listEquipmentIdsByQrcode(String qrcodeId) {
        // Collects the equipment id of every site relation that carries the QR code. If several
        // relations name the same equipment, its id appears more than once. transferQrcode uses
        // this list to pick the rows whose status it changes.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<String> ids = new ArrayList<>();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            QueryBuilder<EquipmentSiteRelation> qb = dao.queryBuilder();
            qb.where(EquipmentSiteRelationDao.Properties.QrcodeId.eq(qrcodeId));
            List<EquipmentSiteRelation> relations = qb.list();
            for (EquipmentSiteRelation r : relations) {
                ids.add(r.getEquipmentId());
            }
        }
        return ids;
    }

    // ==================== 设备列表查询（按二维码/位置 + 类型）====================

    public List<Equipment> listEquipmentByQrcodeAndType(String qrcodeId, long typeId) {
        // Returns equipment of one type linked to a QR code through EQUIPMENT_SITE_RELATION.
        // Filtering on q.QRCODE_ID makes the left join act like an inner join, and an equipment
        // with two relations to the same code appears twice.
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // e.* is listed first so readEquipment can read the equipment columns from
                    // position 0; the q.* columns that follow are ignored.
                    c = db.rawQuery("select e.*,q.* from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id where q.QRCODE_ID = ? and e.equipment_type_id=?",
                            new String[] { qrcodeId, String.valueOf(typeId) });

                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return equipments;
    }

    /**
     * Same shape as listEquipmentByQrcodeAndType but filtered on the relation's location_id. The
     * long ids are passed as strings because rawQuery binds only String arguments.
     */
    public List<Equipment> listEquipmentByLocationAndType(long locationId, long typeId) {
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select e.*,q.* from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id where q.location_id = ? and e.equipment_type_id=?",
                            new String[] { String.valueOf(locationId), String.valueOf(typeId) });
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return equipments;
    }

    /**
     * Returns the equipment ids related to a location. The list is empty when the session is
     * missing or no relation matches.
     */
    public List<String> listEquipmentIdsByLocation(long locationId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<String> ids = new ArrayList<>();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            QueryBuilder<EquipmentSiteRelation> qb = dao.queryBuilder();
            qb.where(EquipmentSiteRelationDao.Properties.LocationId.eq(locationId));
            List<EquipmentSiteRelation> relations = qb.list();
            for (EquipmentSiteRelation r : relations) {
                ids.add(r.getEquipmentId());
            }
        }
        return ids;
    }

    // ==================== 表计相关查询 ====================

    public List<Equipment> listMeterEquipmentByQrcode(String qrcodeId) {
        // Lists equipment linked to a QR code whose status is 0 and whose type own_code is one of
        // the three meter codes. Rows are ordered by type id, so meters of one kind come together.
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // The extra join to EQUIPMENT_TYPE only feeds the own_code filter; its columns
                    // are not selected, so readEquipment still starts at 0.
                    c = db.rawQuery("select e.*,q.* from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id LEFT JOIN EQUIPMENT_TYPE t ON e.equipment_type_id = t.equipment_type_id where q.QRCODE_ID = ? and e.status =? and  t.own_code in (?,?,?)ORDER BY e.Equipment_Type_Id ",
                            new String[] { qrcodeId, String.valueOf(0), "Water_Meter", "Electric_Meter", "Gas_Meter" });
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return equipments;
    }

    /**
     * Keeps statuses 0, 12 and 10 for the QR code, ordered by type id. By contrast,
     * listNormalEquipmentByQrcode keeps only status 13, and transferQrcode turns 13 into 10.
     */
    public List<Equipment> listActiveEquipmentByQrcode(String qrcodeId) {
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select e.*,q.* from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id where q.QRCODE_ID = ? and e.status in (?,?,?) ORDER BY e.Equipment_Type_Id",
                            new String[] { qrcodeId, String.valueOf(0), String.valueOf(12), String.valueOf(10) });
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return equipments;
    }

    /**
     * Queries the equipment DAO by own code and returns the first match in query order. It returns
     * null when there is no match, when the session is missing, or when the query throws.
     * Duplicates of the code are not reported here; countSameOwnCodeInBuilding counts them per
     * building.
     */
    public Equipment findEquipmentByOwnCode(String ownCode) {
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                EquipmentDao dao = daoSession.getEquipmentDao();
                QueryBuilder<Equipment> qb = dao.queryBuilder();
                qb.where(EquipmentDao.Properties.OwnCode.eq(ownCode));
                List<Equipment> result = qb.list();
                if (result != null && result.size() > 0) {
                    return result.get(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the relations for the QR code and returns the first non-null location id. It returns 0
     * when no relation exists or none carries a location, so 0 also means "not found" to callers.
     */
    public long findLocationIdByQrcode(String qrcodeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            QueryBuilder<EquipmentSiteRelation> qb = dao.queryBuilder();
            qb.where(EquipmentSiteRelationDao.Properties.QrcodeId.eq(qrcodeId));
            List<EquipmentSiteRelation> relations = qb.list();
            if (relations != null && relations.size() > 0) {
                for (EquipmentSiteRelation r : relations) {
                    // A relation may carry only a QR code; such relations are skipped rather than
                    // ending the search.
                    if (r.getLocationId() != null) {
                        return r.getLocationId();
                    }
                }

            }
        }
        return 0;
    }

    /**
     * Inserts all relations in one transaction. Existing relations for the same equipment are not
     * removed first, unlike saveSiteRelation.
     */
    public void insertSiteRelations(List<EquipmentSiteRelation> relations) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            dao.insertInTx(relations);
        }
    }

    /**
     * Deletes every relation row for the relation's equipment id, then inserts the given one, so a
     * successful call leaves the equipment with just this relation. The delete runs directly in
     * SQL without detaching cached entities, and the delete and insert do not share a transaction.
     */
    public void saveSiteRelation(EquipmentSiteRelation relation) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            QueryBuilder<EquipmentSiteRelation> qb = dao.queryBuilder();
            qb.where(EquipmentSiteRelationDao.Properties.EquipmentId.eq(relation.getEquipmentId()));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
            dao.insert(relation);
        }
    }

    /**
     * Writes only the equipment rows, in one transaction, replacing any rows with the same key.
     * Relations, property values, meter data, QR codes and pictures carried on the objects are not
     * saved, unlike in saveEquipment.
     */
    public void saveEquipments(List<Equipment> equipments) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentDao dao = daoSession.getEquipmentDao();
            dao.insertOrReplaceInTx(equipments);
        }
    }

    /**
     * Batch insert-or-replace of meter properties in one transaction, keyed by the MeterProperty
     * entity's primary key.
     */
    public void saveMeterProperties(List<MeterProperty> properties) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterPropertyDao dao = daoSession.getMeterPropertyDao();
            dao.insertOrReplaceInTx(properties);
        }
    }

    /**
     * Removes all meter-property rows for the equipment before saving its current one, so an
     * equipment whose getMeterProperty() is null ends up with none.
     */
    public void replaceMeterProperty(Equipment equipment) {
        deleteMeterProperties(equipment.getEquipmentId());
        if (equipment.getMeterProperty() != null) {
            saveMeterProperty(equipment.getMeterProperty());
        }
    }

    /**
     * Persists an equipment and its attached data in a fixed order: the equipment row, its site
     * relation, property values, meter property, QR code, then pictures. Each step is a separate
     * call with no enclosing transaction, so an exception partway through leaves the earlier
     * writes in place.
     */
    public void saveEquipment(Equipment equipment) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentDao dao = daoSession.getEquipmentDao();
            dao.insertOrReplace(equipment);
        }
        // 保存关联位置
        if (equipment.getEquipmentLocationRel() != null) {
            // Replaces all stored relations for this equipment with the single attached one; when
            // none is attached, the stored relations are kept.
            saveSiteRelation(equipment.getEquipmentLocationRel());
        }
        // 删除旧属性值再保存
        replacePropertyValues(equipment);
        // 保存表计属性
        deleteMeterProperties(equipment.getEquipmentId());
        // The meter-property delete just above runs even when no meter property is attached, so
        // saving an equipment without one clears any stored meter property.
        if (equipment.getMeterProperty() != null) {
            saveMeterProperty(equipment.getMeterProperty());
        }
        // 保存二维码
        if (equipment.getQrcode() != null && !StringUtils.isEmpty(equipment.getQrcode().getQrcodeId())) {
            // The QR code is saved through RepositoryHolder's QR code store rather than through
            // this class, and only when its id is non-empty.
            RepositoryHolder.getQrcodeStore().saveQrcode(equipment.getQrcode());
        }
        if (equipment.getPictures() != null && equipment.getPictures().size() > 0) {
            // Pictures are handed to PictureManager; a null or empty list skips the call.
            PictureManager.getInstance().savePictures(equipment.getPictures());
        }
    }

    /**
     * Batch insert-or-replace that deletes nothing first, so stored values missing from the list
     * remain. replacePropertyValues is the variant that clears old values first.
     */
    public void savePropertyValues(List<EquipmentPropertyValue> properties) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentPropertyValueDao dao = daoSession.getEquipmentPropertyValueDao();
            dao.insertOrReplaceInTx(properties);
        }
    }

    /**
     * Deletes every stored value for the equipment, then inserts each attached value after
     * stamping it with the equipment's id, so values built without an id still link to the right
     * equipment. With a null or empty list, the equipment ends up with no values.
     */
    public void replacePropertyValues(Equipment equipment) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentPropertyValueDao dao = daoSession.getEquipmentPropertyValueDao();
            QueryBuilder<EquipmentPropertyValue> qb = dao.queryBuilder();
            qb.where(EquipmentPropertyValueDao.Properties.EquipmentId.eq(equipment.getEquipmentId()));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
            if (equipment.getProperties() != null && equipment.getProperties().size() > 0) {
                for (EquipmentPropertyValue epv : equipment.getProperties()) {
                    epv.setEquipmentId(equipment.getEquipmentId());
                    dao.insertOrReplace(epv);
                }
            }
        }
    }

    /**
     * Finds the distinct type ids of equipment bound to a QR code through bind_equipment, not the
     * site relation table. Each id is resolved through RepositoryHolder's property DAO, one extra
     * lookup per id, and ids that resolve to null are left out.
     */
    public List<EquipmentType> listEquipmentTypesByQrcode(String qrcodeId) {
        Cursor c = null;
        List<EquipmentType> types = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // GROUP BY collapses equipment of the same type into one row, so each type id
                    // comes back once. The filter on r.QRCODE_ID drops equipment that has no bind
                    // record.
                    c = db.rawQuery("select EQUIPMENT_TYPE_ID from EQUIPMENT e left join bind_equipment r on r.EQUIPMENT_ID=e.EQUIPMENT_ID WHERE r.QRCODE_ID=? GROUP BY e.EQUIPMENT_TYPE_ID;",
                            new String[] { qrcodeId });

                    while (c.moveToNext()) {
                        long equipmentTypeId = c.getLong(0);
                        EquipmentType t = RepositoryHolder.getEquipmentPropertyDao().getEquipmentType(equipmentTypeId);
                        if (t != null) {
                            types.add(t);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return types;
    }

    /**
     * Removes the equipment row and its property values, meter property and site relations with
     * four separate statements. There is no transaction and no try/catch, so a failing statement
     * throws to the caller after the earlier deletes have taken effect. Bind records and MeterInfo
     * status are not touched here.
     */
    public void deleteEquipmentById(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            Database db = daoSession.getDatabase();
            if (db != null) {
                db.execSQL("delete from equipment where equipment_id = ?", new String[] { equipmentId });
                db.execSQL("delete from EQUIPMENT_PROPERTY_VALUE where equipment_id = ?", new String[] { equipmentId });
                db.execSQL("delete from METER_PROPERTY where equipment_id = ?", new String[] { equipmentId });
                db.execSQL("delete from EQUIPMENT_SITE_RELATION where equipment_id = ?", new String[] { equipmentId });
            }
        }
    }

    /**
     * Builds four IN-list deletes, one each for equipment, property values, meter properties and
     * site relations, and runs them in that order. Each id is quoted with
     * DatabaseUtils.sqlEscapeString, so a quote inside an id is doubled rather than ending the
     * literal. IllegalStateException and SQLException are printed and swallowed, and the elapsed
     * time is logged either way.
     */
    public void deleteEquipmentsByIds(List<String> equipmentIds) {
        long t1 = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        StringBuilder sb4 = new StringBuilder();
        sb.append("delete from equipment where equipment_id in(");
        sb2.append("delete from EQUIPMENT_PROPERTY_VALUE where equipment_id in(");
        sb3.append("delete from METER_PROPERTY where equipment_id in(");
        sb4.append("delete from EQUIPMENT_SITE_RELATION where equipment_id in(");
        for (String equipmentId : equipmentIds) {
            // String.valueOf turns a null id into the text null, which is then quoted like any
            // other id.
            String quotedId = DatabaseUtils.sqlEscapeString(String.valueOf(equipmentId));
            sb.append(quotedId).append(",");
            sb2.append(quotedId).append(",");
            sb3.append(quotedId).append(",");
            sb4.append(quotedId).append(",");
        }
        // Drops the comma after the last id before the list is closed. For ids a and b, the first
        // statement becomes delete from equipment where equipment_id in('a','b').
        sb.setLength(sb.length() - 1);
        sb2.setLength(sb2.length() - 1);
        sb3.setLength(sb3.length() - 1);
        sb4.setLength(sb4.length() - 1);
        sb.append(")");
        sb2.append(")");
        sb3.append(")");
        sb4.append(")");

        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // The statements run one by one without a transaction. If one fails, the
                    // tables before it are already cleared and the later statements are not run.
                    db.execSQL(sb.toString());
                    db.execSQL(sb2.toString());
                    db.execSQL(sb3.toString());
                    db.execSQL(sb4.toString());
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // The timing covers both building the strings and running the deletes, and is logged under
        // the ParseEquipment tag.
        long t2 = System.currentTimeMillis();
        Log.d("ParseEquipment", "delete equipment size:" + equipmentIds.size() + ",time:" + (t2 - t1));

    }

    /**
     * Uses the same IN-list construction as deleteEquipmentsByIds but keeps the equipment rows. It
     * clears only their property values, meter properties and site relations, in that order.
     */
    public void deleteEquipmentRelatedByIds(List<String> equipmentIds) {
        long t1 = System.currentTimeMillis();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        StringBuilder sb4 = new StringBuilder();
        sb2.append("delete from EQUIPMENT_PROPERTY_VALUE where equipment_id in(");
        sb3.append("delete from METER_PROPERTY where equipment_id in(");
        sb4.append("delete from EQUIPMENT_SITE_RELATION where equipment_id in(");
        for (String equipmentId : equipmentIds) {
            String quotedId = DatabaseUtils.sqlEscapeString(String.valueOf(equipmentId));
            sb2.append(quotedId).append(",");
            sb3.append(quotedId).append(",");
            sb4.append(quotedId).append(",");
        }
        // Same trim as in deleteEquipmentsByIds: the last comma is removed before the closing
        // parenthesis is added.
        sb2.setLength(sb2.length() - 1);
        sb3.setLength(sb3.length() - 1);
        sb4.setLength(sb4.length() - 1);
        sb2.append(")");
        sb3.append(")");
        sb4.append(")");

        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    db.execSQL(sb2.toString());
                    db.execSQL(sb3.toString());
                    db.execSQL(sb4.toString());
                }
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        long t2 = System.currentTimeMillis();
        Log.d("ParseEquipment", "delete equipment relation size:" + equipmentIds.size() + ",time:" + (t2 - t1));

    }

    /**
     * Deletes one equipment and its site relations. For a meter-type equipment, it also sets the
     * matching MeterInfo's status to 0 through MeterManager. Property values and the meter
     * property row stay stored, unlike in deleteEquipmentById.
     */
    public void deleteEquipment(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentDao dao = daoSession.getEquipmentDao();
            QueryBuilder<Equipment> qb = dao.queryBuilder();
            qb.where(EquipmentDao.Properties.EquipmentId.eq(equipmentId));
            // The entity is read before the delete because its type id is needed afterwards to
            // decide whether it is a meter.
            Equipment e = qb.unique();
            // Deleting through the DAO by key also removes the entity from greenDAO's identity
            // scope, unlike the raw SQL deletes elsewhere in this class.
            dao.deleteByKey(equipmentId);
            try {
                EquipmentType type = RepositoryHolder.getEquipmentPropertyDao().getEquipmentType(e.getEquipmentTypeId());
                // Only the three meter own codes lead on to the meter lookup. Any other type, or a
                // type that is not found, goes straight to the relation delete at the end.
                if (type != null && ("Electric_Meter".equals(type.getOwnCode()) || "Gas_Meter".equals(type.getOwnCode())
                        || "Water_Meter".equals(type.getOwnCode()))) {
                    // The meter property can still be read here because, so far, only the
                    // equipment row has been deleted.
                    MeterProperty meterProperty = findMeterProperty(equipmentId);
                    if (meterProperty != null && meterProperty.getRowNum() != null && !StringUtils.isEmpty(meterProperty.getCompanyName())
                            && !StringUtils.isEmpty(meterProperty.getPlace()) && !StringUtils.isEmpty(type.getOwnCode())) {
                        // MeterManager identifies a meter by row number, company name, place and
                        // meter type, so all four are checked before the lookup.
                        MeterInfo meter = MeterManager.getInstance().findMeter(meterProperty.getRowNum(), meterProperty.getCompanyName(), meterProperty.getPlace(), type.getOwnCode());
                        if (meter != null) {
                            meter.setStatus(0);
                            MeterManager.getInstance().saveMeter(meter);
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures while updating the meter are printed and ignored, so the relation
                // delete below still runs.
                ex.printStackTrace();
            }
        }
        // Runs even when the session was null above, since deleteSiteRelationsOf checks the
        // session itself.
        deleteSiteRelationsOf(equipmentId);
    }

    /**
     * Removes every relation row for the equipment with a direct SQL delete that leaves cached
     * relation entities attached.
     */
    private void deleteSiteRelationsOf(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentSiteRelationDao dao = daoSession.getEquipmentSiteRelationDao();
            QueryBuilder<EquipmentSiteRelation> qb = dao.queryBuilder();
            qb.where(EquipmentSiteRelationDao.Properties.EquipmentId.eq(equipmentId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Counts equipment joined to their relations, applying only the filters that are set:
     * non-empty building and QR code strings, and non-zero location and type ids. Equipment with
     * status -1 is always excluded. Because COUNT works on joined rows, an equipment with several
     * matching relations is counted once per relation.
     */
    public int countEquipment(String buildingId, String qrcodeId, long locationId, long equipmentTypeId) {
        Cursor cursor = null;
        int counter = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select COUNT(e.equipment_id) from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id  ");
            // where 1=1 lets every optional filter start with "and", whatever subset of filters is
            // present.
            sb.append(" where 1=1 ");
            if (!StringUtils.isEmpty(buildingId)) {
                // The string filters are escaped with sqlEscapeString and appended as literals;
                // the numeric filters are appended directly. For example, building B1 and type 5
                // give where 1=1 and q.BUILDING_ID = 'B1' and e.EQUIPMENT_TYPE_ID = 5 and e.status
                // <> -1.
                sb.append(" and q.BUILDING_ID = ").append(DatabaseUtils.sqlEscapeString(buildingId));
            }
            if (!StringUtils.isEmpty(qrcodeId)) {
                sb.append( " and q.QRCODE_ID = ").append(DatabaseUtils.sqlEscapeString(qrcodeId));
            }
            if (locationId != 0) {
                sb.append(" and q.location_id = ").append(locationId);
            }
            if (equipmentTypeId != 0) {
                sb.append(" and e.EQUIPMENT_TYPE_ID = ").append(equipmentTypeId);
            }
            sb.append(" and e.status <> ").append(-1);
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    // The built SQL has no placeholders left, so an empty argument array is
                    // passed.
                    cursor = db.rawQuery(sb.toString(), new String[] { });
                    // COUNT returns a single row, so the loop assigns once; the counter stays 0 if
                    // the query throws.
                    while (cursor.moveToNext()) {
                        counter = cursor.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return counter;
    }

    /**
     * Inserts or replaces the bind record by its key; setBindPostStatus and deleteBindEquipment
     * work on the same key.
     */
    public void saveBindEquipment(BindEquipment equipment) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            BindEquipmentDao Dao = daoSession.getBindEquipmentDao();
            Dao.insertOrReplace(equipment);
        }
    }

    /**
     * Lists equipment related to the QR code whose status is 13, ordered by type id;
     * transferQrcode moves exactly these statuses to 10.
     */
    public List<Equipment> listNormalEquipmentByQrcode(String qrcodeId) {
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();

        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select e.*,q.* from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id  where q.QRCODE_ID = ? and e.status =? ORDER BY e.Equipment_Type_Id ",
                            new String[]{qrcodeId, String.valueOf(13)});
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return equipments;
    }

    /**
     * Reads every equipment with the given status straight from the equipment table, with no join,
     * so equipment without any relation is included. There is no ORDER BY, so the order is
     * whatever SQLite returns.
     */
    public List<Equipment> listEquipmentByStatus(int status) {
        Cursor c = null;
        List<Equipment> equipments = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select * from EQUIPMENT WHERE status=?;", new String[]{String.valueOf(status)});
                    while (c.moveToNext()) {
                        Equipment equipment = readEquipment(c, 0);
                        equipments.add(equipment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return equipments;
    }

    /**
     * Moves everything linked to oldQrcodeId onto newQrcodeId in one transaction. Related
     * equipment in status 13 switches to 10, then the relation rows and the QRCODE row are
     * renamed. The ids are collected before the transaction starts, while the relations still
     * carry the old code.
     */
    public void transferQrcode(String oldQrcodeId, String newQrcodeId) {
        Database db = null;
        try {
            List<String> equipmentIds = listEquipmentIdsByQrcode(oldQrcodeId);
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                db = daoSession.getDatabase();
            }
            if (db != null) {
                db.beginTransaction();
                for (String equipmentId : equipmentIds) {
                    // The status = 13 condition narrows the change, so related equipment in any
                    // other status keeps its status.
                    db.execSQL("update equipment set status = ? where equipment_id =? and status=?", new String[]{String.valueOf(10)
                            , equipmentId, String.valueOf(13)});
                }
                // Both renames rewrite every row that has the old id, including relations of
                // equipment whose status was not 13.
                db.execSQL("update EQUIPMENT_SITE_RELATION set qrcode_id=? where qrcode_id=?", new String[]{newQrcodeId, oldQrcodeId});
                db.execSQL("update QRCODE set qrcode_id=? where qrcode_id=?", new String[]{newQrcodeId, oldQrcodeId});
                // Reached only if no statement threw; otherwise the catch skips this call and the
                // rollback happens in finally.
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // db stays null unless a session was found, so endTransaction runs only after
            // beginTransaction. It commits when setTransactionSuccessful was reached and rolls
            // back otherwise.
            if (db != null) db.endTransaction();
        }
    }

    /**
     * Renames a QR code in the relation and QRCODE tables like transferQrcode, but changes no
     * equipment status and uses no transaction. If the second update fails, only the first is
     * applied, and the error is printed and swallowed.
     */
    public void updateQrcodeId(String oldQrcodeId, String newQrcodeId) {
        Database db = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                db = daoSession.getDatabase();
            }
            if (db != null) {
                ContentValues cv = new ContentValues(1);
                cv.put("qrcode_id", newQrcodeId);
                db.execSQL("update EQUIPMENT_SITE_RELATION set qrcode_id=? where qrcode_id=?", new String[]{newQrcodeId, oldQrcodeId});
                db.execSQL("update QRCODE set qrcode_id=? where qrcode_id=?", new String[]{newQrcodeId, oldQrcodeId});

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets one equipment's status with raw SQL; an unknown id updates nothing, and errors are
     * printed rather than thrown. Equipment entities already cached in the session keep their old
     * status, because the update bypasses the DAO.
     */
    public void updateEquipmentStatus(String equipmentId, int status) {
        Database db = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                db = daoSession.getDatabase();
            }
            if (db != null) {
                db.execSQL("update equipment set status = ? where equipment_id = ?", new String[]{String.valueOf(status), equipmentId});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts other equipment in the same building with the given own code, leaving out the
     * equipment itself by id, so 0 means no other equipment in that building uses the code. An
     * equipment related to the building more than once counts once per relation row, and the ORDER
     * BY has no effect on the single count row.
     */
    public int countSameOwnCodeInBuilding(String buildingId, String ownCode, String equipmentId) {
        Cursor cursor = null;
        int counter = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    cursor = db.rawQuery("select count(*) from equipment e left join EQUIPMENT_SITE_RELATION q on e.equipment_id = q.equipment_id  where q.building_Id = ? and e.own_code =? and e.equipment_id <>? ORDER BY e.Equipment_Type_Id ",
                            new String[]{buildingId, ownCode, equipmentId});
                    while (cursor.moveToNext()) {
                        counter = cursor.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return counter;
    }

    /**
     * Returns each distinct non-empty model once. The <> '' test also drops NULL models, because a
     * comparison with NULL is never true in SQL.
     */
    public List<String> listDistinctModels() {
        Cursor c = null;
        List<String> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select DISTINCT model from equipment WHERE model <> ''", null);
                    while (c.moveToNext()) {
                        String model = c.getString(0);
                        list.add(model);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return list;
    }

    /**
     * Works like listDistinctModels but for factory names, so NULL and empty names are both left
     * out.
     */
    public List<String> listDistinctFactoryNames() {
        Cursor c = null;
        List<String> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select DISTINCT factory_Name from equipment WHERE factory_Name <> ''", null);
                    while (c.moveToNext()) {
                        String factoryName = c.getString(0);
                        list.add(factoryName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return list;
    }

    // ==================== 属性值查询 ====================

    public List<EquipmentPropertyValue> listPropertyValues(String equipmentId) {
        // Returns all stored property values for the equipment through the DAO, or an empty list
        // when the session is missing.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentPropertyValueDao dao = daoSession.getEquipmentPropertyValueDao();
            QueryBuilder<EquipmentPropertyValue> qb = dao.queryBuilder();
            qb.where(EquipmentPropertyValueDao.Properties.EquipmentId.eq(equipmentId));
            return qb.list();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the single value for one equipment and property id pair. greenDAO's unique()
     * returns null when nothing matches and throws when more than one row does, and this method
     * does not catch that.
     */
    public EquipmentPropertyValue findPropertyValue(String equipmentId, long propertyId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentPropertyValueDao dao = daoSession.getEquipmentPropertyValueDao();
            QueryBuilder<EquipmentPropertyValue> qb = dao.queryBuilder();
            qb.where(EquipmentPropertyValueDao.Properties.EquipmentId.eq(equipmentId),
                    EquipmentPropertyValueDao.Properties.PropertyId.eq(propertyId));
            return qb.unique();
        }
        return null;
    }

    // ==================== 表计属性 ====================

    public MeterProperty findMeterProperty(String equipmentId) {
        // Reads an equipment's meter property with raw SQL and builds it from columns 0 to 5 in
        // table order, so the constructor argument order must match METER_PROPERTY's columns. When
        // several rows match, the last one read is returned; otherwise the result is null on no
        // match or on error.
        Cursor c = null;
        MeterProperty meterProperty = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select * from METER_PROPERTY where EQUIPMENT_ID=?", new String[] { equipmentId });
                    while (c.moveToNext()) {
                        meterProperty = new MeterProperty(c.getString(0), c.getString(1), c.getString(2), c.getFloat(3), c.getInt(4), c.getInt(5));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return meterProperty;
    }

    /**
     * Single-row insert-or-replace; saveEquipment and replaceMeterProperty call it right after
     * deleteMeterProperties has cleared the equipment's rows.
     */
    private void saveMeterProperty(MeterProperty meterProperty) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterPropertyDao dao = daoSession.getMeterPropertyDao();
            dao.insertOrReplace(meterProperty);
        }
    }

    /**
     * Removes every meter-property row for the equipment with a direct SQL delete that leaves any
     * cached entities attached.
     */
    public void deleteMeterProperties(String equipmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            MeterPropertyDao dao = daoSession.getMeterPropertyDao();
            QueryBuilder<MeterProperty> qb = dao.queryBuilder();
            qb.where(MeterPropertyDao.Properties.EquipmentId.eq(equipmentId));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Builds the relation from the six relation columns in table order, the same order
     * readSiteRelation uses. If the equipment has several relations, the last row read wins; the
     * result is null on no match or on error.
     */
    public EquipmentSiteRelation findSiteRelation(String equipmentId) {
        Cursor c = null;
        EquipmentSiteRelation relation = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select * from equipment_site_relation where equipment_id = ?", new String[]{equipmentId});
                    while (c.moveToNext()) {
                        relation = new EquipmentSiteRelation(c.getString(0), c.getString(1), c.getLong(2),
                                c.getLong(3), c.getLong(4), c.getString(5));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return relation;
    }

    // ==================== 解析Cursor ====================

    public Equipment readEquipment(Cursor c, int startPosition) {
        // Maps sixteen consecutive columns, starting at startPosition, onto an Equipment in the
        // equipment table's column order. Every raw query here that selects e.* first depends on
        // this layout, and the joined queries read their extra columns from position 16 on. Adding
        // or reordering an equipment column shifts all of those reads.
        Equipment equipment = new Equipment();
        equipment.setEquipmentId(c.getString(startPosition));
        equipment.setEquipmentName(c.getString(startPosition + 1));
        equipment.setOwnCode(c.getString(startPosition + 2));
        equipment.setFactoryCode(c.getString(startPosition + 3));
        // Dates are stored as longs. A stored 0 counts as unset and leaves the date null, so the
        // buy, produce and install dates come back as null rather than as a date built from 0.
        if (c.getLong(startPosition + 4) != 0) {
            equipment.setBuyDate(DateUtils.toDate(c.getLong(startPosition + 4)));
        }
        if (c.getLong(startPosition + 5) != 0) {
            equipment.setProduceDate(DateUtils.toDate(c.getLong(startPosition + 5)));
        }
        if (c.getLong(startPosition + 6) != 0) {
            equipment.setInstallDate(DateUtils.toDate(c.getLong(startPosition + 6)));
        }
        equipment.setDurableYears(c.getInt(startPosition + 7));
        equipment.setModel(c.getString(startPosition + 8));
        equipment.setEquipmentTypeId(c.getLong(startPosition + 9));
        equipment.setManufacturerId(c.getLong(startPosition + 10));
        equipment.setFactoryName(c.getString(startPosition + 11));
        equipment.setStatus(c.getInt(startPosition + 12));
        // The create time has no zero check, so a stored 0 becomes whatever DateUtils.toDate
        // returns for 0 instead of null.
        equipment.setCreateTime(DateUtils.toDate(c.getLong(startPosition + 13)));
        equipment.setUniqueTag(c.getString(startPosition + 14));
        equipment.setPropertyType(c.getInt(startPosition + 15));
        return equipment;
    }

    /**
     * Maps eight columns from startPosition in equipment_type column order. queryEquipmentDetails
     * calls it at 17, right after e.* and r.location_id.
     */
    public EquipmentType readEquipmentType(Cursor c, int startPosition) {
        EquipmentType t = new EquipmentType();
        t.setEquipmentTypeId(c.getLong(startPosition));
        t.setEquipmentTypeName(c.getString(startPosition + 1));
        t.setSystemTypeId(c.getLong(startPosition + 2));
        t.setSubSystemTypeId(c.getLong(startPosition + 3));
        t.setStatus(c.getInt(startPosition + 4));
        t.setOwnCode(c.getString(startPosition + 5));
        t.setShortName(c.getString(startPosition + 6));
        t.setUpdateTime(DateUtils.toDate(c.getLong(startPosition + 7)));
        return t;
    }

    /**
     * Maps six relation columns from startPosition. queryEquipmentWithRelations calls it at 16,
     * where r.* begins after the sixteen equipment columns.
     */
    public EquipmentSiteRelation readSiteRelation(Cursor c, int startPosition) {
        EquipmentSiteRelation r = new EquipmentSiteRelation();
        r.setEquipmentId(c.getString(startPosition));
        r.setQrcodeId(c.getString(startPosition + 1));
        r.setLocationId(c.getLong(startPosition + 2));
        r.setFloorId(c.getLong(startPosition + 3));
        r.setApartmentId(c.getLong(startPosition + 4));
        r.setBuildingId(c.getString(startPosition + 5));
        return r;
    }

    // ==================== 高级查询 ====================

    public ArrayList<Equipment> queryEquipment(EquipmentQueryCondition condition) {
        // Lists equipment that match the condition, joined to their relations so location and QR
        // code filters can apply. With a null condition, no filter, ordering or paging is added,
        // and every equipment comes back once per relation, or once if it has none.
        Cursor c = null;
        ArrayList<Equipment> list = new ArrayList<>();
        try {
            // select * lists the equipment columns before the relation columns because equipment
            // is the first table, which lets readEquipment start at 0.
            StringBuilder sb = new StringBuilder("select * from equipment e");
            sb.append(" left join EQUIPMENT_SITE_RELATION r on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                sb.append(" ORDER BY e.Equipment_Type_Id ");
                // Paging applies only when the limit is positive; for example, limit 20 with
                // offset 40 returns the third page of 20 in type-id order.
                if (condition.getLimit() > 0) {
                    sb.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
                }
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        Equipment e = readEquipment(c, 0);
                        list.add(e);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return list;
    }

    /**
     * Starts from the relation table, so only equipment with at least one relation is returned.
     * Each result is enriched with the relation's location id and its full EquipmentType. Rows are
     * ordered by building, apartment, floor and location, and the SQL and elapsed time are logged
     * under EquipmentQuery.
     */
    public ArrayList<Equipment> queryEquipmentDetails(EquipmentQueryCondition condition) {
        Cursor c = null;
        ArrayList<Equipment> list = new ArrayList<>();
        long t1 = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("select e.*,r.location_id,t.* from EQUIPMENT_SITE_RELATION r");
            sb.append(" left join EQUIPMENT e on r.EQUIPMENT_ID=e.EQUIPMENT_ID ");
            sb.append(" LEFT JOIN equipment_type t on e.equipment_type_id = t.equipment_type_id ");
            sb.append(" where 1=1  ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                sb.append(" ORDER BY r.building_id,r.apartment_id,r.floor_id,r.location_id ");
                if (condition.getLimit() > 0) {
                    sb.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
                }
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        Equipment e = readEquipment(c, 0);
                        // Column 16 is r.location_id, the first column after the sixteen equipment
                        // columns; the type columns start at 17.
                        e.setLocationId(c.getLong(16));
                        EquipmentType t = readEquipmentType(c, 17);
                        e.setEquipmentType(t);
                        list.add(e);
                    }
                }
            }
            long t2 = System.currentTimeMillis();
            // The log line is written only when the query completes without throwing.
            Log.d("EquipmentQuery", "query equipment detail,consume time:" + (t2-t1) + ",sql:" + sb.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return list;
    }

    /**
     * 查询设备及其 qrcode/location 关联
     */
    public ArrayList<Equipment> queryEquipmentWithRelations(EquipmentQueryCondition condition) {
        // Ordering by QR code and then location keeps the rows that share a code together.
        // readSiteRelation runs for every row, so an equipment without a relation gets a relation
        // object built from NULL columns rather than a null relation.
        Cursor c = null;
        ArrayList<Equipment> list = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select e.*,r.* from equipment e");
            sb.append(" left join EQUIPMENT_SITE_RELATION r on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                sb.append(" ORDER by r.qrcode_id, r.LOCATION_ID");
                if (condition.getLimit() > 0) {
                    sb.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
                }
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        Equipment e = readEquipment(c, 0);
                        e.setEquipmentLocationRel(readSiteRelation(c, 16));
                        list.add(e);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return list;
    }

    /**
     * 根据位置统计状态为 1 或 0 的设备数量
     */
    public int countEquipmentAtLocation(long locationId) {
        // Counts relation rows, so an equipment related twice to the location counts twice.
        // Relations whose equipment row is missing fail the status test and are not counted.
        Cursor c = null;
        int counter = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from EQUIPMENT_SITE_RELATION r ");
            sb.append(" left join EQUIPMENT e on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            sb.append(" and r.LOCATION_ID=? and e.status in(?,?) ");
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(), new String[] { String.valueOf(locationId),
                            String.valueOf(1), String.valueOf(0) });
                    while (c.moveToNext()) {
                        counter = c.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return counter;
    }

    /**
     * 按查询条件统计设备关联数量
     */
    public int countEquipmentByCondition(EquipmentQueryCondition condition) {
        // Counts relation rows, not distinct equipment. buildConditionSql always adds a status
        // clause, so with a condition, relations without an equipment row drop out. With a null
        // condition, every relation row is counted.
        Cursor c = null;
        int counter = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from EQUIPMENT_SITE_RELATION r ");
            sb.append(" left join EQUIPMENT e on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(), null);
                    while (c.moveToNext()) {
                        counter = c.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return counter;
    }

    /**
     * 查询设备类型统计
     */
    public List<EquipmentType> queryEquipmentTypeCounts(EquipmentQueryCondition condition) {
        // Returns one EquipmentType per type id, carrying only the id, name and count, with type
        // id 0 excluded. Grouping is added only when a condition is given, so a null condition
        // yields a single row holding the total count.
        Cursor c = null;
        List<EquipmentType> types = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select  e.EQUIPMENT_TYPE_ID,t.EQUIPMENT_TYPE_NAME,count(*) from equipment e");
            sb.append(" left join EQUIPMENT_SITE_RELATION r on r.EQUIPMENT_ID=e.EQUIPMENT_ID ");
            sb.append(" LEFT JOIN equipment_type t on e.equipment_type_id = t.equipment_type_id ");
            // count(*) counts joined rows, so an equipment with two relations adds 2 to its type's
            // count.
            sb.append(" where 1=1 and e.EQUIPMENT_TYPE_ID <> 0 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                sb.append(" group by e.Equipment_Type_Id ORDER BY e.Equipment_Type_Id ");
                if (condition.getLimit() > 0) {
                    sb.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
                }
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        EquipmentType t = new EquipmentType();
                        t.setEquipmentTypeId(c.getLong(0));
                        t.setEquipmentTypeName(c.getString(1));
                        t.setEquipmentCount(c.getInt(2));
                        types.add(t);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return types;
    }

    /**
     * 按位置统计设备类型数量
     */
    public List<EquipmentType> queryEquipmentTypeCountsByLocation(EquipmentQueryCondition condition) {
        // Groups by type and location, so each row gives the count of one type at one location,
        // ordered down the building, apartment, floor and location hierarchy. The four name joins
        // only supply the location label.
        Cursor c = null;
        List<EquipmentType> types = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select  e.EQUIPMENT_TYPE_ID,t.EQUIPMENT_TYPE_NAME,count(*),r.location_id,");
            sb.append("b.BUILDING_NAME,a.APARTMENT_NAME,f.FLOOR_NAME,l.LOCATION_NAME ");
            sb.append(" from equipment e");
            sb.append(" left join EQUIPMENT_SITE_RELATION r on r.EQUIPMENT_ID=e.EQUIPMENT_ID ");
            sb.append(" LEFT JOIN equipment_type t on e.equipment_type_id = t.equipment_type_id ");
            sb.append(" LEFT JOIN building b on b.building_id = r.building_id ");
            sb.append(" LEFT JOIN apartment a on a.apartment_id = r.apartment_id ");
            sb.append(" LEFT JOIN floor f on f.floor_id = r.floor_id ");
            sb.append(" LEFT JOIN location l on l.location_id = r.location_id ");
            sb.append(" where e.EQUIPMENT_TYPE_ID <> 0 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                sb.append(" GROUP BY e.EQUIPMENT_TYPE_ID,r.LOCATION_ID ORDER BY r.BUILDING_ID,r.APARTMENT_ID,r.FLOOR_ID,r.LOCATION_ID ");
                if (condition.getLimit() > 0) {
                    sb.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
                }
            }
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        EquipmentType t = new EquipmentType();
                        t.setEquipmentTypeId(c.getLong(0));
                        t.setEquipmentTypeName(c.getString(1));
                        t.setEquipmentCount(c.getInt(2));
                        t.setLocationId(c.getLong(3));
                        // The label joins the building, apartment, floor and location names with
                        // no separators; for example, names A, 2, 3F and 301 give A23F301.
                        t.setLocationText(c.getString(4) + c.getString(5) + c.getString(6) + c.getString(7));
                        types.add(t);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return types;
    }

    /**
     * 统计二维码数量
     */
    public int countQrcodes(EquipmentQueryCondition condition) {
        // The inner query yields one row per distinct QR code among the matching relations, and
        // the outer count(*) counts those rows. When the condition names no QR code, relations
        // without a code are excluded so that NULL is not counted as a code. With a null
        // condition, the NULL group is counted.
        Cursor c = null;
        int counter = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from (");
            sb.append("select  r.QRCODE_ID from EQUIPMENT_SITE_RELATION r");
            sb.append(" left join EQUIPMENT e on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            if (condition != null) {
                sb.append(buildConditionSql(condition));
                if (StringUtils.isEmpty(condition.getQrcodeId())) {
                    sb.append(" and r.QRCODE_ID is not null");
                }
            }
            sb.append(" group by r.qrcode_id").append(")");
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(),null);
                    while (c.moveToNext()) {
                        counter = c.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return counter;
    }

    /**
     * 根据位置统计二维码数量
     */
    public int countQrcodesAtLocation(long locationId) {
        // Counts distinct codes like countQrcodes, restricted to one bound location. There is no
        // status filter, so codes of equipment in any status are counted.
        Cursor c = null;
        int counter = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from (");
            sb.append("select  r.QRCODE_ID from EQUIPMENT_SITE_RELATION r");
            sb.append(" left join EQUIPMENT e on r.EQUIPMENT_ID=e.EQUIPMENT_ID where 1=1 ");
            sb.append(" and r.LOCATION_ID=? ");
            sb.append(" and r.QRCODE_ID is not null");
            sb.append(" group by r.qrcode_id").append(")");
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery(sb.toString(), new String[] { String.valueOf(locationId) });
                    while (c.moveToNext()) {
                        counter = c.getInt(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return counter;
    }

    /**
     * 根据查询条件构建SQL条件
     */
    private String buildConditionSql(EquipmentQueryCondition condition) {
        // Returns AND clauses that must follow a WHERE already holding a term such as 1=1, and
        // uses the aliases e for equipment and r for the relation. A positive single type id wins
        // over the type list. Only the most specific place level set is used: location, then
        // floor, then apartment, then building. For status, an inStatus list wins, then eqStatus,
        // then neqStatus, where -999 means unset; if none is set, status 0 is required.
        StringBuilder sb = new StringBuilder();
        if (condition.getEquipmentTypeId() > 0) {
            sb.append(" and e.EQUIPMENT_TYPE_ID=").append(condition.getEquipmentTypeId());
        } else {
            if (condition.getEquipmentTypes() != null && condition.getEquipmentTypes().size() > 0) {
                sb.append(" and e.EQUIPMENT_TYPE_ID in(");
                for (int i=0; i<condition.getEquipmentTypes().size(); i++) {
                    // Only the keys of getEquipmentTypes() are used; for example, keys 3 and 7
                    // give and e.EQUIPMENT_TYPE_ID in(3,7).
                    sb.append(condition.getEquipmentTypes().keyAt(i)).append(",");
                }
                sb.setLength(sb.length()-1);
                sb.append(")");
            }
        }
        if (condition.getLocationId() != 0) {
            sb.append(" and r.LOCATION_ID=").append(condition.getLocationId());
        } else if (condition.getFloorId() != 0) {
            sb.append(" and r.FLOOR_ID=").append(condition.getFloorId());
        } else if (condition.getApartmentId() > 0) {
            sb.append(" and r.APARTMENT_ID=").append(condition.getApartmentId());
        } else if (!StringUtils.isEmpty(condition.getBuildingId())) {
            // Building and QR code are strings, so they are escaped with sqlEscapeString; the
            // numeric ids are appended directly.
            sb.append(" and r.BUILDING_ID =").append(DatabaseUtils.sqlEscapeString(condition.getBuildingId()));
        }
        if (!StringUtils.isEmpty(condition.getQrcodeId())) {
            sb.append( " and r.QRCODE_ID=").append(DatabaseUtils.sqlEscapeString(condition.getQrcodeId()));
        }
        if (condition.getInStatus() != null && condition.getInStatus().length > 0) {
            sb.append(" and e.status in(");
            for (int status : condition.getInStatus()) {
                sb.append(status).append(",");
            }
            sb.setLength(sb.length()-1);
            sb.append(")");
        } else {
            if (condition.getEqStatus() != -999) {
                sb.append(" and e.status=").append(condition.getEqStatus());
            } else if (condition.getNeqStatus() != -999) {
                sb.append(" and e.status <>").append(condition.getNeqStatus());
            } else {
                // This fallback means every condition yields some status filter; a condition with
                // only locationId 9 gives and r.LOCATION_ID=9 and e.status=0.
                sb.append(" and e.status=").append(0);
            }
        }
        return sb.toString();
    }

    // ==================== 设备用途与可用范围 ====================

    public void saveEquipmentUsages(List<EquipmentUsage> equipmentUsages) {
        // Batch insert-or-replace of usages in one transaction, keyed by the entity's primary key.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentUsageDao dao = daoSession.getEquipmentUsageDao();
            dao.insertOrReplaceInTx(equipmentUsages);
        }
    }

    /**
     * Batch insert-or-replace of usable ranges in one transaction, keyed by the entity's primary
     * key.
     */
    public void saveUsableRanges(List<EquipmentUsableRange> usableRanges) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentUsableRangeDao dao = daoSession.getEquipmentUsableRangeDao();
            dao.insertOrReplaceInTx(usableRanges);
        }
    }

    /**
     * Matches type, organization number and status 0. unique() returns null when nothing matches
     * and throws if two status-0 rows exist for the same pair.
     */
    public EquipmentUsage findEquipmentUsage(long typeId, long orgId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentUsageDao dao = daoSession.getEquipmentUsageDao();
            QueryBuilder<EquipmentUsage> qb = dao.queryBuilder();
            qb.where(EquipmentUsageDao.Properties.EquipmentTypeId.eq(typeId), EquipmentUsageDao.Properties.OrganizationNo.eq(orgId), EquipmentUsageDao.Properties.Status.eq(0));
            return qb.unique();
        }
        return null;
    }

    /**
     * Same lookup as findEquipmentUsage, on the usable-range table.
     */
    public EquipmentUsableRange findUsableRange(long typeId, long orgId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentUsableRangeDao dao = daoSession.getEquipmentUsableRangeDao();
            QueryBuilder<EquipmentUsableRange> qb = dao.queryBuilder();
            qb.where(EquipmentUsableRangeDao.Properties.EquipmentTypeId.eq(typeId), EquipmentUsableRangeDao.Properties.OrganizationNo.eq(orgId), EquipmentUsableRangeDao.Properties.Status.eq(0));
            return qb.unique();
        }
        return null;
    }

    /**
     * Relies on SQLite taking the bare columns of a max() query from the row that holds the
     * maximum, so select * returns the most recently updated usage. On an empty table the
     * aggregate still returns one row of NULLs, and the check on column 0 turns that row into a
     * null result.
     */
    public EquipmentUsage findLatestEquipmentUsage() {
        Cursor c = null;
        EquipmentUsage equipmentUsage = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select *,max(update_time) from equipment_usage", null);
                    while (c.moveToNext()) {
                        if (c.getLong(0) != 0) {
                            // Columns 5 and 6 are dates stored as longs, with 0 mapped to null;
                            // the extra max column at the end is not read.
                            equipmentUsage = new EquipmentUsage(c.getLong(0), c.getString(1),
                                    c.getLong(2), c.getLong(3), c.getInt(4),
                                    c.getLong(5) == 0 ? null : DateUtils.toDate(c.getLong(5)),
                                    c.getLong(6) == 0 ? null : DateUtils.toDate(c.getLong(6)));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return equipmentUsage;
    }

    /**
     * Applies the same max(update_time) technique as findLatestEquipmentUsage to
     * EQUIPMENT_USABLE_RANGE, with the same column layout and the same null result for an empty
     * table.
     */
    public EquipmentUsableRange findLatestUsableRange() {
        Cursor c = null;
        EquipmentUsableRange usableRange = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select *,max(update_time) from EQUIPMENT_USABLE_RANGE", null);
                    while (c.moveToNext()) {
                        if (c.getLong(0) != 0) {
                            usableRange = new EquipmentUsableRange(c.getLong(0), c.getString(1),
                                    c.getLong(2), c.getLong(3), c.getInt(4),
                                    c.getLong(5) == 0 ? null : DateUtils.toDate(c.getLong(5)),
                                    c.getLong(6) == 0 ? null : DateUtils.toDate(c.getLong(6)));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return usableRange;
    }

    // ==================== 设备模板 ====================

    public List<EquipmentTemplate> listTemplatesByBuilding(String buildingId) {
        // Returns the building's templates with status 0, or an empty list when the session is
        // missing.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentTemplateDao dao = daoSession.getEquipmentTemplateDao();
            QueryBuilder<EquipmentTemplate> qb = dao.queryBuilder();
            qb.where(EquipmentTemplateDao.Properties.BuildingId.eq(buildingId),
                    EquipmentTemplateDao.Properties.Status.eq(0));
            return qb.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Writes the templates in one transaction, then each template's details through
     * saveTemplateDetails, which skips null or empty detail lists.
     */
    public void saveTemplates(List<EquipmentTemplate> templates) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentTemplateDao dao = daoSession.getEquipmentTemplateDao();
            dao.insertOrReplaceInTx(templates);
            for (EquipmentTemplate t : templates) {
                saveTemplateDetails(t.getDetails());
            }
        }
    }

    /**
     * Saves the details, then for each one stores its embedded EquipmentType only if no type with
     * that id exists yet, so existing types are never overwritten from template data. The type
     * check runs even when the session is null.
     */
    public void saveTemplateDetails(List<EquipmentTemplateDetail> details) {
        if (details != null && details.size() > 0) {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                EquipmentTemplateDetailDao dao = daoSession.getEquipmentTemplateDetailDao();
                dao.insertOrReplaceInTx(details);
            }
            for (EquipmentTemplateDetail detail : details) {
                EquipmentType type = RepositoryHolder.getEquipmentPropertyDao().getEquipmentType(detail.getEquipmentTypeId());
                if (detail.getEquipmentType() != null && type == null) {
                    RepositoryHolder.getEquipmentPropertyDao().saveEquipmentType(detail.getEquipmentType());
                }
            }
        }
    }

    /**
     * Loads a template by primary key; the result is null when no template has that key or when
     * the session is missing.
     */
    public EquipmentTemplate findTemplate(long templateId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentTemplateDao dao = daoSession.getEquipmentTemplateDao();
            EquipmentTemplate template = dao.load(templateId);
            return template;
        }
        return null;
    }

    /**
     * Returns only the template's details with status 0.
     */
    public List<EquipmentTemplateDetail> listTemplateDetails(long templateId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentTemplateDetailDao dao = daoSession.getEquipmentTemplateDetailDao();
            QueryBuilder<EquipmentTemplateDetail> qb = dao.queryBuilder();
            qb.where(EquipmentTemplateDetailDao.Properties.TemplateId.eq(templateId), EquipmentTemplateDetailDao.Properties.Status.eq(0));
            return qb.list();
        }
        return new ArrayList<>(0);
    }

    /**
     * Uses the same bare-column max() query, restricted to one building. A 0 in column 0 means the
     * building has no template, because an empty match still yields one row of NULLs.
     */
    public EquipmentTemplate findLatestTemplateByBuilding(String buildingId) {
        Cursor c = null;
        EquipmentTemplate template = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select *,max(update_time) from equipment_template where building_id=?", new String[]{buildingId});
                    while (c.moveToNext()) {
                        if (c.getLong(0) != 0) {
                            // Columns 3 and 5 are dates with 0 mapped to null, while column 4 is
                            // read as a plain long.
                            template = new EquipmentTemplate(c.getLong(0), c.getString(1), c.getString(2),
                                    c.getLong(3) == 0 ? null : DateUtils.toDate(c.getLong(3)),
                                    c.getLong(4), c.getLong(5) == 0 ? null : DateUtils.toDate(c.getLong(5)),c.getInt(6));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return template;
    }

    // ==================== 字段录入记录 ====================

    public void deleteFieldRecords(String relationId, int relationType) {
        // Removes the records for one relation id and relation type with a direct SQL delete.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentFieldRecordDao dao = daoSession.getEquipmentFieldRecordDao();
            QueryBuilder<EquipmentFieldRecord> qb = dao.queryBuilder();
            qb.where(EquipmentFieldRecordDao.Properties.RelationId.eq(relationId), EquipmentFieldRecordDao.Properties.RelationType.eq(relationType));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Plain insert of all records in one transaction; rows already stored are not replaced.
     */
    public void saveFieldRecords(List<EquipmentFieldRecord> records) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentFieldRecordDao dao = daoSession.getEquipmentFieldRecordDao();
            dao.insertInTx(records);
        }
    }

    /**
     * Returns the own code of the equipment's type, not of the equipment itself, or an empty
     * string when no type matches; == is SQLite's equality operator. If several rows match, the
     * last one read wins.
     */
    public String findOwnCodeById(String equipmentId) {
        Cursor c = null;
        String ownCode = "";
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("select t.own_code from equipment_type t left join equipment e on " +
                            "t.equipment_type_id == e.equipment_type_id " +
                            "where equipment_id=?", new String[]{equipmentId});
                    while (c.moveToNext()) {
                        ownCode = c.getString(0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return ownCode;
    }

    /**
     * Reads back the records stored for one relation id and relation type.
     */
    public List<EquipmentFieldRecord> listFieldRecords(String relationId, int relationType) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            EquipmentFieldRecordDao dao = daoSession.getEquipmentFieldRecordDao();
            QueryBuilder<EquipmentFieldRecord> qb = dao.queryBuilder();
            qb.where(EquipmentFieldRecordDao.Properties.RelationId.eq(relationId),
                    EquipmentFieldRecordDao.Properties.RelationType.eq(relationType));
            return qb.list();
        }
        return new ArrayList<>();
    }

    // ==================== 查询设备及子系统信息 ====================

    public List<Equipment> listEquipmentWithSubSystemByQrcode(String qrcodeId) {
        // Builds lightweight Equipment objects for a QR code, each holding only the id, name, own
        // code and status plus its EquipmentType and sub-system type. Rows are ordered by
        // sub-system id, then by type id descending. The reads assume four sub-system columns at
        // 0–3 and eight type columns at 4–11, ahead of the four equipment columns at 12–15.
        Cursor c = null;
        List<Equipment> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database db = daoSession.getDatabase();
                if (db != null) {
                    c = db.rawQuery("SELECT s.*,t.*,e.EQUIPMENT_ID,e.EQUIPMENT_NAME,e.OWN_CODE,e.STATUS from equipment e  " +
                                    "LEFT JOIN equipment_site_relation r on r.EQUIPMENT_ID = e.EQUIPMENT_ID " +
                                    "LEFT JOIN EQUIPMENT_TYPE t on e.EQUIPMENT_TYPE_ID = t.EQUIPMENT_TYPE_ID " +
                                    "LEFT JOIN EQUIPMENT_SUB_SYSTEM_TYPE s on t.SUB_SYSTEM_TYPE_ID = s.SUB_SYSTEM_TYPE_ID " +
                                    "WHERE r.QRCODE_ID = ? ORDER BY s.SUB_SYSTEM_TYPE_ID,t.EQUIPMENT_TYPE_ID DESC ",
                            new String[] { qrcodeId });
                    while (c.moveToNext()) {
                        Equipment e = new Equipment();
                        EquipmentSubSystemType subSystemType = new EquipmentSubSystemType(c.getLong(0), c.getString(1), c.getLong(2), c.getInt(3));
                        // Column 11, the type's update time, is not read, so the type is built
                        // with null in that position.
                        EquipmentType t = new EquipmentType(c.getLong(4), c.getString(5), c.getLong(6), c.getLong(7), c.getInt(8), c.getString(9), c.getString(10),null);
                        // The equipment fields start at 12 because column 11 is skipped above.
                        e.setEquipmentId(c.getString(12));
                        e.setEquipmentName(c.getString(13));
                        e.setOwnCode(c.getString(14));
                        e.setStatus(c.getInt(15));
                        e.setEquipmentType(t);
                        e.setEquipmentSubSystemType(subSystemType);
                        list.add(e);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

}
