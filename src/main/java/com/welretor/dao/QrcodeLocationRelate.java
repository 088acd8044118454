/*
 * Holds one QRCODE_LOCATION_RELATE row, whose only field is its nullable numeric key.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "QRCODE_LOCATION_RELATE".
 */
public class QrcodeLocationRelate {

    private Long id;

    public QrcodeLocationRelate() {
    }

    public QrcodeLocationRelate(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
