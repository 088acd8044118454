/*
 * Shows the system warnings kept in local storage as a paged pull-to-refresh list. Pulling down
 * reloads page 1, and pulling up asks for the next page; both run a SystemWarnTask in the
 * background. The task's callbacks post WarnEvent codes that onEvent handles on the main thread.
 * Each handler then re-reads the current page from SystemWarnManager through queryWarns and
 * updates the adapter, the empty-state layout and the pull modes. The shared page counter must
 * therefore hold the page that was just fetched when a handler runs.
 */
package com.welretor.activity.warning;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.SystemWarnAdapter;
import com.welretor.dao.SystemWarn;
import com.welretor.event.IndexEvent;
import com.welretor.event.WarnEvent;
import com.welretor.manager.SystemWarnManager;
import com.welretor.task.SystemWarnTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.SystemWarnPrefs;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 系统告警
 */
public class WarnActivity extends BaseActivity {

    /**
     * Current page, counted from 1. loadNextPage advances it before fetching, and onFailure rolls
     * it back.
     */
    private int page = 1;

    private PullToRefreshListView warnListView;

    private SystemWarnAdapter warnAdapter;

    LinearLayout noWarnLayout;

    /**
     * Page size, used both for the storage offset and to decide whether another page may exist.
     */
    private final int pageSize = 10;

    /**
     * Key for the last pull-down time, stored in the "user_info" preferences file.
     */
    private String pullTimeKey = "system_warn_pull_time_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        // Registration happens before initViews because the automatic refresh started there
        // reports its result only through WarnEvent posts.
        EventBus.getDefault().register(this);
        initTitleBar();

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops late task results from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化标题组件
     */
    private void initTitleBar() {
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(R.string.system_monitor);
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(WarnActivity.this);
            }
        });
    }

    private void initViews() {
        warnListView = (PullToRefreshListView) findViewById(R.id.notice_list);
        noWarnLayout= (LinearLayout) findViewById(R.id.no_warn);

        // The list first shows whatever is already stored for page 1, before any network refresh.
        List<SystemWarn> warns = queryWarns();
        if (warns == null || warns.size() == 0) {
            noWarnLayout.setVisibility(View.VISIBLE);
        } else {
            noWarnLayout.setVisibility(View.GONE);
        }
        warnAdapter = new SystemWarnAdapter(warns, this);
        warnListView.setAdapter(warnAdapter);

        warnListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        // 超过十分钟未刷新或有未读告警时自动刷新
        if ((System.currentTimeMillis() - getLastPullTime() >= 10 * 60 * 1000) || SystemWarnPrefs.getUnreadCount() > 0) {
            warnListView.setRefreshing();
        }

    }

    private void loadNextPage() {
        // The page is incremented before the fetch so the task asks for the following page. For
        // example, after page 1 it asks for page 2.
        page += 1;
        SystemWarnTask warnTask = new SystemWarnTask(page, new SystemWarnTask.SystemWarnCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new WarnEvent(9122));
            }

            @Override
            public void onFailure(int errorCode) {
                // Rolling back on failure means the next pull-up retries the same page instead of
                // skipping it.
                page--;
                EventBus.getDefault().post(new WarnEvent(9923, errorCode));
            }
        });
        warnTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void refreshFirstPage() {
        // Resetting to page 1 makes onWarnsRefreshed read offset 0 and replace the whole list.
        page = 1;
        SystemWarnTask warnTask = new SystemWarnTask(page, new SystemWarnTask.SystemWarnCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new WarnEvent(9121));
            }

            @Override
            public void onFailure(int errorCode) {
                EventBus.getDefault().post(new WarnEvent(9923, errorCode));
            }
        });
        warnTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Events are delivered on the main thread, so the handlers can update the list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WarnEvent event) {
        int eventType = event.getEventType();
        switch (eventType) {
            case 9121:
                onWarnsRefreshed();
                break;
            case 9122:
                onMoreWarnsLoaded();
                break;
            case 9923:
                onLoadFailed(event.getValue());
                break;
            default:
                break;
        }
    }

    private void onLoadFailed(int errorCode) {
        // An error code of 0 gets the no-network message. Any other code gets the generic system
        // error. Both paths end the refresh spinner.
        if (errorCode == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }
        warnListView.onRefreshComplete();
    }

    private List<SystemWarn> queryWarns(){
        List<SystemWarn> systemWarns;
        // Offset in rows: page 3 with a page size of 10 gives offset 20, and returns up to 10
        // rows.
        int offset = (page - 1) * pageSize;
        systemWarns = SystemWarnManager.getInstance().getSystemWarns(offset, pageSize);
        return systemWarns;
    }

    /**
     * 刷新系统监控
     */
    public void onWarnsRefreshed() {
        // Saving the pull time restarts the ten-minute auto-refresh window checked in initViews.
        setLastPullTime(System.currentTimeMillis());
        SystemWarnPrefs.setReadTime(System.currentTimeMillis());

        Log.d("EventBus", "发送更新首页未读数的消息,接收人:IndexActivity");
        // The index screen is told to refresh its unread count, and the stored count is then
        // cleared to 0.
        EventBus.getDefault().post(new IndexEvent(IndexEvent.REFRESH_UNREAD_COUNT));
        SystemWarnPrefs.setUnreadCount(0);
        warnListView.onRefreshComplete();
        List<SystemWarn> systemWarns = queryWarns();
        // A full page (10 or more rows) enables pull-up for more. A shorter page leaves only
        // pull-down, since no further rows are expected.
        if (systemWarns != null && systemWarns.size() >= pageSize) {
            warnListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            warnListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        warnAdapter.setWarns(systemWarns);
        if (systemWarns == null || systemWarns.size() == 0) {
            noWarnLayout.setVisibility(View.VISIBLE);
        } else {
            noWarnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多系统监控
     */
    public void onMoreWarnsLoaded() {
        warnListView.onRefreshComplete();
        List<SystemWarn> originWarns = warnAdapter.getWarns();
        List<SystemWarn> newWarns = queryWarns();

        // New rows are appended only when the current list does not already contain an equal one,
        // so overlapping pages add no duplicates.
        for (SystemWarn warn : newWarns) {
            if (!originWarns.contains(warn)) {
                originWarns.add(warn);
            }
        }

        // The mode depends on the size of the new page alone. For example, 7 new rows is less than
        // 10, so pull-up is switched off.
        if (newWarns.size() < pageSize) {
            warnListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            warnListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (originWarns == null || originWarns.size() == 0) {
            noWarnLayout.setVisibility(View.VISIBLE);
        } else {
            noWarnLayout.setVisibility(View.GONE);
        }
        warnAdapter.setWarns(originWarns);
    }

    /**
     * 获取当前用户上次下拉刷新的时间
     */
    private long getLastPullTime() {
        // Read through getLong from the "user_info" file.
        return SharedPreferencesUtil.getLong(this, pullTimeKey, "user_info");
    }

    /**
     * 存储当前用户上次下拉的时间
     */
    private void setLastPullTime(long time) {
        // Written only after a successful first-page refresh.
        SharedPreferencesUtil.putLong(this, pullTimeKey, time, "user_info");
    }
}
