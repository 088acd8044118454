/*
 * Stores system warnings and pages through them newest first. Each warning on a page is filled
 * with display details taken from other repositories: its equipment, a location path and its
 * field. Every method falls back to no action or an empty list when the session is null.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.SystemWarn;
import com.welretor.dao.SystemWarnDao;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SystemWarnQuery {

    public void saveSystemWarns(List<SystemWarn> systemWarns) {

        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        if (daoSession != null) {
            daoSession.getSystemWarnDao().insertOrReplaceInTx(systemWarns);
        }
    }

    public List<SystemWarn> listSystemWarns(int offset, int size) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<SystemWarn> builder = daoSession.getSystemWarnDao().queryBuilder();
            builder.orderDesc(SystemWarnDao.Properties.CreateTime);
            // Offset and limit form the page. For example, offset 20 and size 10 return the 21st
            // to 30th newest warnings.
            builder.offset(offset);
            builder.limit(size);
            List<SystemWarn> warns = builder.list();
            if (warns.size() > 0) {
                for (SystemWarn warn : warns) {
                    fillWarnDetails(warn);
                }
            }
            return warns;
        }
        return new ArrayList<>();
    }

    private void fillWarnDetails(SystemWarn warn) {
        // Only warnings with an equipment id get equipment and location text. The field lookup
        // below runs for every warning.
        if (!StringUtils.isEmpty(warn.getEquipmentId())) {
            warn.setEquipment(RepositoryHolder.getEquipmentRepository().findEquipment(warn.getEquipmentId()));
            // Stays 0 when the equipment has no site relation, and that 0 is what gets passed to
            // the location path lookup.
            long companyId = 0;
            EquipmentSiteRelation relation = RepositoryHolder.getEquipmentRepository().findSiteRelation(warn.getEquipmentId());
            if (relation != null) companyId = relation.getLocationId();
            warn.setLocationText(RepositoryHolder.getLocalDbHelper().getLocationPathWithBuilding(companyId));
        }
        warn.setField(RepositoryHolder.getEquipmentPropertyDao().getEquipmentField(warn.getFieldId()));
    }
}
