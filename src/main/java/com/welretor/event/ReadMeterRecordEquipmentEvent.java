/*
 * Event that carries meter equipment for reading, with one constructor per payload: a list, a
 * single equipment or a status code. Each constructor fills only its own field, so the other
 * getters return null or 0, and a receiver must choose the getter that matches the event type.
 */
package com.welretor.event;

import com.welretor.dao.Equipment;

import java.util.List;

/**
 * Meter equipments to read. 1111 and 1112 carry equipments, 1113 an equipment, 1114 a status code.
 */
public class ReadMeterRecordEquipmentEvent extends Event {

    private List<Equipment> equipments;
    private Equipment equipment;
    private int statusCode;

    public ReadMeterRecordEquipmentEvent(int eventType, List<Equipment> equipments) {
        super(eventType);
        this.equipments = equipments;
    }

    public ReadMeterRecordEquipmentEvent(int eventType, Equipment equipment) {
        super(eventType);
        this.equipment = equipment;
    }

    public ReadMeterRecordEquipmentEvent(int eventType, int statusCode) {
        super(eventType);
        this.statusCode = statusCode;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
