/*
 * Holds one department: a Long id and a name, an organization number and name, and a list of User
 * members. The getters and setters read and write the fields directly, with no checks.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "DEPARTMENT".
 */
public class Department implements Serializable {

    /**
     * The id is a boxed Long, so a department built with the no-argument constructor has a null id
     * until one is set.
     */
    private Long departmentId;
    private String departmentName;

    private Long organizationNo;
    private String organizationName;
    /**
     * setMembers stores the given list reference and getMembers returns that same reference, so a
     * change made through either one shows in both.
     */
    private List<User> members;

    public Department() {
    }

    public Department(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Department(Long departmentId, String departmentName) {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Long getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

}
