/*
 * Pairs one organization number with one department id as a row of ORGANIZATION_DEPARTMENT_REL.
 * Either side may be null, and the row has no key of its own.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION_DEPARTMENT_REL".
 */
public class OrganizationDepartmentRel {

    private Long organizationNo;
    private Long departmentId;

    public OrganizationDepartmentRel() {
    }

    public OrganizationDepartmentRel(Long organizationNo, Long departmentId) {
        this.organizationNo = organizationNo;
        this.departmentId = departmentId;
    }

    public Long getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

}
