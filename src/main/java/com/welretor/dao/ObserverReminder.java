package com.welretor.dao;

/**
 * Entity mapped to table "OBSERVER_REMINDER".
 */
public class ObserverReminder {


    public ObserverReminder() {
    }

}
