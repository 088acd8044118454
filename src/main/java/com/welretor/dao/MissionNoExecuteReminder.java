package com.welretor.dao;

/**
 * Entity mapped to table "MISSION_NO_EXECUTE_REMINDER".
 */
public class MissionNoExecuteReminder {


    public MissionNoExecuteReminder() {
    }

}
