/*
 * Lists open repair missions through BaseRepairMissionFragment and keeps the list in step with
 * mission events from EventBus. initData captures and resets the shared unread counter, then
 * registers, and getUnreadCount hands the captured value to the base class. getStatusFilter
 * chooses the statuses from a per-company permission flag in shared preferences. getMissionList
 * pages the local store with the matching status set, 10 rows per page. Mission events are handled
 * on the main thread and routed to the base class's remove, update and replace helpers.
 */
package com.welretor.fragment;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MalfunctionMission;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 报修任务列表
public class MalfunctionMissionFragment extends BaseRepairMissionFragment {
    /**
     * This key stores the last pull time and differs from the history list's key, so the two lists
     * track their refreshes separately.
     */
    private String lastPullTimeKey = "repair_last_pull_time_key";
    /**
     * Holds the unread count captured when this fragment is created; getUnreadCount returns it.
     */
    private int unreadCount;

    @Override
    protected void initData() {
        // The count is read before it is reset to 0. Opening this list clears the shared counter,
        // but this instance can still report the old value.
        unreadCount = RepairMalfunctionCounter.getUnreadCount();
        RepairMalfunctionCounter.setUnreadCount(0);
        // Registration here is paired with unregister in onDestroyView().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event each time the fragment resumes.
        MobclickAgent.onEvent(getActivity(), "RepairMissionList");
    }

    @Override
    protected String getStatusFilter() {
        // The flag is stored per account company key, and any value other than 1 gives status 1
        // alone.
        int doneConfirmPermission = SharedPreferencesUtil.getInt(EwinApplication.getInstance(),
                "malfunction_done_confirm_permission", EwinApplication.getAccountCompanyKey());
        if (doneConfirmPermission == 1)
            // 有维修完成确认权限时同时查询状态 1、4、5
            return "1,4,5";
        else
            return String.valueOf(1);
    }

    @Override
    protected List<MalfunctionMission> getMissionList() {
        // pageIndex is 1-based, so page 1 starts at row 0 and page 3 at row 20.
        int start = (pageIndex - 1) * 10;
        // The local query uses the statuses getStatusFilter returns: 1 alone, or 1, 4 and 5.
        return MalfunctionManager.getInstance().getMissionPageByStatuses(start, 10,
                "1".equals(getStatusFilter()) ? new int[] { 1 } : new int[] { 1, 4, 5 });
    }

    @Override
    protected String getPrefKey() {
        return lastPullTimeKey;
    }

    @Override
    protected void savePullTime(long pullTime) {
        // The pull time also becomes the repair counter's read time.
        RepairMalfunctionCounter.setReadTime(pullTime);
    }

    @Override
    protected int getUnreadCount() {
        return unreadCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MalfunctionMissionListEvent event) {
        MalfunctionMission mission = event.getMission();
        // Each event type maps to one base-class list operation, and any other type is ignored.
        switch (event.getEventType()) {
            case 9116:
                Log.d("EventBus", "接收到维修任务完成消息,接收人:MalfunctionMissionFragment");
                removeCompletedMission(mission);
                break;
            case 9117:
                Log.d("EventBus", "接收到新增维修任务消息,接收人:MalfunctionMissionFragment");
                updateMission(mission);
                break;
            case 9118:
                Log.d("EventBus", "接收到移除维修任务消息,接收人:MalfunctionMissionFragment");
                removeMission(mission);
                break;
            case 9119:
                Log.d("EventBus", "接收到维修任务信息变更消息,接收人:MalfunctionMissionFragment");
                replaceMission(mission);
                break;
        }
    }
}
