/*
 * Holds one building's base-data descriptor from the server: the building id, the end time and URL
 * of its zip, and the ids of apartments, floors and locations to delete locally. The static pairs
 * read and write per-building preference values. Each key is built from a fixed prefix and the
 * building id, and the account company key is passed as a further scope argument. A value written
 * for one building id and account is read back only for that same id and account.
 */
package com.welretor.bean;

import com.welretor.EwinApplication;
import com.welretor.util.SharedPreferencesUtil;

import java.util.List;

/**
 * One building's base-data zip from api/base/building/zip, with the apartments, floors and locations
 * deleted since the last download. The file times and URLs already applied are kept per building.
 */
public class BuildingInfo {
    private String buildingId;
    /**
     * Same long type as the stored update time, so the two can be compared directly.
     */
    private long endTime;
    private String url;
    private int fileSize;
    private int type;
    /**
     * May be null, since nothing here sets a default list; callers must check before iterating.
     */
    private List<Long> deleteApartmentIds;
    private List<Long> deleteFloorIds;
    private List<Long> deleteLocationIds;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getDeleteApartmentIds() {
        return deleteApartmentIds;
    }

    public void setDeleteApartmentIds(List<Long> deleteApartmentIds) {
        this.deleteApartmentIds = deleteApartmentIds;
    }

    public List<Long> getDeleteFloorIds() {
        return deleteFloorIds;
    }

    public void setDeleteFloorIds(List<Long> deleteFloorIds) {
        this.deleteFloorIds = deleteFloorIds;
    }

    public List<Long> getDeleteLocationIds() {
        return deleteLocationIds;
    }

    public void setDeleteLocationIds(List<Long> deleteLocationIds) {
        this.deleteLocationIds = deleteLocationIds;
    }

    /**
     * End time of the building file last applied for the building, 0 before the first download.
     */
    public static long getBuildingJsonFileUpdateTime(String buildingId) {
        // The prefix plus the building id gives each building its own key, so updating one
        // building never moves another's stored time.
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), "building_data_update_time_" + buildingId,
                EwinApplication.getAccountCompanyKey());
    }

    public static void setBuildingJsonFileUpdateTime(String buildingId, long updateTime) {
        // Writes under exactly the key the getter reads, so the prefix must stay identical in
        // both.
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "building_data_update_time_" + buildingId, updateTime,
                EwinApplication.getAccountCompanyKey());
    }

    /**
     * Object key of the building file last downloaded for the building.
     */
    public static String getLastJsonUrl(String buildingId) {
        // Uses the same per-building and per-account scoping as the update time, under its own key
        // prefix.
        return SharedPreferencesUtil.getString(EwinApplication.getInstance(), "last_building_json_url_" + buildingId,
                EwinApplication.getAccountCompanyKey());
    }

    public static void setLastJsonUrl(String buildingId, String url) {
        SharedPreferencesUtil.putString(EwinApplication.getInstance(), "last_building_json_url_" + buildingId, url,
                EwinApplication.getAccountCompanyKey());
    }
}
