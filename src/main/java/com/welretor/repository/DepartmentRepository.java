/*
 * Reads departments and writes organization and department permission rows through the
 * application's greenDAO session, skipping all work when that session is null. Permissions can be
 * removed for one department, cleared entirely or replaced as a whole.
 */
package com.welretor.repository;

import com.welretor.EwinApplication;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Department;
import com.welretor.dao.DepartmentDao;
import com.welretor.dao.DepartmentPermissions;
import com.welretor.dao.DepartmentPermissionsDao;
import com.welretor.dao.Organization;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DepartmentRepository {

    /**
     * Filters out the department whose id is -1, with the comparison value passed as the string
     * "-1".
     */
    public List<Department> listDepartments() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Department> builder = daoSession.getDepartmentDao().queryBuilder();
            builder.where(DepartmentDao.Properties.DepartmentId.notEq("-1"));
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Matches the DepartmentId property and yields null when no department has that id.
     */
    public Department findDepartment(long id) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<Department> builder = daoSession.getDepartmentDao().queryBuilder();
            builder.where(DepartmentDao.Properties.DepartmentId.eq(id));
            return builder.unique();
        }
        return null;
    }

    public void saveOrganization(Organization organization) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getOrganizationDao().insertOrReplace(organization);
        }
    }

    /**
     * Deletes by SQL without detaching, so permission objects already loaded in the session stay
     * in memory.
     */
    public void deleteDepartmentPermissions(Long departmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            QueryBuilder<DepartmentPermissions> builder = daoSession.getDepartmentPermissionsDao().queryBuilder();
            builder.where(DepartmentPermissionsDao.Properties.DepartmentId.eq(departmentId));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void clearDepartmentPermissions() {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getDepartmentPermissionsDao().deleteAll();
        }
    }

    /**
     * Emptying the table first makes the given list the complete permission set, and an empty list
     * leaves no permissions at all. insertInTx then adds the rows in one transaction with a plain
     * insert.
     */
    public void replaceDepartmentPermissions(List<DepartmentPermissions> departmentPermissions) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            DepartmentPermissionsDao dao = daoSession.getDepartmentPermissionsDao();
            dao.deleteAll();
            dao.insertInTx(departmentPermissions);
        }
    }
}
