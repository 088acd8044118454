package com.welretor.dao;

/**
 * Entity mapped to table "LOCATION".
 */
public class Location {


    public Location() {
    }

}
