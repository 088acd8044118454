package com.welretor.dao;

/**
 * Entity mapped to table "USER_BUILDING_REL".
 */
public class UserBuildingRel {


    public UserBuildingRel() {
    }

}
