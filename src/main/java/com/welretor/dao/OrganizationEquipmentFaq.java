package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION_EQUIPMENT_FAQ".
 */
public class OrganizationEquipmentFaq {

    private Long organizationNo;
    private Long equipmentFaqId;

    public OrganizationEquipmentFaq() {
    }

    public OrganizationEquipmentFaq(Long organizationNo, Long equipmentFaqId) {
        this.organizationNo = organizationNo;
        this.equipmentFaqId = equipmentFaqId;
    }

    public Long getOrganizationNo() {
        return organizationNo;
    }

    public void setOrganizationNo(Long organizationNo) {
        this.organizationNo = organizationNo;
    }

    public Long getEquipmentFaqId() {
        return equipmentFaqId;
    }

    public void setEquipmentFaqId(Long equipmentFaqId) {
        this.equipmentFaqId = equipmentFaqId;
    }

}
