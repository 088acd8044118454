/*
 * Shows maintenance missions as rows of a ListView-style list, with row views reused through a
 * holder kept in each view's tag. getView inflates or reuses a row, then bindMissionView fills it
 * with counts, executors, a status label or cutoff block, progress, equipment type and note. The
 * put, replace and remove methods edit the adapter's own list in place, matching missions on
 * missionId together with maintenanceTypeId, and then ask the list to redraw. Any exception during
 * binding is printed and reported through MobclickAgent instead of being thrown out of getView.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMission;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DateUtils;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class MaintenanceMissionAdapter extends BaseListAdapter<MaintenanceMission> {
    /**
     * Backing list read by getCount, getItem and getView and edited in place by the put, replace
     * and remove methods, so it must be a mutable list; a caller holding the same list object sees
     * those edits.
     */
    private List<MaintenanceMission> missions;
    private Activity activity;

    public MaintenanceMissionAdapter(Activity activity, List<MaintenanceMission> missions) {
        this.activity = activity;
        this.missions = missions;
    }

    /**
     * Passes the new list to the base class through setItems and also keeps it here, because this
     * adapter's counts and rows come from this field; the redraw comes last so the list view sees
     * the new size.
     */
    public void updateMissions(List<MaintenanceMission> missions) {
        setItems(missions);
        this.missions = missions;
        notifyDataSetChanged();
    }


    public List<MaintenanceMission> getMissions() {
        return missions;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not stay attached to a mission across inserts or
        // removals.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final MaintenanceMission maintenanceMission = missions.get(position);
        // A fresh holder is built on every call but kept only when a row is inflated; a recycled
        // row brings back its own holder from its tag.
        MissionViewHolder missionViewHolder = new MissionViewHolder();
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_maintenance_mission_item, viewGroup, false);
            missionViewHolder.cutoffTime = (TextView) view.findViewById(R.id.cutoff_time);
            missionViewHolder.executor = (TextView) view.findViewById(R.id.mission_executor);

            missionViewHolder.equipmentTypeName = (TextView) view.findViewById(R.id.equipment_type_name);

            missionViewHolder.cycles = (TextView) view.findViewById(R.id.cycles);
            missionViewHolder.missionStatus = (TextView) view.findViewById(R.id.mission_status);

            missionViewHolder.executorTitle = (TextView) view.findViewById(R.id.executor_title);

            missionViewHolder.doneEquipmentCount = (TextView) view.findViewById(R.id.done_equipment_count);
            missionViewHolder.totalEquipmentCount = (TextView) view.findViewById(R.id.total_equipment_count);

            missionViewHolder.doneEquipmentCountTitle = (TextView) view.findViewById(R.id.done_equipment_count_title);
            missionViewHolder.totalEquipmentCountTitle = (TextView) view.findViewById(R.id.total_equipment_count_title);

            missionViewHolder.cutoffDay = (TextView) view.findViewById(R.id.cutoff_day);
            missionViewHolder.note = (TextView) view.findViewById(R.id.note);
            missionViewHolder.cutoffTimeLayout = (LinearLayout) view.findViewById(R.id.cutoff_time_ll);
            missionViewHolder.missionProgress = (TextView) view.findViewById(R.id.mission_progress);
            // Storing the holder in the tag lets recycled rows skip all the findViewById lookups
            // above.
            view.setTag(missionViewHolder);
        } else {
            missionViewHolder = (MissionViewHolder) view.getTag();
        }
        // A failure here is printed and sent to MobclickAgent as an error report, and the row is
        // returned as it stands so one bad mission does not break the whole list.
        try {
            bindMissionView(maintenanceMission, missionViewHolder, position);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }
        return view;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void putMission(MaintenanceMission newMission) {
        // Matches on both missionId and maintenanceTypeId, so the same mission id with another
        // type is a separate row. The first match is replaced at its own index, keeping its
        // position; with no match the mission is appended. Unboxing means both ids must be
        // non-null on every listed mission and on the new one.
        boolean exist = false;
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getMissionId().longValue() == newMission.getMissionId().longValue() && missions.get(i).getMaintenanceTypeId().intValue() == newMission.getMaintenanceTypeId().intValue()) {
                missions.remove(i);
                missions.add(i, newMission);
                exist = true;
                break;
            }
        }
        if (!exist) {
            missions.add(newMission);
        }
        notifyDataSetChanged();
    }


    /**
     * Null is ignored. A matching mission is swapped in where it already sits, not moved up; only
     * a mission with no match is inserted at index 0, e.g. new N into [A, B] gives [N, A, B].
     */
    public void putMissionFirst(MaintenanceMission newMission) {
        if (newMission == null) {
            return;
        }
        boolean exist = false;
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getMissionId().longValue() == newMission.getMissionId().longValue() && missions.get(i).getMaintenanceTypeId().intValue() == newMission.getMaintenanceTypeId().intValue()) {
                missions.remove(i);
                missions.add(i, newMission);
                exist = true;
                break;
            }
        }
        if (!exist) {
            missions.add(0, newMission);
        }
        notifyDataSetChanged();
    }

    /**
     * A mission with no matching row is not added: the list stays as it was and only a redraw
     * happens.
     */
    public void replaceMission(MaintenanceMission mission) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getMissionId().longValue() == mission.getMissionId().longValue() && missions.get(i).getMaintenanceTypeId().intValue() == mission.getMaintenanceTypeId().intValue()) {
                missions.remove(i);
                missions.add(i, mission);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Removes only the first row whose missionId and maintenanceTypeId both match, so the passed
     * object need not be the listed instance.
     */
    public void removeMission(MaintenanceMission maintenanceMission) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getMissionId().longValue() == maintenanceMission.getMissionId().longValue() && missions.get(i).getMaintenanceTypeId().intValue() == maintenanceMission.getMaintenanceTypeId().intValue()) {
                missions.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Fills one row in this order: executors and counts, titles built by feeding the
     * RecordTypeHelper type name into each format string, then status or cutoff, progress,
     * equipment type and note. An exception stops binding at that point and is reported, so the
     * remaining views keep what the recycled row last showed.
     */
    private void bindMissionView(MaintenanceMission mission, MissionViewHolder missionViewHolder, int position) {
        try {
            String executeType = RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId(), activity);
            missionViewHolder.executor.setText(UserUtils.getUserNames(mission.getExecutors(), activity));
            missionViewHolder.totalEquipmentCount.setText(String.format(activity.getString(R.string.quantity_format), mission.getEquipmentQuantity()));
            missionViewHolder.totalEquipmentCountTitle.setText(String.format(activity.getString(R.string.total_equipment_count_format), executeType));
            missionViewHolder.doneEquipmentCount.setText(String.format(activity.getString(R.string.quantity_format), mission.getCompletedQuantity()));
            missionViewHolder.doneEquipmentCountTitle.setText(String.format(activity.getString(R.string.done_equipment_count_format), executeType));
            missionViewHolder.executorTitle.setText(String.format(activity.getString(R.string.executor_format), executeType));
            // Checks run in this order, so a mission with missionStatus 1 shows as done even when
            // its status is -1. Only missions matching none of the three get the cutoff block, and
            // every branch sets both visibilities so a recycled row never shows the label and the
            // cutoff block together.
            if (mission.getMissionStatus() == 1) {
                missionViewHolder.missionStatus.setVisibility(View.VISIBLE);
                missionViewHolder.cutoffTimeLayout.setVisibility(View.GONE);
                missionViewHolder.missionStatus.setText(R.string.status_mission_done);
                missionViewHolder.missionStatus.setTextColor(activity.getResources().getColor(R.color.green));
            } else if (mission.getStatus() == -1) {
                missionViewHolder.missionStatus.setVisibility(View.VISIBLE);
                missionViewHolder.cutoffTimeLayout.setVisibility(View.GONE);
                missionViewHolder.missionStatus.setText(R.string.status_mission_canceled);
                missionViewHolder.missionStatus.setTextColor(activity.getResources().getColor(R.color.gray));
            } else if (mission.getMissionStatus() == 2) {
                missionViewHolder.missionStatus.setVisibility(View.VISIBLE);
                missionViewHolder.cutoffTimeLayout.setVisibility(View.GONE);
                missionViewHolder.missionStatus.setText(R.string.status_mission_expire);
                missionViewHolder.missionStatus.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                missionViewHolder.missionStatus.setVisibility(View.GONE);
                missionViewHolder.cutoffTimeLayout.setVisibility(View.VISIBLE);
                if (mission.getCutoffTime() != null) {
                    // dayDiff comes from DateUtils.daysBetween from now to the cutoff and is shown
                    // as a plain number next to the formatted cutoff date.
                    int dayDiff = DateUtils.daysBetween(new Date(), mission.getCutoffTime());
                    missionViewHolder.cutoffTime.setText(DateUtils.formatMillis("yyyy-MM-dd", mission.getCutoffTime().getTime()));
                    missionViewHolder.cutoffDay.setText(String.valueOf(dayDiff));

                    // Remaining days are shown in red once they fall under the threshold of the mission cycle
                    switch (mission.getMissionCycle()) {
                        // Example: cycle 3 with dayDiff 16 is green and with 15 red; cycle 6 is
                        // red at any value. A cycle outside 1 to 7 sets no color, so the day count
                        // keeps whatever color the recycled row last had.
                        case 1:
                        case 2:
                            if (dayDiff > 30) {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                            } else {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            break;
                        case 3:
                            if (dayDiff > 15) {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                            } else {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            break;
                        case 4:
                            if (dayDiff > 5) {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                            } else {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            break;
                        case 5:
                            if (dayDiff > 2) {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                            } else {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            break;
                        case 6:
                            missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            break;
                        case 7:
                            if (dayDiff > 3) {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                            } else {
                                missionViewHolder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                            }
                            break;
                    }
                } else {
                    // Without a cutoff time the row shows the none string and a dash, leaving the
                    // day count's color unchanged.
                    missionViewHolder.cutoffTime.setText(R.string.none);
                    missionViewHolder.cutoffDay.setText("-");
                }
            }

            // Integer percentage rounded down: 3 done of 8 gives 300 / 8 = 37%. Nothing done
            // leaves 0 without dividing, so a zero equipment quantity is harmless then; a positive
            // done count over a zero quantity throws ArithmeticException, which the catch below
            // reports.
            int progress = 0;
            if (mission.getCompletedQuantity() > 0) {
                progress = mission.getCompletedQuantity() * 100 /
                    mission.getEquipmentQuantity();
            }
            // Capped so that 12 done of 10 shows 100% rather than 120%.
            if (progress > 100) {
                progress = 100;
            }
            missionViewHolder.missionProgress.setText(progress + "%");
            // Anything under 100% is red; only a fully done mission turns green.
            if (progress < 100) {
                missionViewHolder.missionProgress.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                missionViewHolder.missionProgress.setTextColor(activity.getResources().getColor(R.color.green));
            }

            // The type is looked up by id in the EquipmentTypeManager singleton; an id it does not
            // know shows the unknown-equipment string.
            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(mission.getEquipmentTypeId());
            missionViewHolder.equipmentTypeName.setText(equipmentType != null ? equipmentType.getEquipmentTypeName() : activity.getResources().getString(R.string.unknown_equipment));
            // A blank note shows the none string, so a recycled row never keeps an earlier
            // mission's note.
            missionViewHolder.note.setText(StringUtils.isBlank(mission.getNote()) ? activity.getString(R.string.none) : mission.getNote());
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }
    }


    /**
     * Child views of one row, found once at inflation and then read from the view's tag.
     */
    class MissionViewHolder {
        TextView cutoffTime;
        TextView executor;
        TextView equipmentTypeName;
        TextView cycles;
        TextView missionStatus;
        TextView note;
        TextView executorTitle;
        TextView doneEquipmentCount;
        TextView totalEquipmentCount;
        TextView doneEquipmentCountTitle;
        TextView totalEquipmentCountTitle;
        TextView cutoffDay;
        LinearLayout cutoffTimeLayout;
        TextView missionProgress;

    }
}
