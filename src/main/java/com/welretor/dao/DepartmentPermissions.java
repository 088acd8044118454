/*
 * Plain holder pairing a department id with a string of system type ids, with getters, setters and
 * no validation.
 */
package com.welretor.dao;

public class DepartmentPermissions {

    private Long departmentId;
    /**
     * Kept as one String; nothing here splits or checks its format, so null or empty values are
     * stored as given.
     */
    private String systemTypeIds;

    public DepartmentPermissions() {
    }

    public DepartmentPermissions(Long departmentId, String systemTypeIds) {
        this.departmentId = departmentId;
        this.systemTypeIds = systemTypeIds;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getSystemTypeIds() {
        return systemTypeIds;
    }

    public void setSystemTypeIds(String systemTypeIds) {
        this.systemTypeIds = systemTypeIds;
    }

}
