/*
 * Carries one row of the RULE_OPTION table: a rule id, a symbol id and a free-text note, each
 * nullable. RuleOptionDao fills it through the three-argument constructor or the setters in the
 * column order ruleId, symbolId, symbolNote.
 */
package com.welretor.dao;

import java.io.Serializable;

public class RuleOption implements Serializable {

    private Long ruleId;
    private Long symbolId;
    private String symbolNote;

    public RuleOption() {
    }

    public RuleOption(Long ruleId, Long symbolId, String symbolNote) {
        this.ruleId = ruleId;
        this.symbolId = symbolId;
        this.symbolNote = symbolNote;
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

    public String getSymbolNote() {
        return symbolNote;
    }

    public void setSymbolNote(String symbolNote) {
        this.symbolNote = symbolNote;
    }

}
