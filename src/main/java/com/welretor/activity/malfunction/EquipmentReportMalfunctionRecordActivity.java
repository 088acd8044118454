/*
 * Lists malfunction reports for one equipment item in a pull-to-refresh list, seeded from
 * MalfunctionManager and then filled page by page through RecordDownloader. The download callbacks
 * post EquipmentReportRecordEvent on EventBus; onEvent, run on the main thread, sends 9121 to
 * refreshData, 9122 to appendData and 9923 to showNoNetwork. pageIndex links the pull handlers to
 * those callbacks: pull-down resets it to 1, pull-up advances it, and an empty or failed page
 * steps it back. A tap opens MalfunctionReportDetailActivity for the chosen report.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.ledger.BaseEquipmentMaintenanceRecordActivity;
import com.welretor.adapter.ReportMalfunctionRecordAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.EquipmentReportRecordEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentReportMalfunctionRecordActivity extends BaseEquipmentMaintenanceRecordActivity {

    private ReportMalfunctionRecordAdapter adapter;
    /**
     * Last page requested, counted from 1.
     */
    private int pageIndex = 1;

    @Override
    protected String getTitleText() {
        return getString(R.string.equipment_report_record);
    }

    @Override
    protected void loadData() {
        List<MalfunctionReport> reports = MalfunctionManager.getInstance()
                .getReportsByCode(equipmentId, 0);
        adapter = new ReportMalfunctionRecordAdapter(reports, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Header views count in position: with one header, position 1 maps to index 0, and
                // out-of-range taps on headers or footers are ignored.
                int index = position - listView.getRefreshableView()
                        .getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    MalfunctionReport report = (MalfunctionReport) adapter.getItem(index);
                    Intent intent = new Intent(getApplicationContext(),
                            MalfunctionReportDetailActivity.class);
                    // The detail page receives both the trouble id and the whole report.
                    intent.putExtra("trouble_id", report.getTroubleId());
                    intent.putExtra("malfunction_report", report);
                    PageNavigator.startActivitySlide(
                            EquipmentReportMalfunctionRecordActivity.this, intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        // Starts the refreshing state, which in this library calls onPullDownToRefresh and
        // requests page 1.
        listView.setRefreshing();
    }

    @Override
    protected void registerEvents() {
        // Registration lets onEvent receive the events the download callbacks post.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    private void refreshFirstPage() {
        pageIndex = 1;
        // Page 1's result arrives as a 9121 event and replaces the rows; a failure arrives as
        // 9923.
        RecordDownloader.getReportMalfunctionRecords(equipmentId, 0L, pageIndex,
                new RecordDownloader.MalfunctionReportCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionReport> records) {
                        EventBus.getDefault().post(new EquipmentReportRecordEvent(9121, records));
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg){
                        EventBus.getDefault().post(new EquipmentReportRecordEvent(9923));
                    }
                });
    }

    private void loadNextPage() {
        // Advanced before the request and undone on an empty page or failure: from 1 a pull-up
        // asks for page 2, and if that is empty, pageIndex returns to 1 so the next pull-up asks
        // for 2 again.
        pageIndex++;
        RecordDownloader.getReportMalfunctionRecords(equipmentId, 0L, pageIndex,
                new RecordDownloader.MalfunctionReportCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionReport> records) {
                        if(records.size() == 0){
                            pageIndex -= 1;
                        }
                        EventBus.getDefault().post(new EquipmentReportRecordEvent(9122, records));
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        pageIndex -= 1;
                        EventBus.getDefault().post(new EquipmentReportRecordEvent(9923));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentReportRecordEvent event){
        switch (event.getEventType()){
            case 9121:
                refreshData((List<MalfunctionReport>) event.getValue());
                break;
            case 9122:
                appendData((List<MalfunctionReport>) event.getValue());
                break;
            case 9923:
                showNoNetwork();
                break;
            default:
                break;
        }
    }

    private void appendData(List<MalfunctionReport> reports){
        // Every downloaded page goes to addReports, even an empty one; the refresh indicator is
        // closed either way.
        adapter.addReports(reports);
        listView.onRefreshComplete();
    }

    private void refreshData(List<MalfunctionReport> reports) {
        // Only a non-empty first page replaces the reports, so an empty result keeps the rows
        // already shown.
        if (reports.size() > 0) {
            adapter.setReports(reports);
        }
        listView.onRefreshComplete();
    }

    private void showNoNetwork(){
        ToastHelper.showResourceToastDefault(getApplicationContext(),
                R.string.no_network_tip);
        listView.onRefreshComplete();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing, paired with onPageEnd in onPause under the same class name.
        MobclickAgent.onPageStart(EquipmentReportMalfunctionRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentReportMalfunctionRecordActivity.class.getSimpleName());
    }
}
