/*
 * Collects pending missions of several record types into one list of BaseMission, either for a
 * scanned code string (getMissions) or for a known location id (getMissionsAt). Both entry points
 * dispatch on an integer scan type and delegate to small helpers that query the malfunction,
 * mission, inspection and keep-watch manager singletons. Type 0 concatenates several sources, each
 * gated by EwinApplication.isFunctionEnabled on the name RecordTypeUtil gives for that type. The
 * location-id path also requires EwinApplication.getWorkConfig to return 0 for each type. Nothing
 * is cached or deduplicated, so each call queries the managers again.
 */
package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.bean.BaseMission;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MissionManager;

import java.util.ArrayList;
import java.util.List;

public class MissionLoader {

    /**
     * Unknown scan types return an empty list. Type 0 merges every source whose function is
     * enabled, in a fixed order: malfunction, type 2, type 3, equipment plus location inspection,
     * then keep watch. Duplicates across sources are kept.
     */
    public static List<BaseMission> getMissions(int scanType, String content) {
        // Only the type 0 branch fills this list; every other recognised type returns its own list
        // early.
        List<BaseMission> result = new ArrayList();
        // Type 10 returns only location inspection missions here, whereas getMissionsAt treats 10
        // like 1 and also includes equipment inspection.
        if (scanType == 10) {
            return getLocationInspectionMissions(content);
        }
        // Keep watch lookups need a location id, so getKeepWatchMissions first resolves the
        // scanned code to a location.
        if (scanType==6) {
            return getKeepWatchMissions(content);
        }
        // Type 1 and type 10 both query the location inspection source; type 1 also adds equipment-tag matches
        // ahead of it.
        if (scanType == 1) {
            List<BaseMission> equipmentMissions = MissionLoader.getEquipmentInspectionMissions(content);
            List<BaseMission> locationMissions = MissionLoader.getLocationInspectionMissions(content);
            result.addAll(equipmentMissions);
            result.addAll(locationMissions);
            return result;
        }
        // Types 2 and 3 share one MissionManager query that takes the type as a filter; the
        // location-based helpers use the same codes, 2 for detection and 3 for upkeep.
        if (scanType == 2) {
            return MissionLoader.getMaintenanceMissions(2, content);
        }
        if (scanType == 3) {
            return MissionLoader.getMaintenanceMissions(3, content);
        }
        if (scanType == 4) {
            return MissionLoader.getMalfunctionMissions(content);
        }
        // Unlike getMissionsAt, this path checks only the function flag and never getWorkConfig,
        // so a source whose work config is non-zero is still queried when scanning a code.
        if (scanType == 0) {
            if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(4))) {
                result.addAll(MissionLoader.getMalfunctionMissions(content));
            }
            if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(2))) {
                result.addAll(MissionLoader.getMaintenanceMissions(2, content));
            }
            if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(3))) {
                result.addAll(MissionLoader.getMaintenanceMissions(3, content));
            }
            if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(1))) {
                result.addAll(MissionLoader.getEquipmentInspectionMissions(content));
                result.addAll(MissionLoader.getLocationInspectionMissions(content));
            }
            if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(6))) {
                result.addAll(MissionLoader.getKeepWatchMissions(content));
            }
        }
        return result;
    }

    /**
     * Each source is skipped unless getWorkConfig for its type is 0, and a skipped type yields an
     * empty list rather than an error. For example, scanType 4 with getWorkConfig(4) == 1 falls
     * past its branch to the final return.
     */
    public static List<BaseMission> getMissionsAt(int scanType, long locationId) {
        List<BaseMission> result = new ArrayList();
        // The equipment inspection lookup comes first and the location inspection
        // lookup second, matching the order in the type 0 branch.
        if (scanType == 10||scanType == 1) {
            if (EwinApplication.getWorkConfig(1) == 0) {
                List<BaseMission> equipmentMissions = getEquipmentInspectionMissionsAt(locationId);
                List<BaseMission> locationMissions = getLocationInspectionMissionsAt(locationId);
                result.addAll(equipmentMissions);
                result.addAll(locationMissions);
            }
            return result;
        }
        if (scanType == 6) {
            if (EwinApplication.getWorkConfig(6) == 0) {
                result = getKeepWatchMissionsAt(locationId);
            }
         return result;
      }
        if (scanType == 2) {
            if (EwinApplication.getWorkConfig(2) == 0) {
                return getDetectionMissionsAt(locationId);
            }
        } else if (scanType == 3) {
            if (EwinApplication.getWorkConfig(3) == 0) {
                return getUpkeepMissionsAt(locationId);
            }
        } else if (scanType == 4) {
            if (EwinApplication.getWorkConfig(4) == 0) {
                return getMalfunctionMissionsAt(locationId);
            }
        } else if (scanType == 0) {
            if (EwinApplication.getWorkConfig(4) == 0 && EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(4))) {
                result.addAll(getMalfunctionMissionsAt(locationId));
            }
            if (EwinApplication.getWorkConfig(2) == 0 && EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(2))) {
                result.addAll(getDetectionMissionsAt(locationId));
            }
            if (EwinApplication.getWorkConfig(3) == 0 && EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(3))) {
                result.addAll(getUpkeepMissionsAt(locationId));
            }
            if (EwinApplication.getWorkConfig(1) == 0 && EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(1))) {
                List<BaseMission> equipmentMissions = getEquipmentInspectionMissionsAt(locationId);
                List<BaseMission> locationMissions = getLocationInspectionMissionsAt(locationId);
                result.addAll(equipmentMissions);
                result.addAll(locationMissions);
            }
            if (EwinApplication.getWorkConfig(6) == 0 && EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(6))) {
                result.addAll(getKeepWatchMissionsAt(locationId));
            }
            return result;
        }
        return result;
    }

    /**
     * The result is always a new ArrayList, so getMissions can append other sources to it.
     */
    public static List<BaseMission> getMalfunctionMissions(String content) {
        List<BaseMission> result = new ArrayList();
        result.addAll(MalfunctionManager.getInstance().getMissionsByCode(content));
        return result;
    }

    public static List<BaseMission> getMalfunctionMissionsAt(long locationId) {
        List<BaseMission> result = new ArrayList();
        result.addAll(MalfunctionManager.getInstance().getMissionsByLocation(locationId));
        return result;
    }

    /**
     * Unlike the other helpers, this returns MissionManager's list as it comes instead of copying
     * it into a new ArrayList.
     */
    public static List<BaseMission> getMaintenanceMissions(int type, String content) {
        return MissionManager.getInstance().getMissionsForQrcode(content, type);
    }

    public static List<BaseMission> getUpkeepMissionsAt(long locationId) {
        return MissionManager.getInstance().getMissionsForLocation(locationId, 3);
    }

    public static List<BaseMission> getDetectionMissionsAt(long locationId) {
        return MissionManager.getInstance().getMissionsForLocation(locationId, 2);
    }

    public static List<BaseMission> getLocationInspectionMissions(String content) {
        List<BaseMission> result = new ArrayList();
        result.addAll(InspectionManager.getInstance().getMissionsByQrcode(content));
        return result;
    }

    public static List<BaseMission> getLocationInspectionMissionsAt(long locationId) {
        List<BaseMission> result = new ArrayList();
        result.addAll(InspectionManager.getInstance().getMissionsByLocationId(locationId));
        return result;
    }

    /**
     * Treats the content as an equipment tag, while getLocationInspectionMissions treats the same
     * string as a location QR code.
     */
    public static List<BaseMission> getEquipmentInspectionMissions(String content) {
        List<BaseMission> result = new ArrayList();
        result.addAll(InspectionManager.getInstance().getMissionsByEquipmentTag(content));
        return result;
    }

    public static List<BaseMission> getEquipmentInspectionMissionsAt(long locationId) {

        List<BaseMission> result = new ArrayList();
        result.addAll(InspectionManager.getInstance().getEquipmentMissionsByLocationId(locationId));

        return result;
    }

    /**
     * An unknown code is not rejected: locationId stays 0 and the keep watch service is still
     * asked for pending missions at id 0.
     */
    public static List<BaseMission> getKeepWatchMissions(String content) {
        Location location = BuildingManager.getInstance().getLocationByCode(content);
        Long locationId=0l;
        if(location!=null){
            locationId=location.getLocationId();
        }
        List<BaseMission> result = new ArrayList();
        result.addAll(KeepWatchService.getInstance().getPendingMissions(locationId));

        return result;
    }

    /**
     * Same query as getKeepWatchMissions, without the code-to-location step.
     */
    public static List<BaseMission> getKeepWatchMissionsAt(long locationId) {
        List<BaseMission> result = new ArrayList();
        result.addAll(KeepWatchService.getInstance().getPendingMissions(locationId));
        return result;
    }
}
