/*
 * Lists repair mission history, meaning missions with status 2, through the same base-class paging
 * as the open list. It pages by 10, reports no unread items and leaves the repair counter's read
 * time unchanged. It registers for history events in initData and unregisters in onDestroyView.
 * Only the add and change event types are applied to the list.
 */
package com.welretor.fragment;

import android.util.Log;

import com.welretor.dao.MalfunctionMission;
import com.welretor.event.MalfunctionMissionHistoryListEvent;
import com.welretor.manager.MalfunctionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 报修任务历史列表
public class MalfunctionMissionHistoryFragment extends BaseRepairMissionFragment {
    /**
     * This key is separate from the open list's key, so each list keeps its own last pull time.
     */
    private String lastPullTimeKey = "repair_history_last_pull_time_key";

    @Override
    protected void initData() {
        // Paired with unregister in onDestroyView().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getStatusFilter() {
        return String.valueOf(2);
    }

    @Override
    protected List<MalfunctionMission> getMissionList() {
        // pageIndex is 1-based, so page 2 starts at row 10.
        int start = (pageIndex - 1) * 10;
        return MalfunctionManager.getInstance().getMissionPage(start, 10, 2);
    }

    @Override
    protected String getPrefKey() {
        return lastPullTimeKey;
    }

    @Override
    protected void savePullTime(long pullTime) {
    }

    @Override
    protected int getUnreadCount() {
        // History never reports unread items.
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MalfunctionMissionHistoryListEvent event) {
        MalfunctionMission mission = event.getMission();
        // Only types 9117 and 9119 are handled, and other types on this event are ignored.
        switch (event.getEventType()) {
            case 9117:
                Log.d("EventBus", "接收到新增维修任务历史消息,接收人:MalfunctionMissionHistoryFragment");
                updateMission(mission);
                break;
            case 9119:
                Log.d("EventBus", "接收到维修记录上传成功消息,接收人:MalfunctionMissionHistoryFragment");
                replaceMission(mission);
                break;
        }
    }
}
