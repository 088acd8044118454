/*
 * Holds one equipment FAQ id, the only column of a row in ORGANIZATION_EQUIPMENT_FAQ. The row has
 * no primary key, so the id may repeat or be null.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION_EQUIPMENT_FAQ".
 */
public class OrganizationEquipmentFaq {

    private Long equipmentFaqId;

    public OrganizationEquipmentFaq() {
    }

    public OrganizationEquipmentFaq(Long equipmentFaqId) {
        this.equipmentFaqId = equipmentFaqId;
    }

    public Long getEquipmentFaqId() {
        return equipmentFaqId;
    }

    public void setEquipmentFaqId(Long equipmentFaqId) {
        this.equipmentFaqId = equipmentFaqId;
    }

}
