package com.welretor.dao;

/**
 * Entity mapped to table "TRAFFIC_DETAIL".
 */
public class TrafficDetail {


    public TrafficDetail() {
    }

}
