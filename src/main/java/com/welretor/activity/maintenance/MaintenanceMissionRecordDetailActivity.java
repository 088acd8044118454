package com.welretor.activity.maintenance;

import com.welretor.dao.MaintenanceMission;

/**
 * Mission detail opened from the record list, which passes the mission itself under "mission"
 * instead of its id.
 */
public class MaintenanceMissionRecordDetailActivity extends MaintenanceMissionDetailActivity {

    @Override
    protected void loadMission() {
        MaintenanceMission recordMission = (MaintenanceMission) getIntent().getSerializableExtra("mission");
        if (recordMission != null && recordMission.getMissionId() != null) {
            getIntent().putExtra("mission_id", recordMission.getMissionId().longValue());
        }
        super.loadMission();
    }
}
