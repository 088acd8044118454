/*
 * Gathers the records and equipment still waiting to be handled, and for each list delegates to
 * the manager that owns it. It holds no state of its own; ReminderManager uses the sizes of these
 * lists to build its offline reminder.
 */
package com.welretor.manager;

import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;

import java.util.List;

public class RecordManager {

    private static RecordManager instance;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * Unposted maintenance records of type 2; listUpkeepRecords reads type 3 from the same source.
     */
    public List<MaintenanceRecord> listDetectionRecords() {
        return MissionManager.getInstance().getUnpostedRecordsByType(2);
    }

    public List<MaintenanceRecord> listUpkeepRecords() {
        return MissionManager.getInstance().getUnpostedRecordsByType(3);
    }

    public List<MalfunctionRecord> listMalfunctionRecords() {
        return MalfunctionManager.getInstance().getPendingRecords();
    }

    public List<InspectionRecord> listInspectionRecords() {
        // Location records are appended to the list the first call returned, so that list is
        // changed in place and equipment records come first.
        List<InspectionRecord> inspectionRecords = InspectionManager.getInstance().getUnpostedEquipmentRecords();
        inspectionRecords.addAll(InspectionManager.getInstance().getUnpostedLocationRecords());
        return inspectionRecords;
    }

    public List<KeepWatchRecord> listKeepWatchRecords() {
        return KeepWatchService.getInstance().getUnuploadedRecords();
    }

    public List<MalfunctionReport> listMalfunctionReports() {
        return MalfunctionManager.getInstance().getUnlinkedReports();
    }

    public List<MeterRecord> listMeterRecords() {
        return MeterRecordManager.getInstance().loadPendingRecords();
    }

    public List<Equipment> listEquipmentsInStatus() {
        // The condition is built with 0 and 0 and limited to statuses 10 and 12.
        EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 0);
        condition.setInStatus(new int[]{10, 12});
        return EquipmentManager.getInstance().listEquipmentsByCondition(condition);
    }
}
