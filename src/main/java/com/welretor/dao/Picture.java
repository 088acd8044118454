package com.welretor.dao;

/**
 * Entity mapped to table "PICTURE".
 */
public class Picture {


    public Picture() {
    }

}
