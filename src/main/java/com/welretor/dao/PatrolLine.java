package com.welretor.dao;

/**
 * Entity mapped to table "PATROL_LINE".
 */
public class PatrolLine {


    public PatrolLine() {
    }

}
