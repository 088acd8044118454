/*
 * Lists the missions of one type found at a place and opens the detail screen for the one tapped.
 * The place comes either from a scanned code, turned into a location id through BuildingManager,
 * or straight from a location_id extra. getMissions loads by code when one is present and by
 * location otherwise. The list is built once in onCreate. A RefreshMission event posted on the
 * EventBus later reloads or refreshes it, so the screen registers in onCreate and unregisters in
 * onDestroy.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.adapter.MissionListAdapter;
import com.welretor.bean.BaseMission;
import com.welretor.dao.Location;
import com.welretor.event.MatchMissionListEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.util.MissionLoader;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchMissionListActivity extends BaseActivity {

	/**
	 * Scanned code from the launching intent. When present it takes priority over location_id,
	 * both for loading missions and for the extras passed on to detail screens.
	 */
	private String qrcodeId;
	private int missionType;
	private MissionListAdapter missionAdapter;
	/**
	 * Stays 0 when the code matches no known location, or when neither extra is given.
	 */
	private long locationId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_mission_list);
		qrcodeId = getIntent().getStringExtra("qrcode_id");
		EventBus.getDefault().register(this);
		if (!StringUtils.isEmpty(qrcodeId)) {
			Location location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
			if (location != null)
				locationId = location.getLocationId();
		} else {
			locationId = getIntent().getLongExtra("location_id", 0);
		}
		// Record type used both to filter missions and, when none match, to name the type in the
		// empty-state message.
		missionType = getIntent().getIntExtra("mission_type", 0);
		initTitleBar();
		initMissionList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period of this screen is timed as one
		// page view.
		MobclickAgent.onPageStart(MatchMissionListActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MatchMissionListActivity.class.getSimpleName());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initTitleBar() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(getString(R.string.mission_list));
		titleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(MatchMissionListActivity.this);
			}
		});
	}

	/**
	 * Chooses between the list and the empty panel from the first load. The adapter is attached
	 * even when the list is empty or null, so refreshMissionList can later test it and replace it.
	 */
	private void initMissionList() {
		RelativeLayout missionLayout = (RelativeLayout) findViewById(R.id.mission_ll);
		LinearLayout noMissionLayout = (LinearLayout) findViewById(R.id.no_mission_ll);

		ListView listView = (ListView) findViewById(R.id.mission_list);
		TextView missionNameView = (TextView) findViewById(R.id.mission_name);
		List<BaseMission> missions = getMissions();
		if (missions == null || missions.size() == 0) {
			missionLayout.setVisibility(View.GONE);
			noMissionLayout.setVisibility(View.VISIBLE);
			// The format resource receives the type's display name from RecordTypeHelper, so the
			// empty panel names the type that had no missions.
			String typeName = RecordTypeHelper.getRecordTypeName(missionType, getApplicationContext());
			missionNameView.setText(String.format(getString(R.string.execute_temp_mission_format), typeName));
		} else {
			missionLayout.setVisibility(View.VISIBLE);
			noMissionLayout.setVisibility(View.GONE);
		}
		missionAdapter = new MissionListAdapter(this, missions);
		listView.setAdapter(missionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads the adapter field at click time rather than a list captured here, because
				// refreshMissionList may swap in a new adapter after this listener is set.
				BaseMission mission = missionAdapter.getMissions().get(position);
				openMissionDetail(mission);
			}
		});
	}

	/**
	 * Picks the detail screen from the mission's type id: 6 opens the keep-watch detail, 2 and 3
	 * the maintenance detail, 1 the inspection detail and 4 the malfunction process screen; any
	 * other id does nothing. Each screen gets the mission id under its own key, the location id,
	 * is_do_work set to true and, when present, the scanned code.
	 */
	private void openMissionDetail(BaseMission mission) {
		switch (mission.getMaintenanceTypeId()) {
			case 6:
				Intent intent = new Intent(this, KeepWatchMissionDetailActivity.class);
				intent.putExtra("keep_watch_id", mission.getMissionId());
				if (!StringUtils.isEmpty(qrcodeId)) {
					intent.putExtra("qrcode_id", qrcodeId);
				}
				intent.putExtra("location_id", locationId);
				intent.putExtra("is_do_work", true);
				PageNavigator.startActivitySlide(this, intent);
				break;
			case 3: {
				Intent maintenanceIntent = new Intent(getApplicationContext(), MaintenanceMissionDetailActivity.class);
				if (!StringUtils.isEmpty(qrcodeId)) {
					maintenanceIntent.putExtra("qrcode_id", qrcodeId);
				}
				maintenanceIntent.putExtra("location_id", locationId);
				maintenanceIntent.putExtra("mission_id", mission.getMissionId());
				maintenanceIntent.putExtra("is_do_work", true);
				PageNavigator.startActivitySlide(this, maintenanceIntent);
			}
				break;
			case 2: {
				Intent maintenanceIntent = new Intent(getApplicationContext(), MaintenanceMissionDetailActivity.class);
				maintenanceIntent.putExtra("qrcode_id", qrcodeId);
				if (!StringUtils.isEmpty(qrcodeId)) {
					maintenanceIntent.putExtra("qrcode_id", qrcodeId);
				}
				maintenanceIntent.putExtra("location_id", locationId);
				maintenanceIntent.putExtra("mission_id", mission.getMissionId());
				maintenanceIntent.putExtra("is_do_work", true);
				PageNavigator.startActivitySlide(this, maintenanceIntent);
			}
				break;
			case 1:
				Intent inspectionIntent = new Intent(this, InspectionMissionDetailActivity.class);
				inspectionIntent.putExtra("inspection_mission_id", mission.getMissionId());
				if (!StringUtils.isEmpty(qrcodeId)) {
					inspectionIntent.putExtra("qrcode_id", qrcodeId);
				}
				inspectionIntent.putExtra("location_id", locationId);
				inspectionIntent.putExtra("is_do_work", true);
				PageNavigator.startActivitySlide(this, inspectionIntent);
				break;
			case 4:
				Intent malfunctionIntent = new Intent(this, MalfunctionProcessActivity.class);
				malfunctionIntent.putExtra("trouble_id", mission.getMissionId());
				if (!StringUtils.isEmpty(qrcodeId)) {
					malfunctionIntent.putExtra("qrcode_id", qrcodeId);
				}
				malfunctionIntent.putExtra("location_id", locationId);
				malfunctionIntent.putExtra("is_do_work", true);
				PageNavigator.startActivitySlide(this, malfunctionIntent);
				break;
		}
	}

	/**
	 * Loads by scanned code when one was given, otherwise by location id and type. The result may
	 * be null or empty, and both callers treat either as no missions.
	 */
	public List<BaseMission> getMissions() {
		if (StringUtils.isEmpty(qrcodeId)) {
			return MissionLoader.getMissionsAt(missionType, locationId);
		}
		return MissionLoader.getMissions(missionType, qrcodeId);
	}


	/**
	 * Refreshes the current adapter, then shows the list or the empty panel depending on whether
	 * the list it holds is empty, mirroring the choice made in initMissionList.
	 */
	private void refreshMissionList() {
		List<BaseMission> missions = missionAdapter.getMissions();
		// A list that opened empty is loaded again, so missions added since then are shown.
		if (missions == null || missions.size() == 0) {
			missionAdapter = new MissionListAdapter(this, getMissions());
			((ListView) findViewById(R.id.mission_list)).setAdapter(missionAdapter);
			missions = missionAdapter.getMissions();
		}
		missionAdapter.refresh();
		boolean empty = missions == null || missions.size() == 0;
		findViewById(R.id.mission_ll).setVisibility(empty ? View.GONE : View.VISIBLE);
		findViewById(R.id.no_mission_ll).setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Delivered on the main thread, so the view changes in refreshMissionList happen on the UI
	 * thread. Other event types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MatchMissionListEvent event) {
		if (event.getEventType() == MatchMissionListEvent.RefreshMission) {
			refreshMissionList();
		}
	}

}
