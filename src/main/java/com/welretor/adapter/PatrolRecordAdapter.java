/*
 * Shows a patrol mission's record as one list: the line's sorted locations first, then the patrol
 * loops. Positions below locations.size() map to locations, and the rest map to loops at position
 * minus that size. getCount, getItemViewType and both bind methods rely on that split. Location
 * rows draw a timeline with connector lines, a colored status circle and an upload marker. Loop
 * rows show a time-range day header, result, executors, time span and line name. bindLoop reads
 * the mission's start and end times for headers, and errors while binding a loop are printed and
 * reported through MobclickAgent.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchRecordHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatrolRecordAdapter extends BaseListAdapter {

    /**
     * View type ids: TYPE_LOCATION for the leading location rows, TYPE_LOOP for the rows after
     * them.
     */
    private final int TYPE_LOCATION = 0x01;
    private final int TYPE_LOOP = 0x02;
    /**
     * Supplies the start and end times that bindLoop uses to label and group loop rows.
     */
    private KeepWatchMission mission;

    private Activity activity;
    private List<PatrolLoop> loops;
    private List<PatrolLineLocation> locations;

    public PatrolRecordAdapter(Activity context, KeepWatchMission mission) {
        this.activity = context;
        this.mission = mission;
        loops = new ArrayList<>();
        locations = new ArrayList<>();
    }

    public void setMission(KeepWatchMission mission) {
        this.mission = mission;
        notifyDataSetChanged();
    }

    public List<PatrolLineLocation> getLocations() {
        return locations;
    }

    /**
     * Sorts the given list in place by PatrolLineLocation's natural ordering, so the caller's list
     * is reordered too.
     */
    public void setLocations(List<PatrolLineLocation> locations) {
        this.locations = locations;


        Collections.sort(locations);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 locations and 2 loops, positions 0 to 2 are locations and 3 to 4 are loops.
        if (position < locations.size()) {
            return TYPE_LOCATION;
        }
        return TYPE_LOOP;
    }

    /**
     * Each entry whose location id matches is replaced at the same index, then the list is
     * re-sorted because the new data may change the order. Ids are compared as long values, so a
     * null id on either side throws. A location with no match is not added.
     */
    public void updateLocation(PatrolLineLocation location) {
        if (location == null) {
            return;
        }
        for (int i = 0; i < locations.size(); i++) {
            if (location.getLocationId().longValue() == locations.get(i).getLocationId().longValue()) {
                locations.remove(i);
                locations.add(i, location);
            }
        }
        Collections.sort(locations);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first loop with an equal unique tag at its index and returns; if none matches,
     * the loop is inserted at the top. Loops are not re-sorted here.
     */
    public void updateLoop(PatrolLoop loop) {
        if (loop == null) {
            return;
        }
        for (int i = 0; i < loops.size(); i++) {
            if (loop.getUniqueTag().equals(loops.get(i).getUniqueTag())) {
                loops.remove(loops.get(i));
                loops.add(i, loop);
                notifyDataSetChanged();
                return;
            }
        }
        loops.add(0, loop);
        notifyDataSetChanged();
    }

    public void setLoops(List<PatrolLoop> loops) {
        this.loops = loops;
        notifyDataSetChanged();
    }

    public List<PatrolLoop> getLoops() {
        return loops;
    }

    @Override
    public int getCount() {
        // Total rows are all locations followed by all loops.
        return locations.size() + loops.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
        PatrolRecordViewHolder holder;
        // Views are inflated per type, and a recycled view comes back only for the same type, so
        // the tag's holder has the fields this type needs.
        if (convertView == null) {
            holder = new PatrolRecordViewHolder();
            if (type == TYPE_LOCATION) {
                view = LayoutInflater.from(activity).inflate(R.layout.list_inspection_location_record_item, parent, false);
                holder.locationText = (TextView) view.findViewById(R.id.location);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.topLine = view.findViewById(R.id.line1);
                holder.bottomLine = view.findViewById(R.id.line2);
                holder.circle = view.findViewById(R.id.circle);
                holder.bottom = view.findViewById(R.id.bottom);
                holder.uploadingIcon = (ImageView) view.findViewById(R.id.uploading);
            }else {
                view = LayoutInflater.from(activity).inflate(R.layout.list_patrolling_record, parent, false);
                holder.dayText = (TextView) view.findViewById(R.id.day);
                holder.lineNameText = (TextView) view.findViewById(R.id.patrol_line_name);
                holder.resultText = (TextView) view.findViewById(R.id.result);
                holder.executorText = (TextView) view.findViewById(R.id.executor);
                holder.timeText = (TextView) view.findViewById(R.id.time);
            }
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (PatrolRecordViewHolder) convertView.getTag();
        }
        if(type == TYPE_LOCATION){
            bindLocation(position, holder);
        }else {
            bindLoop(position, holder);
        }

        return view;
    }

    private void bindLoop(int position, PatrolRecordViewHolder holder) {
        try {
            // The loop index is the position minus the location count: position 4 with 3 locations
            // is loop 1.
            PatrolLoop data = loops.get(position - locations.size());
            String time = DateUtils.describeTimeRange(data.getStartTime(), mission.getStartTime(), mission.getEndTime());

            // The header text is always set. The first loop row always shows it, and later rows
            // hide it when KeepWatchRecordHelper.isInTimeRange places the previous loop's end time
            // and this one's in the same mission time range.
            holder.dayText.setText(time);

            //判断是否显示巡更记录对应的时间日期
            if (position > locations.size()) {
                //判断是否为同一个时间段
                if (KeepWatchRecordHelper.isInTimeRange(mission.getStartTime(), mission.getEndTime(),
                        loops.get(position - locations.size() - 1).getEndTime().getTime(), data.getEndTime().getTime())) {
                    holder.dayText.setVisibility(View.GONE);
                } else {
                    holder.dayText.setVisibility(View.VISIBLE);
                }
            } else if (position == locations.size()) {
                holder.dayText.setVisibility(View.VISIBLE);
            }

            // Result code 3 and unlisted codes use gray; codes 0, 1, 2 and 4 use red.
            switch (data.getResultCode()) {
                case 0:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 1:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 2:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 3:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.gray));
                    break;
                case 4:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));

                    break;
                default:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.gray));
                    break;
            }

            holder.resultText.setText(data.getResultCodeText(activity));

            String startTime = DateUtils.formatTimeOfDay((data.getStartTime().getTime()));
            String endTime = DateUtils.formatTimeOfDay(data.getEndTime().getTime());
            holder.timeText.setText(startTime + "-" + endTime);
            String executorNames = UserUtils.getUserNamesFromIds(data.getExecutorIds(), 2, activity);
            holder.executorText.setText(executorNames);

            // A null or zero line id shows the temporary keep-watch label; otherwise the line
            // comes from KeepWatchService, with an unknown-line label if none is found.
            if (data.getPatrolLineId() == null || data.getPatrolLineId() == 0) {
                holder.lineNameText.setText(R.string.temp_keep_watch);
            } else {
                PatrolLine patrolLine = KeepWatchService.getInstance().getPatrolLine(data.getPatrolLineId());
                holder.lineNameText.setText((patrolLine != null) ? patrolLine.getPatrolLineName() : activity.getString(R.string.unknown_line));
            }

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
        }
    }

    private void bindLocation(int position, PatrolRecordViewHolder holder) {
        PatrolLineLocation location = locations.get(position);
        //上下间隔线
        if (locations.size() == 1) {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == locations.size() - 1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isBlank(location.getLocationText())) {
            holder.locationText.setText(location.getLocationText());
        } else {
            holder.locationText.setText(activity.getString(R.string.unknown_location));
        }

        // Status 0 draws a green circle and 1 a red one, setting the time text only when execute
        // text is present. Any other status draws gray with the not-yet-patrolled text.
        if (location.getStatus() == 0) {
            if (!StringUtils.isBlank(location.getExecuteText())) {
                holder.timeText.setText(location.getExecuteText());
            }
            holder.circle.setBackgroundResource(R.drawable.bg_circle_green);
        } else if (location.getStatus() == 1) {
            if (!StringUtils.isBlank(location.getExecuteText())) {
                holder.timeText.setText(location.getExecuteText());
            }
            holder.circle.setBackgroundResource(R.drawable.bg_circle_red);
        } else {
            holder.timeText.setText(R.string.un_keep_watch);
            holder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        //未上传记录
        if (location.getPostStatus() == -1 || location.getPostStatus() == 1) {
            holder.uploadingIcon.setVisibility(View.VISIBLE);
        }else {
            holder.uploadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * One holder class serves both layouts; only the fields of the inflated layout are set, and
     * the rest stay null.
     */
    class PatrolRecordViewHolder {
        TextView dayText;
        TextView lineNameText;
        TextView resultText;
        TextView executorText;
        TextView timeText;
        TextView locationText;
        View topLine;
        View bottomLine;
        View circle;
        View bottom;
        ImageView uploadingIcon;

    }
}
