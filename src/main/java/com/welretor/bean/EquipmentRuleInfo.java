/*
 * Pairs an equipment-to-rule relation with the rule options chosen for it; both are plain fields
 * with no checks.
 */
package com.welretor.bean;

import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.RuleEquipmentRel;

import java.util.List;

/**
 * 设备规则信息
 */
public class EquipmentRuleInfo {
    /**设备与规则关系*/
    private RuleEquipmentRel equipmentRel;
    /**选择的规则选项集合*/
    private List<CheckedRuleOption> symbols;

    public RuleEquipmentRel getEquipmentRel() {
        return equipmentRel;
    }

    public void setEquipmentRel(RuleEquipmentRel equipmentRel) {
        this.equipmentRel = equipmentRel;
    }

    /**
     * Holds CheckedRuleOption entries, not symbol strings, and is null until set.
     */
    public List<CheckedRuleOption> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<CheckedRuleOption> symbols) {
        this.symbols = symbols;
    }
}
