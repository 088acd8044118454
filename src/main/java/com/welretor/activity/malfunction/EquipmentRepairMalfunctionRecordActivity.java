/*
 * Lists repair malfunction records for one equipment item in a pull-to-refresh list, seeded from
 * MalfunctionManager and then filled page by page through RecordDownloader. Download callbacks
 * post EquipmentRepairRecordEvent on EventBus rather than touching views; onEvent, run on the main
 * thread, sends 9121 to refreshData, 9122 to appendData and 9923 to showNoNetwork. pageIndex is
 * shared by the pull handlers and those callbacks: it is reset to 1 on pull-down, advanced on
 * pull-up and stepped back when a page is empty or fails. A tap opens one of two detail pages,
 * depending on the record's trouble id.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.ledger.BaseEquipmentMaintenanceRecordActivity;
import com.welretor.adapter.MalfunctionRecordAdapter;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.event.EquipmentRepairRecordEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentRepairMalfunctionRecordActivity extends BaseEquipmentMaintenanceRecordActivity {

    private MalfunctionRecordAdapter adapter;
    /**
     * Last page requested, counted from 1.
     */
    private int pageIndex = 1;

    @Override
    protected String getTitleText() {
        return getString(R.string.equipment_repair_record);
    }

    @Override
    protected void loadData() {
        List<MalfunctionRecord> records = MalfunctionManager.getInstance().getRecordsByCode(equipmentId, 0);
        adapter = new MalfunctionRecordAdapter(records, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // position includes the wrapped ListView's header views: with one header, position
                // 1 is index 0. The range check skips taps on headers and footers.
                int index = position - listView.getRefreshableView()
                        .getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    MalfunctionRecord record = (MalfunctionRecord) adapter.getItem(index);
                    Intent intent;
                    // A positive trouble id opens MalfunctionRecordDetailActivity; a null or zero
                    // id goes to MalfunctionTempRecordDetailActivity, which also receives the
                    // record id as "record_id".
                    if(record.getTroubleId() != null && record.getTroubleId() > 0){
                        intent = new Intent(getApplicationContext(), MalfunctionRecordDetailActivity.class);
                        intent.putExtra("malfunction_record", record);
                    } else {
                        intent = new Intent(getApplicationContext(), MalfunctionTempRecordDetailActivity.class);
                        intent.putExtra("record_id", record.getRecordId());
                        intent.putExtra("malfunction_record", record);
                    }
                    PageNavigator.startActivitySlide(
                            EquipmentRepairMalfunctionRecordActivity.this, intent);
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
        // Enters the refreshing state, which in this library calls onPullDownToRefresh and so
        // requests page 1.
        listView.setRefreshing();
    }

    @Override
    protected void registerEvents() {
        // Without this registration, the events posted by the download callbacks would not reach
        // onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }
    private void refreshFirstPage() {
        pageIndex = 1;
        RecordDownloader.getRepairMalfunctionRecords(equipmentId, pageIndex, 10,
                new RecordDownloader.MalfunctionRecordCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionRecord> records) {
                        EventBus.getDefault().post(new EquipmentRepairRecordEvent(9121, records));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        EventBus.getDefault().post(new EquipmentRepairRecordEvent(9923));
                    }
                });
    }

    private void loadNextPage() {
        // Incremented before the request and undone on an empty page or failure: from 2 a pull-up
        // asks for page 3, and if that fails, pageIndex is back at 2 so the next pull-up retries
        // 3.
        pageIndex++;
        RecordDownloader.getRepairMalfunctionRecords(equipmentId, pageIndex, 10,
                new RecordDownloader.MalfunctionRecordCallback() {
                    @Override
                    public void onSuccess(List<MalfunctionRecord> records) {
                        if (records.size() == 0) {
                            pageIndex -= 1;
                        }
                        EventBus.getDefault().post(new EquipmentRepairRecordEvent(9122, records));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        pageIndex -= 1;
                        EventBus.getDefault().post(new EquipmentRepairRecordEvent(9923));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentRepairRecordEvent event) {
        switch (event.getEventType()) {
            case 9121:
                refreshData((List<MalfunctionRecord>) event.getValue());
                break;
            case 9122:
                appendData((List<MalfunctionRecord>) event.getValue());
                break;
            case 9923:
                showNoNetwork();
                break;
            default:
                break;
        }
    }

    private void appendData(List<MalfunctionRecord> records) {
        // An empty page adds nothing, but onRefreshComplete still runs to close the pull
        // indicator.
        if (records.size() > 0) {
            adapter.appendRecords(records);
        }
        listView.onRefreshComplete();
    }

    private void refreshData(List<MalfunctionRecord> records) {
        // Only a non-empty first page replaces the rows, so an empty result keeps the records
        // already on screen.
        if (records.size() > 0) {
            adapter.replaceRecords(records);
        }
        listView.onRefreshComplete();
    }

    private void showNoNetwork() {
        ToastHelper.showResourceToastDefault(getApplicationContext(),
                R.string.no_network_tip);
        listView.onRefreshComplete();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing, paired with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart(EquipmentRepairMalfunctionRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentRepairMalfunctionRecordActivity.class.getSimpleName());
    }
}
