package com.welretor.dao;

/**
 * Entity mapped to table "CHECKED_RULE_OPTION".
 */
public class CheckedRuleOption {


    public CheckedRuleOption() {
    }

}
