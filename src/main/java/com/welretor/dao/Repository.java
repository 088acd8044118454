package com.welretor.dao;

/**
 * Entity mapped to table "REPOSITORY".
 */
public class Repository {


    public Repository() {
    }

}
