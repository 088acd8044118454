/*
 * Shows a paged list of inspection loops read from the local store through InspectionManager, and
 * keeps it current by running InspectionRecordTask in the background on pull-down, on pull-up or
 * when the last row comes into view. The task callbacks never touch the views. They post an
 * InspectionHistoryMissionsFragmentEvent, and onEvent handles it on the main thread by re-reading
 * the page from the local store and updating the adapter. The page field is shared by loadLoops
 * and both pulls: a pull-up moves it forward before its task runs, and a failed pull-up moves it
 * back. A pull time saved under the account company key decides whether the list pulls by itself
 * when the view is built.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.inspection.InspectionLoopDetailActivity;
import com.welretor.adapter.InspectionLoopAdapter;
import com.welretor.dao.InspectionLoop;
import com.welretor.event.InspectionHistoryMissionsFragmentEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.task.InspectionRecordTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InspectionHistoryMissionFragment extends BaseFragment {

    private View rootView;
    private View emptyView;
    private PullToRefreshListView listView;
    private InspectionLoopAdapter adapter;
    /**
     * Holds the first local page read in initViews, which is handed to the adapter; later loads
     * work on the adapter's list and never reassign this field.
     */
    private List<InspectionLoop> loops;
    /**
     * Preference key for the time of the last successful pull, stored together with the account
     * company key.
     */
    private String pullTimeKey;
    private static final int PAGE_SIZE = 20;
    /**
     * True while a pull-up load is in flight, so pull-down, pull-up and last-item triggers don't
     * start another; onLoadMoreDone or stopRefreshing clears it.
     */
    private boolean loadingMore = false;
    /**
     * Page numbers start at 1; loadLoops turns the page into an offset, so page 3 reads rows 40 to
     * 59.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens once per view creation and is undone in onDestroyView(), so a second view
        // creation without onDestroyView() in between would register this instance twice.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_detection, null);
        // Must be set before initViews, because autoRefreshIfStale reads the stored time under
        // this key.
        pullTimeKey = InspectionHistoryMissionFragment.class.getSimpleName();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.no_mission);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // page is still 1 on the first build, so this reads offset 0 with a limit of 20.
        loops = loadLoops();

        if (loops == null || loops.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View footer = inflater.inflate(R.layout.activity_mission_list_footer, null);

        listView.getRefreshableView().addFooterView(footer);
        adapter = new InspectionLoopAdapter(getActivity(), loops);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the pull-to-refresh header rows, so these are subtracted to
                // index the adapter list; a tap on the footer gives an index at or past the list
                // size and is ignored.
                int fixedPos = position - listView.getRefreshableView().getHeaderViewsCount();
                if (adapter.getLoops() == null || fixedPos >= adapter.getLoops().size()) {
                    return;
                }
                InspectionLoop loop = adapter.getLoops().get(fixedPos);
                Intent intent = new Intent(getActivity(), InspectionLoopDetailActivity.class);
                intent.putExtra("inspectionLoop", loop);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skipped during a pull-up load, so resetting page to 1 can't change which page
                // onLoadMoreDone reads afterwards.
                if (!loadingMore) {
                    refresh();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loadingMore) {
                    loadMore();
                }
            }
        });
        // Reaching the last row starts the same load as a pull-up, guarded by the same flag.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!loadingMore) {
                    loadMore();
                }
            }
        });

        // Runs after the refresh listener is attached, so a pull started here has a listener to
        // reach.
        autoRefreshIfStale();
    }

    /**
     * Reads from the local store, not the server: offset is (page - 1) * 20, so page 1 gives
     * offset 0 and page 2 gives offset 20. The task callbacks ignore the list they are given, and
     * the done handlers call this instead, so the rows shown come from the local store.
     */
    public List<InspectionLoop> loadLoops() {
        int offset = (page - 1) * PAGE_SIZE;
        return InspectionManager.getInstance().listLoops(offset, PAGE_SIZE);
    }

    private void loadMore() {
        // The flag and the page bump both happen before the task starts; the Pull_Up_Failed case
        // in onEvent undoes the bump, and stopRefreshing clears the flag.
        loadingMore = true;
        page += 1;

        new InspectionRecordTask(page, PAGE_SIZE, true, new InspectionRecordTask.InspectionRecordCallback() {
            @Override
            public void onSuccess(List<InspectionLoop> loops) {
                // Results are posted as events rather than applied here, and onEvent applies them
                // on the main thread.
                EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(InspectionHistoryMissionsFragmentEvent.Load_Done));
            }

            @Override
            public void onError() {
                EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(InspectionHistoryMissionsFragmentEvent.Pull_Up_Failed));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void refresh() {
        // loadingMore is not set here, so pull-up triggers are still accepted while a refresh
        // runs.
        page = 1;
        new InspectionRecordTask(page, PAGE_SIZE, true, new InspectionRecordTask.InspectionRecordCallback() {
            @Override
            public void onSuccess(List<InspectionLoop> loops) {
                // Only a successful pull-down records the time that autoRefreshIfStale compares
                // against.
                SharedPreferencesUtil.putLong(getActivity(), pullTimeKey, System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
                EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(InspectionHistoryMissionsFragmentEvent.Refresh_Done));
            }

            @Override
            public void onError() {
                EventBus.getDefault().post(new InspectionHistoryMissionsFragmentEvent(InspectionHistoryMissionsFragmentEvent.Pull_Down_Failed));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Handles an Add_Loop event: appends the loop, then shows or hides the empty view based on the
     * adapter's list.
     */
    private void addLoop(InspectionLoop loop) {
        adapter.addLoop(loop);
        List<InspectionLoop> loops = adapter.getLoops();
        if (loops == null || loops.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void replaceLoop(InspectionLoop loop) {
        adapter.replaceLoop(loop);
    }

    /**
     * Reads the page that loadMore advanced to (for example, page 2 gives rows 20 to 39) and
     * appends it to the adapter's current list. An empty page switches the list to pull-down only
     * and shows the load_done toast, so the pull-up gesture is turned off.
     */
    public void onLoadMoreDone() {
        List<InspectionLoop> loops = loadLoops();
        loadingMore = false;
        listView.onRefreshComplete();
        if (loops == null || loops.size() == 0) {
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastHelper.showResourceToastDefault(getContext(), R.string.load_done);
        }
        List<InspectionLoop> currentLoops = adapter.getLoops();
        if (loops != null) {
            // addAll changes the list the adapter returned, and setLoops then hands that same list
            // back.
            currentLoops.addAll(loops);
        }
        adapter.setLoops(currentLoops);
    }

    /**
     * Replaces the adapter contents with page 1 from the local store. With fewer than 10 rows only
     * pull-down stays on; for example, 12 rows turns on both directions.
     */
    public void onRefreshDone() {
        List<InspectionLoop> loops = loadLoops();
        listView.onRefreshComplete();
        if (loops.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (loops.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setLoops(loops);
    }

    /**
     * Ends a failed pull-up; onEvent has already moved page back by one, so the next pull-up asks
     * for the same page again.
     */
    private void stopRefreshing() {
        loadingMore = false;
        listView.onRefreshComplete();
    }

    /**
     * Fallback for a failed pull-down: refresh has set page to 1, so this redraws the first local
     * page with the same mode and empty-view rules as onRefreshDone, then shows request_failed. No
     * pull time is saved.
     */
    private void onRefreshFailed() {
        List<InspectionLoop> loops = loadLoops();
        listView.onRefreshComplete();
        if (loops.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (loops.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setLoops(loops);
        com.welretor.view.ToastHelper.showResourceToastDefault(getContext(), R.string.request_failed);
    }

    // Pulls again only when the last successful pull is ten minutes old or more
    private void autoRefreshIfStale() {
        long lastPulledTime =
                SharedPreferencesUtil.getLong(getActivity(), pullTimeKey, EwinApplication.getAccountCompanyKey());
        // 10 * 60 * 1000 is 600000 ms, ten minutes. If no time has been stored yet, the result
        // depends on the default that getLong returns.
        if (System.currentTimeMillis() - lastPulledTime < 10 * 60 * 1000) {
            return;
        }
        listView.setRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InspectionHistoryMissionsFragmentEvent event) {
        // Every task result comes back here on the main thread; Add_Loop and Loop_Change are the
        // only cases that read the event's loop.
        switch (event.getEventType()) {
            case InspectionHistoryMissionsFragmentEvent.Pull_Down_Failed:
                onRefreshFailed();
                break;
            case InspectionHistoryMissionsFragmentEvent.Refresh_Done:
                onRefreshDone();
                break;
            case InspectionHistoryMissionsFragmentEvent.Load_Done:
                onLoadMoreDone();
                break;
            case InspectionHistoryMissionsFragmentEvent.Pull_Up_Failed:
                // The page bump is undone before the flag is cleared, so a retry asks for the same
                // page.
                page -= 1;
                stopRefreshing();
                break;
            case InspectionHistoryMissionsFragmentEvent.Add_Loop:
                addLoop(event.getLoop());;
                break;
            case InspectionHistoryMissionsFragmentEvent.Loop_Change:
                replaceLoop(event.getLoop());
                break;
        }
    }
}
