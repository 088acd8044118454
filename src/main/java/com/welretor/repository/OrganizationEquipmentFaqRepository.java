/*
 * Maintains the table that links the organization to equipment FAQs and reads the FAQ entries
 * linked there. Links are removed by FAQ id through hand-built SQL or replaced as a whole set.
 * Reading joins the link table to the FAQ table and maps the columns by position. Caught errors
 * are printed and swallowed, so the delete is left undone or the list comes back empty or partial.
 */
package com.welretor.repository;

import android.database.Cursor;
import android.database.SQLException;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.OrganizationEquipmentFaq;
import com.welretor.dao.OrganizationEquipmentFaqDao;
import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class OrganizationEquipmentFaqRepository {

    /**
     * faqs must be non-empty and must not contain null. Each id is appended as a number followed
     * by a comma, and the final comma is then cut. For example, [5, 7] gives "in(5,7)". The SQL is
     * built before the session is checked.
     */
    public void deleteOrganizationEquipmentFaqs(List<Long> faqs) {
        StringBuilder sqlBuilder = new StringBuilder("delete from ");
        sqlBuilder.append("Organization_Equipment_Faq");
        sqlBuilder.append(" where ").append("Equipment_Faq_id");
        sqlBuilder.append(" in(");
        for (Long id : faqs) {
            sqlBuilder.append(id.longValue()).append(",");
        }
        sqlBuilder.setLength(sqlBuilder.length() - 1);
        sqlBuilder.append(")");

        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    database.execSQL(sqlBuilder.toString());
                }
            }
        } catch (IllegalStateException | SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A delete with no condition empties the whole link table before the list is written in one
     * transaction, so the list becomes the full set of links.
     */
    public void replaceOrganizationEquipmentFaqs(List<OrganizationEquipmentFaq> organizationEquipmentFaqs) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {

            OrganizationEquipmentFaqDao dao = daoSession.getOrganizationEquipmentFaqDao();
            dao.queryBuilder()
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            dao.insertOrReplaceInTx(organizationEquipmentFaqs);
        }
    }

    /**
     * Returns the FAQs of the given equipment type that have a link row. Rows are not grouped, so
     * a FAQ linked more than once appears once per link.
     */
    public List<EquipmentFaq> listEquipmentFaqsByType(long equipmentTypeId) {
        List<EquipmentFaq> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    cursor = database.rawQuery("select e.* from organization_equipment_faq o" +
                            " left join equipment_faq e on e.equipment_faq_id = o.equipment_faq_id" +
                            " where e.equipment_type_id = ?", new String[]{String.valueOf(equipmentTypeId)});
                    while (cursor.moveToNext()) {
                        // A first column that reads as 0 means no FAQ row was joined, so that row
                        // is skipped.
                        if (cursor.getLong(0) != 0) {
                            EquipmentFaq equipmentFaq = readEquipmentFaq(cursor);
                            result.add(equipmentFaq);
                        }
                    }
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Relies on select e.* returning the equipment_faq columns in constructor order. A stored 0 in
     * column 5 or 6 becomes a null date rather than a date at epoch zero.
     */
    private static EquipmentFaq readEquipmentFaq(Cursor cursor) {
        EquipmentFaq faq;
        faq = new EquipmentFaq(cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getLong(5) == 0 ? null : DateUtils.toDate(cursor.getLong(5)),
                cursor.getLong(6) == 0 ? null : DateUtils.toDate(cursor.getLong(6)),
                cursor.getInt(7)
        );
        return faq;
    }
}
