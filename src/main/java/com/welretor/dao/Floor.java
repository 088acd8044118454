package com.welretor.dao;

/**
 * Entity mapped to table "FLOOR".
 */
public class Floor {


    public Floor() {
    }

}
