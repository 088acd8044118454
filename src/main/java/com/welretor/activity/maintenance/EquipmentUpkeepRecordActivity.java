/*
 * Pages through one equipment's upkeep records in a pull-to-refresh list. loadData sets up the
 * adapter, the click-through to MaintenanceRecordDetailActivity and the refresh listener, then
 * calls setRefreshing to start the opening load. Pulling down reloads page 1 and replaces the
 * rows; pulling up asks for the next page and appends it. pageIndex is shared by both paths: it is
 * reset to 1 on reload, and on pull-up it is raised before the request and lowered again when the
 * page is empty or fails. Download callbacks post to the UI thread before touching the list.
 */
package com.welretor.activity.maintenance;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.ledger.BaseEquipmentMaintenanceRecordActivity;
import com.welretor.adapter.MaintenanceRecordAdapter;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Upkeep records of one equipment ("equipment_id"): page 1 is downloaded on opening and further
 * pages of 10 on pull-up. Download results are shown on the main thread.
 */
public class EquipmentUpkeepRecordActivity extends BaseEquipmentMaintenanceRecordActivity {
    /**
     * Record type sent with every request from this screen.
     */
    private static final int UPKEEP_TYPE = 3;
    /**
     * Page size sent with every request, next to the one-based page number.
     */
    private static final int PAGE_SIZE = 10;

    private MaintenanceRecordAdapter adapter;
    /**
     * One-based number of the last page fetched.
     */
    private int pageIndex = 1;

    @Override
    protected String getTitleText() {
        return getString(R.string.upkeep_record);
    }

    @Override
    protected void loadData() {
        adapter = new MaintenanceRecordAdapter(new ArrayList<MaintenanceRecord>(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions: with one header, position 1 is record 0.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                // Taps on headers, footers or positions past the loaded records are ignored.
                if (index > -1 && index < adapter.getCount()) {
                    MaintenanceRecord record = (MaintenanceRecord) adapter.getItem(index);
                    Intent intent = new Intent(getApplicationContext(), MaintenanceRecordDetailActivity.class);
                    intent.putExtra("title", getString(R.string.upkeep_record_details));
                    intent.putExtra("maintenance_record", record);
                    PageNavigator.startActivitySlide(EquipmentUpkeepRecordActivity.this, intent);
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
        listView.setRefreshing();
    }

    @Override
    protected void registerEvents() {
    }

    @Override
    protected void unregisterEvents() {
    }

    private void loadFirstPage() {
        // Reset so the next pull-up asks for page 2.
        pageIndex = 1;
        RecordDownloader.getMaintenanceRecordsByEquipment(equipmentId, UPKEEP_TYPE, pageIndex, PAGE_SIZE,
                new RecordDownloader.MaintenanceRecordCallback() {
                    @Override
                    public void onSuccess(final List<MaintenanceRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRecords(records, true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoNetwork();
                            }
                        });
                    }
                });
    }

    private void loadNextPage() {
        // Raised before the request so it asks for the next page, for example page 3 after pages 1
        // and 2.
        pageIndex++;
        RecordDownloader.getMaintenanceRecordsByEquipment(equipmentId, UPKEEP_TYPE, pageIndex, PAGE_SIZE,
                new RecordDownloader.MaintenanceRecordCallback() {
                    @Override
                    public void onSuccess(final List<MaintenanceRecord> records) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page leaves the counter on the last page that had
                                // records.
                                if (records == null || records.isEmpty()) {
                                    pageIndex--;
                                }
                                showRecords(records, false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Undoes the increment so retrying the pull-up asks for the same
                                // page again.
                                pageIndex--;
                                showNoNetwork();
                            }
                        });
                    }
                });
    }

    /**
     * Gives each record its handler from the local users, then replaces or extends the list.
     */
    private void showRecords(List<MaintenanceRecord> records, boolean replace) {
        // A null or empty result changes no rows, even on a reload; only the refresh state ends.
        if (records != null && records.size() > 0) {
            for (MaintenanceRecord record : records) {
                // Records with no matching local user keep whatever handler they already had.
                User user = UserManager.getInstance().findUser(record.getUniqueId());
                if (user != null) {
                    record.setHandler(user);
                }
            }
            if (replace) {
                adapter.replaceRecords(records);
            } else {
                adapter.appendRecords(records);
            }
        }
        // Called on every outcome so the refresh indicator always stops.
        listView.onRefreshComplete();
    }

    private void showNoNetwork() {
        // Every failure shows the same no-network tip, whatever the error code.
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
        listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(EquipmentUpkeepRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentUpkeepRecordActivity.class.getSimpleName());
    }
}
