/*
 * Holds one RULE_RECORD row (unique tag, maintenance type id, rule id and symbol id) plus two
 * in-memory extras, a symbol string and a Rule object, which RuleRecordDao neither stores nor
 * reads. compareTo orders records by the topic of the attached Rule, so setRule has to be called
 * on the records before sorting for the order to reflect topics.
 */
package com.welretor.dao;

import android.support.annotation.NonNull;

import com.welretor.util.StringUtils;

import java.io.Serializable;

public class RuleRecord implements Serializable, Comparable<RuleRecord> {

    private String uniqueTag;

    private Integer maintenanceTypeId;

    private Long ruleId;

    private Long symbolId;

    /**
     * Not a table column: it stays null on records loaded through RuleRecordDao until set.
     */
    private String symbol;

    private Rule rule;


    @Override
    public int compareTo(@NonNull RuleRecord o) {
        // If either record has no Rule attached, the pair is reported as equal.
        if(o.getRule() == null || rule == null ) {
            return 0;
        }
        // Empty topics sort after non-empty ones; for example, topics "B", "" and "A" sort as "A",
        // "B", "". Two non-empty topics compare with String.compareTo, which is case-sensitive, so
        // "Z" comes before "a".
        if(StringUtils.isEmpty(this.rule.getTopic()) && StringUtils.isEmpty(o.getRule().getTopic())) {
            return 0;//equal
        } else if(StringUtils.isEmpty(this.rule.getTopic())) {
            return 1;//bigger
        } else if(StringUtils.isEmpty(o.getRule().getTopic())) {
            return -1;//less
        } else {
            return this.rule.getTopic().compareTo(o.rule.getTopic());
        }

    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public RuleRecord() {
    }

    public RuleRecord(String uniqueTag, Integer maintenanceTypeId, Long ruleId, Long symbolId) {
        this.uniqueTag = uniqueTag;
        this.maintenanceTypeId = maintenanceTypeId;
        this.ruleId = ruleId;
        this.symbolId = symbolId;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(Long symbolId) {
        this.symbolId = symbolId;
    }

}
