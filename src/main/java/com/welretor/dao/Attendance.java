/*
 * Holds one attendance record as a plain bean and adapts it to the BaseMission contract.
 * AttendanceDao copies its fifteen column fields to and from the ATTENDANCE table in a fixed
 * column order. The user, attendanceClazz, observers and pictures references sit outside that
 * mapping and are filled by callers. The BaseMission overrides return id as the mission id,
 * uniqueId as the creator id, a null maintenance type and fixed reply and records type codes.
 * getPictureList serves the held picture list, or queries PictureManager when that list is empty.
 */
package com.welretor.dao;

import com.welretor.bean.BaseMission;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "ATTENDANCE".
 */
public class Attendance extends BaseMission implements Serializable {

    /**
     * Primary key. It is null until AttendanceDao.updateKeyAfterInsert writes the new SQLite row
     * id here, so getMissionId also returns null before the first insert.
     */
    private Long id;
    /**
     * getCreatorId also returns this value, so it serves both as a stored column and as the
     * mission creator.
     */
    private Long uniqueId;
    private String day;
    private Long locationId;
    private String locationText;
    private String coordinate;
    private String position;
    private String note;
    /**
     * Both Date fields are stored as epoch milliseconds in INTEGER columns. For example, a Date at
     * 1500 ms is bound as 1500 and read back as new Date(1500).
     */
    private Date clientExecuteTime;
    private Date createTime;
    private String validateCode;
    private Integer type;
    private Integer status;
    /**
     * Only this id is persisted for the class link. AttendanceDao never reads or writes the
     * attendanceClazz object below, so callers must keep the two in step themselves.
     */
    private Long clazzId;
    private Integer attendanceStatus;

    /**
     * None of these four relation fields is bound or read by AttendanceDao, so entities loaded
     * from the database have them null until a caller sets them.
     */
    private User user;
    private AttendanceClazz attendanceClazz;
    private List<Observer> observers;
    private List<Picture> pictures;

    public Attendance() {
    }

    public Attendance(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches column indexes 0 to 14 used by AttendanceDao.readEntity, which
     * passes cursor values positionally. Reordering the parameters would silently load values into
     * the wrong fields.
     */
    public Attendance(Long id, Long uniqueId, String day, Long locationId, String locationText, String coordinate, String position, String note, Date clientExecuteTime, Date createTime, String validateCode, Integer type, Integer status, Long clazzId, Integer attendanceStatus) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.day = day;
        this.locationId = locationId;
        this.locationText = locationText;
        this.coordinate = coordinate;
        this.position = position;
        this.note = note;
        this.clientExecuteTime = clientExecuteTime;
        this.createTime = createTime;
        this.validateCode = validateCode;
        this.type = type;
        this.status = status;
        this.clazzId = clazzId;
        this.attendanceStatus = attendanceStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getClientExecuteTime() {
        return clientExecuteTime;
    }

    public void setClientExecuteTime(Date clientExecuteTime) {
        this.clientExecuteTime = clientExecuteTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getClazzId() {
        return clazzId;
    }

    public void setClazzId(Long clazzId) {
        this.clazzId = clazzId;
    }

    public Integer getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(Integer attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public AttendanceClazz getAttendanceClazz() {
        return attendanceClazz;
    }

    public void setAttendanceClazz(AttendanceClazz attendanceClazz) {
        this.attendanceClazz = attendanceClazz;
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

    /**
     * Returns the same locationText field as getLocationText. There is no separate local copy.
     */
    public String getLocalLocationText() {
        return locationText;
    }

    /**
     * The held list is returned only when it is non-empty. Otherwise PictureManager is asked for
     * type 12 pictures keyed by the id as a string, for example id 42 gives "42". A null id
     * becomes "null" through String.valueOf. The looked-up list is not stored back, so every call
     * on an empty list queries again.
     */
    public List<Picture> getPictureList() {
        if (pictures != null && pictures.size() != 0)
            return pictures;
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(id), 12);
    }

    @Override
    public Long getMissionId() {
        return id;
    }

    @Override
    public Integer getReplyType() {
        // Every attendance reports the same fixed reply type code, whatever its own type field
        // holds.
        return 13;
    }

    /** An attendance has no maintenance type. */
    @Override
    public Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    public Long getCreatorId() {
        return uniqueId;
    }

    @Override
    public int getRecordsType() {
        // Every attendance reports the same fixed records type code.
        return 9;
    }
}
