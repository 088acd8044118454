/*
 * Base for paged lists of maintenance missions shown in a pull-to-refresh list. On creation it
 * shows whatever getMissions returns at once, then triggers a network reload when the last pull is
 * old or missions are pending. Pull-down reloads page 1 and pull-up fetches the next page, each
 * through a MaintenanceMissionTask whose callback re-reads getMissions and then replaces or merges
 * the adapter's list. Both loads share the page counter. The last load time is stored in shared
 * preferences under the cache key and account company, so the staleness check still works after a
 * restart. Subclasses supply the data source, filter, mission type and cache key.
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
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.adapter.MaintenanceMissionAdapter;
import com.welretor.dao.MaintenanceMission;
import com.welretor.task.MaintenanceMissionTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;

import java.util.List;
import java.util.concurrent.Executors;

public abstract class BaseMaintenanceFragment extends BaseFragment {
    protected static final int PAGE_SIZE = 10;
    private PullToRefreshListView missionList;
    private MaintenanceMissionAdapter missionAdapter;
    private View rootView;
    private View noMissionView;
    /**
     * 1-based page number passed to MaintenanceMissionTask; pull-down resets it and pull-up raises
     * it.
     */
    protected int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detection, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        noMissionView = rootView.findViewById(R.id.no_mission);
        missionList = (PullToRefreshListView) rootView.findViewById(R.id.list);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        // The footer sits below the items, so a tap on it arrives with a position just past the
        // adapter's range and is filtered out in onItemClick.
        missionList.getRefreshableView().addFooterView(footer);
        // Cached missions from the subclass are shown at once, before any network load; the empty
        // view reflects only this cached state.
        List<MaintenanceMission> missions = getMissions();
        if (missions == null || missions.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
        } else {
            noMissionView.setVisibility(View.GONE);
        }
        missionAdapter = new MaintenanceMissionAdapter(getActivity(), missions);
        missionList.setAdapter(missionAdapter);
        missionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while opening the detail screen is printed and caught here, so it
                // does not propagate out of the tap handler.
                try {
                    // Positions include the list's header views: with one header, position 0 gives
                    // -1 and returns, position 1 opens the first mission, and the footer gives
                    // getCount() and returns.
                    int realPosition = position - missionList.getRefreshableView().getHeaderViewsCount();
                    if (missionAdapter.getMissions() == null || realPosition <= -1 || realPosition >= missionAdapter.getCount()) {
                        return;
                    }
                    MaintenanceMission mission = missionAdapter.getMissions().get(realPosition);
                    Intent intent = new Intent(getActivity(), MaintenanceMissionDetailActivity.class);
                    // The detail screen receives the mission id and this list's mission type under
                    // the keys mission_id and missionType.
                    intent.putExtra("mission_id", mission.getMissionId());
                    intent.putExtra("missionType", getMissionType());
                    PageNavigator.startActivitySlide(getActivity(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        missionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        // 10 * 60 * 1000 is 600000 ms; a last pull 700000 ms ago starts a refresh, while one
        // 300000 ms ago does not unless getPendingCount() is above 0.
        long now = System.currentTimeMillis();
        // reload when never loaded, older than ten minutes, or pending items exist
        if (getLastPullTime() == 0 || now - getLastPullTime() > 10 * 60 * 1000 || getPendingCount() > 0) {
            // Puts the list into its refreshing state, which in this pull-to-refresh library calls
            // onPullDownToRefresh and so reloadFirstPage.
            missionList.setRefreshing();
        }
        // Runs after the list, adapter and listeners exist, whether or not a reload was started.
        onListReady();
    }

    private void reloadFirstPage() {
        // Pull-down always restarts from page 1, so showLoadedMissions replaces the list rather
        // than extending it.
        page = 1;
        // Each load runs on a newly created cached thread pool; the callback carries no missions,
        // so showLoadedMissions reads them again through getMissions.
        new MaintenanceMissionTask(getMissionType(), page, getFilter(), new MaintenanceMissionTask.MaintenanceMissionCallback() {

            @Override
            public void onFinished() {
                showLoadedMissions();
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadNextPage() {
        // The page is raised before the task starts: after page 1 is shown, a pull-up requests
        // page 2.
        page++;
        new MaintenanceMissionTask(getMissionType(), page, getFilter(), new MaintenanceMissionTask.MaintenanceMissionCallback() {

            @Override
            public void onFinished() {
                appendMissions();
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    protected abstract void onListReady();

    protected abstract List<MaintenanceMission> getMissions();

    protected abstract String getFilter();

    protected abstract String getCacheKey();

    protected abstract int getMissionType();

    protected abstract int getPendingCount();

    protected abstract void saveRefreshTime(long time);


    public void showLoadedMissions() {
        // Both the shared-preferences time read by getLastPullTime and the subclass's own refresh
        // time are set to now, even when the result is empty.
        saveLastLoadTime(System.currentTimeMillis());
        saveRefreshTime(System.currentTimeMillis());
        List<MaintenanceMission> missions = getMissions();
        missionList.onRefreshComplete();

        if (missions == null || missions.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
            missionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            noMissionView.setVisibility(View.GONE);
            // A result shorter than PAGE_SIZE, for example 7, means there is no further page, so
            // pull-up is turned off; exactly 10 keeps both directions, even if the next page then
            // comes back empty.
            if (missions.size() < 10) {
                missionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                missionList.setMode(PullToRefreshBase.Mode.BOTH);
            }

        }
        missionAdapter.updateMissions(missions);
    }

    public void appendMissions() {
        List<MaintenanceMission> missions = getMissions();
        missionList.onRefreshComplete();
        // A short page disables pull-up the same way as in showLoadedMissions; a full page leaves
        // the current mode unchanged.
        if (missions.size() < 10) {
            missionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        List<MaintenanceMission> current = missionAdapter.getMissions();
        // Merging uses contains, and so MaintenanceMission.equals, to skip missions already shown:
        // current [A, B] plus loaded [B, C] gives [A, B, C]. When the adapter's list is null or
        // empty, nothing is merged and the adapter gets that list back unchanged.
        if (current != null && current.size() > 0) {
            for (MaintenanceMission mission : missions) {
                if (!current.contains(mission)) {
                    current.add(mission);
                }
            }
        }
        missionAdapter.updateMissions(current);
    }

    public void replaceMission(MaintenanceMission mission) {
        missionAdapter.replaceMission(mission);
    }

    public void removeMission(MaintenanceMission mission) {
        missionAdapter.removeMission(mission);
    }

    public void putMission(MaintenanceMission mission) {
        missionAdapter.putMission(mission);
    }

    public void putMissionFirst(MaintenanceMission mission) {
        missionAdapter.putMissionFirst(mission);
        // A mission inserted at the top means the list is no longer empty, so the empty view is
        // hidden here; the other insert, replace and remove helpers leave it as it is.
        noMissionView.setVisibility(View.GONE);
    }

    protected long getLastPullTime() {
        // Reads the value saveLastLoadTime writes, stored under getCacheKey and scoped by the
        // account company key.
        return SharedPreferencesUtil.getLong(getActivity(), getCacheKey(), EwinApplication.getAccountCompanyKey());
    }

    private void saveLastLoadTime(long lastLoadTime) {
        SharedPreferencesUtil.putLong(getActivity(), getCacheKey(), lastLoadTime, EwinApplication.getAccountCompanyKey());
    }
}
