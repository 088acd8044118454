package com.welretor.dao;

/**
 * Entity mapped to table "QRCODE_LOCATION_RELATE".
 */
public class QrcodeLocationRelate {


    public QrcodeLocationRelate() {
    }

}
