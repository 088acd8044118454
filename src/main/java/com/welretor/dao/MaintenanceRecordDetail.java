/*
 * Plain entity holding one nullable Long id, which is set through the id constructor or setId and
 * read back through getId.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "MAINTENANCE_RECORD_DETAIL".
 */
public class MaintenanceRecordDetail {

    private Long id;

    public MaintenanceRecordDetail() {
    }

    public MaintenanceRecordDetail(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
