/*
 * Lists malfunction reports for one location with pull-to-refresh paging: pull down reloads page
 * 1, pull up requests the next page, and tapping a row opens that report's detail screen. Download
 * callbacks do not touch views. They only post LocationReportRecordEvent with 9121 (first page),
 * 9122 (next page) or 9923 (failure), and the main-thread subscriber sends each to a handler that
 * updates the adapter or shows a toast, then ends the refresh indicator. The inherited listView
 * and locationId drive every request and display.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.malfunction.MalfunctionReportDetailActivity;
import com.welretor.adapter.ReportMalfunctionRecordAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.LocationReportRecordEvent;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 点位报障记录。
 */
public class LocationReportMalfunctionRecordActivity extends BaseLocationRecordActivity {
    /**
     * The page last requested; loadFirstPage resets it to 1, and a failed loadNextPage steps it
     * back.
     */
    private int pageNumber = 1;
    private ReportMalfunctionRecordAdapter adapter;

    @Override
    protected String getTitleText() {
        return getString(R.string.location_report_record);
    }

    @Override
    protected void loadData() {
        // The adapter starts empty and gets data only from the event handlers.
        adapter = new ReportMalfunctionRecordAdapter(new ArrayList<MalfunctionReport>(), this);
        listView.setAdapter(adapter);

        // List positions count header views first, so the header count is subtracted. With one
        // header, position 1 maps to item 0, and position 0 gives -1 and is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 注意这里要判断是否在范围内，不要因为没有数据而引起异常
                if (arg2 - listView.getRefreshableView().getHeaderViewsCount() > -1
                        && arg2 - listView.getRefreshableView().getHeaderViewsCount() < adapter.getCount()) {
                    MalfunctionReport item = (MalfunctionReport) adapter
                            .getItem(arg2 - listView.getRefreshableView().getHeaderViewsCount());
                    Intent intent = new Intent(getApplicationContext(), MalfunctionReportDetailActivity.class);
                    intent.putExtra("malfunction_report", item);
                    PageNavigator.startActivitySlide(LocationReportMalfunctionRecordActivity.this, intent);
                }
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

        loadFirstPage();
    }

    @Override
    protected void registerEvents() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events arrive on the main thread, so the handlers can update the list and adapter; unknown
     * event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationReportRecordEvent e) {
        switch (e.getEventType()) {
            case 9121:
                onFirstPageLoaded(e.getValue());
                break;
            case 9122:
                appendPage(e.getValue());
                break;
            case 9923:
                onLoadError(e.getStatusCode());
                break;
        }
    }

    private void loadFirstPage() {
        // load first page
        pageNumber = 1;
        RecordDownloader.getReportMalfunctionRecords(null, locationId, pageNumber,
                new RecordDownloader.MalfunctionReportCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionReport> malfunctionReports) {
                        EventBus.getDefault().post(new LocationReportRecordEvent(9121, malfunctionReports));
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        EventBus.getDefault().post(new LocationReportRecordEvent(9923, statusCode));
                    }
                });
    }

    private void loadNextPage() {
        // load next page
        pageNumber++;
        // Captures the page this call asked for, so the failure callback can tell whether a later
        // load has changed pageNumber since.
        final int requestedPage = pageNumber;
        RecordDownloader.getReportMalfunctionRecords(null, locationId, pageNumber,
                new RecordDownloader.MalfunctionReportCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionReport> malfunctionReports) {
                        EventBus.getDefault().post(new LocationReportRecordEvent(9122, malfunctionReports));
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // Rolls back only if no other load moved the counter. After page 2, a
                        // failed request for 3 resets it to 2, so the next pull-up asks for 3
                        // again; if a pull-down had reset it to 1 in the meantime, it stays 1.
                        if (pageNumber == requestedPage) {
                            pageNumber = requestedPage - 1;
                        }
                        EventBus.getDefault().post(new LocationReportRecordEvent(9923, statusCode));
                    }
                });
    }

    public void onFirstPageLoaded(List<MalfunctionReport> list) {
        // Runs from event 9121, which only loadFirstPage posts.
        adapter.addReports(list);
        // 利用这个函数重置下拉刷新状态
        listView.onRefreshComplete();
    }

    public void appendPage(List<MalfunctionReport> list) {
        // Runs from event 9122, which only loadNextPage posts.
        adapter.setReports(list);
        // 利用这个函数重置下拉刷新状态
        listView.onRefreshComplete();
    }

    public void onLoadError(int status) {
        // A status of 0 shows the no-network tip; any other code shows the server-error tip.
        if (status == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
        } else {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
        }

        // 利用这个函数重置下拉刷新状态
        listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics time covers only the span in the
        // foreground.
        MobclickAgent.onPageStart(LocationReportMalfunctionRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LocationReportMalfunctionRecordActivity.class.getSimpleName());
    }
}
