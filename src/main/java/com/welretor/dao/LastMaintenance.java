/*
 * Holds only an optional Long id, the single column LastMaintenanceDao stores in LAST_MAINTENANCE.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "LAST_MAINTENANCE".
 */
public class LastMaintenance {

    private Long id;

    public LastMaintenance() {
    }

    public LastMaintenance(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
