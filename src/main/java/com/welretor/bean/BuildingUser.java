/*
 * Plain holder pairing a building id with the users returned for it; it has no logic, and users
 * stays null until set.
 */
package com.welretor.bean;

import com.welretor.dao.User;

import java.util.List;

/**
 * The users of one building, from api/base/contact/building.
 */
public class BuildingUser {
    private String buildingId;
    private List<User> users;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
