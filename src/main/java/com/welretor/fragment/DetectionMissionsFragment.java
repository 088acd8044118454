/*
 * Lists current maintenance missions, type 2 with filter "0", on top of BaseMaintenanceFragment,
 * paging through MissionManager.getMissions. Its last pull time lives in DetectionUnreadStore:
 * saveRefreshTime writes it and getLastPullTime reads it. When the list is ready, the fragment
 * takes the stored unread count as its pending count, clears that count in the store, and
 * subscribes to DetectionFragmentEvent for row edits until the view is destroyed.
 */
package com.welretor.fragment;

import com.welretor.dao.MaintenanceMission;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.manager.MissionManager;
import com.welretor.util.DetectionUnreadStore;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetectionMissionsFragment extends BaseMaintenanceFragment {
    private String pullTimeKey = "detection_pull_time_key";
    /**
     * Snapshot of the unread count taken in onListReady; it keeps its value after the store is
     * reset to 0, so getPendingCount still returns it.
     */
    private int pendingCount;

    @Override
    protected long getLastPullTime(){
        return DetectionUnreadStore.getReadTime();
    }

    @Override
    protected String getCacheKey(){
        return pullTimeKey;
    }

    @Override
    protected String getFilter() {
        return String.valueOf(0);
    }

    @Override
    protected void onListReady() {
        // Read before the reset below; with the two lines swapped, the snapshot would always be 0.
        pendingCount = DetectionUnreadStore.getUnreadCount();
        DetectionUnreadStore.setUnreadCount(0);
        // Pairs with the unregister in onDestroyView; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void saveRefreshTime(long pullTime) {
        DetectionUnreadStore.setReadTime(pullTime);
    }

    @Override
    protected List<MaintenanceMission> getMissions() {
        // page is 1-based: page 2 starts at offset 10 and reads 10 missions.
        int firstIndex = (page - 1) * 10;
        return MissionManager.getInstance().getMissions(getMissionType(), firstIndex, 10);
    }

    @Override
    protected int getPendingCount() {
        return pendingCount;
    }

    @Override
    protected int getMissionType() {
        return 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(DetectionMissionsFragment.class.getSimpleName());
        // Besides page timing, each resume also logs a "DetectionMissionList" analytics event.
        MobclickAgent.onEvent(getActivity(), "DetectionMissionList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(DetectionMissionsFragment.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetectionFragmentEvent event) {
        switch (event.getEventType()) {
            // 9119 replaces, 9118 removes and 14 adds or replaces a mission; the history tab uses
            // 15 for that.
            case 9119:
                replaceMission(event.getMission());
                break;

            case 9118:
                removeMission(event.getMission());
                break;

            case 14:
                putMissionFirst(event.getMission());
                break;
        }
    }
}
