package com.welretor.dao;

/**
 * Entity mapped to table "ORGANIZATION_EQUIPMENT_FAQ".
 */
public class OrganizationEquipmentFaq {


    public OrganizationEquipmentFaq() {
    }

}
