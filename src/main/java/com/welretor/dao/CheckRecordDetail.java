package com.welretor.dao;

/**
 * Entity mapped to table "CHECK_RECORD_DETAIL".
 */
public class CheckRecordDetail {


    public CheckRecordDetail() {
    }

}
