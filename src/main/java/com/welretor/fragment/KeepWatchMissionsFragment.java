/*
 * Shows the keep-watch missions that were active when the view was created, reading pages of ten
 * from the local KeepWatchService store and refreshing them through KeepWatchMissionTask. The
 * task's callbacks post GetMissionDone or GetMissionError events. On success, syncLineUpdates runs
 * a KeepWatchLineTask with the missions' patrol line times and then posts DownToRefreshDone or
 * UpToRefreshDone, which onRefreshSuccess or onLoadMoreSuccess apply to the adapter. Failures fall
 * back to the local store. The same onEvent handler also takes single missions added or removed
 * elsewhere, while KeepWatchCounter's unread count and read time link the list to that outside
 * state.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.adapter.KeepWatchListAdapter;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.manager.KeepWatchService;
import com.welretor.task.KeepWatchLineTask;
import com.welretor.task.KeepWatchMissionTask;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepWatchMissionsFragment extends BaseFragment {

    /**
     * Passed to syncLineUpdates to choose which done event it posts after the line task: refresh
     * or load more.
     */
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;
    private View rootView;
    private PullToRefreshListView listView;
    private View emptyView;
    private KeepWatchListAdapter adapter;
    /**
     * Fixed when the view is created, so every local page query asks for missions active at that
     * same moment, even as time passes.
     */
    private long startTime;
    /**
     * Page size for local queries. The threshold of 10 used for enabling pull up matches it, so a
     * full page means more rows may exist.
     */
    private int pageSize = 10;
    private int page = 1;
    /**
     * Stored per account company and records the last successful pull, which the ten-minute
     * auto-refresh check reads.
     */
    private String pullTimeKey = "keep_watch_pull_time_key";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detection, null);

        EventBus.getDefault().register(this);

        startTime = System.currentTimeMillis();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs an analytics event each time the fragment is torn down.
        MobclickAgent.onEvent(getActivity(), "KeepwatchMissionList");
    }


    private List<KeepWatchMission> queryLocalMissions() {
        // Zero-based offset: page 1 gives 0, and page 3 gives 20.
        int offSet = (page-1)*pageSize;
        return KeepWatchService.getInstance().listMissionsActiveAt(startTime,offSet, pageSize);
    }

    private void initViews() {
        //数据为空的提示
        emptyView = rootView.findViewById(R.id.no_mission);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        List<KeepWatchMission> missions = queryLocalMissions();
        if (missions == null || missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A first page of 10 or more enables pull up; with fewer there is nothing more to load, so
        // only pull down stays.
        if (missions != null && missions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        adapter = new KeepWatchListAdapter(getActivity(), missions);

        // Reads the counter's read time before any refresh in this view updates it.
        adapter.setReferenceTime(KeepWatchCounter.getReadTime());

        View listViewFooter = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        ListView currentListView = listView.getRefreshableView();
        // The footer is added before setAdapter, as ListView before API level 19 requires.
        currentListView.addFooterView(listViewFooter);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ListView lv = listView.getRefreshableView();
                    int headerCount = lv.getHeaderViewsCount();
                    // position includes the list's header views: with one header, position 3 maps
                    // to index 2. An index past the list is the footer row.
                    int index = position - headerCount;
                    if (adapter.getMissions() == null) {
                        return;
                    }
                    if (index >= adapter.getMissions().size()) {
                        return;
                    }
                    KeepWatchMission mission = adapter.getMissions().get(index);

                    Intent intent = new Intent(getActivity(), KeepWatchMissionDetailActivity.class);
                    intent.putExtra("keep_watch_mission", mission);
                    PageNavigator.startActivitySlide(getActivity(), intent);

                } catch (Exception e) {
                    // Any exception while opening the detail is printed and the click is dropped.
                    e.printStackTrace();
                }
            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });

        // 刷新 下拉刷新全部
        if (System.currentTimeMillis() - getLastPullTime() >= 10 * 60 * 1000 || KeepWatchCounter.getUnreadCount() > 0) {
            listView.setRefreshing();
        }

        // Opening the list counts as reading it, so the unread count is cleared whether or not a
        // refresh starts.
        KeepWatchCounter.setUnreadCount(0);

    }

    private void refresh() {
        // Reset so that the local queries made after the result read the first page.
        page = 1;
        new KeepWatchMissionTask(page, new KeepWatchMissionTask.KeepWatchMissionCallback() {

            @Override
            public void onSuccess(List<KeepWatchMission> missionList) {
                // The result list travels in the event. onEvent, on the main thread, passes it to
                // syncLineUpdates.
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.GetMissionDoneForDown, missionList));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.GetMissionErrorForDown));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * 加载历史记录
     */
    private void loadMore() {
        // On failure the page stays advanced, and onRefreshFailed reads the local store at this
        // page.
        page++;
        new KeepWatchMissionTask(page, new KeepWatchMissionTask.KeepWatchMissionCallback() {

            @Override
            public void onSuccess(List<KeepWatchMission> missionList) {
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.GetMissionDoneForUp, missionList));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.GetMissionErrorForUp));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }


    /**
     * Handles event 9117.
     */
    public void addNewMission(KeepWatchMission mission) {
        // Detail is loaded before the mission is added, and the empty view is hidden because the
        // list now holds at least one row.
        KeepWatchService.getInstance().loadMissionDetail(mission);
        adapter.addMission(mission);
        emptyView.setVisibility(View.GONE);
    }

    public void removeMission(KeepWatchMission mission) {
        if (mission == null) {
            return;
        }
        // KeepWatchService returns the list without the mission; an empty or null result shows the
        // empty view.
        List<KeepWatchMission> missions = KeepWatchService.getInstance().removeMissionFromList( mission, adapter.getMissions());
        if (missions != null && missions.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setMissions(missions);
    }

    /**
     * Handles a failed refresh. page is 1, so the first ten local missions replace whatever the
     * adapter held.
     */
    public void refreshLocalList() {
        List<KeepWatchMission> missions = queryLocalMissions();
        listView.onRefreshComplete();

        if (missions == null || missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (missions != null && missions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        adapter.setMissions(missions);
    }

    /**
     * 用数据库中的内容补充当前列表
     */
    public void onRefreshFailed() {

        // Handles a failed load more. page is already advanced, so this reads that local page and
        // appends only missions not yet listed, compared through contains and so by equals.
        List<KeepWatchMission> missions = queryLocalMissions();

        listView.onRefreshComplete();
        List<KeepWatchMission> currentList = adapter.getMissions();

        for (KeepWatchMission mission : missions) {
            if (!currentList.contains(mission)) {
                KeepWatchService.getInstance().loadMissionDetail(mission);
                currentList.add(mission);
            }
        }

        if (currentList == null || currentList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A local page of fewer than 10 rows turns off pull up.
        if (missions.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        adapter.setMissions(currentList);
    }

    /**
     * 记录拉取时间并重新加载数据库的内容
     */
    public void reloadLocalMissions() {
        // Saving the pull time pushes the next automatic refresh back by ten minutes; the read
        // time is what later views hand to the adapter as reference.
        saveLastPullTime(System.currentTimeMillis());
        KeepWatchCounter.setReadTime(System.currentTimeMillis());
        List<KeepWatchMission> missions = queryLocalMissions();
        if (missions == null || missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setMissions(missions);
        listView.onRefreshComplete();
    }

    /**
     * 下拉刷新刷新，加载到数据库的内容
     */
    public void onRefreshSuccess(List<KeepWatchMission> missions) {
        Log.d("tag", "onDownToRefreshDone");
        // Receives the task's list after the line task. It replaces the adapter's list directly
        // instead of reading the local store.
        listView.onRefreshComplete();

        KeepWatchCounter.setReadTime(System.currentTimeMillis());

        if (missions == null || missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Example: 10 missions enable both directions; 7 leave only pull down.
        if (missions != null && missions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // A null list leaves the adapter unchanged, but the pull time is still saved below.
        if (missions != null) {
            for (KeepWatchMission mission : missions) {
                KeepWatchService.getInstance().loadMissionDetail(mission);
            }
            this.adapter.setMissions(missions);
        }
        // Saved last, so the next auto-refresh check counts ten minutes from this success.
        saveLastPullTime(System.currentTimeMillis());
    }

    /**
     * 加载历史记录
     */
    public void onLoadMoreSuccess(List<KeepWatchMission> missions) {
        listView.onRefreshComplete();

        List<KeepWatchMission> currentList = adapter.getMissions();

        // Example: the adapter holds 10 and page 2 returns 4, one already listed. 3 are appended
        // for 13 rows, and pull up is switched off since 4 < 10.
        for (KeepWatchMission mission : missions) {
            if (!currentList.contains(mission)) {
                KeepWatchService.getInstance().loadMissionDetail(mission);
                currentList.add(mission);
            }
        }

        if (currentList == null || currentList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // An empty page means the end was reached: a toast is shown, and the check below turns off
        // pull up.
        if (missions.size() == 0) {
            ToastHelper.showResourceToastDefault(getContext(), R.string.load_done);
        }
        if (missions.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        adapter.setMissions(currentList);
    }

    /**
     * Unlike addNewMission, this leaves the empty view as it is.
     */
    public void addMission(KeepWatchMission mission) {
        KeepWatchService.getInstance().loadMissionDetail(mission);
        adapter.addMission(mission);
    }


    public void notifyDataChanged() {
        adapter.refresh();
    }

    private long getLastPullTime() {
        return SharedPreferencesUtil.getLong(getActivity(), pullTimeKey, EwinApplication.getAccountCompanyKey());
    }

    private void saveLastPullTime(long time) {
        SharedPreferencesUtil.putLong(getActivity(), pullTimeKey, time, EwinApplication.getAccountCompanyKey());
    }

    public void syncLineUpdates(final List<KeepWatchMission> missions, final int loadType) {
        // An empty result skips the line task and posts the done event at once.
        if (missions.size() == 0) {
            if (loadType == LOAD_TYPE_REFRESH) {
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.DownToRefreshDone, missions));
            } else {
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.UpToRefreshDone, missions));
            }
            return;
        }
        // Maps each mission's patrol line id to the local line's update time in milliseconds, or
        // to 0 when the line or its time is not stored. Missions that share a line produce one
        // entry.
        final HashMap<Long, Long> lineMap = new HashMap<Long, Long>();
        for (KeepWatchMission mission : missions) {
            PatrolLine line = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId());
            if (line != null && line.getUpdateTime() != null) {
                lineMap.put(line.getPatrolLineId(), line.getUpdateTime().getTime());
            } else {
                lineMap.put(mission.getPatrolLineId(), 0L);
            }
        }
        new KeepWatchLineTask(lineMap, new KeepWatchLineTask.KeepWatchLineCallback() {

            @Override
            public void onFinished() {

                // The done event is posted from onFinished, so the missions reach the list only
                // after the line task ends.
                if (loadType == LOAD_TYPE_REFRESH) {
                    EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.DownToRefreshDone, missions));
                } else {
                    EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(KeepWatchMissionsFragmentEvent.UpToRefreshDone, missions));
                }

            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepWatchMissionsFragmentEvent missionsFragmentEvent) {
        switch (missionsFragmentEvent.getEventType()) {
            // 9117, 9118 and 9119 each carry one mission: added as new, removed, or added.
            case 9117:
                addNewMission(missionsFragmentEvent.getMission());
                break;
            case 9118:
                removeMission(missionsFragmentEvent.getMission());
                break;
            case 9119:
                addMission(missionsFragmentEvent.getMission());
                break;
            case KeepWatchMissionsFragmentEvent.DownToRefreshDone:
                onRefreshSuccess(missionsFragmentEvent.getMissions());
                break;
            case KeepWatchMissionsFragmentEvent.UpToRefreshDone:
                onLoadMoreSuccess(missionsFragmentEvent.getMissions());
                break;
            case KeepWatchMissionsFragmentEvent.Refresh_List:
                notifyDataChanged();
                break;
            // A successful fetch goes through syncLineUpdates first, and its result returns here
            // as DownToRefreshDone or UpToRefreshDone.
            case KeepWatchMissionsFragmentEvent.GetMissionDoneForDown:
                syncLineUpdates(missionsFragmentEvent.getMissions(), LOAD_TYPE_REFRESH);
                break;
            case KeepWatchMissionsFragmentEvent.GetMissionDoneForUp:
                syncLineUpdates(missionsFragmentEvent.getMissions(), LOAD_TYPE_MORE);
                break;
            // A refresh failure shows the first local page; a load-more failure merges in the
            // local page.
            case KeepWatchMissionsFragmentEvent.GetMissionErrorForDown:
                refreshLocalList();
                break;
            case KeepWatchMissionsFragmentEvent.GetMissionErrorForUp:
                onRefreshFailed();
                break;
            default:
                break;
        }

    }


}
