package com.welretor.dao;

/**
 * Entity mapped to table "SYSTEM_WARN".
 */
public class SystemWarn {


    public SystemWarn() {
    }

}
