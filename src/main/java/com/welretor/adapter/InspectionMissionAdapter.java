/*
 * Binds InspectionMission objects to ListView rows showing executors, building, line name, the
 * current time slot, a not-started or in-progress status and a done-versus-total progress figure.
 * The done count is 0 when the line is unknown or the current time is outside work time. Otherwise
 * it is the mission's own finish count when checkFinishPointCount allows it, and failing that a
 * record count for the mission's current loop from InspectionManager. The mission list is held by
 * reference and can be swapped with setMissions, which also hands it to BaseListAdapter, extended
 * at the front with addMission, or have one entry replaced by mission id with updateMission. Row
 * binding is wrapped in a try block that reports failures to MobclickAgent.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InspectionMissionAdapter extends BaseListAdapter<InspectionMission> {
    private Activity activity;
    private List<InspectionMission> missions;
    private long missionId;

    public InspectionMissionAdapter(Activity activity, List<InspectionMission> missions) {
        this.activity = activity;
        // Stored as given. getCount and getView need a non-null list, and only addMission creates
        // one when it is null.
        this.missions = missions;
    }

    public void setMissionId(long missionId) {
        this.missionId = missionId;
    }

    public List<InspectionMission> getMissions() {
        return missions;
    }

    /**
     * setItems is called with the new list before the field is replaced.
     */
    public void setMissions(List<InspectionMission> missions) {
        setItems(missions);
        this.missions = missions;
        this.notifyDataSetChanged();
    }

    public void addMission(InspectionMission mission) {
        if (mission == null) return;
        // A null list is created with this mission as its only entry. Otherwise the mission goes
        // to index 0 unless an equal one is already present, in which case no redraw is requested.
        if (missions == null) {
            missions = new ArrayList<>();
            missions.add(mission);
            this.notifyDataSetChanged();
        } else if (!missions.contains(mission)) {
            missions.add(0, mission);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not tied to a mission.
        return position;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InspectionMission mission = missions.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_inspection_mission_item, parent, false);
            holder.executorView = (TextView) convertView.findViewById(R.id.executor);
            holder.lineNameView = (TextView) convertView.findViewById(R.id.inspection_line_name);
            holder.totalLocationCountView = (TextView) convertView.findViewById(R.id.total_location_count);
            holder.totalTitleView = (TextView) convertView.findViewById(R.id.total_title);
            holder.doneCountView = (TextView) convertView.findViewById(R.id.done_location_count);
            holder.timeSlotView = (TextView) convertView.findViewById(R.id.time_slot);
            holder.buildingNameView = (TextView) convertView.findViewById(R.id.building_name);
            holder.progressView = (TextView) convertView.findViewById(R.id.mission_progress);
            holder.statusView = (TextView) convertView.findViewById(R.id.mission_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            String executorNames = UserUtils.getUserNames(mission.getExecutors(), activity);
            holder.executorView.setText(executorNames);
            // Prefers the line held by the mission and falls back to InspectionManager by line id.
            // A line found neither way sends the row to the unknown-line branch, where the done
            // count stays 0.
            InspectionLine line = mission.getInspectionLine();
            if (line == null)
                line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());

            int doneCount = 0;
            if (line != null) {
                holder.buildingNameView.setText(mission.getBuilding() != null ? mission.getBuilding().getBuildingName() : activity.getString(R.string.unknown_building));
                // Work time is checked against the current clock on every bind, so the same
                // mission moves from not-started to in-progress as rows are redrawn over time.
                if (!mission.isWorkTime(new Date())) {
                    holder.timeSlotView.setText(R.string.is_not_work_time);
                    doneCount = 0;
                    holder.doneCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), doneCount));
                    holder.statusView.setText(R.string.inspection_not_begin);
                    holder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.timeSlotView.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    holder.statusView.setText(R.string.inspection_ing);
                    holder.statusView.setTextColor(activity.getResources().getColor(R.color.blue));
                    holder.timeSlotView.setTextColor(activity.getResources().getColor(R.color.blue));

                    // Index 0 is the slot's start and index 1 its end, both in epoch milliseconds.
                    long[] slot = mission.getCurrentTimeSlot();
                    String time1, time2;
                    //时段超过一天时只显示日期
                    if (slot[1] - slot[0] > 86400000L) {
                        // Spans longer than 86400000 ms, one day, show month/day: a slot from
                        // 08:00 on the 1st to 08:00 on the 3rd prints two dates. A span of exactly
                        // one day or less prints times of day.
                        time1 = DateUtils.formatMillis("MM/dd", slot[0]);
                        time2 = DateUtils.formatMillis("MM/dd", slot[1]);
                    } else {
                        time1 = DateUtils.formatTimeOfDay(slot[0]);
                        time2 = DateUtils.formatTimeOfDay(slot[1]);
                    }
                    holder.timeSlotView.setText(time1 + "-" + time2);

                    //依据finishPointCount 改变此页面显示
                    if (mission.checkFinishPointCount()) {
                        // When checkFinishPointCount approves, the mission's stored finish count
                        // is used as the done count.
                        doneCount = mission.getFinishCount();
                        holder.doneCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), mission.getFinishCount()));
                    } else {
                        // Otherwise the current loop is taken from the mission or, failing that,
                        // from InspectionManager, and its record count becomes the done count. The
                        // loop passed to countRecords may still be null.
                        InspectionLoop loop = mission.getCurrentLoop();
                        if (loop == null)
                            loop = InspectionManager.getInstance().getCurrentLoop(mission);//看看有没有
                        doneCount = InspectionManager.getInstance().countRecords(loop);
                        holder.doneCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), doneCount));
                    }
                }
                holder.lineNameView.setText(line.getInspectionLineName());

                // intValue() unboxes the line type, so a null type throws into the catch below.
                // Type 1 shows the location total title, and anything else shows the equipment
                // title.
                if (line.getLineType().intValue() == 1) {
                    holder.totalTitleView.setText(activity.getResources().getString(R.string.inspection_location_total1));
                } else {
                    holder.totalTitleView.setText(activity.getResources().getString(R.string.inspection_equipment_total1));
                }
            } else {
                // Unknown line: placeholder labels, the location-style total title and a done
                // count of 0.
                holder.lineNameView.setText(R.string.unknown_line);
                holder.timeSlotView.setText(R.string.none);
                holder.totalTitleView.setText(activity.getResources().getString(R.string.inspection_location_total1));
                holder.doneCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), doneCount));
                holder.buildingNameView.setText(activity.getString(R.string.unknown_building));
            }

            // A null mission count is shown as 0.
            int missionCount = mission.getMissionCount() != null ? mission.getMissionCount() : 0;
            holder.totalLocationCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), missionCount));

            int percent = 0;
            // Truncated integer percent: 3 done of 8 gives 300 / 8 = 37%. Only a positive done
            // count reaches the division, which uses getMissionCount() itself, so a null or zero
            // count there ends in an exception caught below.
            if (doneCount > 0)
                percent = doneCount * 100 / mission.getMissionCount();
            holder.progressView.setText(percent + "%");
            // Below 100 is red; 100 or more is green.
            if (percent < 100) {
                holder.progressView.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                holder.progressView.setTextColor(activity.getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }

        return convertView;
    }

    /**
     * Replaces the first entry whose mission id equals the given one, keeping its index. Both ids
     * are unboxed with longValue(), so neither may be null. With no match the list is unchanged
     * but the view still refreshes.
     */
    public void updateMission(InspectionMission mission) {
        for (int i = 0; i < missions.size(); i++) {
            InspectionMission temp = missions.get(i);
            if (temp.getInspectionMissionId().longValue() == mission.getInspectionMissionId().longValue()) {
                missions.remove(temp);
                missions.add(i, mission);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Redraws every row from the unchanged list, which checks work time and the current slot
     * against the clock again.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView executorView;
        TextView lineNameView;
        TextView totalLocationCountView;
        TextView doneCountView;
        TextView timeSlotView;
        TextView buildingNameView;
        TextView totalTitleView;
        TextView progressView;
        TextView statusView;
    }
}
