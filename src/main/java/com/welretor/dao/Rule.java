package com.welretor.dao;

/**
 * Entity mapped to table "RULE".
 */
public class Rule {


    public Rule() {
    }

}
