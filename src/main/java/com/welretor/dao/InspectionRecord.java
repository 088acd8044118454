/*
 * Holds one inspection record: its mission, line, equipment and location ids, executor, time,
 * result and upload status, and coordinates, and it implements Serializable. Related lists such as
 * trouble relations, equipment field records, rule records and pictures are fetched lazily from
 * manager singletons, keyed mainly by detailUniqueTag, and cached in fields that plain getters and
 * setters also expose. The object setters for line, equipment, location and executor also copy the
 * matching id into the scalar field. Two records count as equal only when both carry the same
 * non-null detailUniqueTag.
 */
package com.welretor.dao;

import android.content.Context;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.PictureManager;
import com.welretor.manager.MissionManager;
import com.welretor.manager.RuleManager;
import com.welretor.manager.TroubleRelManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class InspectionRecord extends Record implements Serializable {

    /**
     * 检查结果
     */
    public interface ResultCode {
        /**
         * 正常
         */
        int NORMAL = 0;
        /**
         * 异常
         */
        int MALFUNCTION = 1;
        /**
         * getResultText checks only for MALFUNCTION and then for field status, so a record with
         * this code and no field error shows the normal text.
         */
        int UNDONE = -1;
    }

    /**
     * Read by getResultText, where FIELD_ERROR is shown only when the result code is not
     * MALFUNCTION.
     */
    public interface FieldStatus {
        /**
         * 字段正常
         */
        int FIELD_NORMAL = 0;
        /**
         * 字段错误
         */
        int FIELD_ERROR = 1;
    }

    /**
     * 上传状态
     */
    public interface PostStatus {
        /**
         * 上传失败
         */
        int FAILED = -1;
        /**
         * 上传成功
         */
        int SUCCESS = 0;
        /**
         * 上传成功，故障上传未完成
         */
        int MALFUNCTION = 2;
    }

    private Long id;
    /**
     * 记录类型
     */
    private Integer type;
    /**
     * 任务id
     */
    private Long inspectionMissionId;
    /**
     * 任务中的线路id
     */
    private Long inspectionLineId;
    /**
     * 任务中的设备id
     */
    private String equipmentId;
    /**
     * 任务中的位置id
     */
    private Long locationId;
    /**
     * 检查附加信息
     */
    private String note;
    /**
     * 执行记录人的id
     */
    private Long executorId;
    /**
     * 执行任务的时间
     */
    private Date executeTime;
    /**
     * record uuid
     */
    private String uniqueTag;
    /**
     * 更细分，不同线路、不同设备可能会有不同的uuid
     */
    private String detailUniqueTag;
    /**
     * 检查结果
     * 见 ResultCode
     */
    private Integer resultCode;
    /**
     * 上传状态
     * 见 PostStatus
     */
    private Integer postStatus;
    /**
     * Boxed, so a record without a position keeps null instead of 0.0.
     */
    private Double longitude;
    private Double latitude;
    /**
     * 字段状态
     * 0 正常
     * 1 有故障字段
     */
    private Integer fieldStatus;

    /**
     * Equality rests only on detailUniqueTag: records whose other fields all differ are equal if
     * their tags match, and a record whose tag is null is not equal even to itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        if (obj != null) {
            InspectionRecord record = (InspectionRecord) obj;
            if (record.getDetailUniqueTag() != null && getDetailUniqueTag() != null) {
                // 以detailUniqueTag为基准判断两个record是否是同一组数据
                return this.getDetailUniqueTag().equals(record.getDetailUniqueTag());
            }
        }
        // Reached when either record has a null detailUniqueTag.
        return false;
    }

    /**
     * 故障信息
     */
    List<TroubleRel> rels;
    /**
     * Queries again when the cache is null or empty, or when the first cached relation has a
     * negative troubleId; for example, a list whose first element has troubleId -1 is replaced by
     * a fresh lookup. Only the first element is checked.
     */
    public List<TroubleRel> getTroubleRel() {
        if (rels == null || rels.size() == 0) {
            rels = TroubleRelManager.getInstance().getTroubleRels(getDetailUniqueTag());
        } else {
            if (rels.get(0).getTroubleId() < 0) {
                // troubleId小于0时重新查询
                rels = TroubleRelManager.getInstance().getTroubleRels(getDetailUniqueTag());
            }
        }

        return rels;
    }

    /**
     * 字段信息
     */
    List<EquipmentFieldRecord> equipmentFields;
    /**
     * Loads by uniqueTag and equipmentId, not detailUniqueTag, passing 1 as the third argument; an
     * empty result is not cached as final, so each call then queries again.
     */
    public List<EquipmentFieldRecord> getEquipmentFieldRecords() {
        if (equipmentFields == null || equipmentFields.size() == 0) {
            equipmentFields = MissionManager.getInstance().getEquipmentFieldRecords(getUniqueTag(), getEquipmentId(), 1);
        }
        return equipmentFields;
    }

    /**
     * 检查结果的展示文字
     */
    public String getResultText(Context context) {
        // 有故障的话，优先显示故障
        return this.getResultCode() != null && this.getResultCode() == ResultCode.MALFUNCTION
                ? context.getString(R.string.unusual_malfunction)
                : (this.getFieldStatus() != null && this.getFieldStatus() == FieldStatus.FIELD_ERROR
                ? context.getString(R.string.unusual_field_error)
                : context.getString(R.string.normal));
    }

    /**
     * Shared by the lazy getRuleRecordsList and the plain getRuleRecords and setRuleRecords, so a
     * list set there is returned here without a query unless it is empty.
     */
    List<RuleRecord> ruleRecords;
    /**
     * 列表为空时按detailUniqueTag查询规则记录
     */
    public List<RuleRecord> getRuleRecordsList() {
        if (ruleRecords == null || ruleRecords.size() == 0) {
            ruleRecords = RuleManager.getInstance().getRuleRecords(detailUniqueTag, 1);
        }

        return ruleRecords;
    }

    private List<Picture> pictures;
    /**
     * Checks the cache through getPictures but stores the result in the field directly, passing 4
     * as the picture type; an empty result makes the next call query again.
     */
    public List<Picture> getPicturesList() {
        if (getPictures() == null || getPictures().size() == 0) {
            pictures = PictureManager.getInstance().listPicturesOfType(getDetailUniqueTag(), 4);
        }

        return pictures;
    }
    /**
     * These related objects are never loaded lazily; they are null until one of their setters is
     * called.
     */
    private User executor;
    private InspectionLine inspectionLine;
    private Equipment equipment;
    private Location location;
    private List<MalfunctionReport> reports;

    public List<RuleRecord> getRuleRecords() {
        return ruleRecords;
    }

    public void setRuleRecords(List<RuleRecord> ruleRecords) {
        this.ruleRecords = ruleRecords;
    }

    public List<TroubleRel> getRels() {
        return rels;
    }

    public void setRels(List<TroubleRel> rels) {
        this.rels = rels;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public List<EquipmentFieldRecord> getEquipmentFields() {
        return equipmentFields;
    }

    public void setEquipmentFields(List<EquipmentFieldRecord> equipmentFields) {
        this.equipmentFields = equipmentFields;
    }

    public InspectionLine getInspectionLine() {
        return inspectionLine;
    }

    /**
     * Copies the line's id only for a non-null line, so setting null clears the object but leaves
     * the previous inspectionLineId in place; the equipment, location and executor setters follow
     * the same rule.
     */
    public void setInspectionLine(InspectionLine inspectionLine) {
        this.inspectionLine = inspectionLine;
        if (inspectionLine != null) {
            setInspectionLineId(this.inspectionLine.getInspectionLineId());
        }
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        if (equipment != null) {
            setEquipmentId(this.equipment.getEquipmentId());
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        if (location != null) {
            setLocationId(this.location.getLocationId());
        }
    }

    public User getExecutor() {
        return executor;
    }

    /**
     * The executor id comes from the user's getUniqueId value.
     */
    public void setExecutor(User executor) {
        this.executor = executor;
        if (executor != null) {
            setExecutorId(this.executor.getUniqueId());
        }
    }

    public List<MalfunctionReport> getReports() {
        return reports;
    }

    public void setReports(List<MalfunctionReport> reports) {
        this.reports = reports;
    }

    public InspectionRecord() {
    }

    public InspectionRecord(Long id) {
        this.id = id;
    }

    /**
     * Takes all 16 scalar fields in declaration order and leaves every cached list and related
     * object null.
     */
    public InspectionRecord(Long id, Integer type, Long inspectionMissionId, Long inspectionLineId, String equipmentId, Long locationId, String note, Long executorId, Date executeTime, String uniqueTag, String detailUniqueTag, Integer resultCode, Integer postStatus, Double longitude, Double latitude, Integer fieldStatus) {
        this.id = id;
        this.type = type;
        this.inspectionMissionId = inspectionMissionId;
        this.inspectionLineId = inspectionLineId;
        this.equipmentId = equipmentId;
        this.locationId = locationId;
        this.note = note;
        this.executorId = executorId;
        this.executeTime = executeTime;
        this.uniqueTag = uniqueTag;
        this.detailUniqueTag = detailUniqueTag;
        this.resultCode = resultCode;
        this.postStatus = postStatus;
        this.longitude = longitude;
        this.latitude = latitude;
        this.fieldStatus = fieldStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getInspectionMissionId() {
        return inspectionMissionId;
    }

    public void setInspectionMissionId(Long inspectionMissionId) {
        this.inspectionMissionId = inspectionMissionId;
    }

    public Long getInspectionLineId() {
        return inspectionLineId;
    }

    public void setInspectionLineId(Long inspectionLineId) {
        this.inspectionLineId = inspectionLineId;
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

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public Date getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getDetailUniqueTag() {
        return detailUniqueTag;
    }

    public void setDetailUniqueTag(String detailUniqueTag) {
        this.detailUniqueTag = detailUniqueTag;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public Integer getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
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

    public Integer getFieldStatus() {
        return fieldStatus;
    }

    public void setFieldStatus(Integer fieldStatus) {
        this.fieldStatus = fieldStatus;
    }
}
