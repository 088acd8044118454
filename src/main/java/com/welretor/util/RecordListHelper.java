/*
 * Supplies the record list screens with option lists of code/label pairs for filters and date
 * pickers, the main menu entries, and the row views for each record kind. For each kind, an
 * inflate method creates the row layout and caches its child views in a
 * RecordAdapter.RecordViewHolder. The matching bind method then casts a Record to its concrete
 * class and writes its fields into those cached views, so inflate must run on a holder before
 * bind. bindInspection reuses the holder fields that inflateKeepWatchItem fills. Records flagged
 * empty, such as those from createEmptyRecords, are drawn with their top view hidden.
 */
package com.welretor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.RecordAdapter;
import com.welretor.bean.KVItem;
import com.welretor.bean.Record;
import com.welretor.dao.Attendance;
import com.welretor.dao.Equipment;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecordListHelper {

    /**
     * Builds the attendance-type filter options. Each option pairs a string code with a label read
     * from the context's resources, and the codes run from "0" to "5" in the order they are added.
     */
    public static List<KVItem> getAttendanceTypeItems(Context context) {
        KVItem attendanceTypeKVItem0 = new KVItem("0", context.getString(R.string.sign_in));
        KVItem attendanceTypeKVItem1 = new KVItem("1", context.getString(R.string.sign_off));
        KVItem attendanceTypeKVItem2 = new KVItem("2", context.getString(R.string.be_late));
        KVItem attendanceTypeKVItem3 = new KVItem("3", context.getString(R.string.leave_early));
        KVItem attendanceTypeKVItem4 = new KVItem("4", context.getString(R.string.un_sign));
        KVItem attendanceTypeKVItem5 = new KVItem("5", context.getString(R.string.un_sign_off));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(attendanceTypeKVItem0);
        kvItems.add(attendanceTypeKVItem1);
        kvItems.add(attendanceTypeKVItem2);
        kvItems.add(attendanceTypeKVItem3);
        kvItems.add(attendanceTypeKVItem4);
        kvItems.add(attendanceTypeKVItem5);

        return kvItems;
    }

    /**
     * The done option comes first with code "1", ahead of not-done with code "0", so list position
     * and code differ. A selection has to be matched by its code, since index 0 holds code "1".
     */
    public static List<KVItem> getMissionStatusItems(Context context) {
        KVItem kvItem1 = new KVItem("1", context.getString(R.string.status_mission_done));
        KVItem kvItem2 = new KVItem("0", context.getString(R.string.status_mission_un_done));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);

        return kvItems;
    }

    /**
     * A two-option switch between mission records (code "1") and temporary upkeep records (code
     * "2").
     */
    public static List<KVItem> getRecordSelectionItems(Context context) {
        KVItem kvItem1 = new KVItem("1", context.getString(R.string.selection_mission_record));
        KVItem kvItem2 = new KVItem("2", context.getString(R.string.selection_temp_upkeep_record));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);

        return kvItems;
    }

    /**
     * Uses the same codes as getRecordSelectionItems. Only the label for code "2" changes, to
     * temporary detection records, so code "1" means mission records in both lists.
     */
    public static List<KVItem> getDetectionSelectionItems(Context context) {
        KVItem kvItem1 = new KVItem("1", context.getString(R.string.selection_mission_record));
        KVItem kvItem2 = new KVItem("2", context.getString(R.string.selection_temp_detection_record));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);

        return kvItems;
    }
	/**
	 * Meter type codes are word strings such as "Water_Meter" rather than numbers, so any
	 * comparison against them has to be a string match.
	 */
	public static List<KVItem> getMeterTypeItems(Context context) {
        KVItem kvItem1 = new KVItem("Water_Meter", context.getString(R.string.water_meter));
        KVItem kvItem2 = new KVItem("Electric_Meter", context.getString(R.string.am_meter));
        KVItem kvItem3 = new KVItem("Gas_Meter", context.getString(R.string.coal_gas));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);
        kvItems.add(kvItem3);

        return kvItems;
    }

	/**
	 * Keep-watch statuses are coded "0" to "4". getInspectionStatusItems repeats codes "0" to "3"
	 * with the same labels, gives "4" its own label, and adds "5" and "6".
	 */
	public static List<KVItem> getKeepWatchStatusItems(Context context) {
        KVItem kvItem1 = new KVItem("0", context.getString(R.string.status_mission_un_done));
        KVItem kvItem2 = new KVItem("1", context.getString(R.string.undone_with_malfunction));
        KVItem kvItem3 = new KVItem("2", context.getString(R.string.done_with_malfunction));
        KVItem kvItem4 = new KVItem("3", context.getString(R.string.status_mission_done));
        KVItem kvItem5 = new KVItem("4", context.getString(R.string.no_keep_watch));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);
        kvItems.add(kvItem3);
        kvItems.add(kvItem4);
        kvItems.add(kvItem5);

        return kvItems;
    }

    /**
     * Seven inspection statuses coded "0" to "6". Code "3" carries the done label here, as it does
     * in getKeepWatchStatusItems.
     */
    public static List<KVItem> getInspectionStatusItems(Context context) {
        KVItem kvItem1 = new KVItem("0", context.getString(R.string.status_mission_un_done));
        KVItem kvItem2 = new KVItem("1", context.getString(R.string.undone_with_malfunction));
        KVItem kvItem3 = new KVItem("2", context.getString(R.string.done_with_malfunction));
        KVItem kvItem4 = new KVItem("3", context.getString(R.string.status_mission_done));
        KVItem kvItem5 = new KVItem("4", context.getString(R.string.no_inspection));
        KVItem kvItem6 = new KVItem("5", context.getString(R.string.status_field_normal));
        KVItem kvItem7 = new KVItem("6", context.getString(R.string.status_field_error));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);
        kvItems.add(kvItem3);
        kvItems.add(kvItem4);
        kvItems.add(kvItem5);
        kvItems.add(kvItem6);
        kvItems.add(kvItem7);

        return kvItems;
    }

    /**
     * Three report sources, coded "0" to "2" in the order they are added.
     */
    public static List<KVItem> getMalfunctionSourceItems(Context context) {
        KVItem kvItem1 = new KVItem("0", context.getString(R.string.malfunction_from_app));
        KVItem kvItem2 = new KVItem("1", context.getString(R.string.malfunction_from_wechat));
        KVItem kvItem3 = new KVItem("2", context.getString(R.string.malfunction_from_web));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);
        kvItems.add(kvItem3);

        return kvItems;
    }
    /**
     * The not-done label carries code "1" here but code "0" in getMissionStatusItems, and done is
     * "2" here but "1" there. A code therefore only has meaning against the list it came from.
     */
    public static List<KVItem> getMissionAssignStatusItems(Context context) {
        KVItem kvItem1 = new KVItem("0", context.getString(R.string.status_mission_un_assign));
        KVItem kvItem2 = new KVItem("1", context.getString(R.string.status_mission_un_done));
        KVItem kvItem3 = new KVItem("2", context.getString(R.string.status_mission_done));

        ArrayList<KVItem> kvItems = new ArrayList<>();
        kvItems.add(kvItem1);
        kvItems.add(kvItem2);
        kvItems.add(kvItem3);

        return kvItems;
    }
    /**
     * The key is the current instant in epoch milliseconds, not midnight, so it keeps the time of
     * day. The label is the date together with its weekday.
     */
    public static KVItem getTodayItem() {
        Date date = new Date();
        String dateText = DateUtils.formatWithWeekday("yyyy-MM-dd", date);
        KVItem kvItem = new KVItem(String.valueOf(date.getTime()), dateText);
        return kvItem;
    }

    // Today and the six days before it, newest first
    public static List<KVItem> getRecentDateItems() {
        List<KVItem> items = new ArrayList<>();
        Date today = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(today);
        // The calendar is first moved one day ahead because each loop pass steps back a day before
        // formatting. The first pass therefore lands on today and the seventh pass on six days
        // ago.
        date.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 7; i++) {
            date.add(Calendar.DAY_OF_YEAR, -1);
            String dateText = DateUtils.formatWithWeekday("yyyy-MM-dd", date.getTime());
            // As in getTodayItem, each key keeps the current time of day; at 15:30, every key is
            // 15:30 on its own day. Calendar.add on DAY_OF_YEAR carries across month and year
            // ends, so on the first of January the list runs back into the previous December.
            KVItem item = new KVItem(String.valueOf(date.getTimeInMillis()), dateText);
            items.add(item);
        }

        return items;
    }

    /**
     * Builds eight menu entries, each from two strings.
     */
    public static List<EwinMenu> getEwinMenus() {
        EwinMenu menu1 = new EwinMenu("report_malfunction", "malfunction");
        EwinMenu menu2 = new EwinMenu("repair", "repair");
        EwinMenu menu3 = new EwinMenu("inspection", "inspection");
        EwinMenu menu4 = new EwinMenu("keep_watch", "keep_watch");
        EwinMenu menu5 = new EwinMenu("detection", "detection");
        EwinMenu menu6 = new EwinMenu("upkeep", "upkeep");
        EwinMenu menu7 = new EwinMenu("attendance", "attendance");
		EwinMenu menu8 = new EwinMenu("meter_reading", "shuidianmei");

        // List order comes from these add calls, not from the declaration order above. The meter
        // reading entry ends up fourth, after inspection, and repair ends up seventh, just before
        // attendance.
        List<EwinMenu> menus = new ArrayList<>();
        menus.add(menu1);
        menus.add(menu4);
        menus.add(menu3);
		menus.add(menu8);
        menus.add(menu5);
        menus.add(menu6);
        menus.add(menu2);
        menus.add(menu7);

        return menus;
    }

    /**
     * Inflates the meter row and caches its child views in the holder, so binding can set text
     * without looking views up again. Passing the parent with attachToRoot false takes layout
     * params from the parent and leaves it to the caller to add the view.
     */
    public static View inflateMeterItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_meter_item, parent, false);
        // Every inflate method fills topView, and the bind methods toggle its visibility for empty
        // placeholder rows. A layout without the id R.id.top would leave topView null.
        holder.topView = parentView.findViewById(R.id.top);
        holder.meterExecutor = (TextView) parentView.findViewById(R.id.meter_executor);
        holder.type = (TextView)parentView.findViewById(R.id.type);
        holder.meterTime = (TextView)parentView.findViewById(R.id.meter_time);
        // The id equipment_location is cached as meterLocation here, while
        // inflateReportMalfunctionItem caches the same id as equipmentLocation. Each holder field
        // is only filled when its own layout is inflated.
        holder.meterLocation = (TextView)parentView.findViewById(R.id.equipment_location);
        holder.meterUse = (TextView)parentView.findViewById(R.id.meter_use);

        return parentView;
    }

    /**
     * Fills the holder fields that bindAttendance writes to. R.id.note lands in holder.note here,
     * but in missionNote and maintenanceNote for the mission and maintenance layouts.
     */
    public static View inflateAttendanceItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_attendance_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.attendanceUser = (TextView) parentView.findViewById(R.id.attendance_user);
        holder.location = (TextView) parentView.findViewById(R.id.location);
        holder.attendanceType = (TextView)parentView.findViewById(R.id.attendance_type);
        holder.gpsLocation = (TextView)parentView.findViewById(R.id.gps_location);
        holder.attendanceTime = (TextView)parentView.findViewById(R.id.attendance_time);
        holder.note = (TextView)parentView.findViewById(R.id.note);
        holder.attendanceUserTitle = (TextView) parentView.findViewById(R.id.attendance_user_title);
        holder.signInTimeTitle = (TextView) parentView.findViewById(R.id.sign_in_time_title);

        return parentView;
    }

    /**
     * No other inflate method sets patrolLineName, result, executor or time. Apart from topView,
     * these are the only fields bindKeepWatch and bindInspection touch, so an inspection row needs
     * this method run on its holder before bindInspection.
     */
    public static View inflateKeepWatchItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_keep_watch_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.patrolLineName = (TextView) parentView.findViewById(R.id.patrol_line_name);
        holder.result = (TextView)parentView.findViewById(R.id.result);
        holder.executor = (TextView) parentView.findViewById(R.id.executor);
        holder.time = (TextView)parentView.findViewById(R.id.time);

        return parentView;
    }

    /**
     * R.id.status is cast to ImageView here but to TextView in inflateReportMalfunctionItem, so
     * each cast depends on the layout inflated just above it. Inflating a different layout under
     * the same id would throw ClassCastException.
     */
    public static View inflateMaintenanceMissionItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_maintenance_mission_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.missionSequence = (TextView) parentView.findViewById(R.id.mission_sequence);
        holder.creator = (TextView) parentView.findViewById(R.id.creator);
        holder.missionExecutor = (TextView) parentView.findViewById(R.id.mission_executor);
        holder.executorTitle = (TextView)parentView.findViewById(R.id.executor_title);
        holder.equipmentType = (TextView)parentView.findViewById(R.id.equipment_type);
        holder.buildingName = (TextView)parentView.findViewById(R.id.building_name);
        holder.totalEquipmentCount = (TextView)parentView.findViewById(R.id.total_equipment_count);
        holder.doneEquipmentCount = (TextView)parentView.findViewById(R.id.done_equipment_count);
        holder.startTime = (TextView)parentView.findViewById(R.id.start_time);
        holder.cutoffTime = (TextView)parentView.findViewById(R.id.cutoff_time);
        holder.missionNote = (TextView)parentView.findViewById(R.id.note);
        holder.statusIcon = (ImageView) parentView.findViewById(R.id.status);
        holder.totalEquipmentCountTitle = (TextView) parentView.findViewById(R.id.total_equipment_count_title);
        holder.doneEquipmentCountTitle = (TextView) parentView.findViewById(R.id.done_equipment_count_title);

        return parentView;
    }

    /**
     * R.id.mission_sequence is shared across layouts. Here it becomes reportSequence, while the
     * repair and maintenance rows store it as repairSequence and maintenanceSequence.
     */
    public static View inflateReportMalfunctionItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_report_malfunction_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.reportSequence = (TextView) parentView.findViewById(R.id.mission_sequence);
        holder.reporter = (TextView) parentView.findViewById(R.id.reporter);
        holder.reportTime = (TextView) parentView.findViewById(R.id.report_time);
        holder.reportEquipment = (TextView)parentView.findViewById(R.id.report_equipment);
        holder.equipmentLocation = (TextView)parentView.findViewById(R.id.equipment_location);
        holder.reportDescription = (TextView)parentView.findViewById(R.id.report_description);
        holder.status = (TextView)parentView.findViewById(R.id.status);

        return parentView;
    }

    /**
     * Uses the same ids as the maintenance row (mission_sequence, mission_executor,
     * equipment_name, location) but stores them in the repair-prefixed fields that only
     * bindRepairMalfunction reads.
     */
    public static View inflateRepairMalfunctionItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_repair_malfunction_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.repairSequence = (TextView) parentView.findViewById(R.id.mission_sequence);
        holder.repairExecutor = (TextView) parentView.findViewById(R.id.mission_executor);
        holder.equipmentName = (TextView) parentView.findViewById(R.id.equipment_name);
        holder.repairLocation = (TextView)parentView.findViewById(R.id.location);
        holder.repairTime = (TextView)parentView.findViewById(R.id.repair_time);
        holder.description = (TextView)parentView.findViewById(R.id.description);

        return parentView;
    }

    /**
     * Shares several ids with the repair and mission rows but keeps them in maintenance-prefixed
     * fields. Binding a maintenance record therefore writes only views cached from this layout.
     */
    public static View inflateMaintenanceItem(Context context, RecordAdapter.RecordViewHolder holder, ViewGroup parent) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.list_record_maintenance_item, parent, false);
        holder.topView = parentView.findViewById(R.id.top);
        holder.maintenanceSequence = (TextView) parentView.findViewById(R.id.mission_sequence);
        holder.maintenanceExecutor = (TextView) parentView.findViewById(R.id.mission_executor);
        holder.maintenanceEquipmentName = (TextView) parentView.findViewById(R.id.equipment_name);
        holder.maintenanceLocation = (TextView)parentView.findViewById(R.id.location);
        holder.maintenanceNote = (TextView)parentView.findViewById(R.id.note);
        holder.maintenanceExecutorTitle = (TextView)parentView.findViewById(R.id.executor_title);

        return parentView;
    }

    /**
     * Each bind method follows one pattern. An empty placeholder hides topView. Otherwise topView
     * is made visible again, which matters because a reused holder may last have shown a
     * placeholder, and the record is cast to the concrete class its layout expects.
     */
    public static void bindMeterRecord(RecordAdapter.RecordViewHolder holder, Record record) {
        if (record.isEmpty()) {
            // INVISIBLE rather than GONE keeps the row's space, so a placeholder takes the same
            // height as a real row.
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            // The cast requires a non-empty record passed here to be a MeterRecord; any other
            // class throws ClassCastException.
            MeterRecord item = (MeterRecord)record;
            if (item.getCreator() != null) {
                holder.meterExecutor.setText(item.getCreator().getUserName());
            } else {
                holder.meterExecutor.setText(R.string.unknown_user);
            }
            // The meter name comes from MeterRecordApi, keyed by the own code of the equipment's
            // type. This requires the record's equipment and that equipment's type to be present.
            holder.type.setText(MeterRecordApi.getMeterName(item.getEquipment().getEquipmentType().getOwnCode()));
            holder.meterTime.setText(DateUtils.formatShortTime(item.getCreateTime()));
            // The location is resolved in two steps: EquipmentManager maps the equipment id to a
            // location id, then BuildingManager turns that id into path text.
            holder.meterLocation.setText(BuildingManager.getInstance().getLocationPath(EquipmentManager.getInstance().getLocationId(item.getEquipmentId())));
            // String.valueOf turns the amount into text. Passing an int straight to setText would
            // be treated as a string resource id.
            holder.meterUse.setText(String.valueOf(item.getUsedAmount()));
        }
    }

    public static void bindReportMalfunction(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            MalfunctionReport item = (MalfunctionReport)record;
            holder.reportSequence.setText(item.getTroubleSequence());
            // The reporter name comes from three sources, in order: the trouble contact's name,
            // then the reporting user's name, then the unknown-user string. A report with both a
            // contact and a reporter shows the contact.
            if (item.getTroubleContact() != null) {
                holder.reporter.setText(item.getTroubleContact().getContactName());
            } else if (item.getReporter() != null) {
                holder.reporter.setText(item.getReporter().getUserName());
            } else {
                holder.reporter.setText(R.string.unknown_user);
            }
            if (item.getReportTime() != null) {
                // The report time is a Date converted to milliseconds for formatShortTime. With no
                // time, the field shows the none string.
                holder.reportTime.setText(DateUtils.formatShortTime(item.getReportTime().getTime()));
            } else {
                holder.reportTime.setText(R.string.none);
            }
            holder.reportEquipment.setText((item.getEquipment() != null) ? item.getEquipment().getEquipmentName(): context.getString(R.string.none));
            // The location path comes straight from the report's own location id, unlike
            // bindMeterRecord, which goes through the equipment's location.
            holder.equipmentLocation.setText(BuildingManager.getInstance().getLocationPath(item.getLocationId()));
            holder.reportDescription.setText(item.getNote());
            // The report builds its own status label from the context.
            holder.status.setText(item.getStatusTextForRecord(context));
        }
    }

    public static void bindRepairMalfunction(RecordAdapter.RecordViewHolder holder, Record record) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            MalfunctionRecord malfunctionRecord = (MalfunctionRecord)record;
            holder.repairSequence.setText(malfunctionRecord.getRecordSequence());
            if (malfunctionRecord.getHandler() != null) {
                holder.repairExecutor.setText(malfunctionRecord.getHandler().getUserName());
            } else {
                holder.repairExecutor.setText(R.string.unknown_user);
            }
            // The equipment name shows only when the record has a non-empty equipment id and
            // getEquipment returns an object. Both missing cases fall back to the none string.
            if (!StringUtils.isEmpty(malfunctionRecord.getEquipmentId())) {
                Equipment equipment = malfunctionRecord.getEquipment();
                if (equipment != null) {
                    holder.equipmentName.setText(equipment.getEquipmentName());
                } else {
                    holder.equipmentName.setText(R.string.none);
                }
            } else {
                holder.equipmentName.setText(R.string.none);
            }
            // A null location id shows the unknown-location string instead of asking
            // BuildingManager for a path.
            if (malfunctionRecord.getLocationId() != null) {
                holder.repairLocation.setText(BuildingManager.getInstance().getLocationPath(malfunctionRecord.getLocationId()));
            } else {
                holder.repairLocation.setText(R.string.unknown_location);
            }
            if (malfunctionRecord.getCreateTime() != null) {
                holder.repairTime.setText(DateUtils.formatShortTime(malfunctionRecord.getCreateTime().getTime()));
            } else {
                holder.repairTime.setText(R.string.none);
            }
            // An empty or missing note shows the none string, so the field never shows up blank.
            if (StringUtils.isEmpty(malfunctionRecord.getNote())) {
                holder.description.setText(R.string.none);
            } else {
                holder.description.setText(malfunctionRecord.getNote());
            }
        }
    }

    public static void bindAttendance(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            Attendance attendance = (Attendance) record;
            holder.topView.setVisibility(View.VISIBLE);
            holder.attendanceUser.setText(attendance.getUser().getUserName());
            holder.location.setText(attendance.getLocalLocationText());
            // A non-zero attendance status takes priority over the sign-in/sign-off type. Statuses
            // 1 to 4 show late, early leave, missed sign-in and missed sign-off in red, and any
            // other non-zero value clears the text. Every branch sets the color, so a row reused
            // after a red status returns to the content color.
            if (attendance.getAttendanceStatus() != 0) {
                // These status numbers differ from the codes in getAttendanceTypeItems: status 1
                // here shows late, where that list codes late as "2".
                switch (attendance.getAttendanceStatus()) {
                    case 1:
                        holder.attendanceType.setText(R.string.be_late);
                        holder.attendanceType.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                    case 2:
                        holder.attendanceType.setText(R.string.leave_early);
                        holder.attendanceType.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                    case 3:
                        holder.attendanceType.setText(R.string.un_sign);
                        holder.attendanceType.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                    case 4:
                        holder.attendanceType.setText(R.string.un_sign_off);
                        holder.attendanceType.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                    default:
                        holder.attendanceType.setText("");
                        holder.attendanceType.setTextColor(context.getResources().getColor(R.color.content_text));
                        break;
                }
            } else {
                // Type 0 or null is sign-in, and any other value is sign-off.
                holder.attendanceType.setText((attendance.getType() == null || attendance.getType() == 0) ? R.string.sign_in : R.string.sign_off);
                holder.attendanceType.setTextColor(context.getResources().getColor(R.color.content_text));
            }
            // Shows the position text, or the none string when it is empty.
            holder.gpsLocation.setText(!StringUtils.isEmpty(attendance.getPosition()) ? attendance.getPosition() : context.getString(R.string.none));
            // The time prefers the client execute time and falls back to the create time, and a
            // null Date or epoch zero counts as missing. With a client time of 0 and a create time
            // set, the create time is shown; with both missing, the none string is shown.
            if ((attendance.getClientExecuteTime() == null || attendance.getClientExecuteTime().getTime() == 0)
                    && (attendance.getCreateTime() == null || attendance.getCreateTime().getTime() == 0)) {
                holder.attendanceTime.setText(context.getString(R.string.none));
            } else if (attendance.getClientExecuteTime() != null && attendance.getClientExecuteTime().getTime() != 0) {
                holder.attendanceTime.setText(DateUtils.formatShortTime(attendance.getClientExecuteTime().getTime()));
            } else {
                holder.attendanceTime.setText(DateUtils.formatShortTime(attendance.getCreateTime().getTime()));
            }
            if (StringUtils.isEmpty(attendance.getNote())) {
                holder.note.setText(R.string.none);
            } else {
                holder.note.setText(attendance.getNote());
            }
            // The time title follows the type alone. A late sign-in (status 1, type 0) is still
            // titled as sign-in time.
            if (attendance.getType() == null || attendance.getType() == 0) {
                holder.signInTimeTitle.setText(context.getString(R.string.sign_in_time1));
            } else {
                holder.signInTimeTitle.setText(context.getString(R.string.sign_off_time1));
            }
        }
    }

    public static void bindKeepWatch(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            PatrolLoop item = (PatrolLoop)record;
            // A mission id of 0 or none marks a temporary patrol that is not tied to a line. Only a
            // mission-based loop looks up its patrol line.
            if (item.getKeepWatchMissionId() == null || item.getKeepWatchMissionId() == 0) {
                holder.patrolLineName.setText(R.string.temp_keep_watch);
            } else {
                // A mission-based loop whose patrol line cannot be found shows the unknown-line
                // string rather than a blank.
                if (item.getPatrolLine() != null) {
                    holder.patrolLineName.setText(item.getPatrolLine().getPatrolLineName());
                } else {
                    holder.patrolLineName.setText(R.string.unknown_line);
                }
            }
            // The loop builds its own result label from the context.
            holder.result.setText(item.getResultCodeText(context));
            // Result code 3 (or none) is drawn gray, and every other code is drawn red. The color is
            // set on every bind so that recycled views do not keep an old color.
            if (item.getResultCode() == null || item.getResultCode() == 3) {
                holder.result.setTextColor(context.getResources().getColor(R.color.gray));
            } else if (item.getResultCode() != 0 && item.getResultCode() != 4) {
                holder.result.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.result.setTextColor(context.getResources().getColor(R.color.red));
            }

            // Only a null executor list falls back to the unknown-user string. A non-null list,
            // even an empty one, goes to getExecutorsNames.
            if (item.getExecutors() != null) {
                holder.executor.setText(item.getExecutorsNames());
            } else {
                holder.executor.setText(R.string.unknown_user);
            }
            // The start time is formatted with no null check, so every non-empty loop needs a
            // start time.
            holder.time.setText(DateUtils.formatShortTime(item.getStartTime().getTime()));
        }
    }

    public static void bindInspection(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            InspectionLoop item = (InspectionLoop)record;
            // A mission id of 0 marks a temporary inspection, which shows the temporary-inspection
            // label instead of a line name.
            if (item.getInspectionMissionId() == 0) {
                holder.patrolLineName.setText(context.getString(R.string.temp_inspection));
            } else {
                // Any other mission id looks up the inspection line, and falls back to the
                // unknown-line string when none is attached.
                if (item.getInspectionLine() != null) {
                    holder.patrolLineName.setText(item.getInspectionLine().getInspectionLineName());
                } else {
                    holder.patrolLineName.setText(R.string.unknown_line);
                }
            }
            holder.result.setText(item.getResultCodeText(context));
            // The colors follow the same rule as bindKeepWatch: code 3 (or none) is gray and every
            // other code is red.
            if (item.getResultCode() == null || item.getResultCode() == 3) {
                holder.result.setTextColor(context.getResources().getColor(R.color.gray));
            } else if (item.getResultCode() != 0 && item.getResultCode() != 4) {
                holder.result.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.result.setTextColor(context.getResources().getColor(R.color.red));
            }
            // Follows the same executor rule as bindKeepWatch: only a null list shows the
            // unknown-user string.
            if (item.getExecutors() != null) {
                holder.executor.setText(item.getExecutorsNames());
            } else {
                holder.executor.setText(R.string.unknown_user);
            }
            holder.time.setText(DateUtils.formatShortTime(item.getStartTime().getTime()));
        }
    }

    public static void bindMaintenanceMission(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            MaintenanceMission maintenanceMission = (MaintenanceMission)record;
            holder.missionSequence.setText(maintenanceMission.getMissionSequence());
            if (maintenanceMission.getCreator() != null) {
                holder.creator.setText(maintenanceMission.getCreator().getUserName());
            } else {
                holder.creator.setText(R.string.unknown_user);
            }
            // UserUtils joins the executor names, using the context for any text it needs.
            holder.missionExecutor.setText(UserUtils.getUserNames(maintenanceMission.getExecutors(), context));
            holder.equipmentType.setText(maintenanceMission.getEquipmentType().getEquipmentTypeName());
            holder.buildingName.setText(maintenanceMission.getBuilding().getBuildingName());
            // The counts go through String.valueOf for the same reason as the meter amount: a bare
            // int given to setText is read as a resource id.
            holder.totalEquipmentCount.setText(String.valueOf(maintenanceMission.getEquipmentQuantity()));
            holder.doneEquipmentCount.setText(String.valueOf(maintenanceMission.getCompletedQuantity()));
            // Mission dates show the day only (yyyy/MM/dd), unlike the short date-time used for
            // the other record kinds.
            holder.startTime.setText(DateUtils.formatDate("yyyy/MM/dd", maintenanceMission.getStartTime()));
            holder.cutoffTime.setText(DateUtils.formatDate("yyyy/MM/dd", maintenanceMission.getCutoffTime()));
            holder.missionNote.setText(StringUtils.isEmpty(maintenanceMission.getNote()) ? context.getString(R.string.none) : maintenanceMission.getNote());
            // The type name is resolved once and placed into three format strings, so the executor
            // and equipment count titles all name the same maintenance kind.
            String typeName = RecordTypeHelper.getRecordTypeName(maintenanceMission.getMaintenanceTypeId(), context);
            holder.executorTitle.setText(String.format(context.getString(R.string.executor_format), typeName));
            holder.totalEquipmentCountTitle.setText(String.format(context.getString(R.string.total_equipment_count_format), typeName));
            holder.doneEquipmentCountTitle.setText(String.format(context.getString(R.string.done_equipment_count_format), typeName));
            // The icon is gray done when missionStatus is 1, and also when status is -1 while
            // missionStatus is not 1; every other combination shows red undone. For example,
            // missionStatus 0 with status -1 shows gray, and missionStatus 0 with status 2 shows
            // red.
            if (maintenanceMission.getMissionStatus() == 1) {
                holder.statusIcon.setImageResource(R.drawable.done_gray);
            } else {
                if (maintenanceMission.getStatus() == -1) {
                    holder.statusIcon.setImageResource(R.drawable.done_gray);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.undone_red);
                }
            }
        }
    }

    public static void bindMaintenance(RecordAdapter.RecordViewHolder holder, Record record, Context context) {
        if (record.isEmpty()) {
            holder.topView.setVisibility(View.INVISIBLE);
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            MaintenanceRecord maintenanceRecord = (MaintenanceRecord)record;
            holder.maintenanceSequence.setText(maintenanceRecord.getRecordSequence());
            if (maintenanceRecord.getHandler() != null) {
                holder.maintenanceExecutor.setText(maintenanceRecord.getHandler().getUserName());
            } else {
                holder.maintenanceExecutor.setText(R.string.unknown_user);
            }
            // When the equipment is missing, the name and the location both fall back together.
            // The location text comes from the equipment itself, not from BuildingManager.
            Equipment equipment = maintenanceRecord.getEquipment();
            if (equipment != null) {
                holder.maintenanceEquipmentName.setText(equipment.getEquipmentName());
                holder.maintenanceLocation.setText(equipment.getEquipmentLocation());
            } else {
                holder.maintenanceEquipmentName.setText(R.string.unknown_equipment);
                holder.maintenanceLocation.setText(R.string.unknown_location);
            }
            if (StringUtils.isEmpty(maintenanceRecord.getNote())) {
                holder.maintenanceNote.setText(R.string.none);
            } else {
                holder.maintenanceNote.setText(maintenanceRecord.getNote());
            }
            // Only the executor title is formatted with the type name in this row; the maintenance
            // layout holds no count titles.
            String typeName = RecordTypeHelper.getRecordTypeName(maintenanceRecord.getMaintenanceTypeId(), context);
            holder.maintenanceExecutorTitle.setText(String.format(context.getString(R.string.executor_format), typeName));
        }
    }

    /**
     * Builds placeholder records flagged empty and tagged with the given type. The bind methods
     * draw each one as a hidden row in that type's layout.
     */
    public static List<Record> createEmptyRecords(int count, int type) {
        // A count of zero returns a new empty list. A negative count also gives an empty list,
        // because the while condition fails at once.
        if (count == 0)
            return new ArrayList<>();

        int i = 0;
        List<Record> records = new ArrayList<>();
        // Each pass creates a new Record, so a count of 3 gives three separate placeholders, each
        // flagged empty with the same type.
        while (i < count) {
            i++;
            Record record = new Record();
            record.setEmpty(true);
            record.setRecordsType(type);
            records.add(record);

        }
        return records;
    }

}
