/*
 * Holds one row of the USER_BUILDING_REL link table, pairing a building id with a user's unique
 * id. Both fields may be null.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "USER_BUILDING_REL".
 */
public class UserBuildingRel {

    private String buildingId;
    private Long uniqueId;

    public UserBuildingRel() {
    }

    /**
     * UserBuildingRelDao.readEntity passes null here for either NULL column.
     */
    public UserBuildingRel(String buildingId, Long uniqueId) {
        this.buildingId = buildingId;
        this.uniqueId = uniqueId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

}
