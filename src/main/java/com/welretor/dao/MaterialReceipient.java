/*
 * Holds one row of the MATERIAL_RECEIPIENT table together with related objects that are not
 * columns: creator and receiver users, the linked apply, detail lines, observers and pictures. It
 * is exposed as a BaseMission through getMissionId, getReplyType and getMaintenanceTypeId. Two
 * helpers look up data on demand. getPictureList falls back to PictureManager when no pictures
 * were attached. getMaterialNames reloads the detail lines from MaterialManager to build a display
 * string. Both lookups key on stockOutId, so it must be set before either is called.
 */
package com.welretor.dao;

import android.content.Context;
import com.welretor.R;
import com.welretor.bean.BaseMission;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "MATERIAL_RECEIPIENT".
 */
public class MaterialReceipient extends BaseMission implements Serializable {

    private Long materialRelationId;
    /**
     * Primitive, so it is never null and starts at 0; getPictureList and getMaterialNames both
     * look up records by this value.
     */
    private long stockOutId;
    private String buildingId;
    private String stockOutSequence;
    private Long creatorId;
    private Long receiverId;
    private String linkSequence;
    private String note;
    private Date createTime;
    private Date updateTime;
    private Date stockOutTime;
    private Integer stockOutStatus;
    private Integer status;
    private Integer readStatus;

    /**
     * No constructor here sets these related objects; they stay null until a caller fills them
     * through the setters.
     */
    private User creator;
    private User receiver;
    private MaterialApply materialApply;
    private List<MaterialReceipientDetail> details;
    private List<Observer> observers;
    private List<Picture> pictures;

    public MaterialReceipient() {
    }

    public MaterialReceipient(long stockOutId) {
        this.stockOutId = stockOutId;
    }

    public MaterialReceipient(Long materialRelationId, long stockOutId, String buildingId, String stockOutSequence, Long creatorId, Long receiverId, String linkSequence, String note, Date createTime, Date updateTime, Date stockOutTime, Integer stockOutStatus, Integer status, Integer readStatus) {
        this.materialRelationId = materialRelationId;
        this.stockOutId = stockOutId;
        this.buildingId = buildingId;
        this.stockOutSequence = stockOutSequence;
        this.creatorId = creatorId;
        this.receiverId = receiverId;
        this.linkSequence = linkSequence;
        this.note = note;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.stockOutTime = stockOutTime;
        this.stockOutStatus = stockOutStatus;
        this.status = status;
        this.readStatus = readStatus;
    }

    public Long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public long getStockOutId() {
        return stockOutId;
    }

    public void setStockOutId(long stockOutId) {
        this.stockOutId = stockOutId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getStockOutSequence() {
        return stockOutSequence;
    }

    public void setStockOutSequence(String stockOutSequence) {
        this.stockOutSequence = stockOutSequence;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getLinkSequence() {
        return linkSequence;
    }

    public void setLinkSequence(String linkSequence) {
        this.linkSequence = linkSequence;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getStockOutTime() {
        return stockOutTime;
    }

    public void setStockOutTime(Date stockOutTime) {
        this.stockOutTime = stockOutTime;
    }

    public Integer getStockOutStatus() {
        return stockOutStatus;
    }

    public void setStockOutStatus(Integer stockOutStatus) {
        this.stockOutStatus = stockOutStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public MaterialApply getMaterialApply() {
        return materialApply;
    }

    public void setMaterialApply(MaterialApply materialApply) {
        this.materialApply = materialApply;
    }

    public List<MaterialReceipientDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialReceipientDetail> details) {
        this.details = details;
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
     * Uses materialRelationId, not stockOutId, as the mission id, so this returns null when that
     * field was never set.
     */
    @Override
    public Long getMissionId() {
        return materialRelationId;
    }

    @Override
    public Integer getReplyType() {
        // A fixed value, the same for every instance and independent of the entity's fields.
        return 14;
    }

    @Override
    public Integer getMaintenanceTypeId() {
        // Also a constant, the same for every instance.
        return 11;
    }

    public List<Picture> getPictureList() {
        // An attached non-empty list is returned as is; a null or empty list falls through to the
        // lookup below.
        if (pictures != null && pictures.size() != 0)
            return pictures;
        // Queries by the stock-out id turned into a string, with the fixed type value 13; an
        // entity whose stockOutId was never set queries for "0".
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(stockOutId), 13);
    }

    /** "name*quantity" of each detail, joined by commas, as MaterialApply.getMaterialNames does. */
    public String getMaterialNames(Context cxt) {
        StringBuilder names = new StringBuilder();
        // This local list shadows the details field, so the names always come from MaterialManager
        // by stockOutId, never from a list set through setDetails.
        List<MaterialReceipientDetail> details = MaterialManager.getInstance().loadReceiptDetails(getStockOutId());
        if (details != null && details.size() > 0) {
            for (MaterialReceipientDetail detail : details) {
                String matName = MaterialManager.getInstance().getInfoName(detail.getStockId());
                // A detail is shown as the unknown-material text when its stock name is empty or
                // its quantity is zero.
                if (StringUtils.isEmpty(matName) || detail.getQuantity() == 0) {
                    names.append(cxt.getString(R.string.unknown_material));
                } else {
                    names.append(matName);
                    names.append("*");
                    names.append(detail.getQuantity());
                }
                // A comma follows every entry, including the last, which the step below removes.
                names.append(",");
            }
            // Drops the trailing comma. For example, details A with quantity 3 and B with quantity
            // 2 build "A*3,B*2," and end as "A*3,B*2".
            if (names.length() > 0) names.setLength(names.length() - 1);
        } else {
            // A null or empty detail list yields the R.string.none text instead of an empty
            // result.
            names.append(cxt.getString(R.string.none));
        }
        return names.toString();
    }
}
