package com.welretor.activity.maintenance;

import android.view.View;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.Location;
import com.welretor.event.BaseDetailEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.MissionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail of one detection or upkeep mission, opened with its id under "mission_id". "qrcode_id" or
 * "location_id" name the place being worked on, "is_do_work" shows the single do-work button, and
 * a "remind_time" newer than the last refresh makes the page refresh on opening.
 */
public class MaintenanceMissionDetailActivity extends BaseMaintenanceMissionDetailActivity {
    private long remindTime;
    private boolean isDoWork;

    /**
     * The mission this page shows.
     */
    @Override
    protected long getMissionId() {
        return missionId;
    }

    /**
     * Reads the extras and shows the stored mission; the mission is downloaded when it is not
     * stored yet, when a reminder is newer than the last refresh, or when that refresh is over ten
     * minutes old.
     */
    @Override
    protected void loadMission() {
        missionId = getIntent().getLongExtra("mission_id", 0);
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        remindTime = getIntent().getLongExtra("remind_time", 0);
        isDoWork = getIntent().getBooleanExtra("is_do_work", false);
        if (!StringUtils.isEmpty(qrcodeId)) {
            Location location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            locationId = location != null ? location.getLocationId() : 0;
        } else {
            locationId = getIntent().getLongExtra("location_id", 0);
        }
        if (missionId == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_delete_or_not_found);
            PageNavigator.finishActivitySlide(this);
            return;
        }
        mission = MissionManager.getInstance().getMission(missionId);
        buttonLayout.setVisibility(View.GONE);
        doWorkButton.setVisibility(View.GONE);
        assignButton.setVisibility(View.GONE);
        if (mission == null) {
            refreshListView.setRefreshing();
            return;
        }
        MissionManager.getInstance().fillMissionDetails(mission);
        if (mission.getStatus() != null && mission.getStatus().intValue() == -1) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
        }
        showMission();
        long refreshTime = getRefreshTime();
        if (remindTime > refreshTime || System.currentTimeMillis() - refreshTime > 600000L) {
            refreshListView.setRefreshing();
        }
    }

    /**
     * Binds the mission, then shows the actions the current user has on it.
     */
    @Override
    protected void showMission() {
        super.showMission();
        if (mission != null) {
            updateActions();
        }
    }

    /**
     * Executors of a live, unfinished mission may work on it; its creator may edit or delete it
     * and assign it while it has no executor.
     */
    private void updateActions() {
        long userId = EwinApplication.getUserUniqueId();
        boolean live = mission.getStatus() == null || mission.getStatus().intValue() != -1;
        boolean undone = mission.getMissionStatus() != null && mission.getMissionStatus().intValue() == 0;
        boolean executor = MissionExecutorManager.getInstance().hasExecutor(missionId,
                mission.getMaintenanceTypeId().intValue(), userId);
        if (live && undone && executor) {
            doWorkButton.setVisibility(isDoWork ? View.VISIBLE : View.GONE);
            buttonLayout.setVisibility(isDoWork ? View.GONE : View.VISIBLE);
        } else {
            doWorkButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
        boolean creator = mission.getCreatorId() != null && mission.getCreatorId().longValue() == userId;
        boolean unassigned = mission.getExecutors() == null || mission.getExecutors().isEmpty();
        assignButton.setVisibility(live && undone && creator && unassigned ? View.VISIBLE : View.GONE);
        if (live) {
            if (creator) {
                setupTitleMoreMenu(titleView, "maintenance_detail");
            } else if (executor) {
                setupTitleMoreMenu(titleView, "add_material");
            }
        }
    }

    /**
     * Has the material apply list read again.
     */
    @Override
    protected void refreshMaterialApplies() {
        EventBus.getDefault().post(new BaseDetailEvent(110));
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return mission != null ? mission.getMaintenanceTypeId() : null;
    }

    @Override
    protected boolean isReplyEnabled() {
        return true;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return true;
    }

    @Override
    protected boolean isMaterialEnabled() {
        return true;
    }
}
