/*
 * Lists finished upkeep missions, type 3 with filter "1,2", one page at a time from
 * MissionManager, and keeps no refresh time and no pending count. While its view exists it listens
 * on EventBus, dropping missions that leave the list and putting newly finished ones first.
 */
package com.welretor.fragment;

import com.welretor.dao.MaintenanceMission;
import com.welretor.event.UpkeepHistoryFragmentEvent;
import com.welretor.manager.MissionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Upkeep history tab: getLastPullTime returns 0, so the list reloads every time it opens.
 */
public class UpkeepHistoryMissionsFragment extends BaseMaintenanceFragment {
    private String pullTimeKey = "upkeep_history_pull_time_key";

    @Override
    protected String getCacheKey() {
        return pullTimeKey;
    }

    @Override
    protected void onListReady() {
        // Undone in onDestroyView; EventBus rejects a second registration of the same subscriber,
        // so the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected List<MaintenanceMission> getMissions() {
        // The offset skips earlier pages, so page 3 starts at 2 * PAGE_SIZE and reads PAGE_SIZE
        // missions.
        return MissionManager.getInstance().getMissionPage(getMissionType(), (page - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    protected void saveRefreshTime(long time) {

    }

    @Override
    protected int getPendingCount() {
        return 0;
    }

    @Override
    protected int getMissionType() {
        return 3;
    }

    @Override
    protected String getFilter() {
        return "1,2";
    }

    @Override
    protected long getLastPullTime() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page record on resume; onPause ends it.
        MobclickAgent.onPageStart(UpkeepHistoryMissionsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UpkeepHistoryMissionsFragment.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpkeepHistoryFragmentEvent event) {
        // Other event types are ignored; handlers run on the main thread, as the subscription
        // asks.
        switch (event.getEventType()) {
            // 9118: a mission left the list, 15: a finished mission joins it.
            case 9118:
                removeMission(event.getMission());
                break;

            case UpkeepHistoryFragmentEvent.AddMission:
                putMissionFirst(event.getMission());
                break;
        }
    }
}
