package com.welretor.dao;

/**
 * Entity mapped to table "MAINTENANCE_RECORD_DETAIL".
 */
public class MaintenanceRecordDetail {


    public MaintenanceRecordDetail() {
    }

}
