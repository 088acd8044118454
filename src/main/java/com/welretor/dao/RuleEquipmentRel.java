/*
 * Serializable value object pairing a rule id with an equipment type id. Both fields are boxed
 * Long, so either may be null, and callers fill them through the two-argument constructor or the
 * setters.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "RULE_EQUIPMENT_REL".
 */
public class RuleEquipmentRel implements Serializable {

    private Long ruleId;
    private Long equipmentTypeId;

    public RuleEquipmentRel() {
    }

    public RuleEquipmentRel(Long ruleId, Long equipmentTypeId) {
        this.ruleId = ruleId;
        this.equipmentTypeId = equipmentTypeId;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getEquipmentTypeId() {
        return equipmentTypeId;
    }

    public void setEquipmentTypeId(Long equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
    }

}
