package com.welretor.dao;

/**
 * Entity mapped to table "NOTICE".
 */
public class Notice {


    public Notice() {
    }

}
