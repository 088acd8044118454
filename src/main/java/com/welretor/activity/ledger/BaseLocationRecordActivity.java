/*
 * Base screen for one location's inspection records, plus its concrete subclass. The base reads
 * location_id from the intent, calls registerEvents, sets the title, calls loadData, and
 * unregisters in onDestroy. LocationInspectionRecordActivity fills the list from
 * InspectionManager. On pull-down or pull-up it asks RecordDownloader for a page of PAGE_SIZE
 * records. Each callback posts an InspectionLocationRecordEvent, which EventBus delivers to
 * onEvent on the main thread, and onEvent replaces or appends adapter rows or shows a network
 * toast. pageNo is the state shared between the paging calls and their callbacks.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.inspection.InspectionLocationRecordDetailActivity;
import com.welretor.adapter.InspectionRecordAdapter;
import com.welretor.dao.InspectionRecord;
import com.welretor.event.InspectionLocationRecordEvent;
import com.welretor.manager.InspectionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLocationRecordActivity extends BaseActivity {
    protected long locationId;
    protected PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_maintenance_record_list);
        // Falls back to 0 when the intent has no location_id extra, so queries then run for
        // location 0.
        locationId = getIntent().getLongExtra("location_id", 0);
        listView = (PullToRefreshListView) findViewById(R.id.list);

        // Subscribing before loadData lets the subclass receive any event posted while its data
        // loads.
        registerEvents();
        initTitleBar();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

    private void initTitleBar() {
        CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(getTitleText());
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(BaseLocationRecordActivity.this);
            }
        });
    }

    protected abstract String getTitleText();

    protected abstract void registerEvents();

    protected abstract void unregisterEvents();

    protected abstract void loadData();

    /**
     * Subscribes itself to EventBus for the life of the activity; onEvent is the single entry
     * point through which download results reach the list.
     */
    public static class LocationInspectionRecordActivity extends BaseLocationRecordActivity {
        private final static int PAGE_SIZE = 10;
        private InspectionRecordAdapter adapter;
        /**
         * Last page requested from RecordDownloader; it is set to 1 on refresh and stepped by one
         * for each pull-up.
         */
        private int pageNo = 1;

        @Override
        protected String getTitleText() {
            return getString(R.string.location_inspection_record);
        }

        @Override
        protected void loadData() {
            // The first fill comes synchronously from InspectionManager with page argument 0, not
            // from RecordDownloader. The adapter built here is the one that later refreshes
            // replace and pull-ups append to.
            List<InspectionRecord> list = InspectionManager.getInstance().getRecordPageByLocation(locationId, 0);
            adapter = new InspectionRecordAdapter(list, this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Pull-to-refresh list positions count header rows, so they are shifted back
                    // to adapter indices. With one header, tapping the first record gives 1, which
                    // becomes 0. Taps on headers or footers fall outside the range check and are
                    // ignored.
                    position -= listView.getRefreshableView().getHeaderViewsCount();
                    if (position >= 0 && position < adapter.getCount()) {
                        InspectionRecord record = (InspectionRecord) adapter.getItem(position);
                        Intent intent = new Intent(getApplicationContext(), InspectionLocationRecordDetailActivity.class);
                        intent.putExtra("inspection_record", record);
                        PageNavigator.startActivitySlide(LocationInspectionRecordActivity.this, intent);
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
        }

        @Override
        protected void registerEvents() {
            EventBus.getDefault().register(this);
        }

        @Override
        protected void unregisterEvents() {
            EventBus.getDefault().unregister(this);
        }

        private void refreshFirstPage() {
            // Resetting to 1 makes a later pull-up continue from page 2 after the refreshed first
            // page.
            pageNo = 1;
            RecordDownloader.getInspectionRecordsByLocation(locationId, pageNo, PAGE_SIZE, new RecordDownloader.InspectionRecordCallback() {
                @Override
                public void onSuccess(List<InspectionRecord> records) {
                    // The callback posts an event instead of touching the adapter, which hands the
                    // result to onEvent on the main thread whatever thread this callback runs on.
                    EventBus.getDefault().post(new InspectionLocationRecordEvent(114, records));
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    EventBus.getDefault().post(new InspectionLocationRecordEvent(113));
                }
            });
        }

        private void loadNextPage() {
            // Incremented before the request so the page in flight is recorded; for example, from
            // 1 this asks for page 2 of 10 records.
            pageNo++;
            RecordDownloader.getInspectionRecordsByLocation(locationId, pageNo, PAGE_SIZE, new RecordDownloader.InspectionRecordCallback() {
                @Override
                public void onSuccess(List<InspectionRecord> records) {
                    EventBus.getDefault().post(new InspectionLocationRecordEvent(111, records));
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // Rolls back the increment so the next pull-up retries the same page: page 2
                    // fails, pageNo returns to 1, and the next pull asks for 2 again.
                    pageNo--;
                    EventBus.getDefault().post(new InspectionLocationRecordEvent(112));
                }
            });
        }

        /**
         * Each handler below ends with listView.onRefreshComplete(), and every success or failure path reaches one
         * of them.
         */
        public void onMoreRecordsLoaded(List<InspectionRecord> records) {
            adapter.appendRecords(records);
            listView.onRefreshComplete();
        }

        public void onLoadMoreFailed() {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            listView.onRefreshComplete();
        }

        public void onRecordsRefreshed(List<InspectionRecord> records) {
            adapter.replaceRecords(records);
            listView.onRefreshComplete();
        }

        public void onRefreshFailed() {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            listView.onRefreshComplete();
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Paired with onPageEnd in onPause, so the analytics agent records time spent on this
            // page under its simple class name.
            MobclickAgent.onPageStart(LocationInspectionRecordActivity.class.getSimpleName());
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd(LocationInspectionRecordActivity.class.getSimpleName());
        }

        /**
         * ThreadMode.MAIN delivers on the UI thread, which the adapter and listView updates in the
         * handlers require.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(InspectionLocationRecordEvent event) {
            // Types 111 and 112 come from loadNextPage's success and failure, 114 and 113 from
            // refreshFirstPage's; any other type is ignored.
            switch (event.getEventType()) {
                case 111: {
                    onMoreRecordsLoaded(event.getRecords());
                }
                break;
                case 112: {
                    onLoadMoreFailed();
                }
                break;
                case 114: {
                    onRecordsRefreshed(event.getRecords());
                }
                break;
                case 113: {
                    onRefreshFailed();
                }
                break;
                default:
                    break;
            }
        }
    }
}
