/*
 * Holds one mission-location row as plain data: mission, location and site ids, maintenance type
 * and site type, with accessors and no other behavior.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Every field is a boxed number or a String, and each of those types is itself Serializable.
 */
public class MissionLocation implements Serializable {

    private Long missionId;

    private Long locationId;

    private Integer maintenanceType;

    private Long siteId;

    private String siteType;


    public MissionLocation() {
    }


    /**
     * The parameter order is missionId, locationId, maintenanceType, siteId, siteType, which
     * matches the cursor columns 0 to 4 that MissionLocationDao.readEntity passes in.
     */
    public MissionLocation(Long mission_id,Long location_id,
                           Integer maintenance_type,Long site_id,String site_type) {
        this.missionId=mission_id;
        this.locationId=location_id;
        this.maintenanceType=maintenance_type;
        this.siteId=site_id;
        this.siteType=site_type;
    }


    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Integer getMaintenanceType() {
        return maintenanceType;
    }

    public void setMaintenanceType(Integer maintenanceType) {
        this.maintenanceType = maintenanceType;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getSiteType() {
        return siteType;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }
}
