/*
 * Serializable report entity that also meets the BaseMission contract, so a report can be handled
 * wherever a mission is expected. The full constructor sets the scalar fields together, while the
 * related objects and lists are filled separately through setters. getMissionId and getCreatorId
 * forward to troubleId and reporterId, and three overrides return fixed numbers. getPicturesList
 * falls back to PictureManager when no pictures are held, and getStatusText turns troubleStatus
 * and status into a localized label through the given Context.
 */
package com.welretor.dao;

import android.content.Context;
import com.welretor.R;
import com.welretor.bean.BaseMission;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "MALFUNCTION_REPORT".
 */
public class MalfunctionReport extends BaseMission implements Serializable {

    /**
     * The report's key: getMissionId returns it, setMission copies it into the mission, and
     * getPicturesList passes it to PictureManager as a string.
     */
    private Long troubleId;
    private String troubleSequence;
    private String qrcodeId;
    private Long equipmentTypeId;
    private String buildingId;
    private Long apartmentId;
    private Long floorId;
    private Long locationId;
    /**
     * Returned by getCreatorId; reporter holds the related User object, which is set separately
     * and is not kept in step with this id.
     */
    private Long reporterId;
    private Date reportTime;
    private Date updateTime;
    private String note;
    private String cancelNote;
    private String equipmentId;
    private String uniqueTag;
    private Integer troubleStatus;
    private Integer status;
    private Integer channel;
    private Integer postStatus;
    private Long systemTypeId;

    /**
     * No constructor touches the related objects and lists below, so they are null until set;
     * getPicturesList treats a null pictures list and an empty one the same way.
     */
    private User reporter;
    private Building building;
    private Apartment apartment;
    private Floor floor;
    private Location location;
    private Equipment equipment;
    private MalfunctionMission mission;
    private TroubleContact troubleContact;
    private List<CirculationInfo> circulationInfos;
    private List<MalfunctionRecord> records;
    private List<MalfunctionConfirmRelations> relationsList;
    private List<MalfunctionFaqRelation> faqRelations;
    private List<Observer> observers;
    private List<Picture> pictures;
    /**
     * A primitive long, so it reads 0 until setOldId is called, and no constructor sets it.
     */
    private long oldId;

    public MalfunctionReport() {
    }

    public MalfunctionReport(Long troubleId) {
        this.troubleId = troubleId;
    }

    /**
     * Sets the twenty scalar fields in argument order; all are nullable wrappers or references,
     * and none of the related objects, lists or oldId are assigned.
     */
    public MalfunctionReport(Long troubleId, String troubleSequence, String qrcodeId, Long equipmentTypeId, String buildingId, Long apartmentId, Long floorId, Long locationId, Long reporterId, Date reportTime, Date updateTime, String note, String cancelNote, String equipmentId, String uniqueTag, Integer troubleStatus, Integer status, Integer channel, Integer postStatus, Long systemTypeId) {
        this.troubleId = troubleId;
        this.troubleSequence = troubleSequence;
        this.qrcodeId = qrcodeId;
        this.equipmentTypeId = equipmentTypeId;
        this.buildingId = buildingId;
        this.apartmentId = apartmentId;
        this.floorId = floorId;
        this.locationId = locationId;
        this.reporterId = reporterId;
        this.reportTime = reportTime;
        this.updateTime = updateTime;
        this.note = note;
        this.cancelNote = cancelNote;
        this.equipmentId = equipmentId;
        this.uniqueTag = uniqueTag;
        this.troubleStatus = troubleStatus;
        this.status = status;
        this.channel = channel;
        this.postStatus = postStatus;
        this.systemTypeId = systemTypeId;
    }

    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public String getTroubleSequence() {
        return troubleSequence;
    }

    public void setTroubleSequence(String troubleSequence) {
        this.troubleSequence = troubleSequence;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Long getApartmentId() {
        return apartmentId;
    }

    public void setApartmentId(Long apartmentId) {
        this.apartmentId = apartmentId;
    }

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getReporterId() {
        return reporterId;
    }

    public void setReporterId(Long reporterId) {
        this.reporterId = reporterId;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCancelNote() {
        return cancelNote;
    }

    public void setCancelNote(String cancelNote) {
        this.cancelNote = cancelNote;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public Integer getTroubleStatus() {
        return troubleStatus;
    }

    public void setTroubleStatus(Integer troubleStatus) {
        this.troubleStatus = troubleStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public Long getSystemTypeId() {
        return systemTypeId;
    }

    public void setSystemTypeId(Long systemTypeId) {
        this.systemTypeId = systemTypeId;
    }

    public User getReporter() {
        return reporter;
    }

    public void setReporter(User reporter) {
        this.reporter = reporter;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public MalfunctionMission getMission() {
        return mission;
    }

    /** The mission of a report is keyed by the report's trouble id. */
    public void setMission(MalfunctionMission mission) {
        this.mission = mission;
        // Both sides are checked: a null mission is stored as is, and with a null troubleId the
        // mission keeps its own trouble id. Setting troubleId afterwards does not reach an already
        // attached mission, so set the id first.
        if (mission != null && troubleId != null) {
            mission.setTroubleId(troubleId);
        }
    }

    public TroubleContact getTroubleContact() {
        return troubleContact;
    }

    public void setTroubleContact(TroubleContact troubleContact) {
        this.troubleContact = troubleContact;
    }

    public List<CirculationInfo> getCirculationInfos() {
        return circulationInfos;
    }

    public void setCirculationInfos(List<CirculationInfo> circulationInfos) {
        this.circulationInfos = circulationInfos;
    }

    public List<MalfunctionRecord> getRecords() {
        return records;
    }

    public void setRecords(List<MalfunctionRecord> records) {
        this.records = records;
    }

    public List<MalfunctionConfirmRelations> getRelationsList() {
        return relationsList;
    }

    public void setRelationsList(List<MalfunctionConfirmRelations> relationsList) {
        this.relationsList = relationsList;
    }

    public List<MalfunctionFaqRelation> getFaqRelations() {
        return faqRelations;
    }

    public void setFaqRelations(List<MalfunctionFaqRelation> faqRelations) {
        this.faqRelations = faqRelations;
    }

    public List<Observer> getObservers() {
        return observers;
    }

    public void setObservers(List<Observer> observers) {
        this.observers = observers;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public long getOldId() {
        return oldId;
    }

    public void setOldId(long oldId) {
        this.oldId = oldId;
    }

    @Override
    public Long getMissionId() {
        // The mission id is the trouble id itself, so it is null whenever troubleId is.
        return troubleId;
    }

    @Override
    public Integer getReplyType() {
        // The same constant 7 for every report, whatever its fields hold.
        return 7;
    }

    @Override
    public Integer getMaintenanceTypeId() {
        // Constant 5 for every report; getRecordsType returns the same number, and getPicturesList
        // passes that same literal to PictureManager.
        return 5;
    }

    @Override
    public Long getCreatorId() {
        // The creator of a report is its reporter, so this is null whenever reporterId is.
        return reporterId;
    }

    @Override
    public int getRecordsType() {
        return 5;
    }

    public List<Picture> getPicturesList() {
        // Held pictures are returned only when the list is non-null and non-empty; an empty list
        // is handled like an unloaded one.
        if (pictures != null && pictures.size() != 0)
            return pictures;
        // The lookup result is returned but not stored in pictures, so each call on a report
        // without held pictures queries PictureManager again. With a null troubleId,
        // String.valueOf takes its Object overload and passes the text "null".
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(troubleId), 5);
    }

    /** The label of the report's state: 2 done, status -1 or 3 canceled, 0 unassigned, 1 executing, 4 and 5 awaiting confirmation. */
    public String getStatusText(Context context) {
        // A null troubleStatus yields an empty string before status is examined or the Context is
        // used.
        if (troubleStatus == null)
            return "";
        // Done is checked before cancellation, so troubleStatus 2 with status -1 still reads as
        // done.
        if (troubleStatus == 2)
            return context.getString(R.string.status_mission_done);
        // status alone can cancel: troubleStatus 1 with status -1 gives the canceled label rather
        // than the executing one, and a null status skips that test without unboxing.
        if ((status != null && status == -1) || troubleStatus == 3)
            return context.getString(R.string.status_mission_canceled);
        switch (troubleStatus) {
            case 0:
                return context.getString(R.string.status_mission_un_assign);
            case 1:
                return context.getString(R.string.status_mission_un_done);
            case 4:
                return context.getString(R.string.status_mission_un_select_confrim_user);
            case 5:
                return context.getString(R.string.status_mission_un_confirm);
            // Any other troubleStatus, such as 6, gives an empty string.
            default:
                return "";
        }
    }

    public String getStatusTextForRecord(Context context) {
        // Records use the same label as the report itself; this only delegates.
        return getStatusText(context);
    }
}
