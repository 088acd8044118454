package com.welretor.dao;

/**
 * Entity mapped to table "QRCODE".
 */
public class Qrcode {


    public Qrcode() {
    }

}
