/*
 * Shows malfunction reports for assignment, filtered by status "0", using the list and paging from
 * BaseAssignFragment. The load methods fetch a 10-item page from MalfunctionManager and post it as
 * an AssignMalfunctionReportEvent instead of touching views. onEvent runs on the main thread and
 * turns each event code into a list update, an end of refresh or a toast. Opening the list also
 * clears the unread counter and stores the read time. The fragment is subscribed from initList
 * until onDestroyView, so events posted after the view is destroyed are not handled here.
 */
package com.welretor.fragment;

import com.welretor.R;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.task.MalfunctionReportDownloadTask;
import com.welretor.util.ReportMalfunctionCounter;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignMalfunctionReportFragment extends BaseAssignFragment {
    @Override
    public void initList() {
        // Opening this list counts as reading it: the unread count is set to 0 and the read time
        // becomes now, both stored through ReportMalfunctionCounter.
        ReportMalfunctionCounter.setUnreadCount(0);
        saveReadTime(System.currentTimeMillis());
        // Subscribes onEvent to AssignMalfunctionReportEvent; the unregister in onDestroyView
        // pairs with this, so each view lifetime holds one registration.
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
        // Sends the Umeng analytics event AssignMalfunctionList every time the fragment resumes,
        // not only on first display.
        MobclickAgent.onEvent(getActivity(), "AssignMalfunctionList");
    }

    @Override
    protected String getStatusFilter() {
        return "0";
    }

    @Override
    protected void loadNewestReports(List<MalfunctionReport> reports) {
        // Reads the page held in the base class's page field, with page size 10 and this
        // fragment's status filter, and posts it as code 113 so that onEvent shows it as the
        // newest reports.
        List<MalfunctionReport> list = MalfunctionManager.getInstance().getReportPageDetailed(page, 10, getStatusFilter());
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(113, list));
    }

    @Override
    protected void loadOlderReports(List<MalfunctionReport> reports) {
        List<MalfunctionReport> list = MalfunctionManager.getInstance().getReportPageDetailed(page, 10, getStatusFilter());
        // Runs the same query as loadNewestReports, but code 114 makes onEvent hand the list to
        // showOlderReports instead.
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(114, list));
    }

    @Override
    protected void postRequestFailed() {
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(112));
    }

    @Override
    protected void postNoNetwork() {
        EventBus.getDefault().post(new AssignMalfunctionReportEvent(111));
    }

    private void saveReadTime(long time) {
        ReportMalfunctionCounter.setReadTime(time);
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread whatever thread posted, so list
     * views can be touched here even when a load posted from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AssignMalfunctionReportEvent event) {
        // report is only used by the single-report codes 9118 to 9121; the page codes read
        // getReports instead.
        MalfunctionReport report = event.getReport();
        int eventType = event.getEventType();
        switch (eventType) {
            case 113:
                showNewestReports(event.getReports());
                break;
            case 114:
                showOlderReports(event.getReports());
                break;
            case 112:
                // The listView call is deferred by 500 ms, while the toast is shown at once.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500L);
                ToastHelper.showResourceToastDefault(getContext(), R.string.request_failed);
                break;
            case 111:
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500L);
                ToastHelper.showResourceToastDefault(getContext(), R.string.no_network_tip);
                break;
            // This class does not post codes 9118, 9119, 9121 and 9120; they map to removeReport,
            // updateReport, refreshReports and replaceReport on the base list, and any other code
            // is ignored.
            case 9118:
                removeReport(report);
                break;
            case 9119:
                updateReport(report);
                break;
            case 9121:
                refreshReports();
                break;
            case 9120:
                replaceReport(report);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getListType() {
        // Tells the base class's download task which kind of list this is, so its requests match
        // this fragment.
        return MalfunctionReportDownloadTask.ReportType.DISTRIBUTION_BY_STATUS;
    }
}
