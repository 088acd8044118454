/*
 * Shows the history of assigned malfunction reports with the same event-driven flow as the
 * current-assignment list, but with a filter of several statuses. It posts and receives its own
 * event class, AssignMalfunctionReportHistoryEvent, so EventBus delivers its results to this
 * fragment and not to the current-assignment list. Load methods fetch a 10-item page and post it;
 * onEvent, on the main thread, maps each code to a list change or a toast. Code 9117 additionally
 * lets a single report be added to the list.
 */
package com.welretor.fragment;

import android.util.Log;

import com.welretor.R;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.AssignMalfunctionReportHistoryEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.task.MalfunctionReportDownloadTask;
import com.welretor.view.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignMalfunctionReportHistoryFragment extends BaseAssignFragment {
    @Override
    public void initList() {
        // Unlike the current-assignment list, opening history leaves the unread counter and read
        // time unchanged; it only subscribes onEvent until onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getStatusFilter() {
        // Builds the comma-separated filter "2,1,5,4" in that order; the string is passed
        // unchanged to getReportPageDetailed.
        StringBuilder sb = new StringBuilder();
        sb.append(2).append(",");
        sb.append(1).append(",");
        sb.append(5).append(",");
        sb.append(4);
        return sb.toString();
    }

    @Override
    protected void loadNewestReports(List<MalfunctionReport> reports) {
        List<MalfunctionReport> list;
        // Queries the current page of 10 with the history filter and posts code 113, which onEvent
        // renders through showNewestReports on the main thread.
        list = MalfunctionManager.getInstance().getReportPageDetailed(page, 10, getStatusFilter());
        EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(113, list));

    }

    @Override
    protected void loadOlderReports(List<MalfunctionReport> reports) {
        List<MalfunctionReport> list;
        // Same query as loadNewestReports; code 114 routes the result to showOlderReports.
        list = MalfunctionManager.getInstance().getReportPageDetailed(page, 10, getStatusFilter());
        EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(114, list));
    }

    @Override
    protected void postRequestFailed() {
        EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(112));
    }

    @Override
    protected void postNoNetwork() {
        EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(111));
    }

    /**
     * Delivered on the main thread by EventBus whatever thread posted, so the list can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AssignMalfunctionReportHistoryEvent event) {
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
                // The listView call waits 500 ms, while the failure toast appears immediately.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500L);
                ToastHelper.showResourceToastDefault(getContext(), R.string.request_failed);
                break;
            case 111:
                // Same handling as a failed request: the refresh indicator is stopped after 500 ms
                // and a no-network toast is shown at once.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500L);
                ToastHelper.showResourceToastDefault(getContext(), R.string.no_network_tip);
                break;
            // Codes 9118, 9119, 9121 and 9120 are not posted here; they remove, update, refresh or
            // replace entries in the base class's list.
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
            // Only this history list has a case for 9117; the report is inserted through addReport
            // and a debug line is logged under the tag EventBus.
            case 9117:
                addReport(report);
                Log.d("EventBus", "接收到新增分配历史消息,接收人:AssignMalfunctionReportHistoryFragment");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getListType() {
        // Selects the DISTRIBUTION report type for the base class's download task.
        return MalfunctionReportDownloadTask.ReportType.DISTRIBUTION;
    }
}
