/*
 * Lists patrol loop history one page of PAGE_SIZE rows at a time, and always reads those rows from
 * the local KeepWatchService store rather than from task results. A pull down or a pull up starts
 * a KeepWatchRecordTask for the current page number. Its callbacks only post a
 * KeepWatchHistoryMissionsFragmentEvent, and onEvent, which runs on the main thread, re-reads the
 * local page and updates the adapter, the empty view and the pull mode. The fields page and
 * loading are shared between the request code and those handlers. Registration happens before
 * initViews, so a refresh started there can deliver its event.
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
import com.welretor.activity.keepwatch.KeepWatchLoopDetailActivity;
import com.welretor.adapter.KeepWatchMissionAdapter;
import com.welretor.dao.PatrolLoop;
import com.welretor.event.KeepWatchHistoryMissionsFragmentEvent;
import com.welretor.manager.KeepWatchService;
import com.welretor.task.KeepWatchRecordTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepWatchHistoryMissionFragment extends BaseFragment {

    /**
     * Rows per page, sent as the request size and used as the local query limit in queryLocalPage.
     */
    private static final int PAGE_SIZE = 20;
    private View rootView;
    private View emptyView;
    private PullToRefreshListView listView;
    private KeepWatchMissionAdapter adapter;
    private String pullTimeKey;
    /**
     * Guards both the pull-up listener and the last-item listener, so scrolling to the end during
     * a load starts no second request.
     */
    private boolean loading = false;
    /**
     * Static, so the five-second pull-down throttle is shared by every instance of this fragment
     * in the process and outlives a recreated view.
     */
    private static long lastRefreshTime;
    /**
     * One-based page number. queryLocalPage derives its offset from it, so it must already point
     * at the fetched page when a done event arrives.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_detection, null);
        // Key for the time of the last successful refresh, stored per account company key by
        // refresh and read by refreshIfExpired.
        pullTimeKey = InspectionHistoryMissionFragment.class.getSimpleName();
        // Must be matched by the unregister in onDestroyView(), or a destroyed view keeps
        // receiving events.
        EventBus.getDefault().register(this);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        //数据为空的提示
        emptyView = rootView.findViewById(R.id.no_mission);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);

        // The first local page is shown at once, before any request, because page is still 1 here.
        List<PatrolLoop> missions = queryLocalPage();

        if (missions != null && missions.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        View listViewFooter = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        ListView listView1 = listView.getRefreshableView();
        // The footer is added before setAdapter, since ListView before API level 19 rejects
        // addFooterView once an adapter is set.
        listView1.addFooterView(listViewFooter);

        adapter = new KeepWatchMissionAdapter(getActivity(), missions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListView lv = listView.getRefreshableView();
                int headerCount = lv.getHeaderViewsCount();
                // position counts the list's header views, so they are subtracted: with one
                // header, position 1 gives index 0. An index at or past the list size is the
                // footer row and is ignored.
                int index = position - headerCount;

                if (adapter.getLoops() == null) {
                    return;
                }
                if (index >= adapter.getLoops().size()) {
                    return;
                }
                PatrolLoop mission = adapter.getLoops().get(index);

                Intent intent = new Intent(getActivity(), KeepWatchLoopDetailActivity.class);
                intent.putExtra("patrolLoop", mission);
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                long now = System.currentTimeMillis();
                //5秒内重复下拉不再请求
                if (now - lastRefreshTime < 5 * 1000) {
                    // Inside the window no task starts, and the indicator is dismissed after one
                    // second so the gesture still ends. Example: a pull at 10 000 ms and another
                    // at 13 000 ms give 3 000 < 5 000, so the second is ignored.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // The time is recorded before the request, so a failed refresh also blocks
                    // another pull down for five seconds.
                    lastRefreshTime = now;
                    refresh();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only one load-more request may run at a time; loading is cleared in
                // onLoadMoreDone or showRequestFailed.
                if (!loading) {
                    loadMore();
                } else {
                    // A pull up during a running load only closes the indicator after one second;
                    // the running request still posts its own event.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Reaching the end of the list loads the next page without a gesture, under the
                // same loading guard as pull up.
                if (!loading) {
                    loadMore();
                }
            }
        });
        // Called last, after the listeners are set, because setRefreshing leads the library to
        // call onPullDownToRefresh.
        refreshIfExpired();

    }

    private void loadMore() {
        loading = true;
        // The page number is increased before the request. On failure it is rolled back, so the
        // next attempt asks for the same page again.
        page++;
        new KeepWatchRecordTask(page, PAGE_SIZE, new KeepWatchRecordTask.KeepWatchRecordCallback() {

            @Override
            public void onSuccess(List<PatrolLoop> loops) {
                // The returned list is not used. onLoadMoreDone reads the new rows from the local
                // store at the already advanced page, and EventBus delivers the event to onEvent
                // on the main thread.
                EventBus.getDefault().post(new KeepWatchHistoryMissionsFragmentEvent(KeepWatchHistoryMissionsFragmentEvent.Load_Done));
            }

            @Override
            public void onFailure() {
                page--;
                EventBus.getDefault().post(new KeepWatchHistoryMissionsFragmentEvent(KeepWatchHistoryMissionsFragmentEvent.Pull_Failed));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    private void refresh() {
        // Reset before the request so that onRefreshDone reads the first local page.
        page = 1;
        new KeepWatchRecordTask(page, PAGE_SIZE, new KeepWatchRecordTask.KeepWatchRecordCallback() {
            @Override
            public void onSuccess(List<PatrolLoop> loops) {
                // The time is saved only on success, so after a failure refreshIfExpired tries
                // again the next time the view is created.
                SharedPreferencesUtil.putLong(getActivity(), pullTimeKey, System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
                EventBus.getDefault().post(new KeepWatchHistoryMissionsFragmentEvent(KeepWatchHistoryMissionsFragmentEvent.Refresh_Done));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new KeepWatchHistoryMissionsFragmentEvent(KeepWatchHistoryMissionsFragmentEvent.Pull_Failed));

            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    //距上次刷新超过10分钟才自动刷新
    private void refreshIfExpired() {
        long now = System.currentTimeMillis();
        long savedTime = SharedPreferencesUtil.getLong(getActivity(), pullTimeKey, EwinApplication.getAccountCompanyKey());
        long interval = now - savedTime;
        // 10 * 60 * 1000 = 600 000 ms. A refresh saved 540 000 ms ago is skipped; one saved 660
        // 000 ms ago triggers a new one.
        if (interval < 10 * 60 * 1000) {
            //不需要刷新
            return;
        }
        listView.setRefreshing();
    }

    /**
     * 更新一个
     *
     */
    private void addLoop(PatrolLoop loop) {
        // Handles Add_Loop and sets the empty view from the adapter's list after the add.
        adapter.addLoop(loop);
        List<PatrolLoop> missions = adapter.getLoops();
        if (missions != null && missions.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载历史记录
     */
    public void onLoadMoreDone() {
        // Runs with page already advanced by loadMore, so queryLocalPage reads the rows just
        // fetched; with page 2 that is offset 20.
        loading = false;
        listView.onRefreshComplete();
        List<PatrolLoop> list = queryLocalPage();
        if (list == null || list.size() == 0) {
            // An empty page turns off pull up and shows the end-of-list toast. page stays
            // advanced.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastHelper.showResourceToastDefault(getContext(), R.string.load_done);
        } else {
            List<PatrolLoop> old = adapter.getLoops();
            old.addAll(list);
            adapter.setLoops(old);
        }

    }

    /**
     * 加载历史记录
     */
    public void onRefreshDone() {
        listView.onRefreshComplete();
        List<PatrolLoop> list = queryLocalPage();
        // Fewer than 10 rows on the first page turns off pull up; 10 to 20 rows enable both
        // directions.
        if (list.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Replaces the whole list and drops pages loaded earlier, since page is back at 1.
        adapter.setLoops(list);
    }

    /**
     * 请求失败提示
     */
    private void showRequestFailed() {
        // Shared by refresh and load-more failures. Clearing loading lets the next pull up retry,
        // and loadMore has already rolled the page back.
        loading = false;
        listView.onRefreshComplete();
        ToastHelper.showResourceToastDefault(getContext(), R.string.request_failed);
    }

    public List<PatrolLoop> queryLocalPage() {
        // Zero-based offset: page 1 gives 0, and page 3 gives (3 - 1) * 20 = 40, each reading 20
        // rows.
        int first = (page - 1) * PAGE_SIZE;
        return KeepWatchService.getInstance().listLoops(first, PAGE_SIZE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepWatchHistoryMissionsFragmentEvent missionsFragmentEvent) {
        // 11 means refresh finished, 12 means load-more finished, 14 means one loop added, and
        // 15 means the request failed.
        switch (missionsFragmentEvent.getEventType()) {
            case KeepWatchHistoryMissionsFragmentEvent.Refresh_Done:
                onRefreshDone();
                break;

            case KeepWatchHistoryMissionsFragmentEvent.Load_Done:
                onLoadMoreDone();
                break;

            case KeepWatchHistoryMissionsFragmentEvent.Add_Loop:
                addLoop(missionsFragmentEvent.getLoop());
                break;

            case KeepWatchHistoryMissionsFragmentEvent.Pull_Failed:
                showRequestFailed();
                break;

            default:
                break;
        }
    }
}
