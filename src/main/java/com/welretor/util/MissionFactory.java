/*
 * Every factory method gives the new mission a random negative id, the current user as creator and
 * executor, the current time as create and update time, and status 0. The inspection and
 * keep-watch missions also start and end at that moment; the repair mission has no dates but
 * carries the QR code, place and equipment type it was made for. The methods only build the object
 * in memory and return it to the caller.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MalfunctionMission;

import java.util.Date;

/**
 * Temporary missions for work done on a scanned place without an assigned mission. Each gets a
 * negative id, which tells the rest of the app that the mission exists only on this device; the
 * current user creates and executes it.
 */
public class MissionFactory {

    private static long newTempId() {
        // The negation is what marks a mission as temporary; InspectionViewHelper.buildMissionKey
        // tests for a negative id to pick the "temp_" tag.
        return StringUtils.randomNumber(16) * -1L;
    }

    /**
     * The context is not used, and the keep-watch mission is given no name.
     */
    public static KeepWatchMission createKeepWatchMission(Context context) {
        Date now = new Date();
        KeepWatchMission mission = new KeepWatchMission(newTempId());
        mission.setCreatorId(EwinApplication.getUserUniqueId());
        // Executors are kept as a string of ids, and a single user id is written in decimal, e.g.
        // user 7 gives "7".
        mission.setExecutorsId(String.valueOf(EwinApplication.getUserUniqueId()));
        mission.setCreateTime(now);
        mission.setUpdateTime(now);
        mission.setStartDate(now);
        mission.setEndDate(now);
        mission.setStatus(0);
        return mission;
    }

    /**
     * A temporary location inspection.
     */
    public static InspectionMission createLocationInspectionMission(Context context) {
        // The two inspection kinds differ only in the name taken from resources; both are built by
        // createInspection.
        return createInspection(context.getString(R.string.temp_inspection));
    }

    /**
     * A temporary equipment inspection.
     */
    public static InspectionMission createEquipmentInspectionMission(Context context) {
        return createInspection(context.getString(R.string.equipment_inspection));
    }

    private static InspectionMission createInspection(String name) {
        Date now = new Date();
        InspectionMission mission = new InspectionMission(newTempId());
        mission.setInspectionMissionName(name);
        mission.setCreatorId(EwinApplication.getUserUniqueId());
        // The inspection mission uses setExecutorIds where the keep-watch mission uses
        // setExecutorsId; both take the current user's id as text.
        mission.setExecutorIds(String.valueOf(EwinApplication.getUserUniqueId()));
        mission.setCreateTime(now);
        mission.setUpdateTime(now);
        mission.setStartDate(now);
        mission.setEndDate(now);
        mission.setStatus(0);
        return mission;
    }

    /**
     * A temporary repair of the equipment under the QR code or at the location, optionally of one
     * equipment type (0 for any).
     */
    public static MalfunctionMission createMalfunctionMission(String qrcodeId, long locationId, Context context,
                                                              long equipmentTypeId) {
        // Unlike the other two kinds, the repair mission gets no start or end date.
        Date now = new Date();
        MalfunctionMission mission = new MalfunctionMission(newTempId());
        mission.setQrcodeId(qrcodeId);
        mission.setLocationId(locationId);
        mission.setEquipmentTypeId(equipmentTypeId);
        mission.setCreatorId(EwinApplication.getUserUniqueId());
        // A single executor id is stored as a number here, not as a string of ids.
        mission.setExecutorId(EwinApplication.getUserUniqueId());
        mission.setCreateTime(now);
        mission.setUpdateTime(now);
        mission.setStatus(0);
        return mission;
    }
}
