/*
 * Plain holder of two nullable Long values, uniqueId and departmentId, which DepartmentRelDao
 * stores as one table row.
 */
package com.welretor.dao;

public class DepartmentRel {

    private Long uniqueId;
    private Long departmentId;

    /**
     * Leaves both fields null.
     */
    public DepartmentRel() {
    }

    public DepartmentRel(Long uniqueId, Long departmentId) {
        this.uniqueId = uniqueId;
        this.departmentId = departmentId;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

}
