/*
 * Shows a paged, pull-to-refresh list of malfunction reports that subclasses supply through
 * getMissionList, getReportType, getStatusFilter and the pull-time hooks. A pull down runs
 * loadFirstPage and a pull up runs loadNextPage. Each starts a MalfunctionReportDownloadTask whose
 * listener posts a BaseReportMissionEvent instead of touching views; onEvent, which runs on the
 * main thread, routes that event to onRefreshed, onMoreLoaded or an error handler. The load
 * handlers read rows again from getMissionList, set the list mode so that pull-up is offered only
 * after a full page, and end the refresh indicator after a 500 ms delay. pageIndex is the page
 * cursor shared by the two loaders and their failure callbacks.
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
import com.welretor.adapter.ReportHeaderAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.BaseReportMissionEvent;
import com.welretor.task.MalfunctionReportDownloadTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseReportMissionFragment extends BaseFragment {
    /**
     * 1-based page cursor; loadFirstPage resets it, and loadNextPage moves it forward or back.
     */
    protected int pageIndex = 1;
    protected final int pageSize = 10;

    private PullToRefreshListView missionListView;
    private ReportHeaderAdapter missionAdapter;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With ThreadMode.MAIN, EventBus delivers here on the main thread, so the view updates below
     * run on that thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseReportMissionEvent event) {
        // 9121: first page loaded, 9122: next page loaded, 9923: request failed, 9925: no network
        switch (event.getEventType()) {
            case 9121:
                // The value is the row count the task reported, boxed as an Integer when it was
                // posted; the error events carry no value and are never cast.
                onRefreshed((Integer) event.getValue());
                break;

            case 9122:
                onMoreLoaded((Integer) event.getValue());
                break;

            case 9923:
                showRequestError();
                break;

            case 9925:
                showNetworkError();
                break;
        }
    }

    private void setupViews() {
        // mission list view
        noMissionView = rootView.findViewById(R.id.no_mission);
        missionListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        List<MalfunctionReport> missions = getMissionList();
        if (missions != null && missions.size() != 0) {
            noMissionView.setVisibility(View.GONE);
        } else {
            noMissionView.setVisibility(View.VISIBLE);
        }

        View footer = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        missionListView.getRefreshableView().addFooterView(footer);

        missionAdapter = new ReportHeaderAdapter(getActivity(), missions);
        missionListView.setAdapter(missionAdapter);

        missionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header views to turn a list position into an adapter row; with one
                // header, position 1 is row 0.
                int rePos = position - missionListView.getRefreshableView().getHeaderViewsCount();
                // Drops taps on headers (negative row) and on the footer (row at or past the
                // count).
                if (missionAdapter.getReports() == null
                        || rePos >= (missionAdapter.getCount())
                        || rePos < 0) {
                    return;
                }

                MalfunctionReport report = missionAdapter.getReports().get(rePos);

                // Every report opens the processing screen by trouble id; there is no
                // temporary-record branch as in the repair list.
                Intent intent = new Intent(getActivity(), MalfunctionProcessActivity.class);
                intent.putExtra("trouble_id", report.getTroubleId());
                PageNavigator.startActivitySlide(getActivity(), intent);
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

        // refresh when never pulled or last pull older than ten minutes
        if (getLastPullTime() == 0
                || (curTime - getLastPullTime()) > 600000L) {
            missionListView.setRefreshing();
        }
    }

    private void loadFirstPage() {
        pageIndex = 1;
        // Each outcome becomes an event: 9121 with the loaded count, 9925 from onComplete and 9923
        // from onFailed.
        new MalfunctionReportDownloadTask(pageIndex, getReportType(), getStatusFilter(), new MalfunctionReportDownloadTask.ReportListener() {
            @Override
            public void onReportsLoaded(List<MalfunctionReport> reports) {
                EventBus.getDefault().post(new BaseReportMissionEvent(9121, reports.size()));
            }

            @Override
            public void onComplete() {
                EventBus.getDefault().post(new BaseReportMissionEvent(9925));
            }

            @Override
            public void onFailed() {
                EventBus.getDefault().post(new BaseReportMissionEvent(9923));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadNextPage() {
        // As in the repair list, pageIndex is not lowered again after an empty page; a failed
        // page lowers it again, so the next pull-up asks for that page again.
        pageIndex++;

        // Uses the same posting scheme as loadFirstPage, but a loaded page posts 9122, so onEvent
        // calls onMoreLoaded.
        new MalfunctionReportDownloadTask(pageIndex, getReportType(), getStatusFilter(), new MalfunctionReportDownloadTask.ReportListener() {
            @Override
            public void onReportsLoaded(List<MalfunctionReport> reports) {
                EventBus.getDefault().post(new BaseReportMissionEvent(9122, reports.size()));
            }

            @Override
            public void onComplete() {
                pageIndex--;
                EventBus.getDefault().post(new BaseReportMissionEvent(9925));
            }

            @Override
            public void onFailed() {
                pageIndex--;
                EventBus.getDefault().post(new BaseReportMissionEvent(9923));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void showNetworkError() {
        // The refresh indicator ends after 500 ms rather than at once, as in the load handlers,
        // and the toast shows straight away.
        missionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                missionListView.onRefreshComplete();
            }
        }, 500);
        ToastHelper.showResourceToastDefault(getContext(), R.string.no_network_tip);
    }

    public void showRequestError() {
        missionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                missionListView.onRefreshComplete();
            }
        }, 500);
        ToastHelper.showResourceToastDefault(getContext(), R.string.request_failed);
    }

    public void addReport(MalfunctionReport report) {
        // The adapter's moveToTop puts a new report at the top of the list.
        missionAdapter.moveToTop(report);
    }

    /**
     * An uploaded report takes the row of the local report it came from, found by its old id.
     */
    public void replaceReport(MalfunctionReport report) {
        missionAdapter.replaceOldReport(report);
    }

    /**
     * updateReport swaps the changed report into its row; only removeReport updates the
     * empty-state view.
     */
    public void updateReport(MalfunctionReport report) {
        missionAdapter.updateReport(report);
    }

    public void removeReport(MalfunctionReport report) {
        missionAdapter.removeReport(report);
        List<MalfunctionReport> missions = missionAdapter.getReports();

        if (missions == null || missions.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
        } else {
            noMissionView.setVisibility(View.GONE);
        }
    }

    protected abstract List<MalfunctionReport> getMissionList();

    public void onMoreLoaded(int count) {
        // Appends the rows from getMissionList to the adapter's rows and skips rows already
        // present (by contains, so by equals); nothing is added when the current list is null or
        // empty.
        List<MalfunctionReport> newMissions = getMissionList();
        List<MalfunctionReport> curMissions = missionAdapter.getReports();
        if (curMissions != null && curMissions.size() > 0) {
            for (MalfunctionReport m : newMissions) {
                if (!curMissions.contains(m)) {
                    curMissions.add(m);
                }
            }
        }
        missionAdapter.setReports(curMissions);
        missionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                missionListView.onRefreshComplete();
            }
        }, 500);

        // A short page, such as count 3 with pageSize 10, turns pull-up off; a full page leaves
        // the mode unchanged, so pull-up stays on.
        if (count < pageSize) {
            missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Stored last pull time for getPrefKey() in the "user_info" preference store; setupViews
     * treats 0 as never pulled.
     */
    protected long getLastPullTime() {
        return SharedPreferencesUtil.getLong(getActivity(), getPrefKey(), "user_info");
    }

    protected void setLastPullTime(long time) {
        SharedPreferencesUtil.putLong(getActivity(), getPrefKey(), time, "user_info");
    }

    protected abstract String getPrefKey();

    protected abstract int getReportType();

    protected abstract String getStatusFilter();

    /**
     * Handles a finished first-page load: records the pull time in preferences and through the
     * subclass hook, then gives the adapter whatever getMissionList returns, even when that is
     * null or empty.
     */
    public void onRefreshed(int count) {
        setLastPullTime(System.currentTimeMillis());
        savePullTime(System.currentTimeMillis());

        List<MalfunctionReport> missions = getMissionList();
        missionAdapter.setReports(missions);
        missionListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                missionListView.onRefreshComplete();
            }
        }, 500);

        if (missions != null && missions.size() != 0) {
            // With rows, a full page (count 10) enables pull-up and a shorter one, such as count
            // 7, leaves pull-down only; with no rows the empty-state view shows and pull-up stays
            // off.
            if (count < pageSize) {
                missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                missionListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            noMissionView.setVisibility(View.GONE);
        } else {
            noMissionView.setVisibility(View.VISIBLE);
            missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
