/*
 * Lists detection records for one equipment item in a pull-to-refresh list. MissionManager's
 * records fill the list at once, and pages are then downloaded through RecordDownloader. Download
 * callbacks never touch views; they post EquipmentDetectionRecordEvent on EventBus, and onEvent,
 * delivered on the main thread, sends 9121 to refreshData, 9122 to appendData and 9923 to
 * showNoNetwork. pageIndex is shared by the pull handlers and those callbacks: pull-down resets it
 * to 1, pull-up advances it, and an empty or failed page steps it back.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.ledger.BaseEquipmentMaintenanceRecordActivity;
import com.welretor.activity.maintenance.MaintenanceRecordDetailActivity;
import com.welretor.adapter.MaintenanceRecordAdapter;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.User;
import com.welretor.event.EquipmentDetectionRecordEvent;
import com.welretor.manager.MissionManager;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentDetectionRecordActivity extends BaseEquipmentMaintenanceRecordActivity {

    private MaintenanceRecordAdapter adapter;
    /**
     * Last page requested, counted from 1.
     */
    private int pageIndex = 1;

    @Override
    protected String getTitleText() {
        return getString(R.string.equipment_detection_record);
    }

    @Override
    protected void loadData() {
        List<MaintenanceRecord> records = MissionManager.getInstance().getRecentRecordsByEquipment(
                equipmentId, 0, 2);
        adapter = new MaintenanceRecordAdapter(records, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // position counts the header views of the wrapped ListView, so they are
                // subtracted: with one header, a tap at position 1 gives index 0. The range check
                // drops taps on headers or footers.
                int index = position - listView.getRefreshableView()
                        .getHeaderViewsCount();
                if (index > -1 && index < adapter.getCount()) {
                    MaintenanceRecord record = (MaintenanceRecord) adapter.getItem(index);
                    Intent intent = new Intent(getApplicationContext(),
                            MaintenanceRecordDetailActivity.class);
                    intent.putExtra("title", R.string.upkeep_record_details);
                    intent.putExtra("maintenance_record", record);
                    PageNavigator.startActivitySlide(
                            EquipmentDetectionRecordActivity.this, intent);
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
        // Enters the refreshing state, which in this pull-to-refresh library calls
        // onPullDownToRefresh and so requests page 1.
        listView.setRefreshing();
    }

    @Override
    protected void registerEvents() {
        // Registering lets onEvent receive what the download callbacks post; EventBus hands each
        // post to every registered subscriber of that event type.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentDetectionRecordEvent event) {
        switch (event.getEventType()) {
            case 9121:
                refreshData((List<MaintenanceRecord>) event.getValue());
                break;
            case 9122:
                appendData((List<MaintenanceRecord>) event.getValue());
                break;
            case 9923:
                showNoNetwork();
                break;
            default:
                break;
        }
    }

    private void refreshFirstPage() {
        pageIndex = 1;
        RecordDownloader.getMaintenanceRecordsByEquipment(equipmentId, 2, pageIndex, 10,
                new RecordDownloader.MaintenanceRecordCallback() {
                    @Override
                    public void onSuccess(List<MaintenanceRecord> records) {
                        EventBus.getDefault().post(new EquipmentDetectionRecordEvent(9121, records));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        EventBus.getDefault().post(new EquipmentDetectionRecordEvent(9923));
                    }
                });
    }

    private void loadNextPage() {
        // Advanced before the request so the callback can undo it: from 3 a pull-up asks for page
        // 4, and if that page is empty or fails, pageIndex returns to 3 and the next pull-up asks
        // for 4 again.
        pageIndex++;
        RecordDownloader.getMaintenanceRecordsByEquipment(equipmentId, 2, pageIndex, 10,
                new RecordDownloader.MaintenanceRecordCallback() {
                    @Override
                    public void onSuccess(List<MaintenanceRecord> records) {
                        if (records.size() == 0) {
                            pageIndex -= 1;
                        }
                        EventBus.getDefault().post(new EquipmentDetectionRecordEvent(9122, records));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        pageIndex -= 1;
                        EventBus.getDefault().post(new EquipmentDetectionRecordEvent(9923));
                    }
                });
    }

    private void appendData(List<MaintenanceRecord> records) {
        // Null or empty lists change nothing, but onRefreshComplete still runs so the pull
        // indicator stops.
        if (null != records && records.size() > 0) {
            for (MaintenanceRecord record : records) {
                // Each record gets as handler the User found by its unique id; records with no
                // match keep their current handler.
                User user = UserManager.getInstance().findUser(record.getUniqueId());
                if (user != null) {
                    record.setHandler(user);
                }
            }
            adapter.appendRecords(records);
        }
        listView.onRefreshComplete();
    }

    private void refreshData(List<MaintenanceRecord> records) {
        // Only a non-empty first page replaces the rows; a null or empty result leaves the rows
        // already shown.
        if (null != records && records.size() > 0) {
            for (MaintenanceRecord record : records) {
                User user = UserManager.getInstance().findUser(record.getUniqueId());
                if (user != null) {
                    record.setHandler(user);
                }
            }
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
        // Umeng page timing keyed by the simple class name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(EquipmentDetectionRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentDetectionRecordActivity.class.getSimpleName());
    }
}
