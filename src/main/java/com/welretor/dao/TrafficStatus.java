package com.welretor.dao;

/**
 * Entity mapped to table "TRAFFIC_STATUS".
 */
public class TrafficStatus {


    public TrafficStatus() {
    }

}
