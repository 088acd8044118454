/*
 * Shows malfunction reports in a pull-to-refresh list that pages through server results. A pull
 * down resets to page 1 and a pull up moves to the next page; both run a
 * MalfunctionReportDownloadTask on a new thread pool. The task's callbacks hand reports to the
 * subclass or report a failure, and a failed further page steps the page number back. The show,
 * add, remove, update and replace methods change the adapter's list and keep the empty view in
 * step, and tapping a row opens that report's processing screen.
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
import com.welretor.R;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.adapter.MalfunctionReportAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.task.MalfunctionReportDownloadTask;
import com.welretor.util.PageNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Base of the report assignment lists. A pull downloads page `page` of the reports of list type
 * getListType() (the download task's report type) filtered by getStatusFilter(); the subclass then
 * reads the stored page and posts it, and its event handler shows it with showNewestReports or
 * showOlderReports.
 */
public abstract class BaseAssignFragment extends BaseFragment {
    /**
     * A page shorter than this is taken as the last one and turns pulling up off.
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * 1-based page of the last request.
     */
    protected int page = 1;
    /**
     * The report list; subclasses end its refresh state when a request fails.
     */
    protected PullToRefreshListView listView;
    private MalfunctionReportAdapter adapter;
    /**
     * Shown whenever the adapter holds no reports; it starts visible until a page arrives.
     */
    private View noMissionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detection, container, false);
        noMissionView = rootView.findViewById(R.id.no_mission);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        View footer = inflater.inflate(R.layout.activity_mission_list_footer, null);
        listView.getRefreshableView().addFooterView(footer);
        adapter = new MalfunctionReportAdapter(getActivity(), new ArrayList<MalfunctionReport>());
        listView.setAdapter(adapter);
        noMissionView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header views, so those are subtracted first. The
                // bounds check then ignores taps on headers and on the footer, whose index equals
                // the report count.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                MalfunctionReport report = adapter.getReports().get(index);
                Intent intent = new Intent(getActivity(), MalfunctionProcessActivity.class);
                // The processing screen receives only the trouble id, not the report object.
                intent.putExtra("trouble_id", report.getTroubleId());
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        // The subclass is set up before setRefreshing starts the first load, so it is already
        // registered when that load's results are posted.
        initList();
        listView.setRefreshing();
        return rootView;
    }

    /**
     * Called once the list views exist; subclasses register for their events here.
     */
    public abstract void initList();

    protected abstract String getStatusFilter();

    protected abstract int getListType();

    /**
     * Runs on the download's callback thread once the first page has been downloaded.
     */
    protected abstract void loadNewestReports(List<MalfunctionReport> reports);

    /**
     * Runs on the download's callback thread once a further page has been downloaded.
     */
    protected abstract void loadOlderReports(List<MalfunctionReport> reports);

    protected abstract void postRequestFailed();

    protected abstract void postNoNetwork();

    private void loadFirstPage() {
        // A pull down always restarts from page 1.
        page = 1;
        download(true);
    }

    private void loadNextPage() {
        // The page is advanced before the request is sent; download's failure callbacks undo this.
        page++;
        download(false);
    }

    /**
     * The task takes page as it is at creation. newest decides which subclass callback receives
     * the reports and whether a failure steps the page back.
     */
    private void download(final boolean newest) {
        new MalfunctionReportDownloadTask(page, getListType(), getStatusFilter(), new MalfunctionReportDownloadTask.ReportListener() {
            @Override
            public void onReportsLoaded(List<MalfunctionReport> reports) {
                if (newest) {
                    loadNewestReports(reports);
                } else {
                    loadOlderReports(reports);
                }
            }

            @Override
            public void onComplete() {
                // The task reports a request that got no response as complete.
                if (!newest) {
                    // Steps back so the next pull up asks for the same page again: page 2 becomes
                    // 3 on a pull up, and no response puts it back to 2. A first-page failure
                    // leaves page at 1.
                    page--;
                }
                postNoNetwork();
            }

            @Override
            public void onFailed() {
                if (!newest) {
                    // Same rollback as for no response, then the failure is handed to the
                    // subclass.
                    page--;
                }
                postRequestFailed();
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void showNewestReports(List<MalfunctionReport> reports) {
        // A null result is shown as an empty list, which also turns on the empty view.
        if (reports == null) {
            reports = new ArrayList<>();
        }
        adapter.setReports(reports);
        listView.onRefreshComplete();
        // For example, 7 reports leave only pull down, while exactly 10 allow a pull up for page
        // 2, which may come back empty.
        if (reports.size() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        updateEmptyView();
    }

    /**
     * Appends the reports not yet listed (by equals); a short page turns off pulling up.
     */
    public void showOlderReports(List<MalfunctionReport> reports) {
        listView.onRefreshComplete();
        // This only narrows the mode; pulling up is turned back on only by showNewestReports.
        if (reports == null || reports.size() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (reports != null) {
            // New reports are appended after the existing rows, which keep their order, and the
            // list is handed back to the adapter.
            List<MalfunctionReport> current = adapter.getReports();
            for (MalfunctionReport report : reports) {
                if (!current.contains(report)) {
                    current.add(report);
                }
            }
            adapter.setReports(current);
        }
        updateEmptyView();
    }

    /**
     * Reloads the first page, as a pull down does.
     */
    public void refreshReports() {
        listView.setRefreshing();
    }

    public void addReport(MalfunctionReport report) {
        adapter.moveToTop(report);
        // Runs after the change so that a list gaining its first report hides the empty view.
        updateEmptyView();
    }

    /**
     * Takes the report off the list (type 9118, posted when a report is cancelled).
     */
    public void removeReport(MalfunctionReport report) {
        adapter.removeReport(report);
        updateEmptyView();
    }

    /**
     * Shows the changed report in its row (type 9119, posted when a report changes).
     */
    public void updateReport(MalfunctionReport report) {
        adapter.updateReport(report);
    }

    /**
     * Puts an uploaded report in the row of the local report it came from, matched by its old id.
     */
    public void replaceReport(MalfunctionReport report) {
        adapter.replaceOldReport(report);
    }

    private void updateEmptyView() {
        List<MalfunctionReport> reports = adapter.getReports();
        // A null list counts as empty.
        noMissionView.setVisibility(reports == null || reports.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
