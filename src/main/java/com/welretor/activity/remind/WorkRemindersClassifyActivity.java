/*
 * Shows work reminders grouped by category in a pull-to-refresh list and opens the matching detail
 * screen when a category is tapped. The list is first filled from ReminderManager. A background
 * ReminderTask is then started, and the results come back as WorkReminderClassifyEvent codes on
 * the main thread, where they rebuild the list, end the refresh spinner or show an error toast. An
 * offline-mission entry is built locally and added through the same event path. The loading flag
 * is shared by refreshReminders and the event handlers, so only one refresh runs at a time.
 */
package com.welretor.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.ReminderAdapter;
import com.welretor.bean.OfflineMissionReminder;
import com.welretor.dao.Reminder;
import com.welretor.event.WorkReminderClassifyEvent;
import com.welretor.manager.ReminderManager;
import com.welretor.task.ReminderTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.ReminderCounts;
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
 * 工作提醒分类列表
 */
public class WorkRemindersClassifyActivity extends BaseActivity {

    private LinearLayout emptyView;                             //无内容
    private PullToRefreshListView listView;                     //列表
    private ReminderAdapter adapter;                            //适配器
    private OfflineMissionReminder offlineReminder;             //离线任务
    /**
     * Category the user opened last. It is kept so onResume can push its cleared unread count back
     * into the adapter. It is set to null for reply items, which are removed from the list
     * instead.
     */
    private Reminder lastReminder;

    /**
     * Set only by refreshReminders. It is cleared only by onLoadFailed, onLoadDone and
     * onListReloaded, so pull-down does nothing until one of those events has been handled.
     */
    private boolean loading = false;                            //看是否加载中，控制重复调用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before initViews, because checkOfflineMission posts its event
        // synchronously from there; a later registration would miss that first offline-mission
        // event.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_reminder_classify);
        initTitle();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WorkRemindersClassifyActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from a still-running ReminderTask from reaching the destroyed activity and
        // its views.
        EventBus.getDefault().unregister(this);
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.work_reminder_title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PageNavigator.finishActivitySlide(WorkRemindersClassifyActivity.this);
            }
        });
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.no_message);
        listView = (PullToRefreshListView) findViewById(R.id.message_list);

        //第一次加载时判断如果没内容，emptyView会显示
        List<Reminder> reminders = ReminderManager.getInstance().buildReminderList(getApplicationContext());
        // The empty view is only ever shown here. Later handlers only hide it, so a list that
        // becomes empty after a reload keeps the old items and the hidden empty view.
        if (reminders == null || reminders.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new ReminderAdapter(reminders, this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshReminders();
            }

            // Pull-up is left empty, so only pull-down starts a reload.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        // This can post a 9117 event at once, and showOfflineMission then needs both emptyView and
        // adapter, which are set above.
        checkOfflineMission();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    // Converts the ListView position, which counts header rows, into an adapter
                    // index. For example, with one header view a tap at position 3 maps to item 2.
                    // Taps on a header give a negative index and are ignored.
                    int index = position - listView.getRefreshableView().getHeaderViewsCount();
                    if (index > -1 && index < adapter.getCount()) {
                        Intent intent = new Intent(getApplicationContext(), WorkRemindersActivity.class);
                        lastReminder = (Reminder) adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
                        // For most categories, the current count is stored as the last-seen count,
                        // the item's unread count is set to 0, and the type is passed as
                        // remind_type. Any type not listed still opens WorkRemindersActivity, but
                        // without a remind_type extra.
                        switch (lastReminder.getType()) {
                            case 1:
                                ReminderCounts.setMissionExpLastCount(ReminderCounts.getMissionExpCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 1);
                                break;
                            case 2:
                                ReminderCounts.setMissionChangeLastCount(ReminderCounts.getMissionChangeCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 2);
                                break;
                            case 3:
                                ReminderCounts.setMissionCancelLastCount(ReminderCounts.getMissionCancelCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 3);
                                break;
                            case 4:
                                ReminderCounts.setKeepWatchNoBodyLastCount(ReminderCounts.getKeepWatchNoBodyCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 4);
                                break;
                            case 5:
                                ReminderCounts.setInspectionNoBodyLastCount(ReminderCounts.getInspectionNoBodyCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 5);
                                break;
                            case 6:
                                // Replaces the intent, so work reports open in their own screen
                                // with no remind_type extra and no count update.
                                intent = new Intent(getApplicationContext(), WorkReportsActivity.class);
                                lastReminder.setUnreadCount(0);
                                break;
                            case 7:
                                ReminderCounts.setSystemNoticeLastCount(ReminderCounts.getSystemNoticeCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 7);
                                break;
                            case 8:
                                ReminderCounts.setAppVersionNoticeLastCount(ReminderCounts.getAppVersionNoticeCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 8);
                                break;
                            case 9:
                                // Only the type is passed here; no counts are stored and the
                                // unread count is left unchanged.
                                intent.putExtra("remind_type", 9);
                                break;
                            case 10:
                                // Stores the same inspection count as case 5, and also marks every
                                // reminder read in ReminderManager.
                                ReminderCounts.setInspectionNoBodyLastCount(ReminderCounts.getInspectionNoBodyCount());
                                ReminderManager.getInstance().markAllRemindersRead();
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 10);
                                break;
                            case 101:                           //回复
                                // Replies are not kept as a category. The item is removed from the
                                // adapter and its status-bar notification, id 10086, is cancelled.
                                intent = new Intent(getApplicationContext(), RepliesActivity.class);
                                adapter.removeReminder(lastReminder);
                                //重置推送栏
                                EwinApplication.getInstance().getNotificationManager().cancel(10086);
                                // Cleared so onResume does not call updateReminder with an item
                                // that is no longer in the adapter.
                                lastReminder = null;
                                break;
                            case 11:
                                ReminderCounts.setMissionObserverLastCount(ReminderCounts.getMissionObserverCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 11);
                                break;
                            case 12:
                                ReminderCounts.setMalfunctionConfirmLastCount(ReminderCounts.getMalfunctionConfirmCount());
                                lastReminder.setUnreadCount(0);
                                intent.putExtra("remind_type", 12);
                                break;
                        }
                        PageNavigator.startActivitySlide(WorkRemindersClassifyActivity.this, intent);
                    }
                } catch (Exception edt) {
                    edt.printStackTrace();
                }
            }
        });

        // Starts the network reload right away, on top of the local list built above.
        refreshReminders();
    }

    private void checkOfflineMission() {
        // The Runnable is called directly with run(), so this executes on the calling thread,
        // which is the main thread in both callers; it is not a background task.
        new Runnable() {

            @Override
            public void run() {
                offlineReminder = ReminderManager.getInstance().buildOfflineMissionReminder();
                // The entry is posted only when there is at least one offline mission. It gets an
                // unread count of 1, so it is always shown as unread.
                if (offlineReminder.getOfflineMissionCount() > 0) {
                    offlineReminder.setTitle(getString(R.string.offline_mission_title));
                    offlineReminder.setCreateTime(new Date());
                    offlineReminder.setContent(String.format(getString(R.string.offline_mission_content_simple), offlineReminder.getOfflineMissionCount()));
                    offlineReminder.setUnreadCount(1);
                    EventBus.getDefault().post(new WorkReminderClassifyEvent(9117, offlineReminder));
                }
            }
        }.run();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the category the user just came back from, so its cleared unread badge shows. On
        // the first start lastReminder is null and this step is skipped.
        if (lastReminder != null) {
            adapter.updateReminder(lastReminder);
        }
        MobclickAgent.onPageStart(WorkRemindersClassifyActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "Reminder");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkReminderClassifyEvent event) {
        // Unknown event codes are ignored. The value cast in each case must match the type that
        // the code's sender puts into the event.
        switch (event.getEventType()) {
            case 9117:                                          //离线任务
                showOfflineMission((OfflineMissionReminder) event.getValue());
                break;
            case 9923:                                          //加载失败
                onLoadFailed((Integer) event.getValue());
                break;
            case 9924:                                          //加载结束
                onLoadDone();
                break;
            case 9121:                                          //列表已加载
                onListReloaded();
                break;
            case 9120:                                          //刷新适配器
                refreshAdapter();
                break;
        }
    }

    private void refreshAdapter() {

        // Rebuilds the whole list from ReminderManager and, when there are offline missions, puts
        // a fresh offline entry at index 0 before replacing the adapter's data.
        List<Reminder> reminderList = ReminderManager.getInstance().buildReminderList(getApplicationContext());

        if (adapter != null) {
            offlineReminder = ReminderManager.getInstance().buildOfflineMissionReminder();
            if (offlineReminder.getOfflineMissionCount() > 0) {
                offlineReminder.setTitle(getString(R.string.offline_mission_title));
                offlineReminder.setCreateTime(new Date());
                offlineReminder.setContent(String.format(getString(R.string.offline_mission_content_simple), offlineReminder.getOfflineMissionCount()));
                offlineReminder.setUnreadCount(1);
                reminderList.add(0, offlineReminder);
            }
            adapter.setReminders(reminderList);
        }

    }

    private void showOfflineMission(OfflineMissionReminder offlineReminder) {

        // The offline entry can arrive while the list is empty, so the empty view is hidden before
        // the item is added.
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }

        adapter.addReminder(offlineReminder);

    }

    public void refreshReminders() {
        if (loading) {
            return;
        } else {
            loading = true;
        }

        // Every call builds a new cached thread pool for the task, so its thread is not shared
        // with other refreshes.
        new ReminderTask().executeOnExecutor(Executors.newCachedThreadPool());

    }

    private void onLoadFailed(int resultCode) {
        loading = false;
        // Ends the pull-down spinner. Otherwise the list stays in its refreshing state after a
        // failure.
        listView.onRefreshComplete();

        switch (resultCode) {
            // A result code of 0 shows the no-network toast and 500 shows the server-error toast.
            // Any other code fails without a message.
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

    private void onLoadDone() {
        listView.onRefreshComplete();
        // Resets the flag so that the next pull-down can start a new ReminderTask.
        loading = false;
    }

    private void onListReloaded() {
        List<Reminder> reminderList = ReminderManager.getInstance().buildReminderList(getApplicationContext());
        // An empty result leaves the current items on screen. A non-empty result replaces them,
        // which drops the offline entry, so checkOfflineMission is called again to add it back.
        if (reminderList.size() > 0) {
            if (emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setReminders(reminderList);
            checkOfflineMission();
        }
        // This runs whatever size the list has, so the spinner and the loading flag are always
        // reset.
        listView.onRefreshComplete();
        loading = false;

    }

}
