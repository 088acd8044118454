package com.welretor.dao;

/**
 * Entity mapped to table "LAST_MAINTENANCE".
 */
public class LastMaintenance {


    public LastMaintenance() {
    }

}
