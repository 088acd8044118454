/*
 * Lists the check records for one location in a pull-to-refresh list; locationId and listView come
 * from BaseLocationRecordActivity. loadData fills the adapter from CheckRecordManager, then sends
 * item taps to CheckRecordDetailActivity and turns pulls into RecordDownloader requests of ten
 * records per page. The download callbacks do not touch views. Instead they post
 * LocationCheckRecordEvent objects on the default EventBus, and onEvent sends each one by event
 * type to a list-update or error handler. The page counter is shared by the pull-down and pull-up
 * paths, and it is reset or rolled back so it stays in step with the requests. Events only arrive
 * after registerEvents has run.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.R;
import com.welretor.activity.checkrecord.CheckRecordDetailActivity;
import com.welretor.adapter.CheckRecordAdapter;
import com.welretor.dao.CheckRecord;
import com.welretor.event.LocationCheckRecordEvent;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordDownloader;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 某台账的「检查记录」
 */
public class LocationCheckRecordActivity extends BaseLocationRecordActivity {

    /**
     * Created in loadData. The event handlers call methods on it, so they depend on loadData
     * having run first.
     */
    private CheckRecordAdapter adapter;

    /**
     * 当前页
     */
    private int page = 1;

    /**
     * 标题
     *
     * @return 标题
     */
    @Override
    protected String getTitleText() {
        return getString(R.string.location_check_record);
    }

    @Override
    protected void loadData() {

        // The list first shows CheckRecordManager's records for this location, before any network
        // page is fetched.
        List<CheckRecord> checkRecords = CheckRecordManager.getInstance().getRecordsWithExecutorByLocation(locationId, 0);
        adapter = new CheckRecordAdapter(checkRecords, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's positions count the list's header views, so the header count is
                // subtracted. With one header, a tap at position 1 maps to adapter item 0. A tap
                // on the header gives -1, and the bounds check below ignores it, as it does taps
                // past the last item.
                int actualPosition = position - listView.getRefreshableView().getHeaderViewsCount();

                if (actualPosition < adapter.getCount() && actualPosition > -1) {
                    CheckRecord checkRecord = (CheckRecord) adapter.getItem(actualPosition);
                    Intent intent = new Intent(getApplicationContext(), CheckRecordDetailActivity.class);
                    intent.putExtra("check_record_id", checkRecord.getCheckRecordId());
                    intent.putExtra("path", 1);
                    PageNavigator.startActivitySlide(LocationCheckRecordActivity.this, intent);
                }
            }
        });

        // Pull-down restarts from page 1 through initTitleBar, and pull-up asks for the page after
        // the current one.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initTitleBar();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
    }

    /**
     * 注册事件
     */
    @Override
    protected void registerEvents() {
        EventBus.getDefault().register(this);
    }

    /**
     * 反注册事件
     */
    @Override
    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * ThreadMode.MAIN delivers these posts on the UI thread, so the adapter and list can be
     * updated here whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationCheckRecordEvent event) {
        switch (event.getEventType()) {

            // Type 9121 comes only from a first-page success, 9122 from a next-page success and
            // 9923 from either failure. Any other type is ignored.
            case 9121:
                appendRecords(event.getValue());
                break;

            case 9122:
                replaceRecords(event.getValue());
                break;

            case 9923:
                showError(event.getStatusCode());
                break;

            default:
        }
    }

    private void initTitleBar() {
        // Resetting to 1 means a later pull-up continues from page 2, whatever had been loaded
        // before.
        page = 1;
        RecordDownloader.getCheckRecords(locationId, page, 10, new RecordDownloader.CheckRecordCallback() {
            @Override
            public void onSuccess(List<CheckRecord> records) {
                EventBus.getDefault().post(new LocationCheckRecordEvent(9121, records));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                EventBus.getDefault().post(new LocationCheckRecordEvent(9923, statusCode));
            }
        });
    }

    private void loadNextPage() {
        // The page is incremented before the request and rolled back on failure. For example, a
        // failed request for page 3 leaves page at 2, so the next pull-up asks for page 3 again.
        page++;
        RecordDownloader.getCheckRecords(locationId, page, 10, new RecordDownloader.CheckRecordCallback() {
            @Override
            public void onSuccess(List<CheckRecord> records) {
                EventBus.getDefault().post(new LocationCheckRecordEvent(9122, records));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                page--;
                EventBus.getDefault().post(new LocationCheckRecordEvent(9923, statusCode));
            }
        });
    }

    /**
     * Handles next-page results (type 9121 is handled elsewhere). It sets each record's executor
     * to the UserManager user found for its creator id, passes the list to adapter.addRecords and
     * stops the refresh indicator.
     */
    public void replaceRecords(List<CheckRecord> records) {


        for (CheckRecord checkRecord : records) {
            checkRecord.setExecutor(UserManager.getInstance().findUser(checkRecord.getCreatorId()));
        }
        adapter.addRecords(records);
        listView.onRefreshComplete();
    }

    /**
     * Handles first-page results (type 9121) the same way, but passes the list to
     * adapter.setRecords.
     */
    public void appendRecords(List<CheckRecord> records) {

        for (CheckRecord checkRecord : records) {
            checkRecord.setExecutor(UserManager.getInstance().findUser(checkRecord.getCreatorId()));
        }
        adapter.setRecords(records);
        listView.onRefreshComplete();
    }

    /**
     * A status code of 0 shows the no-network tip, and any other code shows the server-error
     * toast. Both paths end the refresh indicator so the list does not stay in its loading state.
     */
    public void showError(int statusCode) {
        if (statusCode == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
        } else {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
        }
        listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        // The page start here and the page end in onPause use the same simple class name so Umeng
        // can pair them.
        super.onResume();
        // 友盟页面统计开始
        MobclickAgent.onPageStart(LocationCheckRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟页面统计结束
        MobclickAgent.onPageEnd(LocationCheckRecordActivity.class.getSimpleName());
    }
}
