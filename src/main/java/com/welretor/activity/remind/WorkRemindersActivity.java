/*
 * Shows a paged list of stored reminders of one kind, chosen by the "remind_type" intent extra,
 * and refreshes that list from the network. Pull-down, pull-up and reaching the last item each
 * start a RemindTask. The task's listener does not touch views: it posts a WorkReminderEvent, and
 * onEvent receives it on the main thread and routes it to a handler that reads rows through
 * ReminderManager and updates the adapter. The loading flag and the page counter are shared by
 * these paths: a load sets loading, and the event handlers clear it. For type 9, a summary row of
 * offline missions is prepended to the list.
 */
package com.welretor.activity.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.ReminderListAdapter;
import com.welretor.bean.OfflineMissionReminder;
import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.dao.Reminder;
import com.welretor.event.WorkReminderEvent;
import com.welretor.manager.ReminderManager;
import com.welretor.task.RemindTask;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 工作提醒
 */
public class WorkRemindersActivity extends BaseActivity {

    /**
     * Made visible only when the first local read returns nothing; hidden again as soon as any row
     * or the offline summary is added.
     */
    private LinearLayout emptyView;                             //无内容
    private PullToRefreshListView listView;                     //列表
    private CommonTitleView titleView;                          //标题栏
    private ReminderListAdapter adapter;                        //适配器

    /**
     * Set true by loadFirstPage and loadNextPage and cleared only by the event handlers, so one
     * request runs at a time.
     */
    private boolean loading = false;                            //看是否加载中，控制重复调用
    /**
     * Defaults to 0 when the extra is missing. Values 1 to 12 pick a title, and 9 and 10 turn
     * paging off.
     */
    private int remindType;
    /**
     * Page n covers local rows starting at (n - 1) * 10, so page 3 starts at row 20.
     */
    private int page = 1;                                       //当前页，从1开始
    /**
     * Stays null until checkOfflineMission builds it; once set, it is never rebuilt, even when its
     * count was 0.
     */
    private OfflineMissionReminder offlineReminder;             //离线任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_reminder);
        // Read before initTitle and initViews, because both branch on it.
        remindType = getIntent().getIntExtra("remind_type", 0);
        // Registered before initViews, because checkOfflineMission may post event 9117 during
        // initViews, and that event must reach onEvent.
        EventBus.getDefault().register(this);
        initTitle();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WorkRemindersActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitle() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.finishActivitySlide(WorkRemindersActivity.this);
            }
        });
        // Type 0 and any unknown value fall through to the general work reminder title.
        switch (remindType) {
            case 1:
                titleView.setTitleText(R.string.mission_expire_reminder_title);
                break;
            case 2:
                titleView.setTitleText(R.string.mission_change_reminder_title);
                break;
            case 3:
                titleView.setTitleText(R.string.mission_cancel_reminder_title);
                break;
            case 4:
                titleView.setTitleText(R.string.keep_watch_no_execute_reminder_title);
                break;
            case 5:
                titleView.setTitleText(R.string.inspection_no_execute_reminder_title);
                break;
            case 6:
                titleView.setTitleText(R.string.work_report_reminder_title);
                break;
            case 7:
                titleView.setTitleText(R.string.system_reminder_title);
                break;
            case 8:
                titleView.setTitleText(R.string.new_version_reminder_title);
                break;
            case 9:
                titleView.setTitleText(R.string.offline_mission_title);
                break;
            case 10:
                titleView.setTitleText(R.string.qrcode_repeat_title);
                break;
            case 11:
                titleView.setTitleText(R.string.mission_observer_reminder_title);
                break;
            case 12:
                titleView.setTitleText(R.string.malfunction_confirm_reminder_title);
                break;
            default:
                titleView.setTitleText(R.string.work_reminder_title);
                break;
        }
    }

    private void initViews() {

        emptyView = (LinearLayout) findViewById(R.id.no_message);
        listView = (PullToRefreshListView) findViewById(R.id.message_list);

        //第一次加载时判断如果没内容，emptyView会显示
        List<Reminder> reminders = ReminderManager.getInstance().listReminders(getPageOffset(), 10, remindType);
        // A null or empty first read only shows emptyView; the adapter still receives the same
        // list, even when it is null.
        if (reminders == null || reminders.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new ReminderListAdapter(this, reminders);
        listView.setAdapter(adapter);

        // Pull-down reloads page 1 and pull-up asks for the next page; both are ignored while a
        // request is running.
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
        //离线任务和二维码重复提醒不分页
        if (remindType != 9 && remindType != 10) {
            // For every type except 9 and 10, reaching the last item also loads the next page, and
            // page 1 is requested from the network straight away.
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                @Override
                public void onLastItemVisible() {
                    loadNextPage();
                }
            });
            loadFirstPage();
        } else {
            // Types 9 and 10 keep only the rows read locally, because every pull gesture is
            // disabled.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // Called for every type, but the check inside acts only for type 9.
        checkOfflineMission();
    }

    private void checkOfflineMission() {
        if (offlineReminder == null && remindType == 9) {
            // The Runnable is invoked directly with run(), so it executes on the calling main
            // thread. Its post with ThreadMode.MAIN then reaches showOfflineMission before this
            // call returns.
            new Runnable() {

                @Override
                public void run() {
                    offlineReminder = ReminderManager.getInstance().buildOfflineMissionReminder();
                    // With a count of 0 nothing is posted and the list is left unchanged.
                    if (offlineReminder.getOfflineMissionCount() > 0) {
                        offlineReminder.setTitle(getString(R.string.offline_mission_title));
                        offlineReminder.setCreateTime(new Date());
                        // The offline mission count is formatted into the content text, for
                        // example a count of 3 fills the string's placeholder with 3.
                        offlineReminder.setContent(String.format(getString(R.string.offline_mission_content), offlineReminder.getOfflineMissionCount()));
                        EventBus.getDefault().post(new WorkReminderEvent(9117, offlineReminder));
                    }
                }
            }.run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkReminderEvent event) {
        // Event 9923 carries the Integer result code, and 9117 carries the summary reminder. Codes
        // not listed here are ignored.
        switch (event.getEventType()) {
            case 9117:                                          //离线任务
                showOfflineMission((OfflineMissionReminder) event.getValue());
                break;
            case 9923:                                          //加载失败
                onLoadFailed((Integer) event.getValue());
                break;
            case 9122:                                          //下一页已加载
                onPageLoaded();
                break;
            case 9121:                                          //第一页已加载
                onFirstPageLoaded();
                break;
            case 9924:                                          //没有更多内容
                onLoadDone();
                break;
        }
    }

    /**
     * Page 1 gives offset 0 and page 2 gives offset 10, matching the page size of 10 used in every
     * query.
     */
    private int getPageOffset() {
        return (page - 1) * 10;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(WorkRemindersActivity.class.getSimpleName());
    }

    public void showOfflineMission(OfflineMissionReminder offlineReminder) {

        // The summary row makes the list non-empty, so the empty placeholder is hidden first.
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        adapter.prependOfflineReminder(offlineReminder);

    }


    /**
     * 加载下一页的内容
     */
    public void loadNextPage() {
        // While a request is in flight, a new pull only closes the refresh indicator after 500 ms,
        // and page stays unchanged.
        if (loading) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);

            return;
        } else {
            loading = true;
        }

        // Page is advanced before the request so that the task asks for the new page. It is rolled
        // back on an empty result or a failure, so the next try asks for the same page again: for
        // example, 2 goes to 3, and an empty result sets it back to 2.
        page++;

        //开始网络连接取数据
        RemindTask remindTask = new RemindTask(0L, page, 10, remindType);
        // The callbacks only post events, which leaves all view changes to onEvent on the main
        // thread.
        remindTask.setListener(new ReminderListenerAdapter() {

            @Override
            public void onRemindersLoaded(List<? extends Reminder> result) {
                if (result.size() == 0) {
                    page--;
                    EventBus.getDefault().post(new WorkReminderEvent(9924));
                } else {
                    EventBus.getDefault().post(new WorkReminderEvent(9122));
                }

            }

            @Override
            public void onFailed(int resultCode, String msg) {
                page--;
                EventBus.getDefault().post(new WorkReminderEvent(9923, resultCode));
            }

        });

        remindTask.executeOnExecutor(Executors.newCachedThreadPool());

    }

    public void loadFirstPage() {
        if (loading) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 500);
            return;
        } else {
            loading = true;
        }

        // Always asks for page 1. The page field itself is reset only later, in onFirstPageLoaded.
        RemindTask remindTask = new RemindTask(0L, 1, 10, remindType);
        remindTask.setListener(new ReminderListenerAdapter() {

            @Override
            public void onRemindersLoaded(List<? extends Reminder> result) {
                // An empty first page leaves the current adapter rows in place and reports load
                // done instead.
                if (result.size() == 0) {
                    EventBus.getDefault().post(new WorkReminderEvent(9924));
                } else {
                    EventBus.getDefault().post(new WorkReminderEvent(9121));
                }
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                EventBus.getDefault().post(new WorkReminderEvent(9923, resultCode));
            }
        });

        remindTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Clearing loading here lets the next pull start a new request.
     */
    private void onLoadFailed(int resultCode) {
        loading = false;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);

        // Code 0 shows the no-network tip and 500 shows the server error. Any other code closes
        // the indicator without a toast.
        switch (resultCode) {
            case 0:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                break;
            default:
                if (resultCode == 500) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                }
                break;
        }
    }

    /**
     * Reads the current page from ReminderManager rather than from the task result, then appends
     * it. If nothing is found, page is stepped back, for example from 3 to 2.
     */
    public void onPageLoaded() {
        List<Reminder> reminderList = ReminderManager.getInstance().listReminders(getPageOffset(), 10, remindType);
        if (reminderList.size() > 0) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.appendReminders(reminderList);
        } else {
            page--;
        }
        listView.onRefreshComplete();
        loading = false;
    }

    /**
     * Reached through event 9924 from either load path once the server returns no rows.
     */
    public void onLoadDone() {
        listView.onRefreshComplete();
        loading = false;
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
    }

    public void onFirstPageLoaded() {
        // Resets page so that a later loadNextPage asks for page 2.
        page = 1;
        List<Reminder> reminderList = ReminderManager.getInstance().listReminders(getPageOffset(), 10, remindType);
        if (reminderList.size() > 0) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
            // Replaces all rows rather than appending. checkOfflineMission afterwards only acts
            // for type 9 while no summary has been built yet.
            adapter.setReminders(reminderList);
            checkOfflineMission();
            listView.onRefreshComplete();
        }
        // Cleared even when the local read was empty, so later pulls can still run; in that case
        // onRefreshComplete is not called here.
        loading = false;

    }
}
