/*
 * Holds one EQUIPMENT_TEMPLATE_DETAIL row that links a template id to an equipment type id with a
 * quantity and a status, all nullable. An EquipmentTemplate keeps a list of these.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EQUIPMENT_TEMPLATE_DETAIL".
 */
public class EquipmentTemplateDetail implements Serializable {

    /**
     * Refers to EquipmentTemplate.templateId by value; nothing here checks that the template
     * exists.
     */
    private Long templateId;
    private Long equipmentTypeId;
    private Integer quantity;
    private Integer status;

    /**
     * Not stored. Setting it does not change equipmentTypeId, unlike the object setters on
     * EquipmentType, so callers must keep the two consistent themselves.
     */
    private EquipmentType equipmentType;

    public EquipmentTemplateDetail() {
    }

    public EquipmentTemplateDetail(Long templateId, Long equipmentTypeId, Integer quantity, Integer status) {
        this.templateId = templateId;
        this.equipmentTypeId = equipmentTypeId;
        this.quantity = quantity;
        this.status = status;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public EquipmentType getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(EquipmentType equipmentType) {
        this.equipmentType = equipmentType;
    }

}
