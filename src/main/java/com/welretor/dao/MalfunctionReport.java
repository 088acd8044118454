package com.welretor.dao;

import java.util.Date;

/**
 * Entity mapped to table "MALFUNCTION_REPORT".
 */
public class MalfunctionReport {

    private Long troubleId;
    private String troubleSequence;
    private String qrcodeId;
    private Long equipmentTypeId;
    private String buildingId;
    private Long apartmentId;
    private Long floorId;
    private Long locationId;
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

    public MalfunctionReport() {
    }

    public MalfunctionReport(Long troubleId) {
        this.troubleId = troubleId;
    }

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

}
