/*
 * Shows maintenance missions in a RecyclerView using the same row layout as the ListView mission
 * adapter. onCreateViewHolder inflates a row whose holder looks up its child views once;
 * onBindViewHolder casts to that holder and bindMissionViewHolder fills the texts, wires the
 * optional click listener, then runs bindProgress and bindStatus. A click passes the holder's
 * adapter position, which getMission turns back into a mission or null. removeMission deletes one
 * mission and signals a single-item removal.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMission;
import com.welretor.callback.ViewClickListener;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DateUtils;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.Date;
import java.util.List;

public class MissionRecyclerAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ViewClickListener clickListener;
    /**
     * Held by reference and annotated non-null; getItemCount and binding read it directly and
     * removeMission edits it in place.
     */
    private List<MaintenanceMission> missions;

    public MissionRecyclerAdapter(@NonNull Activity activity, @NonNull List<MaintenanceMission> missions) {
        this.activity = activity;
        this.missions = missions;
    }

    /**
     * Rows bound while no listener is set get no click handler until they are bound again; rows
     * that already have one call whichever listener this field holds at click time.
     */
    public void setClickListener( ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns null for any out-of-range position, including the -1 that getAdapterPosition gives
     * for a holder whose row is being removed, so click handlers should check for null.
     */
    @Nullable
    public MaintenanceMission getMission(int position) {
        if (missions != null && position >= 0 && position < missions.size()) {
            return missions.get(position);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return missions.size();
    }

    /**
     * The view type is ignored; every row uses the same layout.
     */
    public MissionRecyclerViewHolder createMissionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_maintenance_mission_item, parent, false);
        return new MissionRecyclerViewHolder(view);
    }

    /**
     * Exceptions from the helper lookups or from the division in bindProgress are not caught here
     * and propagate out of onBindViewHolder.
     */
    public void bindMissionViewHolder(final MissionRecyclerViewHolder holder, int position) {
        MaintenanceMission mission = missions.get(position);
        String executeType = RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId(), activity);
        holder.executor.setText(UserUtils.getUserNames(mission.getExecutors(), activity));
        holder.totalEquipmentCount.setText(String.format(activity.getString(R.string.quantity_format), mission.getEquipmentQuantity()));
        holder.totalEquipmentCountTitle.setText(String.format(activity.getString(R.string.total_equipment_count_format), executeType));
        holder.doneEquipmentCount.setText(String.format(activity.getString(R.string.quantity_format), mission.getCompletedQuantity()));
        holder.doneEquipmentCountTitle.setText(String.format(activity.getString(R.string.done_equipment_count_format), executeType));
        holder.executorTitle.setText(String.format(activity.getString(R.string.executor_format), executeType));
        holder.note.setText(StringUtils.isBlank(mission.getNote()) ? activity.getString(R.string.none) : mission.getNote());
        EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(mission.getEquipmentTypeId());
        holder.equipmentTypeName.setText(equipmentType != null ? equipmentType.getEquipmentTypeName() : activity.getResources().getString(R.string.unknown_equipment));
        // The handler reads getAdapterPosition when clicked rather than the bound position, so it
        // reflects inserts and removals made since binding.
        if (clickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
        }

        bindProgress(mission, holder);
        bindStatus(mission, holder);
    }


    /**
     * Integer percentage rounded down, e.g. 5 done of 8 gives 62%. It is not capped, so 12 done of
     * 10 shows 120% in green. Nothing done gives 0% without dividing; a positive done count over a
     * zero quantity throws ArithmeticException.
     */
    private void bindProgress(MaintenanceMission mission, MissionRecyclerViewHolder holder) {
        int progress = 0;
        if (mission.getCompletedQuantity() > 0) {
            progress = mission.getCompletedQuantity() * 100 / mission.getEquipmentQuantity();
        }
        holder.missionProgress.setText(progress + "%");
        if (progress < 100) {
            holder.missionProgress.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            holder.missionProgress.setTextColor(activity.getResources().getColor(R.color.green));
        }
    }


    /**
     * missionStatus 1 is tested before status -1, so done wins over canceled. Each branch sets
     * both visibilities so a recycled holder shows only one of the status label and the cutoff
     * block.
     */
    private void bindStatus(MaintenanceMission mission, MissionRecyclerViewHolder holder) {
        if (mission.getMissionStatus() == 1) {
            holder.missionStatus.setVisibility(View.VISIBLE);
            holder.cutoffTimeLayout.setVisibility(View.GONE);
            holder.missionStatus.setText(R.string.status_mission_done);
            holder.missionStatus.setTextColor(activity.getResources().getColor(R.color.green));
        } else if (mission.getStatus() == -1) {
            holder.missionStatus.setVisibility(View.VISIBLE);
            holder.cutoffTimeLayout.setVisibility(View.GONE);
            holder.missionStatus.setText(R.string.status_mission_canceled);
            holder.missionStatus.setTextColor(activity.getResources().getColor(R.color.gray));
        } else if (mission.getMissionStatus() == 2) {
            holder.missionStatus.setVisibility(View.VISIBLE);
            holder.cutoffTimeLayout.setVisibility(View.GONE);
            holder.missionStatus.setText(R.string.status_mission_expire);
            holder.missionStatus.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            holder.missionStatus.setVisibility(View.GONE);
            holder.cutoffTimeLayout.setVisibility(View.VISIBLE);
            if (mission.getCutoffTime() != null) {
                // dayDiff comes from DateUtils.daysBetween from now to the cutoff and is shown as
                // a plain number beside the formatted date.
                int dayDiff = DateUtils.daysBetween(new Date(), mission.getCutoffTime());
                holder.cutoffTime.setText(DateUtils.formatMillis("yyyy-MM-dd", mission.getCutoffTime().getTime()));
                holder.cutoffDay.setText(String.valueOf(dayDiff));

                // Remaining days are shown in red once they fall under the threshold of the mission cycle
                switch (mission.getMissionCycle()) {
                    // Example: cycle 4 turns red at 5 days or fewer and stays green at 6; cycle 6
                    // is red at any value. A cycle outside 1 to 7 sets no color, leaving the one
                    // from the holder's previous binding.
                    case 1:
                    case 2:
                        if (dayDiff > 30) {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                        } else {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        }
                        break;
                    case 3:
                        if (dayDiff > 15) {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                        } else {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        }
                        break;
                    case 4:
                        if (dayDiff > 5) {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                        } else {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        }
                        break;
                    case 5:
                        if (dayDiff > 2) {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                        } else {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        }
                        break;
                    case 6:
                        holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        break;
                    case 7:
                        if (dayDiff > 3) {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.green));
                        } else {
                            holder.cutoffDay.setTextColor(activity.getResources().getColor(R.color.red));
                        }
                        break;
                }
            } else {
                // Without a cutoff the holder shows the none string and a dash, and the day
                // count's color is left as it was.
                holder.cutoffTime.setText(R.string.none);
                holder.cutoffDay.setText("-");
            }
        }

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMissionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MissionRecyclerViewHolder.
        bindMissionViewHolder((MissionRecyclerViewHolder) holder, position);
    }


    /**
     * Child views of one row, looked up once in the constructor; rootView is the view that
     * receives the click handler.
     */
    class MissionRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView cutoffTime;
        TextView executor;
        TextView equipmentTypeName;
        TextView cycles;
        TextView missionStatus;

        TextView executorTitle;
        TextView doneEquipmentCount;
        TextView totalEquipmentCount;
        TextView doneEquipmentCountTitle;
        TextView totalEquipmentCountTitle;
        TextView cutoffDay;
        TextView note;
        LinearLayout cutoffTimeLayout;
        TextView missionProgress;
        View rootView;
        public MissionRecyclerViewHolder(View itemView) {
            super(itemView);
            cutoffTime = (TextView) itemView.findViewById(R.id.cutoff_time);
            executor = (TextView) itemView.findViewById(R.id.mission_executor);
            equipmentTypeName = (TextView) itemView.findViewById(R.id.equipment_type_name);
            cycles = (TextView) itemView.findViewById(R.id.cycles);
            missionStatus = (TextView) itemView.findViewById(R.id.mission_status);
            executorTitle = (TextView) itemView.findViewById(R.id.executor_title);
            doneEquipmentCount = (TextView) itemView.findViewById(R.id.done_equipment_count);
            totalEquipmentCount = (TextView) itemView.findViewById(R.id.total_equipment_count);
            doneEquipmentCountTitle = (TextView) itemView.findViewById(R.id.done_equipment_count_title);
            totalEquipmentCountTitle = (TextView) itemView.findViewById(R.id.total_equipment_count_title);
            cutoffDay = (TextView) itemView.findViewById(R.id.cutoff_day);
            note = (TextView) itemView.findViewById(R.id.note);
            cutoffTimeLayout = (LinearLayout) itemView.findViewById(R.id.cutoff_time_ll);
            missionProgress = (TextView) itemView.findViewById(R.id.mission_progress);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }

    /**
     * Null is ignored. indexOf matches through MaintenanceMission.equals rather than by the two
     * ids the ListView adapter compares; when found, notifyItemRemoved updates just that row
     * instead of redrawing the whole list.
     */
    public void removeMission(MaintenanceMission mission) {
        if (mission == null) {
            return;
        }
        int index = missions.indexOf(mission);
        if (index > -1) {
            missions.remove(index);
            notifyItemRemoved(index);
        }
    }
}
