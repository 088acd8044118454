package com.welretor.dao;

/**
 * Entity mapped to table "EQUIPMENT_TEMPLATE_DETAIL".
 */
public class EquipmentTemplateDetail {


    public EquipmentTemplateDetail() {
    }

}
