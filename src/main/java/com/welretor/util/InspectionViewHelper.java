/*
 * Reads the saved inspection records of one loop from InspectionManager, found by the loop's
 * unique tag, and turns each into a display row whose names and places come from EquipmentManager,
 * BuildingManager and UserManager. buildMissionKey gives the tag under which records of a
 * mission's current loop are kept. The allEquipments checks use such a tag to ask whether every
 * equipment planned on a line already has a record in that loop. All lookups go through
 * singletons, so the results reflect whatever is saved locally at the moment of the call.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.UserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the rows of an inspection loop from its saved records, and answers which points of a
 * loop are done.
 */
public class InspectionViewHelper {
    /**
     * Record type of a location record; any other type is an equipment record.
     */
    private static final int TYPE_LOCATION = 1;
    /**
     * Passed as the record type when the equipment rows are read.
     */
    private static final int TYPE_EQUIPMENT = 0;

    /**
     * One row per equipment record of the loop, for a loop without a line (a temporary patrol).
     */
    public static List<InspectionEquipment> buildEquipmentItems(InspectionLoop loop) {
        // A null loop gives an empty list rather than null, so the result can be handed to an
        // adapter directly.
        List<InspectionEquipment> items = new ArrayList<>();
        if (loop == null) {
            return items;
        }
        // The application context supplies the fallback name here, while buildLocationItems uses
        // the caller's context.
        Context context = EwinApplication.getInstance();
        // Each record becomes exactly one row, in the order the manager returns them, so two
        // records of one equipment give two rows.
        for (InspectionRecord record : InspectionManager.getInstance().getRecordPageByEquipment(loop.getUniqueTag(), TYPE_EQUIPMENT)) {
            InspectionEquipment item = new InspectionEquipment();
            item.setInspectionLineId(loop.getInspectionLineId());
            item.setEquipmentId(record.getEquipmentId());
            // A record whose equipment is no longer known locally still gets a row, named by the
            // unknown_equipment string.
            Equipment equipment = EquipmentManager.getInstance().getEquipment(record.getEquipmentId());
            item.setEquipmentName(equipment != null ? equipment.getEquipmentName() : context.getString(R.string.unknown_equipment));
            // The location shown is that of the equipment as it is stored now, looked up through
            // its id, not a place saved on the record.
            item.setLocationText(BuildingManager.getInstance().getLocationName(
                    EquipmentManager.getInstance().getLocationId(record.getEquipmentId())));
            item.setExecuteText(executeText(record, context));
            item.setExecuteTime(record.getExecuteTime());
            // a field out of range marks the equipment abnormal whatever the result code
            if (record.getFieldStatus() != null && record.getFieldStatus() == 1) {
                item.setStatus(1);
            } else {
                // Without the field flag the row status is the record's result code unchanged.
                item.setStatus(record.getResultCode());
            }
            // A record with no post status is shown as 0.
            item.setPostStatus(record.getPostStatus() != null ? record.getPostStatus() : 0);
            item.setRecord(record);
            items.add(item);
        }
        return items;
    }

    /**
     * One row per location record of the loop, for a loop without a line (a temporary patrol).
     */
    public static List<InspectionLocation> buildLocationItems(InspectionLoop loop, Context context) {
        List<InspectionLocation> items = new ArrayList<>();
        if (loop == null) {
            return items;
        }
        // Built like the equipment rows, but with TYPE_LOCATION, and the place comes from the
        // record's own locationId.
        for (InspectionRecord record : InspectionManager.getInstance().getRecordPageByEquipment(loop.getUniqueTag(), TYPE_LOCATION)) {
            InspectionLocation item = new InspectionLocation();
            item.setInspectionLineId(loop.getInspectionLineId());
            item.setLocationId(record.getLocationId());
            // A record without a location gets an empty text instead of a path lookup on null.
            item.setLocationText(record.getLocationId() != null
                    ? BuildingManager.getInstance().getLocationPath(record.getLocationId()) : "");
            item.setExecuteText(executeText(record, context));
            item.setExecuteTime(record.getExecuteTime());
            // Location rows have no field check, so only the result code sets their status.
            item.setStatus(record.getResultCode());
            item.setPostStatus(record.getPostStatus() != null ? record.getPostStatus() : 0);
            item.setRecord(record);
            items.add(item);
        }
        return items;
    }

    /**
     * The executor's name, followed by a space and the short time when the record has an execute
     * time; without one only the name.
     */
    private static String executeText(InspectionRecord record, Context context) {
        // findUser may find no user; getUserName is handed whatever it returns.
        String name = UserUtils.getUserName(UserManager.getInstance().findUser(record.getExecutorId()), context);
        return record.getExecuteTime() != null ? name + " " + DateUtils.formatShortTime(record.getExecuteTime().getTime()) : name;
    }

    /**
     * The unique tag of the loop a new record of the mission belongs to: for a scheduled mission the
     * mission id and the start of the current time slot, e.g. "9_7200"; for a temporary mission
     * (negative id) "temp_" and the id without its sign.
     */
    public static String buildMissionKey(InspectionMission mission) {
        // Temporary missions from MissionFactory carry negative ids, and the sign is dropped here,
        // so id -42 gives "temp_42". mission must not be null.
        if (mission.getInspectionMissionId() < 0) {
            return "temp_" + (mission.getInspectionMissionId() * -1);
        }
        // The slot is worked out for the current time, so once the clock passes into the next slot
        // the same mission gives a new tag, and records of the earlier slot stay under the old
        // one.
        long[] timeSlot = mission.getTimeSlot(new Date());
        return mission.getInspectionMissionId() + "_" + timeSlot[0];
    }

    /**
     * True when the line has equipment under the QR code and every one of them has a record in the
     * loop.
     */
    public static boolean allEquipmentsExist(Long lineId, String qrcodeId, String loopTag) {
        // With no line there is nothing planned to compare, so the answer is false.
        if (lineId == null) {
            return false;
        }
        return allRecorded(InspectionManager.getInstance().getEquipmentsByLine(lineId, qrcodeId), loopTag);
    }

    /**
     * True when the line has equipment at the location and every one of them has a record in the
     * loop.
     */
    public static boolean allEquipmentsExistInRange(Long lineId, long locationId, String loopTag) {
        if (lineId == null) {
            return false;
        }
        return allRecorded(InspectionManager.getInstance().getEquipmentsByLineAndLocation(lineId, locationId), loopTag);
    }

    /**
     * A null or empty list reads as not done, so a line with no equipment under the code or place
     * is never complete.
     */
    private static boolean allRecorded(List<InspectionEquipment> equipments, String loopTag) {
        if (equipments == null || equipments.size() == 0) {
            return false;
        }
        // Stops at the first equipment without a latest record under the loop tag; each equipment
        // costs one lookup.
        for (InspectionEquipment equipment : equipments) {
            if (InspectionManager.getInstance().findLatestEquipmentRecord(equipment.getEquipmentId(), loopTag) == null) {
                return false;
            }
        }
        return true;
    }
}
