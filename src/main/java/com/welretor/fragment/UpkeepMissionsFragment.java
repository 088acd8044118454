/*
 * Lists open upkeep missions, type 3 with filter "0", one page at a time from MissionManager. Its
 * last pull time is read from and saved to the read time in UpkeepPrefs. Its pending count is the
 * unread count captured when the list becomes ready. While its view exists it handles EventBus
 * events that replace, remove or add missions.
 */
package com.welretor.fragment;

import com.welretor.dao.MaintenanceMission;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.manager.MissionManager;
import com.welretor.util.UpkeepPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Open upkeep missions tab; its pull time is the read time in UpkeepPrefs, so a pull also marks
 * missions read.
 */
public class UpkeepMissionsFragment extends BaseMaintenanceFragment {
    private String pullTimeKey = "upkeep_pull_time_key";
    /**
     * Captured once in onListReady; later unread changes in UpkeepPrefs do not alter it.
     */
    private int pendingCount;

    @Override
    protected long getLastPullTime() {
        return UpkeepPrefs.getReadTime();
    }

    @Override
    protected String getCacheKey() {
        return pullTimeKey;
    }

    @Override
    protected String getFilter() {
        // Filter "0", where the history tab uses "1,2".
        return String.valueOf(0);
    }

    @Override
    protected void onListReady() {
        // The unread count is read before being reset to 0, so this fragment keeps the count it
        // had when opened.
        pendingCount = UpkeepPrefs.getUnreadCount();
        UpkeepPrefs.setUnreadCount(0);
        // Paired with unregister in onDestroyView; EventBus throws if this subscriber is
        // registered again before that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void saveRefreshTime(long time) {
        // Saves the pull time as the read time, which is the value getLastPullTime returns on the
        // next load.
        UpkeepPrefs.setReadTime(time);
    }

    @Override
    protected List<MaintenanceMission> getMissions() {
        // Uses getMissions, not the history tab's getMissionPage, with the same offset of (page -
        // 1) pages.
        return MissionManager.getInstance().getMissions(getMissionType(), (page - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    protected int getPendingCount() {
        return pendingCount;
    }

    @Override
    protected int getMissionType() {
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UpkeepMissionsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UpkeepMissionsFragment.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpkeepFragmentEvent event) {
        // Unlisted event types are ignored; handlers run on the main thread, as the subscription
        // asks.
        switch (event.getEventType()) {
            // 9119: a mission changed, 9118: a mission left the list, 14: a mission was assigned.
            case 9119:
                replaceMission(event.getMission());
                break;

            case 9118:
                removeMission(event.getMission());
                break;

            case UpkeepFragmentEvent.AddMission:
                putMissionFirst(event.getMission());
                break;
        }
    }
}
