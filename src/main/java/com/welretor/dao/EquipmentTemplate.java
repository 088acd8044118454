/*
 * Holds one EQUIPMENT_TEMPLATE row: a nullable id, name, building id, creator, creation and update
 * times and a status, plus a list of EquipmentTemplateDetail lines. EquipmentTemplateDao reads and
 * writes the seven column fields but never touches the details list.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "EQUIPMENT_TEMPLATE".
 */
public class EquipmentTemplate implements Serializable {

    /**
     * A boxed Long lets a new template have no id; EquipmentTemplateDao then leaves the key
     * unbound and copies the rowid SQLite assigns back into this field after the insert.
     */
    private Long templateId;
    private String templateName;
    private String buildingId;
    /**
     * The DAO stores this as epoch milliseconds through getTime(), so a Date of 1000 ms is saved
     * as 1000; updateTime is handled the same way.
     */
    private Date createTime;
    private Long creatorId;
    private Date updateTime;
    private Integer status;

    /**
     * No column maps to this list, so it is null on a template loaded from the database, and
     * EquipmentTemplateDao does not write any changes to it.
     */
    private List<EquipmentTemplateDetail> details;

    public EquipmentTemplate() {
    }

    public EquipmentTemplate(Long templateId) {
        this.templateId = templateId;
    }

    public EquipmentTemplate(Long templateId, String templateName, String buildingId, Date createTime, Long creatorId, Date updateTime, Integer status) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.buildingId = buildingId;
        this.createTime = createTime;
        this.creatorId = creatorId;
        this.updateTime = updateTime;
        this.status = status;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<EquipmentTemplateDetail> getDetails() {
        return details;
    }

    public void setDetails(List<EquipmentTemplateDetail> details) {
        this.details = details;
    }

}
