package com.welretor.dao;

/**
 * Entity mapped to table "NEW_VERSION_REMINDER".
 */
public class NewVersionReminder {


    public NewVersionReminder() {
    }

}
