package com.welretor.dao;

/**
 * Entity mapped to table "TROUBLE_CONTACT".
 */
public class TroubleContact {


    public TroubleContact() {
    }

}
