package com.welretor.event;

import com.welretor.dao.Equipment;

import java.util.List;

/**
 * Meter equipment selection. 1111 carries the page loaded, 1112 the list of a new query.
 */
public class SelectMeterEquipmentEvent extends Event {

    private List<Equipment> equipments;

    public SelectMeterEquipmentEvent(int eventType) {
        super(eventType);
    }

    public SelectMeterEquipmentEvent(int eventType, List<Equipment> equipments) {
        super(eventType);
        this.equipments = equipments;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }
}
