package com.welretor.dao;

/**
 * Entity mapped to table "APARTMENT".
 */
public class Apartment {


    public Apartment() {
    }

}
