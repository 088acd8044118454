/*
 * Fills rows of an Android list with missions of several kinds, each kind getting its own row
 * layout and its own binding logic. getItemViewType maps a mission's maintenance type id to one of
 * five view-type constants. getView inflates the layout for that type once, caches its child views
 * in a ViewHolder tagged on the row, and then calls the matching bind method on every call. The
 * bind methods read the mission and fall back to singleton managers and services for lines, loops,
 * reports, records, equipment and buildings the mission does not already carry.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.BaseMission;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MissionListAdapter extends BaseListAdapter {

    /**
     * View-type constants returned by getItemViewType; the framework needs them to be distinct and
     * to run from 0 to getViewTypeCount() minus one.
     */
    private final int typeInspection = 0;
    private final int typeMaintenance = 1;
    private final int typeMaintenanceAlt = 2;
    private final int typeMalfunction = 3;
    private final int typeKeepWatch = 4;
    /**
     * Count of the view types above, returned by getViewTypeCount so recycled rows are only handed
     * back for the same type.
     */
    private final int typeCount = 5;

    /**
     * Backing list shared with the base adapter through setItems, so changes made to this list
     * show after refresh().
     */
    private List<BaseMission> missions;
    /**
     * Activity used to inflate layouts, resolve strings and colours, and report caught exceptions
     * to the analytics service.
     */
    private Activity context;

    public List<BaseMission> getMissions() {
        return missions;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the owner of the list can mutate it
     * and then call refresh().
     */
    public MissionListAdapter(Activity context, List<BaseMission> missions) {
        this.context = context;
        this.missions = missions;
        this.setItems(this.missions);
    }

    /**
     * Only notifies observers; the list itself must already have been updated by whoever holds it.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Maps maintenance type id 1 to inspection, 2 and 3 to maintenance, 4 to malfunction and 6 to
     * keep-watch; every other id, 5 included, falls to typeMaintenanceAlt and is bound as a
     * maintenance mission.
     */
    @Override
    public int getItemViewType(int position) {
        int maintenanceTypeId = missions.get(position).getMaintenanceTypeId();
        switch (maintenanceTypeId) {
            case 1:
                return typeInspection;
            case 2:
            case 3:
                return typeMaintenance;
            case 4:
                return typeMalfunction;
            case 6:
                return typeKeepWatch;
            // Because getView casts by this result, a mission whose id lands here must be a
            // MaintenanceMission, or the cast throws a ClassCastException.
            default:
                return typeMaintenanceAlt;
        }
    }

    /**
     * Inflates and caches child views only when no recycled row is passed in; a recycled
     * convertView always comes from the same view type, so its tagged holder has the fields the
     * binder needs.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseMission mission = missions.get(position);
        int type = getItemViewType(position);
        ViewHolder holder;
        // Each layout fills only its own subset of holder fields; the others stay null, so a
        // binder must touch only the fields its layout set.
        if (convertView == null) {
            holder = new ViewHolder();

            if (type == typeInspection) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_inspection_mission_item, parent, false);
                holder.executor = (TextView) convertView.findViewById(R.id.executor);
                holder.inspectionLineName = (TextView) convertView.findViewById(R.id.inspection_line_name);
                holder.totalLocationCount = (TextView) convertView.findViewById(R.id.total_location_count);
                holder.totalTitle = (TextView) convertView.findViewById(R.id.total_title);
                holder.doneCount = (TextView) convertView.findViewById(R.id.done_location_count);
                holder.timeSlot = (TextView) convertView.findViewById(R.id.time_slot);
                holder.buildingName = (TextView) convertView.findViewById(R.id.building_name);
                holder.missionProgress = (TextView) convertView.findViewById(R.id.mission_progress);
            } else if (type == typeMaintenanceAlt || type == typeMaintenance) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_maintenance_mission_item, parent, false);
                holder.cutoffTime = (TextView) convertView.findViewById(R.id.cutoff_time);
                holder.executor = (TextView) convertView.findViewById(R.id.mission_executor);
                holder.equipmentName = (TextView) convertView.findViewById(R.id.equipment_type_name);
                holder.cycles = (TextView) convertView.findViewById(R.id.cycles);
                holder.statusText = (TextView) convertView.findViewById(R.id.mission_status);
                holder.executorTitle = (TextView) convertView.findViewById(R.id.executor_title);
                holder.doneCount = (TextView) convertView.findViewById(R.id.done_equipment_count);
                holder.totalEquipmentCount = (TextView) convertView.findViewById(R.id.total_equipment_count);
                holder.doneCountTitle = (TextView) convertView.findViewById(R.id.done_equipment_count_title);
                holder.totalTitle = (TextView) convertView.findViewById(R.id.total_equipment_count_title);
                holder.cutoffDay = (TextView) convertView.findViewById(R.id.cutoff_day);
                holder.note = (TextView) convertView.findViewById(R.id.note);
                holder.cutoffTimeLayout = (LinearLayout) convertView.findViewById(R.id.cutoff_time_ll);
                holder.missionProgress = (TextView) convertView.findViewById(R.id.mission_progress);

            } else if (type == typeMalfunction) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_malfunction_mission_item, parent, false);
                holder.equipmentName = (TextView) convertView.findViewById(R.id.equipment_name);
                holder.executor = (TextView) convertView.findViewById(R.id.mission_executor);
                holder.cutoffTime = (TextView) convertView.findViewById(R.id.cutoff_time);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                holder.demand = (TextView) convertView.findViewById(R.id.demand);
                holder.statusText = (TextView) convertView.findViewById(R.id.confirm_status);
                holder.malfunctionDesc = (TextView) convertView.findViewById(R.id.malfunction_desc);
            } else if (type == typeKeepWatch) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_keep_watch_mission_item, parent, false);
                holder.patrolLineName = (TextView) convertView.findViewById(R.id.patrol_line_name);
                holder.executor = (TextView) convertView.findViewById(R.id.executor);
                holder.keepWatchTime = (TextView) convertView.findViewById(R.id.keep_watch_time);
                holder.buildingName = (TextView) convertView.findViewById(R.id.building_name);
                holder.totalLocationCount = (TextView) convertView.findViewById(R.id.total_location_count);
                holder.doneCount = (TextView) convertView.findViewById(R.id.done_location_count);
                holder.missionProgress = (TextView) convertView.findViewById(R.id.mission_progress);
            }
            // Every type value from getItemViewType matches one of the branches above, so
            // convertView is set whenever this point is reached.
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            // Reuses the holder tagged when this row was first inflated, skipping findViewById on
            // each scroll.
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on both fresh and recycled rows, so each binder must overwrite every field
        // it shows, or a recycled row keeps text from another mission.
        switch (type) {
            case typeInspection:
                bindInspection((InspectionMission) mission, holder);
                break;
            case typeMaintenance:
                bindMaintenance((MaintenanceMission) mission, holder);
                break;
            case typeMaintenanceAlt:
                bindMaintenance((MaintenanceMission) mission, holder);
                break;
            case typeMalfunction:
                bindMalfunction((MalfunctionMission) mission, holder);
                break;
            case typeKeepWatch:
                bindKeepWatch((KeepWatchMission) mission, holder);
                break;
        }
        return convertView;
    }

    /**
     * Fills a maintenance row: titles built from the record type name, executor names, counts, a
     * status or cutoff block, progress, equipment type and note; any exception is logged and
     * reported instead of reaching the list.
     */
    private void bindMaintenance(MaintenanceMission mission, ViewHolder holder) {
        try {
            // The type name is put into the executor, total and done titles, so one row layout
            // serves every maintenance record type.
            String typeName = RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId(), context);
            holder.executor.setText(UserUtils.getUserNames(mission.getExecutors(), context));
            holder.totalEquipmentCount.setText(String.format(context.getString(R.string.quantity_format), mission.getEquipmentQuantity()));
            holder.totalTitle.setText(String.format(context.getString(R.string.total_equipment_count_format), typeName));
            holder.doneCount.setText(String.format(context.getString(R.string.quantity_format), mission.getCompletedQuantity()));
            holder.doneCountTitle.setText(String.format(context.getString(R.string.done_equipment_count_format), typeName));
            holder.executorTitle.setText(String.format(context.getString(R.string.executor_format), typeName));

            // Checks run in order: mission status 1 (done) wins over status -1 (canceled), which
            // wins over mission status 2 (expired); only when none match is the cutoff block
            // shown.
            if (mission.getMissionStatus() == 1) {
                // Each branch sets the visibility of both the status text and the cutoff layout,
                // because the row may be recycled from a mission that showed the other one.
                holder.statusText.setVisibility(View.VISIBLE);
                holder.cutoffTimeLayout.setVisibility(View.GONE);
                holder.statusText.setText(R.string.status_mission_done);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
            } else if (mission.getStatus() == -1) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.cutoffTimeLayout.setVisibility(View.GONE);
                holder.statusText.setText(R.string.status_mission_canceled);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
            } else if (mission.getMissionStatus() == 2) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.cutoffTimeLayout.setVisibility(View.GONE);
                holder.statusText.setText(R.string.status_mission_expire);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.cutoffTimeLayout.setVisibility(View.VISIBLE);
                // A missing cutoff time shows the none text and a dash instead of a day count.
                if (mission.getCutoffTime() != null) {
                    Date date = new Date();
                    // Day count from now to the cutoff, as computed by DateUtils.daysBetween,
                    // shown as is.
                    int days = DateUtils.daysBetween(date, mission.getCutoffTime());
                    holder.cutoffTime.setText(DateUtils.formatMillis("yyyy-MM-dd", mission.getCutoffTime().getTime()));
                    holder.cutoffDay.setText(String.valueOf(days));
                    // remaining days show green above a threshold that depends on the mission cycle
                    switch (mission.getMissionCycle()) {
                        // For example, a cycle-3 mission with 10 days left is red because 10 is
                        // not above 15, while a cycle-1 mission with 31 days left is green.
                        case 1:
                        case 2: {
                            if (days > 30) {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.green));
                            } else {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            }
                            break;
                        }
                        case 3: {
                            if (days > 15) {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.green));
                            } else {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            }
                            break;
                        }
                        case 4: {
                            if (days > 5) {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.green));
                            } else {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            }
                            break;
                        }
                        case 5: {
                            if (days > 2) {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.green));
                            } else {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            }
                            break;
                        }
                        // Cycle 6 is always red, whatever the day count.
                        case 6: {
                            holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            break;
                        }
                        case 7: {
                            if (days > 3) {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.green));
                            } else {
                                holder.cutoffDay.setTextColor(context.getResources().getColor(R.color.red));
                            }
                            break;
                        }
                        // For other cycles no colour is set, so the text keeps whatever colour
                        // this recycled view last had.
                        default:
                            break;
                    }

                } else {
                    holder.cutoffTime.setText(R.string.none);
                    holder.cutoffDay.setText("-");
                }
            }
            // Progress stays 0 unless something is completed; the division then uses the equipment
            // quantity.
            int progress = 0;
            if (mission.getCompletedQuantity() > 0) {
                // Integer division truncates: 7 completed of 9 gives 700 / 9 = 77, so a row reads
                // 100% only when all are done.
                progress = mission.getCompletedQuantity() * 100 / mission.getEquipmentQuantity();
            }
            holder.missionProgress.setText(progress + "%");
            // Anything short of 100% is red; 100 or more is green.
            if (progress < 100) {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.green));
            }
            // Equipment type comes from the manager cache by id; an unknown id shows the
            // unknown-equipment text.
            EquipmentType type = EquipmentTypeManager.getInstance().getEquipmentType(mission.getEquipmentTypeId());
            holder.equipmentName.setText(type != null ? type.getEquipmentTypeName() : context.getResources().getString(R.string.unknown_equipment));
            // An empty or missing note shows the none text.
            holder.note.setText(StringUtils.isEmpty(mission.getNote()) ? context.getString(R.string.none) : mission.getNote());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Fills a malfunction row from the mission, its report or its latest record; this binder has
     * no try/catch, so an exception here goes to getView's caller.
     */
    private void bindMalfunction(MalfunctionMission mission, ViewHolder holder) {
        // A mission with no executor list shows the unassigned text.
        if (mission.getExecutors() == null) {
            holder.executor.setText(context.getResources().getString(R.string.un_assign));
        } else {
            holder.executor.setText(UserUtils.getUserNames(mission.getExecutors(), context));
        }
        if (mission.getCutoffTime() == null) {
            holder.cutoffTime.setText(context.getResources().getString(R.string.no_fill));
        } else {
            holder.cutoffTime.setText(DateUtils.formatDateOnly(mission.getCutoffTime().getTime()));
        }
        if (!StringUtils.isEmpty(mission.getDemand())) {
            holder.demand.setText(mission.getDemand());
        } else {
            holder.demand.setText(R.string.no_note);
        }
        // The mission's own report is preferred; only when it has none is the report looked up by
        // trouble id through the malfunction manager.
        MalfunctionReport report = mission.getReport();
        if (report == null) {
            report = MalfunctionManager.getInstance().getReport(mission.getTroubleId());
        }
        if (report != null) {
            // A report with neither an equipment id nor a non-zero equipment type id gets a fixed
            // literal label; otherwise MalfunctionViewUtil picks the equipment name.
            if (StringUtils.isEmpty(report.getEquipmentId()) && (report.getEquipmentTypeId() == null || report.getEquipmentTypeId() == 0)) {
                holder.equipmentName.setText("其它维修");
            } else {
                MalfunctionViewUtil.bindEquipmentName(context, report, holder.equipmentName);
            }
            // The location path is resolved by the building manager from the report's location id;
            // a null id shows the unknown-location text.
            if (report.getLocationId() != null) {
                String path = BuildingManager.getInstance().getLocationPath(report.getLocationId());
                holder.location.setText(path);
            } else {
                holder.location.setText(R.string.unknown_location);
            }
            holder.malfunctionDesc.setText(report.getNote());
        } else {
            // Without a report, the latest malfunction record for the trouble id supplies the
            // equipment and its location, and the description shows none.
            MalfunctionRecord record = MalfunctionManager.getInstance().getLatestRecord(mission.getTroubleId());
            if (record != null) {
                // Stores the found record on the mission as a single-element fixed-size list, so
                // the mission now carries it.
                mission.setRecords(Arrays.asList(record));
                Equipment equipment = EquipmentManager.getInstance().getEquipment(record.getEquipmentId());
                if (equipment != null) {
                    holder.equipmentName.setText(equipment.getEquipmentName());
                    // Location comes from the equipment's own location id, not from the record.
                    String path = BuildingManager.getInstance().getLocationPath(EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId()));
                    holder.location.setText(path);
                } else {
                    holder.equipmentName.setText(context.getString(R.string.none));
                    holder.location.setText(R.string.unknown_location);
                }
            } else {
                holder.equipmentName.setText(context.getString(R.string.none));
                holder.location.setText(R.string.unknown_location);
            }
            holder.malfunctionDesc.setText(R.string.none);
        }
        // Status checks run in order: trouble status 2 (done) wins over canceled status -1, then 4
        // (no confirming user chosen), 5 (awaiting confirmation), 1 (undone); any other value
        // clears the text.
        if (mission.getTroubleStatus() == 2) {
            holder.statusText.setText(R.string.status_mission_done);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
        } else if (mission.getStatus() == -1) {
            holder.statusText.setText(R.string.status_mission_canceled);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
        } else if (mission.getTroubleStatus() == 4) {
            holder.statusText.setText(context.getString(R.string.status_mission_un_select_confrim_user));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
        } else if (mission.getTroubleStatus() == 5) {
            // With confirm relations present, the first confirming user's name goes into the
            // format; a null user leaves an empty name.
            if (mission.getConfirmRelations() != null && mission.getConfirmRelations().size() > 0) {
                String username = "";
                User confirmUser = mission.getConfirmRelations().get(0).getConfirmUser();
                if (confirmUser != null) {
                    username = confirmUser.getUserName();
                }
                // With two or more confirmers a suffix string is appended to the first name
                // instead of listing them all.
                if (mission.getConfirmRelations().size() > 1) {
                    username += context.getString(R.string.deng);
                }
                holder.statusText.setText(String.format(context.getString(R.string.status_mission_un_confirm_format),
                        username));
            } else {
                holder.statusText.setText(context.getString(R.string.status_mission_un_confirm));
            }
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
        } else if (mission.getTroubleStatus() == 1) {
            holder.statusText.setText(context.getString(R.string.undone));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.statusText.setText("");
        }
    }

    /**
     * Fills a keep-watch row with executors, patrol line, current time slot, done and total
     * counts, building and progress; exceptions are printed and reported like the other binders.
     */
    private void bindKeepWatch(KeepWatchMission mission, ViewHolder holder) {
        try {
            holder.executor.setText(UserUtils.getUserNames(mission.getExecutors(), context));
            // The mission's own patrol line is preferred, with a lookup by line id through the
            // keep-watch service as the fallback.
            PatrolLine line = mission.getPatrolLine();
            if (line == null) {
                line = KeepWatchService.getInstance().getPatrolLine(mission.getPatrolLineId());
            }
            int checkCount;
            if (line != null) {
                holder.patrolLineName.setText(line.getPatrolLineName());
                // Counts are only taken inside work time; outside it the row shows the
                // not-work-time text and a done count of 0.
                if (mission.isWorkTime(new Date())) {
                    // Slot start and end in milliseconds are shown as hours and minutes of the
                    // current slot.
                    long[] slot = mission.getTimeSlot(new Date());
                    holder.keepWatchTime.setText(String.format(context.getString(R.string.time_quantum),
                            DateUtils.formatMillis("HH:mm", slot[0]),
                            DateUtils.formatMillis("HH:mm", slot[1])));

                    // When the mission says its finish count applies, that count is used;
                    // otherwise the records of the current loop are counted.
                    if (mission.checkFinishPointCount()) {
                        checkCount = mission.getFinishCount();
                        holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                                mission.getFinishCount()));
                    } else {
                        // The current loop is taken from the mission or, if absent, from the
                        // keep-watch service for this mission.
                        PatrolLoop loop = mission.getCurrentLoop();
                        if (loop == null) {
                            loop = KeepWatchService.getInstance().getCurrentLoop(mission);
                        }
                        checkCount = KeepWatchService.getInstance().countRecordsForLoop(loop);
                        holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                                checkCount));
                    }
                } else {
                    holder.keepWatchTime.setText(context.getString(R.string.is_not_work_time));
                    checkCount = 0;
                    holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                            checkCount));
                }
            } else {
                holder.patrolLineName.setText(R.string.unknown_line);
                holder.keepWatchTime.setText(R.string.none);
                checkCount = 0;
                // This text is replaced a few steps below, where the building name is set for
                // every row.
                holder.buildingName.setText("0");
                holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                        checkCount));
            }
            // A null mission count shows as 0 in the total.
            holder.totalLocationCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                    mission.getMissionCount() != null ? mission.getMissionCount() : 0));
            // Runs for every row, whether or not the patrol line was found.
            Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            holder.buildingName.setText(building != null ? building.getBuildingName() : context.getString(R.string.unknown_building));
            // Progress uses the same truncating formula as maintenance rows: 3 checked of 8 gives
            // 300 / 8 = 37%; the division by the mission count runs only when the check count is
            // above 0.
            int progress = 0;
            if (checkCount > 0) {
                progress = checkCount * 100 / mission.getMissionCount();
            }
            holder.missionProgress.setText(progress + "%");
            if (progress < 100) {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Fills an inspection row with executors, building, line name, time slot, done and total
     * counts and progress; it mirrors the keep-watch binder but with inspection lines and loops.
     */
    private void bindInspection(InspectionMission mission, ViewHolder holder) {
        try {
            String executors = UserUtils.getUserNames(mission.getExecutors(), context);
            holder.executor.setText(executors);
            // The mission's own inspection line is preferred, with a lookup by line id through the
            // inspection manager as the fallback.
            InspectionLine line = mission.getInspectionLine();
            if (line == null) {
                line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
            }
            int checkCount;
            if (line != null) {
                // The building comes straight from the mission; a null building shows the
                // unknown-building text.
                holder.buildingName.setText(mission.getBuilding() != null ? mission.getBuilding().getBuildingName() : context.getString(R.string.unknown_building));

                if (mission.isWorkTime(new Date())) {
                    long[] slots = mission.getCurrentTimeSlot();
                    String timeSlot;
                    // A slot longer than 24 hours (86,400,000 ms) is shown as month/day to
                    // month/day; a shorter one, such as 8 hours, is shown as two times of day.
                    if (slots[1] - slots[0] > 24 * 3600 * 1000) {
                        timeSlot = DateUtils.formatMillis("MM/dd", slots[0]) + "-" +
                                DateUtils.formatMillis("MM/dd", slots[1]);
                    } else {
                        timeSlot = DateUtils.formatTimeOfDay(slots[0]) + "-" +
                                DateUtils.formatTimeOfDay(slots[1]);
                    }
                    holder.timeSlot.setText(timeSlot);

                    // The choice between the mission's finish count and counting the current
                    // loop's records works as in keep-watch rows.
                    if (mission.checkFinishPointCount()) {
                        checkCount = mission.getFinishCount();
                        holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                                mission.getFinishCount()));
                    } else {
                        // The current loop is taken from the mission or, if absent, from the
                        // inspection manager for this mission.
                        InspectionLoop loop = mission.getCurrentLoop();
                        if (loop == null) {
                            loop = InspectionManager.getInstance().getCurrentLoop(mission);
                        }
                        checkCount = InspectionManager.getInstance().countRecords(loop);
                        holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                                checkCount));
                    }
                } else {
                    holder.timeSlot.setText(R.string.is_not_work_time);
                    checkCount = 0;
                    holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                            checkCount));
                }

                holder.inspectionLineName.setText(line.getInspectionLineName());
                // Line type 1 titles the total as locations; any other type titles it as
                // equipment.
                if (line.getLineType() == 1) {
                    holder.totalTitle.setText(context.getResources().getString(R.string.inspection_location_total1));
                } else {
                    holder.totalTitle.setText(context.getResources().getString(R.string.inspection_equipment_total1));
                }

            } else {
                // With no line, every line-dependent field is reset, so a recycled row does not
                // keep another mission's values.
                holder.inspectionLineName.setText(R.string.unknown_line);
                holder.timeSlot.setText(R.string.none);
                holder.totalTitle.setText(context.getResources().getString(R.string.inspection_location_total1));
                checkCount = 0;
                holder.doneCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                        checkCount));
                holder.buildingName.setText(context.getString(R.string.unknown_building));
            }
            // A null mission count shows as 0 in the total.
            holder.totalLocationCount.setText(String.format(context.getResources().getString(R.string.quantity_format),
                    mission.getMissionCount() != null ? mission.getMissionCount() : 0));
            // Progress is the done count times 100 divided by the mission count, truncated; at 100
            // or more the text turns green, below it red.
            int progress = 0;
            if (checkCount > 0) {
                progress = checkCount * 100 / mission.getMissionCount();
            }
            holder.missionProgress.setText(progress + "%");
            if (progress < 100) {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.missionProgress.setTextColor(context.getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Must stay equal to the number of distinct values getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    /**
     * Union of the child views used by all four row layouts; each layout fills only the fields it
     * has.
     */
    class ViewHolder {
        TextView cutoffTime;
        TextView executor;
        TextView doneCount;
        TextView doneCountTitle;
        TextView buildingName;
        TextView keepWatchTime;
        TextView timeSlot;
        TextView location;
        TextView equipmentName;
        TextView cycles;
        TextView patrolLineName;
        TextView inspectionLineName;
        TextView demand;
        TextView executorTitle;
        TextView spareLabel;
        TextView spareText;
        TextView totalTitle;
        TextView totalEquipmentCount;
        TextView totalLocationCount;
        TextView cutoffDay;
        TextView note;
        TextView statusText;
        TextView missionProgress;
        TextView malfunctionDesc;
        LinearLayout cutoffTimeLayout;
    }
}
