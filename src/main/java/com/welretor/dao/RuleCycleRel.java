/*
 * Holds one RULE_CYCLE_REL row as a pair of nullable values, a rule id and a cycle; it has no key
 * of its own, so RuleCycleRelDao cannot address single rows by key.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "RULE_CYCLE_REL".
 */
public class RuleCycleRel implements Serializable {

    private Long ruleId;
    private Integer cycle;

    public RuleCycleRel() {
    }

    public RuleCycleRel(Long ruleId, Integer cycle) {
        this.ruleId = ruleId;
        this.cycle = cycle;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Integer getCycle() {
        return cycle;
    }

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

}
