/*
 * Shows malfunction missions as list rows, each with equipment name, executors, cutoff date,
 * location, demand, description and a status label. The adapter keeps its own reference to the
 * mission list and reads rows from it in getView, so setMissions updates both that reference and
 * the base adapter's data before redrawing. The replace, update-or-add and remove methods edit
 * that shared list in place and then notify the list view. Binding pulls missing details from
 * MalfunctionManager, EquipmentManager and BuildingManager, and every branch writes every row
 * view, so recycled rows carry nothing over.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.Arrays;
import java.util.List;

public class MalfunctionMissionAdapter extends BaseListAdapter<MalfunctionMission> {
    private Activity activity;
    private long selectedTroubleId = 0;
    /**
     * Same list the base adapter was given. getView indexes into it directly, and the edit methods
     * call remove and add on it, so it has to be a mutable list.
     */
    private List<MalfunctionMission> missions;

    public MalfunctionMissionAdapter(Activity context, List<MalfunctionMission> missions) {
        super(missions);

        this.activity = context;
        this.missions = missions;
    }

    public void setSelectedTroubleId(long selectedTroubleId) {
        this.selectedTroubleId = selectedTroubleId;
    }

    /**
     * Both references are swapped so that getView, which reads this field, and the base adapter
     * see the same list. The redraw comes last so it uses the new data.
     */
    public void setMissions(List<MalfunctionMission> missions) {
        setData(missions);
        this.missions = missions;
        notifyDataSetChanged();
    }

    public List<MalfunctionMission> getMissions() {
        return missions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MalfunctionMission mission = missions.get(position);

        // A holder is built on every call, but on the recycled path it is replaced by the one
        // stored in the view's tag, so the findViewById lookups run only once per inflated row.
        MissionViewHolder viewHolder = new MissionViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_malfunction_mission_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.equipment_name);
            viewHolder.executorView = (TextView) convertView.findViewById(R.id.mission_executor);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.cutoff_time);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
            viewHolder.demandView = (TextView) convertView.findViewById(R.id.demand);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.confirm_status);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.malfunction_desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MissionViewHolder) convertView.getTag();
        }

        bindMission(mission, viewHolder);

        return convertView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Matches by equals, not by trouble id as the next two methods do, and swaps only the first
     * match in place so the row keeps its position. With no match the list is unchanged but still
     * redrawn.
     */
    public void replaceMission(MalfunctionMission newMission) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).equals(newMission)) {
                missions.remove(i);
                missions.add(i, newMission);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Compares trouble ids as primitive longs, so two different Long objects with the same value
     * match, and a null trouble id on either side throws. A known mission keeps its position,
     * while an unknown one goes to index 0 and so appears at the top. Example: ids [7, 3] with a
     * new 5 give [5, 7, 3].
     */
    public void updateOrAddMission(MalfunctionMission newMission) {
        boolean isContain = false;
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getTroubleId().longValue() == newMission.getTroubleId().longValue()) {
                missions.remove(i);
                missions.add(i, newMission);
                isContain = true;
                break;
            }
        }

        if (!isContain) {
            missions.add(0, newMission);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first mission whose trouble id equals the given one's; nothing else on the
     * argument is compared.
     */
    public void removeMission(MalfunctionMission removeMission) {
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getTroubleId().longValue() == removeMission.getTroubleId().longValue()) {
                missions.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    private void bindMission(MalfunctionMission mission, MissionViewHolder viewHolder) {
        if (mission.getExecutors() == null) {
            viewHolder.executorView.setText(
                    activity.getResources().getString(R.string.un_assign));
        } else {
            viewHolder.executorView.setText(
                    UserUtils.getUserNames(mission.getExecutors(), activity));
        }

        if (mission.getCutoffTime() == null) {
            viewHolder.timeView.setText(
                    activity.getResources().getString(R.string.no_fill));
        } else {
            viewHolder.timeView.setText(DateUtils.formatDateOnly(mission.getCutoffTime().getTime()));
        }

        if (!StringUtils.isEmpty(mission.getDemand())) {
            viewHolder.demandView.setText(mission.getDemand());
        } else {
            viewHolder.demandView.setText(R.string.no_note);
        }

        // The mission's own report wins; only when it has none is a report looked up by trouble id
        // from MalfunctionManager.
        MalfunctionReport report = mission.getReport();
        if (report == null) {
            report = MalfunctionManager.getInstance().getReport(mission.getTroubleId());
        }

        if (report != null) {
            // A report with an empty equipment id and a type id that is null or 0 is shown under a
            // fixed literal name. A type id of 5 with no equipment id still goes to
            // MalfunctionViewUtil for its name.
            if (StringUtils.isEmpty(report.getEquipmentId()) &&
                    (report.getEquipmentTypeId() == null || report.getEquipmentTypeId().longValue() == 0L)) {
                viewHolder.nameView.setText("其它维修");
            } else {
                MalfunctionViewUtil.bindEquipmentName(activity, report, viewHolder.nameView);
            }
            if (report.getLocationId() != null) {
                String locationStr = BuildingManager.getInstance().getLocationPath(report.getLocationId());
                viewHolder.locationView.setText(locationStr);
            } else {
                viewHolder.locationView.setText(R.string.unknown_location);
            }
            viewHolder.descView.setText(report.getNote());
        } else {
            // Without any report, the row falls back to the latest record for this trouble and to
            // that record's equipment.
            MalfunctionRecord record = MalfunctionManager.getInstance().getLatestRecord(mission.getTroubleId());
            if (record != null) {
                // Side effect during binding: the mission's records are replaced by a fixed-size
                // list holding just this latest record.
                mission.setRecords(Arrays.asList(record));
                Equipment equipment = EquipmentManager.getInstance().getEquipment(record.getEquipmentId());
                if (equipment != null) {
                    viewHolder.nameView.setText(equipment.getEquipmentName());
                    String locationStr = BuildingManager.getInstance().getLocationPath(
                            EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId()));
                    viewHolder.locationView.setText(locationStr);
                } else {
                    viewHolder.nameView.setText(activity.getString(R.string.none));
                    viewHolder.locationView.setText(R.string.unknown_location);
                }
            } else {
                viewHolder.nameView.setText(activity.getString(R.string.none));
                viewHolder.locationView.setText(R.string.unknown_location);
            }
            // With no report there is no note to show, so the description gets the none text.
            viewHolder.descView.setText(R.string.none);
        }

        bindStatus(viewHolder, mission);
    }

    /**
     * The checks run in order, so a troubleStatus of 2 shows the done label even when status is
     * -1. Canceled is tested against status, while every other label is tested against
     * troubleStatus. Any value that matches nothing hides the label.
     */
    private void bindStatus(MissionViewHolder viewHolder, MalfunctionMission mission) {
        if (mission.getTroubleStatus() == 2) {
            viewHolder.statusView.setText(R.string.status_mission_done);
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.gray));
            viewHolder.statusView.setVisibility(View.VISIBLE);
        } else if (mission.getStatus() == -1) {
            viewHolder.statusView.setText(R.string.status_mission_canceled);
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.gray));
            viewHolder.statusView.setVisibility(View.VISIBLE);
        } else if (mission.getTroubleStatus() == 4) {
            viewHolder.statusView.setText(activity.getString(R.string.status_mission_un_select_confrim_user));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
        } else if (mission.getTroubleStatus() == 5) {
            // Example: two confirm relations whose first user is named A give the name A followed
            // by the deng string, put into the format string. A null first user leaves the name
            // empty, and no relations fall back to the plain unconfirmed text.
            if (mission.getConfirmRelations() != null && mission.getConfirmRelations().size() > 0) {
                String confirmName = "";
                User confirmUser = mission.getConfirmRelations().get(0).getConfirmUser();
                if (confirmUser != null) {
                    confirmName = confirmUser.getUserName();
                }
                if (mission.getConfirmRelations().size() > 1) {
                    confirmName += activity.getString(R.string.deng);
                }
                viewHolder.statusView.setText(
                        String.format(
                                activity.getString(R.string.status_mission_un_confirm_format),
                                confirmName));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                viewHolder.statusView.setText(activity.getString(R.string.status_mission_un_confirm));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        } else if (mission.getTroubleStatus() == 1) {
            viewHolder.statusView.setText(activity.getString(R.string.undone));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's text views in the view tag; each field is set only when the row is first
     * inflated.
     */
    class MissionViewHolder {
        TextView nameView;
        TextView executorView;
        TextView timeView;
        TextView locationView;
        TextView descView;
        TextView demandView;
        TextView statusView;
    }
}
