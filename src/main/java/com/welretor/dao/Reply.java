package com.welretor.dao;

/**
 * Entity mapped to table "REPLY".
 */
public class Reply {


    public Reply() {
    }

}
