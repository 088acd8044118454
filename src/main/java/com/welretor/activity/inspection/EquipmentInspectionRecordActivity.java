/*
 * Lists inspection records for one equipment item with pull-to-refresh paging of 10 records per
 * page. loadData first shows page 0 from local storage, then puts the list into its refreshing
 * state. Downloads report back as EventBus events that this activity subscribes to on the main
 * thread, registered and unregistered through the base class hooks. Refresh restarts at page 1 and
 * replaces the rows; load-more advances the page counter, appends, and rolls the counter back on
 * failure. Tapping a row opens its detail screen.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.ledger.BaseEquipmentMaintenanceRecordActivity;
import com.welretor.adapter.InspectionRecordAdapter;
import com.welretor.dao.InspectionRecord;
import com.welretor.event.EquipmentInspectionRecordEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentInspectionRecordActivity extends BaseEquipmentMaintenanceRecordActivity {

    private InspectionRecordAdapter adapter;

    /**
     * Last page requested from the server, 1-based; refreshRecords resets it to 1 and
     * loadMoreRecords increments it, decrementing again on failure.
     */
    private int page = 1;

    @Override
    protected String getTitleText() {
        return getString(R.string.equipment_inspection_record);
    }

    @Override
    protected void loadData() {
        // The local first page is shown at once, so the list is not blank while the download runs.
        List<InspectionRecord> list = InspectionManager.getInstance().getRecordPageByEquipment(equipmentId, 0);
        adapter = new InspectionRecordAdapter(list, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions count the pull-to-refresh header rows, so the header count is
                // subtracted; with one header, position 1 becomes adapter item 0. Taps on a header
                // (negative) or past the last item are ignored.
                int pos = i - listView.getRefreshableView().getHeaderViewsCount();

                if (pos >= adapter.getCount() || pos <= -1) {
                    return;
                }

                InspectionRecord record= (InspectionRecord) adapter.getItem(pos);
                Intent intent = new Intent(getApplicationContext(), InspectionEquipmentRecordDetailActivity.class);
                intent.putExtra("inspection_record", record);
                PageNavigator.startActivitySlide(EquipmentInspectionRecordActivity.this, intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                refreshRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadMoreRecords();
            }
        });
        // Puts the list into its refreshing state as soon as the screen opens.
        listView.setRefreshing();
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
     * 9121 (posted by refreshRecords) goes to onLoadMoreLoaded, which replaces the rows; 9122
     * (posted by loadMoreRecords) goes to onRefreshLoaded, which appends; 9923 is a failure of
     * either.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentInspectionRecordEvent event) {
        switch (event.getEventType()) {
            case 9122:
                onRefreshLoaded((List<InspectionRecord>) event.getValue());
                break;

            case 9121:
                onLoadMoreLoaded((List<InspectionRecord>) event.getValue());
                break;

            case 9923:
                showLoadError();
                break;

            default:
                break;

        }
    }

    /**
     * Results are posted as events rather than applied here, so the list update runs on the main
     * thread through the subscriber.
     */
    private void refreshRecords() {
        page = 1;
        RecordDownloader.getInspectionRecordsByEquipment(equipmentId, page, 10,
                new RecordDownloader.InspectionRecordCallback() {
            @Override
            public void onSuccess(List<InspectionRecord> list) {
                EventBus.getDefault().post(new EquipmentInspectionRecordEvent(9121, list));
            }

            @Override
            public void onFailure(int statusCode, String reason) {
                EventBus.getDefault().post(new EquipmentInspectionRecordEvent(9923));
            }
        });
    }

    private void loadMoreRecords() {
        // Incremented before the request, so after page 1 the next call asks for page 2; the
        // failure branch undoes it, so a retry asks for page 2 again.
        page++;
        RecordDownloader.getInspectionRecordsByEquipment(equipmentId, page, 10,
                new RecordDownloader.InspectionRecordCallback() {
                    @Override
                    public void onSuccess(List<InspectionRecord> list) {
                        EventBus.getDefault().post(new EquipmentInspectionRecordEvent(9122, list));
                    }

                    @Override
                    public void onFailure(int statusCode, String reason) {
                        page--;
                        EventBus.getDefault().post(new EquipmentInspectionRecordEvent(9923));
                    }
                });
    }

    /**
     * Reached from load-more (event 9122): adds the next page after the rows already shown.
     */
    public void onRefreshLoaded(List<InspectionRecord> records) {
        adapter.appendRecords(records);
        listView.onRefreshComplete();
    }

    /**
     * Reached from refresh (event 9121): swaps in the fresh first page.
     */
    public void onLoadMoreLoaded(List<InspectionRecord> records) {
        // An empty result keeps the current rows instead of clearing the list.
        if (records.size() > 0) {
            adapter.replaceRecords(records);
        }
        listView.onRefreshComplete();
    }

    /**
     * Shared by refresh and load-more failures; ending the refresh state lets the user pull again.
     */
    public void showLoadError() {
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
        listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(EquipmentInspectionRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentInspectionRecordActivity.class.getSimpleName());
    }
}
