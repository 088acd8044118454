package com.welretor.dao;

/**
 * Entity mapped to table "USER_BUILDING_REL".
 */
public class UserBuildingRel {

    private Long uniqueId;
    private String buildingId;

    public UserBuildingRel() {
    }

    public UserBuildingRel(Long uniqueId, String buildingId) {
        this.uniqueId = uniqueId;
        this.buildingId = buildingId;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

}
