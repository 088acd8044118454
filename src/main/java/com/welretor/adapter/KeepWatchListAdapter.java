/*
 * Supplies one list row per keep-watch mission, showing its patrol line, executors, current time
 * slot, building, done and total point counts and a percent progress. getView inflates a row once
 * and caches its TextViews in a MissionViewHolder kept as the view tag. When a mission lacks a
 * line or loop, getView falls back to KeepWatchService lookups, and it reads building names from
 * BuildingManager. setMissions, updateMission and addMission edit the one shared missions list and
 * redraw when they change it. Errors while binding a row are printed and reported to analytics
 * instead of propagating.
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
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeepWatchListAdapter extends BaseListAdapter<KeepWatchMission> {
	private Activity activity;
	/**
	 * Rows are read from this list by position; it holds the caller's list by reference, so
	 * updateMission and addMission change that same list.
	 */
	private List<KeepWatchMission> missions;
	private long referenceTime;

	public List<KeepWatchMission> getMissions() {
		return missions;
	}

	/**
	 * setItems is called with the new list before it is assigned to the field.
	 */
	public void setMissions(List<KeepWatchMission> missions) {
		setItems(missions);
		this.missions = missions;
		notifyDataSetChanged();
	}

	/**
	 * A null list becomes an empty one so getCount returns 0 rather than failing; a non-null list
	 * is kept by reference.
	 */
	public KeepWatchListAdapter(Activity activity, List<KeepWatchMission> missions) {

		this.activity = activity;

		if(missions == null)
			this.missions = new ArrayList<KeepWatchMission>();
		else
			this.missions = missions;
	}

	public void setReferenceTime(long date){
		this.referenceTime = date;
	}

	@Override
	public Object getItem(int i) {
		return missions.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids shift whenever addMission inserts at the top.
		return i;
	}

	@Override
	public int getCount() {
		return missions.size();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		KeepWatchMission mission = missions.get(i);
		MissionViewHolder holder = new MissionViewHolder();
		// Only a freshly inflated view gets its TextViews looked up and stored in the tag; a
		// recycled view takes its cached holder from the tag instead.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.list_keep_watch_mission_item, viewGroup, false);
			holder.lineName = (TextView) view.findViewById(R.id.patrol_line_name);
			holder.executorText = (TextView) view.findViewById(R.id.executor);
			holder.keepWatchTimeText = (TextView) view.findViewById(R.id.keep_watch_time);
			holder.buildingNameText = (TextView) view.findViewById(R.id.building_name);
			holder.totalCountText = (TextView) view.findViewById(R.id.total_location_count);
			holder.doneCountText = (TextView) view.findViewById(R.id.done_location_count);
			holder.progressText = (TextView) view.findViewById(R.id.mission_progress);

			holder.statusText = (TextView)view.findViewById(R.id.mission_status);

			view.setTag(holder);
		} else {
			holder = (MissionViewHolder) view.getTag();
		}

		try {
			holder.executorText.setText(UserUtils.getUserNames(mission.getExecutors(), activity));

			PatrolLine line = mission.getPatrolLine();

			// A mission without an attached line falls back to a KeepWatchService lookup by its
			// line id; if both give null, the row shows the unknown-line placeholders below.
			if(line == null)
				line = KeepWatchService.getInstance().getPatrolLine(mission.getPatrolLineId());

			int countDone = 0;
			if(line != null) {
				holder.lineName.setText(line.getPatrolLineName());//巡更线路名称

				// Work time is judged against the current clock on each bind, so the same mission
				// can show as in progress on one redraw and not begun on a later one.
				if(mission.isWorkTime(new Date())) {
					holder.statusText.setText(R.string.keep_watch_ing);
					holder.statusText.setTextColor(activity.getResources().getColor(R.color.blue));
					holder.keepWatchTimeText.setTextColor(activity.getResources().getColor(R.color.blue));
					// The slot for now is read as start and end millis at indexes 0 and 1, each
					// formatted as HH:mm and filled into the time_quantum string.
					long[] timeSlot = mission.getTimeSlot(new Date());
					holder.keepWatchTimeText.setText(String.format(activity.getString(R.string.time_quantum), DateUtils.formatMillis("HH:mm", timeSlot[0]), DateUtils.formatMillis("HH:mm", timeSlot[1])));//任务工作时间
					// When checkFinishPointCount passes, the mission's own finish count is used;
					// otherwise the done count is what KeepWatchService counts for the current
					// loop, taken from the mission or else looked up.
					if(mission.checkFinishPointCount()){
						countDone = mission.getFinishCount();
						holder.doneCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format), mission.getFinishCount()));//已完成巡更点数
					}
					else {
						PatrolLoop loop = mission.getCurrentLoop();

						if(loop == null)
							loop = KeepWatchService.getInstance().getCurrentLoop(mission);

						countDone = KeepWatchService.getInstance().countRecordsForLoop(loop);
						holder.doneCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format), countDone));
					}
				}
				else {
					// Outside work time countDone stays 0, so the progress below comes out as 0%.
					holder.keepWatchTimeText.setText(activity.getString(R.string.is_not_work_time));
					holder.keepWatchTimeText.setTextColor(activity.getResources().getColor(R.color.red));

					holder.doneCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format), 0));
					holder.statusText.setText(R.string.keep_watch_not_begin);
					holder.statusText.setTextColor(activity.getResources().getColor(R.color.red));
				}
			} else {
				holder.lineName.setText(R.string.unknown_line);
				holder.keepWatchTimeText.setText(R.string.none);
				holder.buildingNameText.setText("0");
				holder.doneCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format), 0));
			}

			// A null mission count shows as a total of 0.
			holder.totalCountText.setText(String.format(activity.getResources().getString(R.string.quantity_format), mission.getMissionCount() != null ? mission.getMissionCount() : 0));


			Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
			holder.buildingNameText.setText(building != null ? building.getBuildingName() : activity.getString(R.string.unknown_building));

			// Progress is the integer percent of done over total, truncated: 3 done of 8 gives 300
			// / 8 = 37, shown as 37% in red; only 100 or more turns green. With nothing done the
			// division is skipped.
			int progress = 0;
			if(countDone > 0){
				progress = countDone * 100 / mission.getMissionCount();
			}
			holder.progressText.setText(progress + "%");

			if(progress < 100)
				holder.progressText.setTextColor(activity.getResources().getColor(R.color.red));
			else
				holder.progressText.setTextColor(activity.getResources().getColor(R.color.green));
		}
		catch (Exception e) {
			// The partly bound view is still returned after a failure.
			e.printStackTrace();
			MobclickAgent.reportError(activity,e);
		}
		return view;
	}

	/**
	 * Replaces the first mission whose id matches by long value, at the same index so its row
	 * keeps its place; with no match the list is unchanged but the view still redraws.
	 */
	public void updateMission(KeepWatchMission newMission) {
		for (int i = 0; i< missions.size(); i++) {
			KeepWatchMission mission = missions.get(i);
			if (newMission.getKeepWatchMissionId().longValue() == mission.getKeepWatchMissionId().longValue()) {
				missions.remove(mission);
				missions.add(i, newMission);
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Null missions and missions already present by equals are ignored; new ones go to the top of
	 * the list.
	 */
	public void addMission(KeepWatchMission mission) {
		if(mission == null) return;

		if(!missions.contains(mission)) {
			missions.add(0, mission);
			notifyDataSetChanged();
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's TextViews so recycled rows skip findViewById.
	 */
	class MissionViewHolder {
		TextView lineName;
		TextView executorText;
		TextView keepWatchTimeText;

		TextView buildingNameText;

		TextView totalCountText;
		TextView doneCountText;

		TextView progressText;

		TextView statusText;
	}
}
