/*
 * Holds one row of MATERIAL_RETURN together with related objects that are not columns: creator and
 * returner users, a linked MaterialReceipient, return details, observers and pictures. As a
 * BaseMission it reports materialRelationId as its mission id, along with fixed reply and
 * maintenance type numbers. getPictureList prefers pictures already set on the object and
 * otherwise asks PictureManager for pictures filed under the returnId. getMaterialNames builds a
 * display string from details that MaterialManager loads by returnId.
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
 * Entity mapped to table "MATERIAL_RETURN".
 */
public class MaterialReturn extends BaseMission implements Serializable {

    private Long materialRelationId;
    /**
     * returnId is a primitive long, so a bean made with the no-argument constructor has returnId
     * 0, and getPictureList and getMaterialNames then look up id 0.
     */
    private long returnId;
    private String buildingId;
    private String returnSequence;
    private Long creatorId;
    private Long returnerId;
    private String linkSequence;
    private String note;
    private Date createTime;
    private Date updateTime;
    private Date returnTime;
    private Integer returnStatus;
    private Integer status;
    private Integer readStatus;

    /**
     * These six fields are not constructor parameters; they start null and change only through
     * their setters.
     */
    private User creator;
    private User returner;
    private MaterialReceipient materialStockOut;
    private List<MaterialReturnDetail> details;
    private List<Observer> observers;
    private List<Picture> pictures;

    public MaterialReturn() {
    }

    public MaterialReturn(long returnId) {
        this.returnId = returnId;
    }

    /**
     * The parameters follow the fourteen column fields in the order they are declared above.
     */
    public MaterialReturn(Long materialRelationId, long returnId, String buildingId, String returnSequence, Long creatorId, Long returnerId, String linkSequence, String note, Date createTime, Date updateTime, Date returnTime, Integer returnStatus, Integer status, Integer readStatus) {
        this.materialRelationId = materialRelationId;
        this.returnId = returnId;
        this.buildingId = buildingId;
        this.returnSequence = returnSequence;
        this.creatorId = creatorId;
        this.returnerId = returnerId;
        this.linkSequence = linkSequence;
        this.note = note;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.returnTime = returnTime;
        this.returnStatus = returnStatus;
        this.status = status;
        this.readStatus = readStatus;
    }

    public Long getMaterialRelationId() {
        return materialRelationId;
    }

    public void setMaterialRelationId(Long materialRelationId) {
        this.materialRelationId = materialRelationId;
    }

    public long getReturnId() {
        return returnId;
    }

    public void setReturnId(long returnId) {
        this.returnId = returnId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getReturnSequence() {
        return returnSequence;
    }

    public void setReturnSequence(String returnSequence) {
        this.returnSequence = returnSequence;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getReturnerId() {
        return returnerId;
    }

    public void setReturnerId(Long returnerId) {
        this.returnerId = returnerId;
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

    public Date getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(Date returnTime) {
        this.returnTime = returnTime;
    }

    public Integer getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(Integer returnStatus) {
        this.returnStatus = returnStatus;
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

    public User getReturner() {
        return returner;
    }

    public void setReturner(User returner) {
        this.returner = returner;
    }

    public MaterialReceipient getMaterialStockOut() {
        return materialStockOut;
    }

    public void setMaterialStockOut(MaterialReceipient materialStockOut) {
        this.materialStockOut = materialStockOut;
    }

    public List<MaterialReturnDetail> getDetails() {
        return details;
    }

    public void setDetails(List<MaterialReturnDetail> details) {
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

    @Override
    public Long getMissionId() {
        // The mission id is materialRelationId, not returnId, and it is null whenever that
        // relation id is unset.
        return materialRelationId;
    }

    @Override
    public Integer getReplyType() {
        // Returns the constant 14, the same number getPictureList passes to PictureManager as the
        // picture type.
        return 14;
    }

    @Override
    public Integer getMaintenanceTypeId() {
        // Returns the constant 11, whatever the object's field values are.
        return 11;
    }

    public List<Picture> getPictureList() {
        // A null or empty list falls through to the manager lookup, so setting an empty list does
        // not suppress the lookup.
        if (pictures != null && pictures.size() != 0)
            return pictures;
        // The lookup key is the returnId written as a decimal string, so returnId 57 becomes "57",
        // and the type is 14.
        return com.welretor.manager.PictureManager.getInstance().listPicturesOfType(String.valueOf(returnId), 14);
    }

    /** "name*quantity" of each detail, joined by commas, as MaterialApply.getMaterialNames does. */
    public String getMaterialNames(Context cxt) {
        StringBuilder names = new StringBuilder();
        // Details are fetched from MaterialManager by returnId each time the method runs.
        List<MaterialReturnDetail> details = MaterialManager.getInstance().loadReturnDetails(getReturnId());
        if (details != null && details.size() > 0) {
            for (MaterialReturnDetail detail : details) {
                String matName = MaterialManager.getInstance().getInfoName(detail.getStockId());
                // A detail whose stock id has no name, or whose quantity is 0, is shown as the
                // unknown-material string in place of name*quantity.
                if (StringUtils.isEmpty(matName) || detail.getQuantity() == 0) {
                    names.append(cxt.getString(R.string.unknown_material));
                } else {
                    names.append(matName);
                    names.append("*");
                    names.append(detail.getQuantity());
                }
                // A comma follows every entry, and the one after the last entry is cut off below;
                // for example, details (bolt, 3) and (nut, 5) give "bolt*3,nut*5".
                names.append(",");
            }
            // The loop appends at least one comma, so the length is positive here and this removes
            // exactly the trailing comma.
            if (names.length() > 0) names.setLength(names.length() - 1);
        } else {
            // A null or empty detail list yields the localized "none" string instead of an empty
            // result.
            names.append(cxt.getString(R.string.none));
        }
        return names.toString();
    }
}
