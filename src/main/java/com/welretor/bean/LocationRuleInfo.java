/*
 * Pairs a location-to-rule relation with the rule options checked for it, mirroring
 * EquipmentRuleInfo for locations. Both fields start null, and the setters store references as
 * given.
 */
package com.welretor.bean;

import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.RuleLocationRel;

import java.util.List;

public class LocationRuleInfo {
    private RuleLocationRel ruleLocationRel;
    private List<CheckedRuleOption> symbols;

    public RuleLocationRel getRuleLocationRel() {
        return ruleLocationRel;
    }

    public void setRuleLocationRel(RuleLocationRel ruleLocationRel) {
        this.ruleLocationRel = ruleLocationRel;
    }

    public List<CheckedRuleOption> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<CheckedRuleOption> symbols) {
        this.symbols = symbols;
    }
}
