/*
 * Holds three process-wide static maps: equipment keyed by its String id, and floors and locations
 * keyed by their long ids. Callers add or drop whole entities and can only ask whether an id is
 * present, since no value is ever handed back. Puts and removes synchronize on the class, while
 * the contains checks read the maps without taking that lock.
 */
package com.welretor.task;

import com.welretor.dao.Equipment;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;

import java.util.HashMap;
import java.util.Map;

public class EntityCache {

    private static Map<String, Equipment> equipmentMap = new HashMap<>();

    private static Map<Long, Floor> floorMap = new HashMap<>();

    private static Map<Long, Location> locationMap = new HashMap<>();

    public static boolean containsEquipment(String key) {
        // A key counts as present only when it maps to a non-null entity.
        return equipmentMap.get(key) != null;
    }

    public synchronized static void putEquipment(Equipment equipment) {
        equipmentMap.put(equipment.getEquipmentId(), equipment);
    }

    public synchronized static void removeEquipment(Equipment equipment) {
        equipmentMap.remove(equipment.getEquipmentId());
    }

    public static boolean containsFloor(long key) {
        return floorMap.get(key) != null;
    }

    public synchronized static void putFloor(Floor floor) {
        floorMap.put(floor.getFloorId(), floor);
    }

    public synchronized static void removeFloor(Floor floor) {
        floorMap.remove(floor.getFloorId());
    }

    public static boolean containsLocation(long key) {
        return locationMap.get(key) != null;
    }

    public synchronized static void putLocation(Location location) {
        locationMap.put(location.getLocationId(), location);
    }

    public synchronized static void removeLocation(Location location) {
        locationMap.remove(location.getLocationId());
    }

}
