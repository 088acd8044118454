package com.welretor.dao;

/**
 * Entity mapped to table "RULE_CYCLE_REL".
 */
public class RuleCycleRel {


    public RuleCycleRel() {
    }

}
