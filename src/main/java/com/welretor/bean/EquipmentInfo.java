/*
 * Describes one building's equipment zip download: where it is, up to when its data runs and which
 * equipment ids to delete locally. Static helpers keep, for each building, the end time and URL
 * last applied. They use equipment-specific preference keys scoped by the account company key, so
 * they never collide with the base-data keys that BuildingInfo stores for the same building id.
 */
package com.welretor.bean;

import com.welretor.EwinApplication;
import com.welretor.util.SharedPreferencesUtil;

import java.util.List;

/**
 * One building's equipment zip from api/equipment/zip, with the equipment deleted since the last
 * download. The file times and URLs already applied are kept per building.
 */
public class EquipmentInfo {
    private String buildingId;
    private long endTime;
    private String url;
    private int fileSize;
    private int type;
    /**
     * Deleted equipment ids are strings, unlike the Long ids BuildingInfo deletes; may be null
     * because no default is set.
     */
    private List<String> deleteEquipmentIds;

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

    public List<String> getDeleteEquipmentIds() {
        return deleteEquipmentIds;
    }

    public void setDeleteEquipmentIds(List<String> deleteEquipmentIds) {
        this.deleteEquipmentIds = deleteEquipmentIds;
    }

    /**
     * End time of the equipment file last applied for the building, 0 before the first download.
     */
    public static long getEquipmentJsonFileUpdateTime(String buildingId) {
        // The key is the prefix plus the building id, and the account company key is passed along
        // as the scope.
        return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), "equipment_data_update_time_" + buildingId,
                EwinApplication.getAccountCompanyKey());
    }

    public static void setEquipmentJsonFileUpdateTime(String buildingId, long updateTime) {
        // Must use the same prefix as the getter, or the stored time would never be read back.
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "equipment_data_update_time_" + buildingId, updateTime,
                EwinApplication.getAccountCompanyKey());
    }

    /**
     * Object key of the equipment file last downloaded for the building.
     */
    public static String getLastJsonUrl(String buildingId) {
        // Same scoping as the update time, under a separate prefix.
        return SharedPreferencesUtil.getString(EwinApplication.getInstance(), "last_equipment_json_url_" + buildingId,
                EwinApplication.getAccountCompanyKey());
    }

    public static void setLastJsonUrl(String buildingId, String url) {
        SharedPreferencesUtil.putString(EwinApplication.getInstance(), "last_equipment_json_url_" + buildingId, url,
                EwinApplication.getAccountCompanyKey());
    }
}
