package com.welretor.dao;

/**
 * Entity mapped to table "WORK_REPORT".
 */
public class WorkReport {


    public WorkReport() {
    }

}
