/*
 * Holds one malfunction-handling record: its column values (ids, result, reason, costs, times,
 * coordinates and three type codes) plus associated objects that callers set or that load on first
 * access. Field records and pictures are fetched from the EquipmentManager and PictureManager
 * singletons using recordId, and are cached once a non-empty list comes back. Integer codes become
 * display text in two ways: a fixed switch for the reason, and string arrays from application
 * resources for report type, fix type and fix level. Static methods do the reverse, turning text
 * into an array index. compareTo sorts records by createTime.
 */
package com.welretor.dao;

import android.support.annotation.NonNull;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 故障处理记录
 */
public class MalfunctionRecord extends Record implements Serializable, Comparable<MalfunctionRecord> {
    /**
     * Returns the constant 4. This is the same value that getEquipmentFieldRecordList passes when
     * loading field records.
     */
    @Override
    public int getRecordsType() {
        return 4;
    }

    /**
     * Values stored in the result field. compareTo relies on them, putting Unrepaired (1) before
     * Repaired (0) when two records have the same time.
     */
    public interface Result {
        int Repaired = 0;
        int Unrepaired = 1;
    }

    public interface ChangeParts {
        int No = 0;
        int Yes = 1;
    }

    /**
     * Codes with the values -1, 0 and 2; there is no code 1.
     */
    public interface PostStatus {
        int FAILED = -1;
        int SUCCESS = 0;
        int MALFUNCTION = 2;
    }

    /**
     * Orders records by createTime, oldest first. When the times are equal, the record with the
     * higher result sorts first, so Unrepaired (1) comes before Repaired (0). Records with equal
     * time and equal result compare as equal.
     */
    @Override
    public int compareTo(@NonNull MalfunctionRecord o) {
        // createTime must be non-null on both records. When the times are equal, result must be
        // non-null on both as well, because Integer.compare unboxes it.
        if (this.getCreateTime().equals(o.getCreateTime())) {
            return Integer.compare(o.getResult(), this.getResult());
        }
        // Records whose times differ never compare as 0, so only the time and result tie-break
        // above can produce equality.
        return this.getCreateTime().after(o.getCreateTime()) ? 1 : -1;
    }

    /**
     * 故障对应设备
     */
    private Equipment equipment;
    /**
     * Filled by getEquipmentFieldRecordList on demand, or set directly; getEquipmentFields returns
     * it without loading.
     */
    private List<EquipmentFieldRecord> equipmentFields;

    /**
     * 维修提报
     */
    private MalfunctionReport report;
    /**
     * 故障任务
     */
    private MalfunctionMission mission;
    /**
     * 故障记录图片
     */
    private List<Picture> pictures;
    /**
     * 故障连接的用户
     */
    private User handler;
    /**
     * 故障的位置
     */
    private Location location;

    /**
     * A non-empty cached list is returned as it is. A null or empty list triggers a query for this
     * recordId with code 4, so while that query keeps returning an empty list, every call queries
     * again.
     */
    public List<EquipmentFieldRecord> getEquipmentFieldRecordList() {
        if (equipmentFields != null && equipmentFields.size() > 0) {
            return equipmentFields;
        }
        setEquipmentFields(EquipmentManager.getInstance().listFieldRecords(String.valueOf(getRecordId()), 4));
        return equipmentFields;
    }

    /**
     * Same lazy pattern as field records, but queried with code 7 and the recordId field.
     * getPictures, by contrast, returns the field without loading anything.
     */
    public List<Picture> getPicturesList() {
        if (pictures == null || pictures.size() == 0) {
            pictures = PictureManager.getInstance().listPicturesOfType(String.valueOf(recordId), 7);
        }
        return pictures;
    }

    /**
     * 故障产生原因
     */
    public String getReason() {
        // The switch unboxes reasonId, so a null reasonId throws NullPointerException. Codes 0 to
        // 5 have their own text; any other value, negative ones included, gives 其他. For example,
        // reasonId 3 returns 产品质量.
        String reason;
        switch (reasonId) {
            case 0:
                reason = "环境";
                break;
            case 1:
                reason = "自然损耗";
                break;
            case 2:
                reason = "人为";
                break;
            case 3:
                reason = "产品质量";
                break;
            case 4:
                reason = "施工";
                break;
            case 5:
                reason = "遗留故障";
                break;
            default:
                reason = "其他";
                break;
        }
        return reason;
    }

    /**
     * Returns the position of type in the malfunction_report_type array. With entries ["A","B"],
     * "B" gives 1, and both "A" and an unknown "C" give 0, so a missing match cannot be told apart
     * from the first entry. type must be non-null because equals is called on it.
     */
    public static Integer getReportType(String type) {
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_report_type));
        for (int i = 0; i < arrays.size(); i++) {
            if (type.equals(arrays.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup against malfunction_fix_type: an exact match gives its index, anything else
     * gives 0, and a null type throws.
     */
    public static Integer getFixType(String type) {
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_fix_type));
        for (int i = 0; i < arrays.size(); i++) {
            if (type.equals(arrays.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup against malfunction_fix_level, with 0 returned when no entry matches.
     */
    public static Integer getFixLevel(String level) {
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_fix_level));
        for (int i = 0; i < arrays.size(); i++) {
            if (level.equals(arrays.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reverse of getReportType(String): the stored code is used as an index into the same array. A
     * null code, or one at or past the array's end, gives an empty string; with three entries,
     * reportType 5 returns "".
     */
    public String getReportTypeText() {
        if (getReportType() == null) {
            return "";
        }
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_report_type));
        if (getReportType() >= arrays.size()) return "";
        return arrays.get(getReportType());
    }

    /**
     * Reads fixType as an index into malfunction_fix_type. A null or out-of-range code gives "".
     */
    public String getFixTypeText() {
        if (getFixType() == null) {
            return "";
        }
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_fix_type));
        if (getFixType() >= arrays.size()) return "";
        return arrays.get(getFixType());
    }

    /**
     * Reads fixLevel as an index into malfunction_fix_level. A null or out-of-range code gives "".
     */
    public String getFixLevelText() {
        if (getFixLevel() == null) {
            return "";
        }
        List<String> arrays = Arrays.asList(EwinApplication.getInstance().getResources().getStringArray(R.array.malfunction_fix_level));
        if (getFixLevel() >= arrays.size()) return "";
        return arrays.get(getFixLevel());
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public List<EquipmentFieldRecord> getEquipmentFields() {
        return equipmentFields;
    }

    public void setEquipmentFields(List<EquipmentFieldRecord> equipmentFields) {
        this.equipmentFields = equipmentFields;
    }

    public MalfunctionReport getReport() {
        return report;
    }

    public void setReport(MalfunctionReport report) {
        this.report = report;
    }

    public MalfunctionMission getMission() {
        return mission;
    }

    public void setMission(MalfunctionMission mission) {
        this.mission = mission;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public User getHandler() {
        return handler;
    }

    public void setHandler(User handler) {
        this.handler = handler;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    private Long troubleId;
    /**
     * recordId is the key used to load this record's field records and pictures. Their queries
     * only see records whose recordId has been set.
     */
    private Long recordId;
    private String equipmentId;
    private Long locationId;
    private String note;
    /**
     * Holds one of the Result codes, which compareTo reads when two create times are equal.
     */
    private Integer result;
    /**
     * Read by getReason. Values outside 0 to 5 display as 其他.
     */
    private Integer reasonId;
    private Integer replacementStatus;
    private String replacementName;
    private java.util.Date createTime;
    private Float laborCosts;
    private Float materialCosts;
    private String recordSequence;
    private Long executorId;
    private String uniqueTag;
    private Integer postStatus;
    private java.util.Date scanTime;
    // 故障坐标
    private Double longitude;
    private Double latitude;

    /**
     * 故障类型（维修类型）
     */
    private Integer fixType;
    /**
     * 修复等级
     */
    private Integer fixLevel;
    /**
     * 故障类型（报修类型）
     */
    private Integer reportType;

    /**
     * Leaves every field null. getReason and compareTo need reasonId, createTime and result to be
     * set before they are called.
     */
    public MalfunctionRecord() {
    }

    public MalfunctionRecord(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * Sets all 22 column fields in the order of its parameters. The associated objects (equipment,
     * report, mission, handler, location and the two lists) stay null until set or loaded.
     */
    public MalfunctionRecord(Long troubleId, Long recordId, String equipmentId, Long locationId, String note, Integer result, Integer reasonId, Integer replacementStatus, String replacementName, java.util.Date createTime, Float laborCosts, Float materialCosts, String recordSequence, Long executorId, String uniqueTag, Integer postStatus, java.util.Date scanTime, Double longitude, Double latitude, Integer fixType, Integer fixLevel, Integer reportType) {
        this.troubleId = troubleId;
        this.recordId = recordId;
        this.equipmentId = equipmentId;
        this.locationId = locationId;
        this.note = note;
        this.result = result;
        this.reasonId = reasonId;
        this.replacementStatus = replacementStatus;
        this.replacementName = replacementName;
        this.createTime = createTime;
        this.laborCosts = laborCosts;
        this.materialCosts = materialCosts;
        this.recordSequence = recordSequence;
        this.executorId = executorId;
        this.uniqueTag = uniqueTag;
        this.postStatus = postStatus;
        this.scanTime = scanTime;
        this.longitude = longitude;
        this.latitude = latitude;
        this.fixType = fixType;
        this.fixLevel = fixLevel;
        this.reportType = reportType;
    }


    public Long getTroubleId() {
        return troubleId;
    }

    public void setTroubleId(Long troubleId) {
        this.troubleId = troubleId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getReasonId() {
        return reasonId;
    }

    public void setReasonId(Integer reasonId) {
        this.reasonId = reasonId;
    }

    public Integer getReplacementStatus() {
        return replacementStatus;
    }

    public void setReplacementStatus(Integer replacementStatus) {
        this.replacementStatus = replacementStatus;
    }

    public String getReplacementName() {
        return replacementName;
    }

    public void setReplacementName(String replacementName) {
        this.replacementName = replacementName;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public Float getLaborCosts() {
        return laborCosts;
    }

    public void setLaborCosts(Float laborCosts) {
        this.laborCosts = laborCosts;
    }

    public Float getMaterialCosts() {
        return materialCosts;
    }

    public void setMaterialCosts(Float materialCosts) {
        this.materialCosts = materialCosts;
    }

    public String getRecordSequence() {
        return recordSequence;
    }

    public void setRecordSequence(String recordSequence) {
        this.recordSequence = recordSequence;
    }

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public java.util.Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(java.util.Date scanTime) {
        this.scanTime = scanTime;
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

    public Integer getFixType() {
        return fixType;
    }

    public void setFixType(Integer fixType) {
        this.fixType = fixType;
    }

    public Integer getFixLevel() {
        return fixLevel;
    }

    public void setFixLevel(Integer fixLevel) {
        this.fixLevel = fixLevel;
    }

    public Integer getReportType() {
        return reportType;
    }

    public void setReportType(Integer reportType) {
        this.reportType = reportType;
    }
}
