package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION_DEPARTMENT_REL".
 */
public class OrganizationDepartmentRel {


    public OrganizationDepartmentRel() {
    }

}
