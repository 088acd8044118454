/*
 * Shows a paged, pull-to-refresh list of malfunction missions that subclasses supply through
 * getMissionList, getStatusFilter and the pull-time hooks. setupViews builds the list and may
 * start a refresh at once. A pull down runs loadFirstPage and a pull up runs loadNextPage; each
 * starts a MalfunctionMissionDownloadTask whose count callback leads to onRefreshed or
 * onMoreLoaded. Those handlers read the rows again through getMissionList instead of taking them
 * from the task, and they switch the list mode so that pull-up is offered only while full pages
 * keep arriving. pageIndex is the page cursor shared by the two loaders, and the public replace,
 * remove and update methods edit the adapter rows directly.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.malfunction.MalfunctionTempRecordDetailActivity;
import com.welretor.adapter.MalfunctionMissionAdapter;
import com.welretor.dao.MalfunctionMission;
import com.welretor.task.MalfunctionMissionDownloadTask;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.PageNavigator;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executors;

public abstract class BaseRepairMissionFragment extends BaseFragment {
    private PullToRefreshListView missionListView;
    private MalfunctionMissionAdapter missionAdapter;
    /**
     * Rows per page; a result shorter than this is taken as the last page.
     */
    protected final int pageSize = 10;
    /**
     * 1-based page cursor: loadFirstPage resets it to 1 and loadNextPage moves it forward before
     * each request.
     */
    protected int pageIndex = 1;

    private View rootView;
    private View noMissionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detection, null, false);
        setupViews();
        initData();
        // Clear notification
        EwinApplication.getInstance().getNotificationManager().cancel(5000);

        return rootView;
    }

    protected abstract void savePullTime(long pullTime);

    protected abstract void initData();

    private void setupViews() {
        // mission list view
        noMissionView = rootView.findViewById(R.id.no_mission);
        missionListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        List<MalfunctionMission> missions = getMissionList();

        // The empty-state view shows when the subclass list is null or has no rows.
        if (missions != null && missions.size() != 0) {
            noMissionView.setVisibility(View.GONE);
        }
        else {
            noMissionView.setVisibility(View.VISIBLE);
        }

        View footer = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        missionListView.getRefreshableView().addFooterView(footer);
        missionAdapter = new MalfunctionMissionAdapter(getActivity(), missions);
        missionAdapter.setSelectedTroubleId(RepairMalfunctionCounter.getReadTime());
        missionListView.setAdapter(missionAdapter);

        missionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list also count its header views, so those are subtracted to
                // get the adapter row; with one header, a tap at position 3 opens row 2.
                int rePos = position - missionListView.getRefreshableView().getHeaderViewsCount();
                // Ignores taps that map to no row, such as a header (negative rePos) or the added
                // footer (rePos at or past the row count).
                if(missionAdapter.getMissions()==null||rePos>=missionAdapter.getCount()||rePos<= -1) {
                    return;
                }
                MalfunctionMission mission = missionAdapter.getMissions().get(rePos);
                Intent nextPage;
                //待建工单或暂存记录直接跳转到提交保修页面（or详情），维修中的工单跳转到工单详情页面
                if(mission.getTroubleId() > 0){
                    nextPage = new Intent(getActivity(), MalfunctionProcessActivity.class);
                    nextPage.putExtra("trouble_id", mission.getTroubleId());
                }
                else {
                    nextPage = new Intent(getActivity(), MalfunctionTempRecordDetailActivity.class);
                    if (mission.getRecords() != null && mission.getRecords().size() > 0) {
                        nextPage.putExtra("malfunction_record", (Serializable)mission.getRecords().get(0));
                    }
                }
                PageNavigator.startActivitySlide(getActivity(), nextPage);
            }
        });

        missionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        long curTime = System.currentTimeMillis();

        // refresh when never pulled, last pull older than ten minutes, or unread items exist
        if (getLastPullTime() == 0
                || (curTime - getLastPullTime()) > 600000L
                || getUnreadCount() > 0) {
            // Starts a refresh without a user gesture. For example, a last pull 660000 ms ago is
            // over 600000, so a refresh starts even with no unread items.
            missionListView.setRefreshing();
        }
    }

    private void loadFirstPage() {
        pageIndex = 1;
        // Every load starts a new task on a new cached thread pool; the listener only receives a
        // count, and onRefreshed reads the rows again.
        new MalfunctionMissionDownloadTask(pageIndex,
                getStatusFilter(),
                new MalfunctionMissionDownloadTask.MissionCountListener() {
                    @Override
                    public void onMissionCount(int count) {
                        onRefreshed(count);
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadNextPage() {
        // The cursor moves forward before the request, so after a first load the task asks for
        // page 2.
        pageIndex++;
        new MalfunctionMissionDownloadTask(pageIndex, getStatusFilter(),
                new MalfunctionMissionDownloadTask.MissionCountListener() {
                    @Override
                    public void onMissionCount(int count) {
                        onMoreLoaded(count);
                    }
                }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void replaceMission(MalfunctionMission mission) {
        missionAdapter.replaceMission(mission);
    }

    public void removeMission(MalfunctionMission mission) {
        missionAdapter.removeMission(mission);
    }

    public void updateMission(MalfunctionMission mission) {
        missionAdapter.updateOrAddMission(mission);
    }

    /**
     * Makes the same adapter call as removeMission.
     */
    public void removeCompletedMission(MalfunctionMission mission) {
        missionAdapter.removeMission(mission);
    }

    /**
     * Unlike the other row edits, this one also checks the adapter's rows afterwards to show or
     * hide the empty-state view.
     */
    public void replaceMissionAndUpdateEmptyView(MalfunctionMission mission) {
        missionAdapter.replaceMission(mission);
        List<MalfunctionMission> missions = missionAdapter.getMissions();

        if (missions == null || missions.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
        }
        else {
            noMissionView.setVisibility(View.GONE);
        }
    }

    protected abstract List<MalfunctionMission> getMissionList();

    public void onMoreLoaded(int count) {
        // Reads the newly loaded rows through getMissionList; the count argument is not consulted
        // here.
        List<MalfunctionMission> newMissions = getMissionList();

        // An empty page ends the refresh and turns pull-up off, so no further pages are requested.
        if (newMissions.size() == 0) {
            missionListView.onRefreshComplete();
            missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }

        // A short page, such as 4 rows with pageSize 10, is still appended but also turns pull-up
        // off.
        if (newMissions.size() < pageSize) {
            missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        List<MalfunctionMission> curMissions = missionAdapter.getMissions();

        // New rows are appended only when the adapter already holds rows, and rows already present
        // (by contains, so by equals) are skipped; with a null or empty current list nothing is
        // added.
        if (curMissions != null && curMissions.size() > 0) {
            for (MalfunctionMission m : newMissions) {
                if (!curMissions.contains(m)) {
                    curMissions.add(m);
                }
            }
        }

        missionAdapter.setMissions(curMissions);
        missionListView.onRefreshComplete();
    }

    /**
     * Stored last pull time for getPrefKey(), kept under the account company key; setupViews
     * treats 0 as never pulled.
     */
    protected long getLastPullTime() {
        return SharedPreferencesUtil.getLong(getActivity(),
                getPrefKey(),
                EwinApplication.getAccountCompanyKey());
    }

    protected void setLastPullTime(long time) {
        SharedPreferencesUtil.putLong(getActivity(),
                getPrefKey(),
                time,
                EwinApplication.getAccountCompanyKey());
    }

    protected abstract String getPrefKey();

    protected abstract int getUnreadCount();

    /**
     * Handles a finished first-page load: records the pull time both through the subclass hook and
     * in preferences, then rebuilds the list from getMissionList.
     */
    public void onRefreshed(int count) {
        savePullTime(System.currentTimeMillis());
        setLastPullTime(System.currentTimeMillis());
        List<MalfunctionMission> missions = getMissionList();

        // Rows replace the adapter contents only when the list is non-empty; otherwise the old
        // rows stay while the empty-state view is shown.
        if (missions != null && missions.size() != 0) {
            noMissionView.setVisibility(View.GONE);
            missionAdapter.setMissions(missions);

            // A full first page (count 10) enables pull-up for more pages; a shorter one, such as
            // count 6, leaves pull-down only.
            if (count < pageSize) {
                missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            else {
                missionListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        else {
            noMissionView.setVisibility(View.VISIBLE);
            missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Ends the refresh indicator in both branches.
        missionListView.onRefreshComplete();
    }

    protected abstract String getStatusFilter();
}
