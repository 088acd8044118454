/*
 * Holds one maintenance record, combining persisted columns such as mission, equipment, times,
 * post status and coordinates with related objects and lists that the full constructor does not
 * set. Pictures, equipment field records and rule records are loaded lazily from the picture,
 * equipment and rule managers, keyed mostly by uniqueTag, and are cached in fields that the plain
 * getters and setters expose directly. Setting a handler or an equipment also copies its
 * identifier into uniqueId or equipmentId. The record reports type 14 to the Record base class,
 * and nested constant interfaces hold the post and result status codes.
 */
package com.welretor.dao;

import android.content.Context;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.RuleManager;
import com.welretor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceRecord extends Record implements Serializable {

    private Long id;
    private Long missionId;
    private String equipmentId;
    private Integer statusTypeId;
    private String note;
    private java.util.Date maintenanceTime;
    private Long uniqueId;
    private String userName;
    private Integer maintenanceTypeId;
    private Integer postStatus;
    private String uniqueTag;  //维护记录唯一标识
    private Integer readStatus;
    private String missionSequence;
    private String recordSequence;
    private java.util.Date scanTime;
    private Integer missionCycle;
    private Double longitude; // 经度
    private Double latitude; // 纬度
    /**
     * The related objects and lists below are not passed to the long constructor and start null;
     * handler and equipment are set through setters that also update uniqueId and equipmentId.
     */
    private User handler;
    private Equipment equipment;
    private List<EquipmentFieldRecord> equipmentFields;
    /**
     * Primitive, so it is 0 until setLocationId is called.
     */
    private long locationId;
    private List<RuleRecord> ruleRecords;
    private List<Picture> pictures;

    /**
     * Maps a result code to a localized label: 1 gives the normal string, 2 gives the field-error
     * string, and any other value, for example 0 or 3, also falls back to the normal string.
     */
    public static String getRecordsResultStatus(Context context,int status){
        String result = "";
        switch (status){
            case MaintenanceRecord.ResultStatus.NORMAL:
                result = context.getString(R.string.normal);
                break;
            case MaintenanceRecord.ResultStatus.FIELD_ERROR:
                result = context.getString(R.string.unusual_field_error);
                break;
            default:
                result = context.getString(R.string.normal);
                break;
        }
        return result;
    }

    public List<EquipmentFieldRecord> getEquipmentFieldRecords(){
        // An empty list counts as not loaded, so a record with no field records queries the
        // manager again on every call; maintenanceTypeId must be non-null here because intValue is
        // called on it.
        if (equipmentFields == null || equipmentFields.size() == 0){
            equipmentFields = EquipmentManager.getInstance().listFieldRecords(getUniqueTag(), getMaintenanceTypeId().intValue());
        }
        return equipmentFields;
    }

    public List<Picture> getRecordPicture(){
        // Uses the same cache check as above, so an empty result is fetched again on the next
        // call.
        if (pictures == null || pictures.size() == 0){
            // The lookup key is uniqueTag when present; otherwise a tag is built from missionId
            // and equipmentId, so missionId 12 and equipmentId "A7" give "12_A7".
            if (StringUtils.isEmpty(uniqueTag)){
                if (missionId == null || StringUtils.isEmpty(equipmentId)){
                    // Without either key there is nothing to look up, so a new empty list is
                    // returned and is not stored, leaving the pictures field as it was.
                    return new ArrayList<>();
                } else {
                    // Pictures without a unique tag are stored under "missionId_equipmentId"
                    String tag = missionId + "_" + equipmentId;
                    pictures = PictureManager.getInstance().listPicturesOfType (tag, 6);
                }
            } else {
                pictures = PictureManager.getInstance().listPicturesOfType(uniqueTag, 6);
            }

        }
        return pictures;
    }

    public List<RuleRecord> getRuleRecordsList(){
        // Looks up rules by uniqueTag and type 14, the same value getRecordsType returns; unlike
        // getRecordPicture, there is no fallback key when uniqueTag is empty.
        if (ruleRecords == null || ruleRecords.size() == 0){
            ruleRecords = RuleManager.getInstance().getRuleRecords(uniqueTag, 14);
        }
        return ruleRecords;
    }

    /**
     * Returns only the cached list, with no lazy load, so it may be null until getRuleRecordsList
     * or the setter fills it.
     */
    public List<RuleRecord> getRuleRecords() {
        return ruleRecords;
    }

    public void setRuleRecords(List<RuleRecord> ruleRecords) {
        this.ruleRecords = ruleRecords;
    }

    public User getHandler() {
        return handler;
    }

    public void setHandler(User handler) {
        this.handler = handler;
        // A null handler is stored but leaves uniqueId unchanged, so clearing the handler does not
        // clear the user id.
        if (handler != null){
            setUniqueId(handler.getUniqueId());
        }
    }



    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        // A null equipment is stored but leaves equipmentId unchanged, so clearing the equipment
        // keeps the old id.
        if (equipment != null){
            setEquipmentId(equipment.getEquipmentId());
        }
    }

    /**
     * Plain getter with no lazy load; getEquipmentFieldRecords is the method that fetches from the
     * manager.
     */
    public List<EquipmentFieldRecord> getEquipmentFields() {
        return equipmentFields;
    }

    public void setEquipmentFields(List<EquipmentFieldRecord> equipmentFields) {
        this.equipmentFields = equipmentFields;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    /**
     * Plain getter with no lazy load; getRecordPicture is the method that fetches from the picture
     * manager.
     */
    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public MaintenanceRecord() {
    }

    public MaintenanceRecord(Long id) {
        this.id = id;
    }

    /**
     * Takes every scalar column in declaration order; the related objects, cached lists and
     * locationId keep their defaults.
     */
    public MaintenanceRecord(Long id, Long missionId, String equipmentId, Integer statusTypeId, String note, java.util.Date maintenanceTime, Long uniqueId, String userName, Integer maintenanceTypeId, Integer postStatus, String uniqueTag, Integer readStatus, String missionSequence, String recordSequence, java.util.Date scanTime, Integer missionCycle, Double longitude, Double latitude) {
        this.id = id;
        this.missionId = missionId;
        this.equipmentId = equipmentId;
        this.statusTypeId = statusTypeId;
        this.note = note;
        this.maintenanceTime = maintenanceTime;
        this.uniqueId = uniqueId;
        this.userName = userName;
        this.maintenanceTypeId = maintenanceTypeId;
        this.postStatus = postStatus;
        this.uniqueTag = uniqueTag;
        this.readStatus = readStatus;
        this.missionSequence = missionSequence;
        this.recordSequence = recordSequence;
        this.scanTime = scanTime;
        this.missionCycle = missionCycle;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMissionId() {
        return missionId;
    }

    public void setMissionId(Long missionId) {
        this.missionId = missionId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Integer getStatusTypeId() {
        return statusTypeId;
    }

    public void setStatusTypeId(Integer statusTypeId) {
        this.statusTypeId = statusTypeId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public java.util.Date getMaintenanceTime() {
        return maintenanceTime;
    }

    public void setMaintenanceTime(java.util.Date maintenanceTime) {
        this.maintenanceTime = maintenanceTime;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getMissionSequence() {
        return missionSequence;
    }

    public void setMissionSequence(String missionSequence) {
        this.missionSequence = missionSequence;
    }

    public String getRecordSequence() {
        return recordSequence;
    }

    public void setRecordSequence(String recordSequence) {
        this.recordSequence = recordSequence;
    }

    public java.util.Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(java.util.Date scanTime) {
        this.scanTime = scanTime;
    }

    public Integer getMissionCycle() {
        return missionCycle;
    }

    public void setMissionCycle(Integer missionCycle) {
        this.missionCycle = missionCycle;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }


    /**
     * Every maintenance record reports the fixed type code 14.
     */
    @Override
    public int getRecordsType() {
        return 14;
    }

    /**
     * Values stored in postStatus.
     */
    public interface PostStatus{
        int SUCCESS = 0; //上报成功
        int FAILED = -1; //上报失败
        int INIT = -2; //初始化
        int MALFUNCTION = 2;
    }

    /**
     * Result codes that getRecordsResultStatus turns into labels.
     */
    public interface ResultStatus{
        int NORMAL = 1;  //正常
        int FIELD_ERROR = 2;  //异常
    }
}
