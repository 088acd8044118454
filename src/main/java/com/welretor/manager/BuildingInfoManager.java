/*
 * Builds one page of building summary items, ten buildings per page, from BuildingManager's paged
 * building list. Each building is wrapped in an InfogetItem. The light variant sets every count to
 * -1 without querying anything. The counted variant fills equipment, QR code, apartment, floor and
 * location counts from EquipmentManager and BuildingManager. A single shared instance is created
 * lazily through getInstance.
 */
package com.welretor.manager;

import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.bean.InfogetItem;
import com.welretor.dao.Building;

import java.util.ArrayList;
import java.util.List;

public class BuildingInfoManager {
    /**
     * Stays null until the first getInstance call and is reused by every later call.
     */
    private static BuildingInfoManager instance;

    private BuildingInfoManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object after that.
     */
    public static BuildingInfoManager getInstance() {
        if (instance == null) instance = new BuildingInfoManager();
        return instance;
    }

    /**
     * Page size is fixed at 10, so the caller chooses only the page number, and an empty page
     * gives an empty list. All five counts are set to -1 without any counting query.
     */
    public List<InfogetItem> getBuildingInfoList(int page) {
        List<Building> buildings = BuildingManager.getInstance().getBuildingPage(page, 10);
        List<InfogetItem> infogetItems = new ArrayList<InfogetItem>();

        for (Building building : buildings) {
            InfogetItem item = new InfogetItem();
            item.setBuilding(building);
            item.setEquipmentCount(-1);
            item.setQrcodeCount(-1);
            item.setApartmentCount(-1);
            item.setFloorCount(-1);
            item.setLocationCount(-1);
            infogetItems.add(item);
        }
        return infogetItems;
    }

    /**
     * Runs five count queries per building, so a full page of 10 buildings costs one page fetch
     * plus 50 count calls.
     */
    public List<InfogetItem> getBuildingInfoListWithCounts(int page) {
        List<Building> buildings = BuildingManager.getInstance().getBuildingPage(page, 10);
        List<InfogetItem> infogetItems = new ArrayList<InfogetItem>();

        for (Building building : buildings) {
            EquipmentQueryCondition condition = new EquipmentQueryCondition();
            condition.setBuildingId(building.getBuildingId());
            // The QR code count covers equipment in this building whose status is not -1. The
            // equipment count above comes from countByBuilding with no status filter.
            condition.setNeqStatus(-1);

            InfogetItem item = new InfogetItem();
            item.setBuilding(building);
            int equipmentAllCount = EquipmentManager.getInstance().countByBuilding(building.getBuildingId());// 设备数量
            int qrcodeAllCount = EquipmentManager.getInstance().countByCondition(condition);// 二维码数量
            int apartmentCount = BuildingManager.getInstance().countApartments(building.getBuildingId());// 房间数量
            int floorCount = BuildingManager.getInstance().countFloors(building.getBuildingId());// 楼层数量
            int locationCount = BuildingManager.getInstance().countLocations(building.getBuildingId());// 分区数量

            item.setEquipmentCount(equipmentAllCount);
            item.setQrcodeCount(qrcodeAllCount);
            item.setApartmentCount(apartmentCount);
            item.setFloorCount(floorCount);
            item.setLocationCount(locationCount);
            infogetItems.add(item);
        }
        return infogetItems;
    }

}
