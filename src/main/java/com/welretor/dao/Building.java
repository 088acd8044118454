package com.welretor.dao;

/**
 * Entity mapped to table "BUILDING".
 */
public class Building {


    public Building() {
    }

}
