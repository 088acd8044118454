package com.welretor.dao;

/**
 * Entity mapped to table "REMINDER".
 */
public class Reminder {


    public Reminder() {
    }

}
