/*
 * Serializable entity holding a maintenance type's id and name. The id is a primitive long, so it
 * is never null and defaults to 0, and DictMaintenanceTypeDao uses it as the table's primary key.
 */
package com.welretor.dao;

import java.io.Serializable;

public class DictMaintenanceType implements Serializable {

    private long maintenanceTypeId;
    private String maintenanceTypeName;

    public DictMaintenanceType() {
    }

    /**
     * Leaves the name null.
     */
    public DictMaintenanceType(long maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public DictMaintenanceType(long maintenanceTypeId, String maintenanceTypeName) {
        this.maintenanceTypeId = maintenanceTypeId;
        this.maintenanceTypeName = maintenanceTypeName;
    }

    public long getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(long maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public String getMaintenanceTypeName() {
        return maintenanceTypeName;
    }

    public void setMaintenanceTypeName(String maintenanceTypeName) {
        this.maintenanceTypeName = maintenanceTypeName;
    }

}
