package com.welretor.dao;

/**
 * Entity mapped to table "OBSERVER".
 */
public class Observer {


    public Observer() {
    }

}
