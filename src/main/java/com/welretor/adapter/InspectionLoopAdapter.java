/*
 * Turns a list of InspectionLoop records into ListView rows, each summarising one inspection run:
 * executors, building, line name, time slot, result status and a done-versus-total progress
 * figure. Each row is filled by looking up the loop's ids in the UserManager, InspectionManager,
 * BuildingManager and EquipmentManager singletons. The list can be swapped with setLoops, have one
 * entry replaced by its unique tag with replaceLoop, or gain a new entry at the front with
 * addLoop, and the view is redrawn when the list changes. Row binding runs inside one try block.
 * An exception there is reported to MobclickAgent, and the fields after the failing step keep
 * whatever the view last showed.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InspectionLoopAdapter extends BaseListAdapter {
    private Activity activity;
    private List<InspectionLoop> loops;

    public InspectionLoopAdapter(Activity activity, List<InspectionLoop> loops) {
        this.activity = activity;
        // A null argument becomes an empty list so that getCount and getView have a list to read.
        // setLoops stores its argument as given.
        if (loops == null) this.loops = new ArrayList<>();
        else this.loops = loops;
    }

    public List<InspectionLoop> getLoops() {
        return loops;
    }

    public void setLoops(List<InspectionLoop> loops) {
        this.loops = loops;
        this.notifyDataSetChanged();
    }

    /**
     * Matches by getUniqueTag rather than equals and swaps only the first entry with the same tag,
     * in place, so the row keeps its position. If no tag matches, the list is unchanged but the
     * view is still refreshed.
     */
    public void replaceLoop(InspectionLoop loop) {
        if (loop == null) return;
        for (int i = 0; i < loops.size(); i++) {
            if (loops.get(i).getUniqueTag().equals(loop.getUniqueTag())) {
                loops.remove(i);
                loops.add(i, loop);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public void addLoop(InspectionLoop loop) {
        if (loop == null) return;
        // Creates a one-item list when the list is null. Otherwise the loop goes to index 0 unless
        // an equal loop, by equals, is already present, in which case nothing changes and no
        // redraw is requested.
        if (loops == null) {
            loops = new ArrayList<>();
            loops.add(loop);
            this.notifyDataSetChanged();
        } else if (!loops.contains(loop)) {
            loops.add(0, loop);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return loops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not tied to a particular loop.
        return position;
    }

    @Override
    public int getCount() {
        return loops.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InspectionLoop loop = loops.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_inspection_record_mission_item, parent, false);
            holder.executorView = (TextView) convertView.findViewById(R.id.executor);
            holder.inspectionLineNameView = (TextView) convertView.findViewById(R.id.inspection_line_name);
            holder.timeSlotView = (TextView) convertView.findViewById(R.id.time_slot);
            holder.buildingNameView = (TextView) convertView.findViewById(R.id.building_name);
            holder.recordStatusView = (TextView) convertView.findViewById(R.id.record_status);
            holder.totalLocationCountView = (TextView) convertView.findViewById(R.id.total_location_count);
            holder.totalTitleView = (TextView) convertView.findViewById(R.id.total_title);
            holder.doneLocationCountView = (TextView) convertView.findViewById(R.id.done_location_count);
            holder.missionProgressView = (TextView) convertView.findViewById(R.id.mission_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Executor ids arrive as one comma-separated string. "12" resolves a single user
            // directly, and "12,34" goes through getUserNamesFromIds with 2 as its second
            // argument. An empty string splits into one empty element, so it falls through to the
            // none label.
            String[] executors = loop.getExecutorIds().split(",");
            if (executors.length == 1 && !StringUtils.isEmpty(executors[0])) {
                User user = UserManager.getInstance().findUser(Long.valueOf(executors[0]));
                holder.executorView.setText(UserUtils.getUserName(user, activity));
            } else if (executors.length > 1) {
                String names = UserUtils.getUserNamesFromIds(loop.getExecutorIds(), 2, activity);
                holder.executorView.setText(names);
            } else {
                holder.executorView.setText(R.string.none);
            }
            // A mission id of null or 0 counts as no mission. In that case the building is derived
            // from the loop's records instead.
            if (loop.getInspectionMissionId() != null && loop.getInspectionMissionId() != 0) {
                InspectionMission mission = InspectionManager.getInstance().getMissionById(loop.getInspectionMissionId());
                if (mission != null) {
                    Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
                    holder.buildingNameView.setText(building != null ? building.getBuildingName() : activity.getString(R.string.unknown_building));
                } else {
                    holder.buildingNameView.setText(activity.getString(R.string.unknown_building));//没有找到任务，仍然提示未知楼盘
                }
            } else {
                // Records are found by the loop's unique tag. Having none shows the none label;
                // otherwise only the first record decides the building.
                List<InspectionRecord> records = InspectionManager.getInstance().getRecordsByTag(loop.getUniqueTag());
                Building building = null;
                if (records == null || records.size() <= 0) {
                    holder.buildingNameView.setText(activity.getString(R.string.none));
                } else {
                    /**通过第一条记录找楼盘*/
                    if (records.get(0).getType() == 1) { //按位置巡检
                        // Type 1 records carry a location id that is used directly. Any other type
                        // goes through the equipment's site location, and each step of that chain
                        // is null-checked before the building lookup.
                        building = BuildingManager.getInstance().getBuildingOfLocation(records.get(0).getLocationId());
                    } else {
                        Equipment equipment = EquipmentManager.getInstance().getEquipment(records.get(0).getEquipmentId());
                        if (equipment != null && equipment.getEquipmentSiteLocation() != null && equipment.getEquipmentSiteLocation().getLocationId() != null) {
                            building = BuildingManager.getInstance().getBuildingOfLocation(equipment.getEquipmentSiteLocation().getLocationId());
                        }
                    }
                    holder.buildingNameView.setText(building != null ? building.getBuildingName() : activity.getString(R.string.unknown_building));
                }
            }
            // A line id of null or 0 marks a temporary inspection. A non-zero id that is not in
            // the local store shows the unknown-line label, and in both cases the total title is
            // left as it was.
            if (loop.getInspectionLineId() != null && loop.getInspectionLineId() != 0) {
                InspectionLine line = InspectionManager.getInstance().findLineLocal(loop.getInspectionLineId());
                if (line != null) {
                    holder.inspectionLineNameView.setText(line.getInspectionLineName());
                    if (line.getLineType() == 1) {
                        holder.totalTitleView.setText(activity.getResources().getString(R.string.inspection_location_total1));
                    } else {
                        holder.totalTitleView.setText(activity.getResources().getString(R.string.inspection_equipment_total1));
                    }
                } else {
                    holder.inspectionLineNameView.setText(R.string.unknown_line);
                }
            } else {
                holder.inspectionLineNameView.setText(R.string.temp_inspection);
            }
            // Both times must be non-null here. A null throws into the catch below, so the status,
            // counts and progress for this row are not set.
            String time1 = DateUtils.formatTimeOfDay(loop.getStartTime().getTime());
            String time2 = DateUtils.formatTimeOfDay(loop.getEndTime().getTime());
            holder.timeSlotView.setText(time1 + "-" + time2);
            holder.recordStatusView.setText(loop.getResultCodeText(activity));

            // The status text is gray only when the result code is 3 and the field status is null
            // or 0; every other combination is red.
            if (loop.getResultCode() == 3 && (loop.getFieldStatus() == null || loop.getFieldStatus() == 0))
                holder.recordStatusView.setTextColor(activity.getResources().getColor(R.color.gray));
            else
                holder.recordStatusView.setTextColor(activity.getResources().getColor(R.color.red));

            // A null mission or finish count is shown as 0.
            int pointCount = loop.getMissionPointCount() != null ? loop.getMissionPointCount() : 0;
            holder.totalLocationCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), pointCount));
            holder.doneLocationCountView.setText(String.format(activity.getResources().getString(R.string.quantity_format), loop.getFinishPointCount() != null ? loop.getFinishPointCount() : 0));
            int progress = 0;
            // Progress is an integer percent, truncated: 7 finished of 9 gives 700 / 9 = 77%. Both
            // counts must be positive to enter the division, which also keeps the divisor from
            // being zero.
            if (loop.getFinishPointCount() != null && loop.getFinishPointCount() > 0 && loop.getMissionPointCount() != null && loop.getMissionPointCount() > 0) {
                progress = loop.getFinishPointCount() * 100 / loop.getMissionPointCount();
            }
            holder.missionProgressView.setText(progress + "%");
            // Below 100 is red. 100 or more, which includes a finish count above the mission
            // count, is green.
            if (progress < 100) {
                holder.missionProgressView.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                holder.missionProgressView.setTextColor(activity.getResources().getColor(R.color.green));
            }
        } catch (Exception e) {
            // The exception is logged and then sent to the analytics service, and the partly
            // filled row is still returned.
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }
        return convertView;
    }

    class ViewHolder {
        TextView executorView;
        TextView inspectionLineNameView;
        TextView timeSlotView;
        TextView buildingNameView;
        TextView recordStatusView;
        TextView totalTitleView;
        TextView totalLocationCountView;
        TextView doneLocationCountView;
        TextView missionProgressView;
    }
}
