/*
 * Holds one rule-to-location pairing as two nullable Long ids, which RuleLocationRelDao reads and
 * writes; being Serializable, an instance can be passed around as a serialized object.
 */
package com.welretor.dao;

import java.io.Serializable;

public class RuleLocationRel implements Serializable {

    private Long ruleId;
    private Long locationId;

    public RuleLocationRel() {
    }

    public RuleLocationRel(Long ruleId, Long locationId) {
        this.ruleId = ruleId;
        this.locationId = locationId;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

}
