/*
 * Carries an event type code plus either a list of Equipment or an arbitrary value, with three
 * type codes for paging loads and type selection.
 */
package com.welretor.event;

import com.welretor.dao.Equipment;

import java.util.List;

public class SelectInspectionEquipmentEvent extends Event {
    public static final int PullUpLoad = 1111;
    public static final int PullDownLoad = 1112;
    public static final int SelectEquipmentType = 1113;
    private List<Equipment> equipments;

    public SelectInspectionEquipmentEvent(int i) {
        super(i);
    }

    public SelectInspectionEquipmentEvent(int i, List<Equipment> equipments) {
        super(i);
        this.equipments = equipments;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<Equipment> equipments) {
        this.equipments = equipments;
    }
    private Object value;

    /**
     * A List argument binds to the List overload instead, so value is set only for non-List
     * arguments, and equipments stays null here.
     */
    public SelectInspectionEquipmentEvent(int i, Object value) {
        super(i);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
