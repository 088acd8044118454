/*
 * Front end over the local database for the site hierarchy: buildings contain apartments,
 * apartments contain floors, floors contain locations. Almost every method checks its argument,
 * calls one LocalDbHelper method and passes the result back, sometimes swapping a null or empty
 * result for a placeholder. saveBuildingTree is the exception: it walks a whole nested building,
 * stamps each child with its parent's id and bulk-writes each level, all under a shared lock.
 * updateFloorId and updateLocationId wrap an id rewrite with logging and error reporting instead
 * of throwing.
 */
package com.welretor.manager;

import com.welretor.EwinApplication;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.repository.LocalDbHelper;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 建筑作业管理
 * 包含建筑、楼栋、楼层、位置
 */

public class BuildingManager {

    /**
     * Created on the first getInstance call and then reused, so every caller shares one dao.
     */
    private static BuildingManager instance;
    /**
     * Static, so any saveBuildingTree call holds this same monitor while it runs.
     */
    private static final Object lock = new Object();
    /**
     * Obtained from RepositoryHolder in the constructor; every query and write in this class goes
     * through it.
     */
    private LocalDbHelper dao;

    private BuildingManager() {
        dao = RepositoryHolder.getLocalDbHelper();
    }

    /**
     * Lazy creation with no locking: the null check and the assignment are not atomic.
     */
    public static BuildingManager getInstance() {
        if (instance == null) {
            instance = new BuildingManager();
        }
        return instance;
    }

    /**
     * Null or empty ids return null without touching the database.
     */
    public Building getBuildingById(String buildingId) {
        if (StringUtils.isEmpty(buildingId)) {
            return null;
        }
        return dao.getBuilding(buildingId);
    }

    public List<String> getBuildingIds() {
        return dao.getBuildingIds();
    }

    /**
     * Prefers the user's buildings. When that list is null or empty it falls back to the active
     * buildings, so callers get the user's set when there is one and the active set otherwise.
     */
    public List<Building> getAllBuildings() {
        List<Building> buildings = dao.getUserBuildings();
        if (buildings == null || buildings.size() == 0) {
            buildings = dao.getActiveBuildings();
        }
        return buildings;
    }

    public List<Building> getBuildingPage(int page, int pageSize) {
        return dao.getBuildingPage(page, pageSize);
    }

    /**
     * A null or 0 id returns null without a query. The same guard is used in getFloor and
     * getLocation.
     */
    public Apartment getApartment(Long apartmentId) {
        return  apartmentId == null || apartmentId == 0 ? null : dao.getApartment(apartmentId);
    }

    public Floor getFloor(Long floorId) {
        return floorId == null || floorId == 0 ? null : dao.getFloor(floorId);
    }

    public Location getLocation(Long locationId) {
        return locationId == null || locationId == 0 ? null : dao.getLocation(locationId);
    }

    /**
     * A null or empty name from the dao becomes the fixed text "未知位置", so callers always get
     * something to display. The path, floor and apartment label getters below use the same
     * fallback with their own placeholder text.
     */
    public String getLocationName(long locationId) {
        String name = dao.getLocationFullName(locationId);
        return StringUtils.isEmpty(name) ? "未知位置" : name;
    }

    public String getLocationPath(long locationId) {
        String path = dao.getLocationPathWithBuilding(locationId);
        return StringUtils.isEmpty(path) ? "未知位置" : path;
    }

    public String getFloorName(long floorId) {
        String name = dao.getFloorNameWithApartment(floorId);
        return StringUtils.isEmpty(name) ? "未知楼层" : name;
    }

    /**
     * Makes the same dao call as getApartmentByLocationId further down. The Floor and Building
     * "Of" getters likewise match their "ByLocationId" counterparts.
     */
    public Apartment getApartmentOfLocation(long locationId) {
        return dao.getApartmentByLocation(locationId);
    }

    public Floor getFloorOfLocation(long locationId) {
        return dao.getFloorByLocation(locationId);
    }

    public Building getBuildingOfLocation(long locationId) {
        return dao.getBuildingByLocation(locationId);
    }

    public String getBuildingIdOfLocation(long locationId) {
        return dao.getBuildingIdByLocation(locationId);
    }

    public String getApartmentPath(long apartmentId) {
        String name = dao.getApartmentPath(apartmentId);
        return StringUtils.isEmpty(name) ? "未知楼栋" : name;
    }

    public String getFloorLabel(long floorId) {
        String floorLabel = dao.getFloorPath(floorId);
        return StringUtils.isEmpty(floorLabel) ? "未知楼层" : floorLabel;
    }

    /**
     * A building without a buildingId is silently ignored, as in replaceBuilding.
     */
    public void saveBuilding(Building building) {
        if (building == null || StringUtils.isEmpty(building.getBuildingId())) {
            return;
        }
        // Uses dao.saveBuilding, whereas replaceBuilding below uses dao.replaceBuilding; the guard
        // is identical in both.
        dao.saveBuilding(building);
    }

    /**
     * saveBuildingTree relies on this as its first step.
     */
    public void replaceBuilding(Building building) {
        if (building == null || StringUtils.isEmpty(building.getBuildingId())) {
            return;
        }
        dao.replaceBuilding(building);
    }

    /**
     * An apartment id of 0 is ignored. The update variant calls replaceApartment and the save
     * variant calls saveApartment.
     */
    public void updateApartment(Apartment apartment) {
        if (apartment == null || apartment.getApartmentId() == 0) {
            return;
        }
        dao.replaceApartment(apartment);
    }

    public void saveApartment(Apartment apartment) {
        if (apartment == null || apartment.getApartmentId() == 0) {
            return;
        }
        dao.saveApartment(apartment);
    }

    /**
     * Unlike saveFloor, this goes through saveFloorWithLocations, so the floor's locations are
     * handed to the dao along with it.
     */
    public void updateFloor(Floor floor) {
        if (floor == null || floor.getFloorId() == 0) {
            return;
        }
        dao.saveFloorWithLocations(floor);
    }

    public void saveFloor(Floor floor) {
        if (floor == null || floor.getFloorId() == 0) {
            return;
        }
        dao.saveFloor(floor);
    }

    /**
     * The update variant calls dao.saveLocation, while saveLocation calls
     * dao.saveLocationIfAbsent; a location id of 0 skips both.
     */
    public void updateLocation(Location location) {
        if (location == null || location.getLocationId() == 0) {
            return;
        }
        dao.saveLocation(location);
    }

    public void saveLocation(Location location) {
        if (location == null || location.getLocationId() == 0) {
            return;
        }
        dao.saveLocationIfAbsent(location);
    }

    /**
     * An empty buildingId gives a new empty list rather than null, so callers can iterate the
     * result directly.
     */
    public List<Apartment> getApartmentsByBuildingId(String buildingId) {
        return StringUtils.isEmpty(buildingId) ? new ArrayList<Apartment>() : dao.getApartmentsByBuilding(buildingId);
    }

    public List<Floor> getFloorsByApartmentId(long apartmentId) {
        return dao.getFloorsByApartment(apartmentId);
    }

    public List<Floor> getActiveFloorsByApartmentId(long apartmentId) {
        return dao.getActiveFloorsByApartment(apartmentId);
    }

    public List<Location> getLocationsByFloorId(long floorId) {
        return dao.getLocationsByFloor(floorId);
    }

    public List<Location> getActiveLocationsByFloorId(long floorId) {
        return dao.getActiveLocationsByFloor(floorId);
    }

    public List<Location> getLocationPageByFloorId(long floorId, int page, int pageSize) {
        return dao.getLocationPageByFloor(floorId, page, pageSize);
    }

    public List<Location> getLocationPageByApartmentId(long apartmentId, int page, int pageSize) {
        return dao.getLocationPageByApartment(apartmentId, page, pageSize);
    }

    public List<Location> getLocationPageByBuildingId(String buildingId, int page, int pageSize) {
        return dao.getLocationPageByBuilding(buildingId, page, pageSize);
    }

    public List<Location> getPendingLocations() {
        return dao.getPendingLocations();
    }

    public List<Floor> getPendingFloors() {
        return dao.getPendingFloors();
    }

    public Building getBuildingByLocationId(long locationId) {
        return dao.getBuildingByLocation(locationId);
    }

    public Apartment getApartmentByLocationId(long locationId) {
        return dao.getApartmentByLocation(locationId);
    }

    public Floor getFloorByLocationId(long locationId) {
        return dao.getFloorByLocation(locationId);
    }

    /**
     * Empty codes return null early. The floor, apartment and building code lookups below do the
     * same, each querying its own dao method by QR code.
     */
    public Location getLocationByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        return dao.getLocationByQrcode(code);
    }

    public Floor getFloorByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        return dao.getFloorByQrcode(code);
    }

    public Apartment getApartmentByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        return dao.getApartmentByQrcode(code);
    }

    public Building getBuildingByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        return dao.getBuildingByQrcode(code);
    }

    /**
     * An empty buildingId counts as 0 without a query; the floor and location counts follow the
     * same rule.
     */
    public int countApartments(String buildingId) {
        return StringUtils.isEmpty(buildingId) ? 0 : dao.countApartmentsByBuilding(buildingId);
    }

    public int countFloors(String buildingId) {
        return StringUtils.isEmpty(buildingId) ? 0 : dao.countFloorsByBuilding(buildingId);
    }

    public int countLocations(String buildingId) {
        return StringUtils.isEmpty(buildingId) ? 0 : dao.countLocationsByBuilding(buildingId);
    }

    public List<String> getDistinctFloorNames() {
        return dao.getDistinctFloorNames();
    }

    public List<String> getDistinctLocationNames() {
        return dao.getDistinctLocationNames();
    }

    public void deleteApartment(long apartmentId) {
        dao.deleteApartment(apartmentId);
    }

    /**
     * A null or empty list skips the dao call. The single-id delete above has no such guard and
     * passes any id straight through.
     */
    public void deleteApartments(List<Long> apartmentIds) {
        if (apartmentIds != null && apartmentIds.size() > 0) {
            dao.deleteApartments(apartmentIds);
        }
    }

    public void deleteFloor(long floorId) {
        dao.deleteFloor(floorId);
    }

    public void deleteFloors(List<Long> floorIds) {
        if (floorIds != null && floorIds.size() > 0) {
            dao.deleteFloors(floorIds);
        }
    }

    public void deleteLocation(long locationId) {
        dao.deleteLocation(locationId);
    }

    public void deleteLocations(List<Long> locationIds) {
        if (locationIds != null && locationIds.size() > 0) {
            dao.deleteLocations(locationIds);
        }
    }

    /**
     * Calls markAllBuildingsDeleted instead of a row delete.
     */
    public void clearAllBuildings() {
        dao.markAllBuildingsDeleted();
    }

    /**
     * Holds lock for the whole rebuild so two trees are not written at once; building must be
     * non-null, since its fields are read after replaceBuilding returns.
     */
    public void saveBuildingTree(Building building) {
        synchronized (lock) {
            replaceBuilding(building);
            // The tree is flattened into one list per level so that each level is written in a
            // single bulk call rather than row by row.
            List<Apartment> apartments = new ArrayList<>();
            List<Floor> floors = new ArrayList<>();
            List<Location> locations = new ArrayList<>();
            // apartment
            if (building.getApartments() != null && building.getApartments().size() > 0) {
                for (Apartment apartment : building.getApartments()) {
                    if (apartment == null) {
                        continue;
                    }
                    // Each child is stamped with its parent's id before it is queued. An incoming
                    // tree therefore doesn't need its foreign keys filled in, and any it carries
                    // are overwritten.
                    apartment.setBuildingId(building.getBuildingId());
                    apartments.add(apartment);
                    //floor
                    if (apartment.getFloors() == null || apartment.getFloors().size() <= 0) {
                        continue;
                    }
                    for (Floor floor : apartment.getFloors()) {
                        if (floor == null) {
                            continue;
                        }
                        // Example: apartment 5 with floors 11 and 12, where floor 11 has three
                        // locations. This yields 1 apartment, 2 floors with apartmentId 5 and 3
                        // locations with floorId 11. Null floors and locations are skipped at each
                        // level.
                        floor.setApartmentId(apartment.getApartmentId());
                        floors.add(floor);

                        //location
                        if (floor.getLocations() == null || floor.getLocations().size() <= 0) {
                            continue;
                        }
                        for (Location location : floor.getLocations()) {
                            if (location == null) {
                                continue;
                            }
                            location.setFloorId(floor.getFloorId());
                            locations.add(location);
                        }
                    }
                }
                //insert
                try {
                    if (apartments.size() > 0) {
                        dao.replaceApartments(apartments);
                    }
                    if (floors.size() > 0) {
                        dao.saveFloors(floors);
                    }
                    if (locations.size() > 0) {
                        dao.saveLocations(locations);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * The rewrite goes through one dao call; the log text names the floor, location and equipment
     * records. Failures are printed, reported through MobclickAgent and logged but not rethrown,
     * so callers can't tell whether the rewrite succeeded.
     */
    public void updateFloorId(long oldFloorId, long newFloorId) {
        try {
            EwinApplication.getLogger().debug("[DB]  begin update floorId of floor,floorId of location,floorId of equipment,new floorId:" +
                    newFloorId + ",old floorId:" + oldFloorId);
            dao.updateFloorId(oldFloorId, newFloorId);
            EwinApplication.getLogger().debug("[DB]  update floorId of floor,floorId of location,floorId of equipment success,new floorId:" +
                    newFloorId + ",old floorId:" + oldFloorId);
        } catch (Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), ex);
            EwinApplication.getLogger().debug("[DB]  update floorId failed,new floorId:" +
                    newFloorId + ",old floorId:" + oldFloorId + ",reason:" + ex.getMessage());
        }
    }

    /**
     * Same pattern as updateFloorId for location ids: log, one dao call, log. Exceptions are
     * reported and swallowed.
     */
    public void updateLocationId(long oldLocationId, long newLocationId) {
        try {
            EwinApplication.getLogger().debug("[DB]  begin update locationId of location," +
                    "location of equipment success,new locationId:" + newLocationId + ",old locationId:" + oldLocationId);
            dao.updateLocationId(oldLocationId, newLocationId);
            EwinApplication.getLogger().debug("[DB]  update locationId of location," +
                    "locationId of equipment success,new locationId:" + newLocationId + ",old locationId:" + oldLocationId);
        } catch (Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), ex);
            EwinApplication.getLogger().debug("[DB]  update locationId failed,new locationId:" +
                    newLocationId + ",old locationId:" + oldLocationId + ",reason:" + ex.getMessage());
        }
    }

    public Building getBuildingByEquipmentId(String equipmentId) {
        if (StringUtils.isEmpty(equipmentId)) {
            return null;
        }
        return dao.getBuildingByEquipment(equipmentId);
    }

    public List<Building> getBuildingsByMission(int missionType, long missionId) {
        return dao.getBuildingsByMission(missionType, missionId);
    }

    public List<Apartment> getApartmentsByMission(int missionType, long missionId, String buildingId) {
        return dao.getApartmentsByMission(missionType, missionId, buildingId);
    }

    public List<Floor> getFloorsByMission(int missionType, long missionId, long apartmentId) {
        return dao.getFloorsByMission(missionType, missionId, apartmentId);
    }

    public List<Location> getLocationsByMission(int missionType, long missionId, long floorId) {
        return dao.getLocationsByMission(missionType, missionId, floorId);
    }

    public List<Building> getPendingBuildingsByMission(int missionType, long missionId) {
        return dao.getPendingBuildingsByMission(missionType, missionId);
    }

    public List<Apartment> getPendingApartmentsByMission(int missionType, long missionId, String buildingId) {
        return dao.getPendingApartmentsByMission(missionType, missionId, buildingId);
    }

    public List<Floor> getPendingFloorsByMission(int missionType, long missionId, long apartmentId) {
        return dao.getPendingFloorsByMission(missionType, missionId, apartmentId);
    }

    public List<Location> getPendingLocationsByMission(int missionType, long missionId, long floorId) {
        return dao.getPendingLocationsByMission(missionType, missionId, floorId);
    }

    /**
     * When a QR code or location id is already set in the condition, the answer is fixed at 1 with
     * no query. For example, locationId 42 gives 1; only a condition with neither goes to
     * dao.countLocations.
     */
    public int countLocationsByCondition(EquipmentQueryCondition condition) {
        return StringUtils.isEmpty(condition.getQrcodeId()) && condition.getLocationId() == 0 ? dao.countLocations(condition) : 1;
    }

    /**
     * Same shortcut widened to floors: a QR code, location id or floor id in the condition each
     * force 1, and only a condition with none of these queries dao.countFloors.
     */
    public int countFloorsByCondition(EquipmentQueryCondition condition) {
        return StringUtils.isEmpty(condition.getQrcodeId()) && condition.getLocationId() == 0 &&
                condition.getFloorId() == 0 ? dao.countFloors(condition) : 1;
    }

    /**
     * Adds the apartment id to the shortcut set, so only a condition with no QR code and all four
     * ids at 0 queries dao.countApartments.
     */
    public int countApartmentsByCondition(EquipmentQueryCondition condition) {
        return StringUtils.isEmpty(condition.getQrcodeId()) && condition.getLocationId() == 0 &&
                condition.getFloorId() == 0 && condition.getApartmentId() == 0 ? dao.countApartments(condition) : 1;
    }

    /**
     * Searches locations, then fills two counts on each one. A null or empty search result is
     * returned as it is.
     */
    public List<Location> getLocationsWithCounts(EquipmentQueryCondition condition) {
        List<Location> locations = dao.searchLocations(condition);
        if (locations != null && locations.size() != 0) {
            for (Location location : locations) {
                // Each location costs two more EquipmentManager calls, so a page of 20 locations
                // makes 40 count calls after the search.
                location.setQrcodeCount(EquipmentManager.getInstance().countQrcodesAtLocation(location.getLocationId()));
                location.setEquipmentCount(EquipmentManager.getInstance().countEquipmentAtLocation(location.getLocationId()));
            }
        }
        return locations;
    }

    @android.support.annotation.Nullable
    public EquipmentSiteRelation getEquipmentSiteRelation(String qrcode) {
        // No empty check on qrcode here, unlike the other code lookups; the result is marked
        // nullable for callers.
        return dao.getRelationByQrcode(qrcode);
    }
}
