/*
 * Holds one option row linking a rule id to a symbol id, with an isDefault flag; these three
 * fields are what CheckedRuleOptionDao stores. symbol and symbolMeaning travel alongside but are
 * not persisted, so they are null on loaded objects until code sets them.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "CHECKED_RULE_OPTION".
 */
public class CheckedRuleOption implements Serializable {

    private Long ruleId;
    private Long symbolId;
    private Integer isDefault;

    private String symbol;
    private String symbolMeaning;

    public CheckedRuleOption() {
    }

    /**
     * This leaves symbol and symbolMeaning null. The argument order matches
     * CheckedRuleOptionDao.readEntity.
     */
    public CheckedRuleOption(Long ruleId, Long symbolId, Integer isDefault) {
        this.ruleId = ruleId;
        this.symbolId = symbolId;
        this.isDefault = isDefault;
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

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbolMeaning() {
        return symbolMeaning;
    }

    public void setSymbolMeaning(String symbolMeaning) {
        this.symbolMeaning = symbolMeaning;
    }

}
