package com.welretor.dao;

/**
 * Entity mapped to table "WORK_REPORT_DETAIL".
 */
public class WorkReportDetail {


    public WorkReportDetail() {
    }

}
