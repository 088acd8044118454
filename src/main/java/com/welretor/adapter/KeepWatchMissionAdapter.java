/*
 * Lists patrol loops, one row per loop, showing executors, building, patrol line, time span,
 * result status, point counts and completion percent. Each row caches its text views in a holder
 * stored in the view tag. Related data is looked up through the KeepWatchService and
 * BuildingManager singletons each time a row is bound. Callers share the loops list through
 * getLoops and setLoops, and addLoop puts new loops at the top. An exception while filling a row
 * is printed and reported through MobclickAgent, so a bad loop leaves a partly filled row instead
 * of breaking the list.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KeepWatchMissionAdapter extends BaseListAdapter {
    private Activity activity;
    private List<PatrolLoop> loops;

    public KeepWatchMissionAdapter(Activity activity, List<PatrolLoop> loops) {
        this.activity = activity;

        // A null list becomes an empty one so getCount and getItem work before any data arrives.
        if (loops == null) {
            this.loops = new ArrayList<>();
        } else {
            this.loops = loops;
        }
    }

    public List<PatrolLoop> getLoops() {
        return loops;
    }

    /**
     * The list is stored as given; callers must not pass null, because getCount calls size on this
     * field.
     */
    public void setLoops(List<PatrolLoop> loops) {
        this.loops = loops;
        notifyDataSetChanged();
    }

    /**
     * Puts a new loop at index 0 so it appears first. A null loop is ignored, and a loop already
     * in the list (by equals) is not added twice. If the list is null, it is created with this
     * loop as its only entry.
     */
    public void addLoop(PatrolLoop loop) {
        if (loop == null) {
            return;
        }
        if (loops == null) {
            loops = new ArrayList<>();
            loops.add(loop);
            notifyDataSetChanged();
        } else if (!loops.contains(loop)) {
            loops.add(0, loop);
            notifyDataSetChanged();
        }
    }


    @Override
    public Object getItem(int position) {
        return loops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row position, not the loop.
        return position;
    }

    @Override
    public int getCount() {
        return loops.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatrolLoop loop = loops.get(position);
        View view;
        KeepWatchMissionViewHolder holder = new KeepWatchMissionViewHolder();
        // Child views are looked up only when a new row is inflated; a recycled row takes the
        // holder stored in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_keep_watch_record_mission_item, parent, false);
            holder.executorText = (TextView) view.findViewById(R.id.executor);
            holder.lineNameText = (TextView) view.findViewById(R.id.inspection_line_name);
            holder.timeText = (TextView) view.findViewById(R.id.keep_watch_time);
            holder.buildingNameText = (TextView) view.findViewById(R.id.building_name);
            holder.statusText = (TextView) view.findViewById(R.id.record_status);
            holder.totalCountText = (TextView) view.findViewById(R.id.total_location_count);
            holder.doneCountText = (TextView) view.findViewById(R.id.done_location_count);
            holder.progressText = (TextView) view.findViewById(R.id.mission_progress);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (KeepWatchMissionViewHolder) convertView.getTag();
        }

        try {
            if (StringUtils.isBlank(loop.getExecutorNames(activity))) {
                holder.executorText.setText(activity.getString(R.string.unknown_user));
            } else {
                holder.executorText.setText(loop.getExecutorNames(activity));
            }

            // A null or zero mission id means the building comes from the keep-watch record found
            // by the loop's unique tag, via that record's location id. Otherwise it comes from the
            // loaded mission's building id. Each missing step falls back to an unknown or none
            // label.
            if (loop.getKeepWatchMissionId() == null || loop.getKeepWatchMissionId() == 0L) {
                KeepWatchRecord record = KeepWatchService.getInstance().getRecordByTag(loop.getUniqueTag());
                if (record != null) {
                    Building building = BuildingManager.getInstance().getBuildingOfLocation(record.getLocationId());
                    if (building != null) {
                        holder.buildingNameText.setText(building.getBuildingName());
                    } else {
                        holder.buildingNameText.setText(activity.getString(R.string.unknown_building));
                    }
                } else {
                    holder.buildingNameText.setText(activity.getString(R.string.none));
                }
            } else {
                KeepWatchMission mission = KeepWatchService.getInstance().loadMission(loop.getKeepWatchMissionId());
                if (mission != null) {
                    Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
                    if (building != null) {
                        holder.buildingNameText.setText(building.getBuildingName());
                    } else {
                        holder.buildingNameText.setText(activity.getString(R.string.unknown_building));
                    }
                } else {
                    holder.buildingNameText.setText(activity.getString(R.string.unknown_building));
                }
            }

            // A null or zero patrol line id shows the temporary keep-watch label instead of a line
            // name.
            if (loop.getPatrolLineId() == null || loop.getPatrolLineId() == 0) {
                holder.lineNameText.setText(R.string.temp_keep_watch);
            } else {
                PatrolLine patrolLine = KeepWatchService.getInstance().loadPatrolLine(loop.getPatrolLineId());
                if (patrolLine != null) {
                    holder.lineNameText.setText(patrolLine.getPatrolLineName());
                } else {
                    holder.lineNameText.setText(R.string.unknown_line);
                }

            }

            // Start and end times are read without null checks; if either is null, the exception
            // goes to the catch below, and the fields after this point are not updated.
            String startTime = DateUtils.formatTimeOfDay((loop.getStartTime().getTime()));
            String endTime = DateUtils.formatTimeOfDay(loop.getEndTime().getTime());
            holder.timeText.setText(startTime + "-" + endTime);

            holder.statusText.setText(loop.getResultCodeText(activity));
            // Result code 3 is drawn in gray and every other code in red.
            if (loop.getResultCode() == 3) {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.gray));
            } else {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.red));
            }
            // Null point counts are shown as 0.
            holder.totalCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format),
                    loop.getMissionPointCount() == null ? 0 : loop.getMissionPointCount()));
            holder.doneCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format),
                    loop.getFinishPointCount() == null ? 0 : loop.getFinishPointCount()));

            // Truncating integer percent of finished over mission points: 2 of 3 gives 200 / 3 =
            // 66. It stays 0 when either count is null or zero, which also keeps the division from
            // running on a zero divisor.
            int percent = 0;
            if (loop.getFinishPointCount() != null && loop.getFinishPointCount() > 0 && loop.getMissionPointCount() != null && loop.getMissionPointCount() > 0) {
                percent = loop.getFinishPointCount() * 100 / loop.getMissionPointCount();
            }
            holder.progressText.setText(percent + "%");
            // Below 100 the percent is red; 100 or above it is green.
            if (percent < 100) {
                holder.progressText.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                holder.progressText.setTextColor(activity.getResources().getColor(R.color.green));
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }

        return view;
    }

    /**
     * Caches the row's text views so a recycled row skips the view lookups.
     */
    class KeepWatchMissionViewHolder {
        TextView executorText;
        TextView lineNameText;
        TextView timeText;
        TextView buildingNameText;
        TextView statusText;
        TextView totalCountText;
        TextView doneCountText;
        TextView progressText;
    }
}
