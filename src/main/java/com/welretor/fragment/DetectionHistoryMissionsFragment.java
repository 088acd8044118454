/*
 * Lists history maintenance missions, type 2 with filter "1,2", on top of BaseMaintenanceFragment,
 * reading each page from MissionManager.getMissionPage. It stores no pull time and reports no
 * pending count. Once the list is ready it subscribes to DetectionHistoryFragmentEvent, so events
 * can remove a mission or put one first, until the view is destroyed. Umeng page timing is paired
 * across onResume and onPause.
 */
package com.welretor.fragment;

import com.welretor.dao.MaintenanceMission;
import com.welretor.event.DetectionHistoryFragmentEvent;
import com.welretor.manager.MissionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetectionHistoryMissionsFragment extends BaseMaintenanceFragment {
    private String pullTimeKey = "detection_history_pull_time_key";

    @Override
    protected String getCacheKey(){
        return pullTimeKey;
    }

    @Override
    protected void onListReady() {
        // This registration pairs with the unregister in onDestroyView; EventBus rejects a second
        // register of the same subscriber, so the view must be destroyed before onListReady runs
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected List<MaintenanceMission> getMissions() {
        // page is 1-based: page 3 starts at offset (3 - 1) * 10 = 20 and reads 10 missions.
        int firstIndex = (page - 1) * 10;
        return MissionManager.getInstance().getMissionPage(getMissionType(), firstIndex, 10);
    }

    @Override
    protected void saveRefreshTime(long pullTime) {

    }

    @Override
    protected int getPendingCount() {
        return 0;
    }

    @Override
    protected int getMissionType() {
        return 2;
    }

    @Override
    protected String getFilter() {
        return "1,2";
    }

    @Override
    protected long getLastPullTime() {
        // Always reports that no pull time is stored, in line with saveRefreshTime above, which
        // stores nothing.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DetectionHistoryMissionsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DetectionHistoryMissionsFragment.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetectionHistoryFragmentEvent event) {
        switch (event.getEventType()) {
            // 9118 removes a mission and 15 adds or replaces one; event.getValue() must be a
            // MaintenanceMission.
            case 9118:
                removeMission((MaintenanceMission) event.getValue());
                break;

            case 15:
                putMissionFirst((MaintenanceMission) event.getValue());
                break;
        }
    }
}
