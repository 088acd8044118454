/*
 * Shows missions from the local store in pages of 10 and refreshes them from the server in two
 * stages. InspectionMissionTask fetches the missions; if any come back, InspectionLineTask is
 * given the known update time of each mission's line before the list is redrawn. Each stage
 * reports through an InspectionMissionsFragmentEvent that onEvent handles on the main thread, so a
 * pull runs GetMissionDone* → onRefreshSuccess → *ToRefreshDone → onMissionsFetched or
 * onLoadMoreSuccess. A failed fetch falls back to the local store. The last pull time and
 * InspectionUnreadCounter decide whether the list pulls by itself when it is built.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.adapter.InspectionMissionAdapter;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionMission;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.task.InspectionLineTask;
import com.welretor.task.InspectionMissionTask;
import com.welretor.util.InspectionUnreadCounter;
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

public class InspectionMissionsFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    private View emptyView;
    private InspectionMissionAdapter adapter;

    /**
     * Page numbers start at 1: pull-down resets page to 1, and pull-up increments it before its
     * task runs. The same value feeds the offset in loadLocalMissions, so the local fallbacks read
     * whatever page the last pull set.
     */
    private int page = 1;
    /**
     * Local offset is (page - 1) * 10, so page 3 reads rows 20 to 29.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Stored together with the account company key, so each account keeps its own pull time.
     */
    private String prefKey = "inspection_pull_time_key";

    /**
     * Tells onRefreshSuccess which done event to post once the line stage ends: STATE_REFRESH for
     * pull-down, STATE_LOAD_MORE for pull-up.
     */
    private static final int STATE_REFRESH = 1;
    private static final int STATE_LOAD_MORE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unregistering happens in onDestroy, not onDestroyView, so a rebuilt view finds this
        // instance still registered; the check keeps it from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.fragment_detection, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records an analytics event under this name each time the fragment resumes.
        MobclickAgent.onEvent(getActivity(), "InspectionMissionList");
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.no_mission);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // page starts at 1, so this reads the first local page before any pull.
        List<InspectionMission> missions = loadLocalMissions();
        adapter = new InspectionMissionAdapter(getActivity(), missions);
        adapter.setMissionId(InspectionUnreadCounter.getReadTime());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View footer = inflater.inflate(R.layout.activity_mission_list_footer, null);

        listView.getRefreshableView().addFooterView(footer);
        listView.setAdapter(adapter);

        if (missions == null || missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        // Ten rows is a full local page, so pull-up is enabled; fewer rows leaves only pull-down.
        if (missions != null && missions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted; the footer gives an index at or past getCount and a
                // header gives a negative one, and both are ignored.
                int fixedPos = position - listView.getRefreshableView().getHeaderViewsCount();
                if (adapter.getMissions() == null || fixedPos >= adapter.getCount() || fixedPos <= -1) {
                    return;
                }

                InspectionMission mission = adapter.getMissions().get(fixedPos);
                Intent intent = new Intent(getActivity(), InspectionMissionDetailActivity.class);
                intent.putExtra("inspection_mission", mission);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMissions();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreMissions();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // Pull when the last pull is ten minutes old or unread missions are waiting
        if (System.currentTimeMillis() - getLastRefreshTime() >= 600000 || InspectionUnreadCounter.getUnreadCount() > 0) {
            listView.setRefreshing();
        }

        // Cleared after the check above, so waiting unread missions trigger one pull; later view
        // builds pull only under the ten-minute rule.
        InspectionUnreadCounter.setUnreadCount(0);
    }

    private void refreshMissions() {
        // Unlike the history list, there is no loading flag here, so a pull-down can start while a
        // pull-up is still running.
        page = 1;
        new InspectionMissionTask(page, new InspectionMissionTask.InspectionMissionCallback() {
            @Override
            public void onSuccess(List<InspectionMission> missions) {
                // Passes the fetched list on; onRefreshSuccess runs the line stage next.
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.GetMissionDoneForDown, missions));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.GetMissionErrorForDown));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadMoreMissions() {
        // Nothing moves the page back on failure, and loadMoreFromLocal reads this advanced page.
        page += 1;
        new InspectionMissionTask(page, new InspectionMissionTask.InspectionMissionCallback() {
            @Override
            public void onSuccess(List<InspectionMission> missions) {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.GetMissionDoneForUp, missions));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.GetMissionErrorForUp));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private List<InspectionMission> loadLocalMissions() {
        // The current time and the offset go to getMissionsPaged; for example, page 2 gives offset
        // 10 with a limit of PAGE_SIZE.
        long nowMissionUnixTime = System.currentTimeMillis();
        int offset = (page - 1) * PAGE_SIZE;
        List<InspectionMission> missions = InspectionManager.getInstance().getMissionsPaged(nowMissionUnixTime, offset, PAGE_SIZE);//最多拿十条消息
        return missions;
    }


    /**
     * Details are loaded onto the mission before the adapter replaces its entry.
     */
    public void updateMission(InspectionMission mission) {
        InspectionManager.getInstance().loadMissionDetails(mission);
        adapter.updateMission(mission);
    }

    public void notifyDataChanged() {
        adapter.refresh();
    }

    /**
     * The empty view is hidden without a check, since the list now holds at least this mission.
     */
    public void addMission(InspectionMission mission) {
        InspectionManager.getInstance().loadMissionDetails(mission);
        emptyView.setVisibility(View.GONE);
        adapter.addMission(mission);
    }

    /**
     * Compares each entry's getInspectionMissionId with the given mission's getMissionId and
     * removes the first match. The break right after remove stops the for-each over the changed
     * list, which would otherwise throw ConcurrentModificationException on the next step.
     */
    public void removeMissionById(InspectionMission mission) {
        List<InspectionMission> missions = adapter.getMissions();
        for (InspectionMission inspectionMission : missions) {
            if (inspectionMission.getInspectionMissionId().longValue() == mission.getMissionId().longValue()) {
                missions.remove(inspectionMission);
                break;
            }
        }
        if (missions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setMissions(missions);
    }

    /**
     * When nothing is stored yet, the result is whatever default SharedPreferencesUtil.getLong
     * returns, and the ten-minute check in initViews depends on it.
     */
    private long getLastRefreshTime() {
        return SharedPreferencesUtil.getLong(getActivity(), prefKey, EwinApplication.getAccountCompanyKey());
    }

    private void saveLastRefreshTime(long updateTime) {
        SharedPreferencesUtil.putLong(getActivity(), prefKey, updateTime, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Second stage of a pull. With no missions it posts the done event right away. Otherwise it
     * maps each mission's line id to that line's stored update time in milliseconds, or to 0 when
     * the line isn't stored locally or has no time, and runs InspectionLineTask with that map. The
     * done event is posted only from onComplete, so the list is redrawn after the line task ends.
     * Both parameters are final because the callback reads them.
     */
    public void onRefreshSuccess(final List<InspectionMission> missions, final int requestType) {
        if (missions.size() == 0) {
            if (requestType == STATE_REFRESH) {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.DownToRefreshDone, missions));
            } else {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.UpToRefreshDone, missions));
            }
        } else {
            // Keyed by line id, so several missions on the same line produce one entry.
            HashMap<Long, Long> lineUpdateTimes = new HashMap<>();
            for (InspectionMission inspectionMission : missions) {
                InspectionLine line = InspectionManager.getInstance().findLine(inspectionMission.getInspectionLineId());
                if (line != null && line.getUpdateTime() != null) {
                    lineUpdateTimes.put(line.getInspectionLineId(), line.getUpdateTime().getTime());
                } else {
                    lineUpdateTimes.put(inspectionMission.getInspectionLineId(), 0L);
                }
            }

            new InspectionLineTask(lineUpdateTimes, new InspectionLineTask.InspectionLineCallback() {
                @Override
                public void onComplete() {
                    if (requestType == STATE_REFRESH) {
                        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.DownToRefreshDone, missions));
                    } else {
                        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(InspectionMissionsFragmentEvent.UpToRefreshDone, missions));
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * End of a successful pull-down. It stops the header animation, saves the time used by the
     * ten-minute check, moves the unread read time to now, and replaces the adapter list with the
     * fetched missions after loading each one's details. A null list shows the empty view and
     * leaves the old rows in the adapter.
     */
    public void onMissionsFetched(List<InspectionMission> inspectionMissions) {
        listView.onRefreshComplete();
        saveLastRefreshTime(System.currentTimeMillis());
        InspectionUnreadCounter.setReadTime(System.currentTimeMillis());

        if (inspectionMissions == null || inspectionMissions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        // Pull-up is enabled only when the server returned a full page of 10.
        if (inspectionMissions != null && inspectionMissions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        if (inspectionMissions != null) {
            for (InspectionMission inspectionMission : inspectionMissions) {
                InspectionManager.getInstance().loadMissionDetails(inspectionMission);
            }
            adapter.setMissions(inspectionMissions);
        }
    }

    /**
     * Appends fetched missions not already present, using contains and so the mission's equals,
     * and loads details only for the ones added. Zero rows shows load_done, and pull-up stays on
     * only for a full page of 10. No pull time is saved here.
     */
    public void onLoadMoreSuccess(List<InspectionMission> loadedMissions) {
        listView.onRefreshComplete();
        List<InspectionMission> inspectionMissions = adapter.getMissions();
        for (InspectionMission inspectionMission : loadedMissions) {
            if (!inspectionMissions.contains(inspectionMission)) {
                InspectionManager.getInstance().loadMissionDetails(inspectionMission);
                inspectionMissions.add(inspectionMission);
            }
        }

        if (inspectionMissions == null || inspectionMissions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        if (loadedMissions.size() == 0) {
            ToastHelper.showResourceToastDefault(getContext(), R.string.load_done);
        }

        if (loadedMissions.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        adapter.setMissions(inspectionMissions);
    }

    /**
     * Fallback for a failed pull-down: page is 1 again, so this redraws the first local page with
     * the same mode and empty-view rules as onMissionsFetched, and no time is saved.
     */
    public void refreshFromLocal() {
        List<InspectionMission> inspectionMissions = loadLocalMissions();
        listView.onRefreshComplete();

        if (inspectionMissions == null || inspectionMissions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        if (inspectionMissions != null && inspectionMissions.size() >= 10) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        adapter.setMissions(inspectionMissions);
    }

    /**
     * Fallback for a failed pull-up: reads the local page that loadMoreMissions advanced to and
     * appends rows not already shown. The empty view and the mode follow the size of that page
     * alone, not of the whole list; for example, 0 new rows shows the empty view over existing
     * rows.
     */
    public void loadMoreFromLocal() {
        List<InspectionMission> inspectionMissions = loadLocalMissions();
        listView.onRefreshComplete();
        List<InspectionMission> currentInspectionMissions = adapter.getMissions();
        for (InspectionMission inspectionMission : inspectionMissions) {
            if (!currentInspectionMissions.contains(inspectionMission)) {
                currentInspectionMissions.add(inspectionMission);
            }
        }

        if (inspectionMissions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        if (inspectionMissions.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        adapter.setMissions(currentInspectionMissions);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InspectionMissionsFragmentEvent event) {
        // Runs on the main thread, so results from background task callbacks reach the views only
        // through here. The numeric cases read one mission through getMission, and the named
        // result cases read lists through getMissions.
        switch (event.getEventType()) {
            case 9117:
                addMission(event.getMission());
                break;
            case 9121:
                listView.setRefreshing();
                break;
            case InspectionMissionsFragmentEvent.Refresh_List:
                notifyDataChanged();
                break;
            case 9119:
                updateMission(event.getMission());
                break;
            case 9118:
                removeMissionById(event.getMission());
                break;
            case InspectionMissionsFragmentEvent.DownToRefreshDone:
                onMissionsFetched(event.getMissions());
                break;
            case InspectionMissionsFragmentEvent.UpToRefreshDone:
                onLoadMoreSuccess(event.getMissions());
                break;
            case InspectionMissionsFragmentEvent.GetMissionErrorForDown:
                refreshFromLocal();
                break;
            case InspectionMissionsFragmentEvent.GetMissionErrorForUp:
                loadMoreFromLocal();
                break;
            case InspectionMissionsFragmentEvent.GetMissionDoneForDown:
                // Both fetch results pass through onRefreshSuccess for the line stage before
                // reaching onMissionsFetched or onLoadMoreSuccess.
                onRefreshSuccess(event.getMissions(), STATE_REFRESH);
                break;
            case InspectionMissionsFragmentEvent.GetMissionDoneForUp:
                onRefreshSuccess(event.getMissions(), STATE_LOAD_MORE);
                break;
        }
    }
}
