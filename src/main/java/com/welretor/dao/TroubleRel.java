package com.welretor.dao;

/**
 * Entity mapped to table "TROUBLE_REL".
 */
public class TroubleRel {


    public TroubleRel() {
    }

}
