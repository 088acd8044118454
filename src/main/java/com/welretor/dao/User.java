package com.welretor.dao;

/**
 * Entity mapped to table "USER".
 */
public class User {


    public User() {
    }

}
