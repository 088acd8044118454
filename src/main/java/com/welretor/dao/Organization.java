package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION".
 */
public class Organization {


    public Organization() {
    }

}
