package com.welretor.event;

import com.welretor.bean.MapLocation;

/**
 * Add-equipment screen event. Codes: 1 location fix (MapLocation), 3 location failure (message),
 * 8812 location uploaded and 8813 floor uploaded (Object[]{old id, entity}), 8814 finish,
 * 8815 equipment type chosen.
 */
public class AddEquipmentEvent extends Event {

    /**
     * Each constructor sets at most one of value and mapLocation; the other stays null.
     */
    private Object value;
    private MapLocation mapLocation;

    public AddEquipmentEvent(int eventType) {
        super(eventType);
    }

    public AddEquipmentEvent(int eventType, Object value) {
        super(eventType);
        this.value = value;
    }

    public AddEquipmentEvent(int eventType, MapLocation mapLocation) {
        super(eventType);
        this.mapLocation = mapLocation;
    }

    /**
     * An Object[] for 8812 and 8813; callers cast it themselves.
     */
    public Object getValue() {
        return value;
    }

    public MapLocation getMapLocation() {
        return mapLocation;
    }
}
