/*
 * Extends Reminder with a QR code string, a location id and an equipment count, and declares its
 * own private id. Because getId and setId here override Reminder's, calls through a Reminder
 * reference read and write this class's id, not the field Reminder stores. The constructors leave
 * all of Reminder's fields at null.
 */
package com.welretor.dao;

/**
 * Entity mapped to table "QRCODE_REPEAT_REMINDER".
 */
public class QrcodeRepeatReminder extends Reminder {

    private Long id;
    private String qrcode;
    private Long locationId;
    private Integer equipmentCount;

    public QrcodeRepeatReminder() {
    }

    public QrcodeRepeatReminder(Long id) {
        this.id = id;
    }

    public QrcodeRepeatReminder(Long id, String qrcode, Long locationId, Integer equipmentCount) {
        this.id = id;
        this.qrcode = qrcode;
        this.locationId = locationId;
        this.equipmentCount = equipmentCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Integer getEquipmentCount() {
        return equipmentCount;
    }

    public void setEquipmentCount(Integer equipmentCount) {
        this.equipmentCount = equipmentCount;
    }

}
