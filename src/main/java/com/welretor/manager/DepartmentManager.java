/*
 * Passes department, organization and department-permission calls through to DepartmentRepository,
 * held by a lazily created single instance. Only saveOrganization checks its input, skipping a
 * null organization.
 */
package com.welretor.manager;

import com.welretor.dao.Department;
import com.welretor.dao.DepartmentPermissions;
import com.welretor.dao.Organization;
import com.welretor.repository.DepartmentRepository;
import com.welretor.repository.RepositoryHolder;

import java.util.List;

/**
 * 组织、部门、权限管理
 */

public class DepartmentManager {

    private static DepartmentManager instance;
    private DepartmentRepository dao;

    private DepartmentManager() {
        dao = RepositoryHolder.getDepartmentRepository();
    }

    public static DepartmentManager getInstance() {
        if (instance == null) {
            instance = new DepartmentManager();
        }
        return instance;
    }

    public List<Department> getDepartments() {
        return dao.listDepartments();
    }

    public Department getDepartment(long departmentId) {
        return dao.findDepartment(departmentId);
    }

    public void saveOrganization(Organization organization) {
        if (organization == null) {
            return;
        }
        // Reached only with a non-null organization.
        dao.saveOrganization(organization);
    }

    /**
     * The department list stays as it is.
     */
    public void clearDepartmentPermissions() {
        dao.clearDepartmentPermissions();
    }

    /**
     * Passes the list straight to replaceDepartmentPermissions with no null or empty check.
     */
    public void savePermissions(List<DepartmentPermissions> permissionsList) {
        dao.replaceDepartmentPermissions(permissionsList);
    }
}
