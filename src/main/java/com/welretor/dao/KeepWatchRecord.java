package com.welretor.dao;

import android.content.Context;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.manager.RuleManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.manager.PictureManager;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.Serializable;
import java.util.List;

@Entity
public class KeepWatchRecord extends Record implements Serializable, Cloneable {
    public interface Result {
        int NORMAL = 0;
        int MALFUNCTION = 1;
    }

    public interface PostStatus {
        int FAILED = -1;
        int SUCCESS = 0;
        int MALFUNCTION = 2;
    }
    @Id
    private Long id;
    private Long keepWatchMissionId;
    private Long patrolLineId;
    private Long locationId;
    private String uniqueTag;
    private String detailUniqueTag;
    private String note;
    private Long executorId;
    private Integer resultCode;
    private java.util.Date executeTime;
    private Integer postStatus;
    private Double longitude;
    private Double latitude;

    @Transient
    private List<TroubleRel> rels;
    @Transient
    private List<MalfunctionReport> reports;
    @Transient
    private User executor;
    @Transient
    private Location location;
    @Transient
    private PatrolLine patrolLine;
    @Transient
    private List<Picture> pictures;
    /* *
     * 规章制度记录任务
     */
    @Transient
    private List<RuleRecord> ruleRecords;

    @Generated
    public KeepWatchRecord() {
    }

    @Override
    public KeepWatchRecord clone() throws CloneNotSupportedException {
        KeepWatchRecord keepRecord = new KeepWatchRecord();
        keepRecord.setPatrolLineId(getPatrolLineId());
        keepRecord.setUniqueTag(getUniqueTag());
        keepRecord.setResultCode(getResultCode());
        keepRecord.setLocationId(getLocationId());
        keepRecord.setNote(getNote());
        keepRecord.setExecuteTime(getExecuteTime());
        keepRecord.setId(getId());
        keepRecord.setPostStatus(getPostStatus());
        keepRecord.setDetailUniqueTag(getDetailUniqueTag());
        keepRecord.setKeepWatchMissionId(getKeepWatchMissionId());
        keepRecord.setExecutorId(getExecutorId());
        keepRecord.setLongitude(getLongitude());
        keepRecord.setLatitude(getLatitude());
        return keepRecord;
    }


    @Override
    public boolean equals(Object object) {
        if (!(object instanceof KeepWatchRecord)) {
            return false;
        }
        KeepWatchRecord keepRecord = (KeepWatchRecord) object;
        if (keepRecord.getDetailUniqueTag() == null || getDetailUniqueTag() == null) {
            return false;
        } else {
            return getDetailUniqueTag().equals(keepRecord.getDetailUniqueTag());
        }
    }

    public String getResultText(Context context) {
        if (getResultCode() != null && getResultCode() == Result.MALFUNCTION) {
            return context.getString(R.string.malfunction);
        } else {
            return context.getString(R.string.normal);
        }
    }

    public static String getResultText(Context context, int resultCode) {
        switch (resultCode) {
            case KeepWatchRecord.Result.NORMAL:
                return context.getString(R.string.normal);
            case KeepWatchRecord.Result.MALFUNCTION:
                return context.getString(R.string.unusual_malfunction);
            default:
                return context.getString(R.string.normal);
        }
    }

    public List<TroubleRel> getTroubleRel() {
        if (rels == null || rels.size() == 0) {
            rels = TroubleRelManager.getInstance().getTroubleRels(getDetailUniqueTag());
        } else {
            if (rels.get(0).getTroubleId() < 0) {
                rels = TroubleRelManager.getInstance().getTroubleRels(getDetailUniqueTag());
            }
        }
        return rels;
    }

    public List<Picture> getPicturesList() {
        if (pictures == null || pictures.size() == 0) {
            pictures = PictureManager.getInstance().listPicturesOfType(getDetailUniqueTag(), 3);
        }
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public List<RuleRecord> getRuleRecordsList() {
        if (ruleRecords == null || ruleRecords.size() == 0) {
            ruleRecords = RuleManager.getInstance().getRuleRecords(detailUniqueTag, 6);
        }
        return ruleRecords;
    }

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

    public List<MalfunctionReport> getReports() {
        return reports;
    }

    public void setReports(List<MalfunctionReport> reports) {
        this.reports = reports;
    }

    public User getExecutor() {
        return executor;
    }

    public void setExecutor(User executor) {
        this.executor = executor;
        if (executor != null) {
            setExecutorId(executor.getUniqueId());
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        setLocationId(location.getLocationId());
    }

    public PatrolLine getPatrolLine() {
        return patrolLine;
    }

    public void setPatrolLine(PatrolLine patrolLine) {
        this.patrolLine = patrolLine;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    @Generated
    public KeepWatchRecord(Long id) {
        this.id = id;
    }

    @Generated
    public KeepWatchRecord(Long id, Long keepWatchMissionId, Long patrolLineId, Long locationId, String uniqueTag, String detailUniqueTag, String note, Long executorId, Integer resultCode, java.util.Date executeTime, Integer postStatus, Double longitude, Double latitude) {
        this.id = id;
        this.keepWatchMissionId = keepWatchMissionId;
        this.patrolLineId = patrolLineId;
        this.locationId = locationId;
        this.uniqueTag = uniqueTag;
        this.detailUniqueTag = detailUniqueTag;
        this.note = note;
        this.executorId = executorId;
        this.resultCode = resultCode;
        this.executeTime = executeTime;
        this.postStatus = postStatus;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKeepWatchMissionId() {
        return this.keepWatchMissionId;
    }

    public void setKeepWatchMissionId(Long keepWatchMissionId) {
        this.keepWatchMissionId = keepWatchMissionId;
    }

    public Long getPatrolLineId() {
        return this.patrolLineId;
    }

    public void setPatrolLineId(Long patrolLineId) {
        this.patrolLineId = patrolLineId;
    }

    public Long getLocationId() {
        return this.locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getUniqueTag() {
        return this.uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public String getDetailUniqueTag() {
        return this.detailUniqueTag;
    }

    public void setDetailUniqueTag(String detailUniqueTag) {
        this.detailUniqueTag = detailUniqueTag;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getExecutorId() {
        return this.executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public java.util.Date getExecuteTime() {
        return this.executeTime;
    }

    public void setExecuteTime(java.util.Date executeTime) {
        this.executeTime = executeTime;
    }

    public Integer getPostStatus() {
        return this.postStatus;
    }

    public void setPostStatus(Integer postStatus) {
        this.postStatus = postStatus;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
