package com.welretor.dao;

/**
 * Entity mapped to table "WORK_TASK".
 */
public class WorkTask {


    public WorkTask() {
    }

}
