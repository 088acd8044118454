/*
 * Lists work reports as a pull-to-refresh list with paging. The first page of ten is read from
 * WorkReportManager when the views are set up. Pulling down runs a WorkReportTask on a background
 * executor, while pulling up or reaching the last item reads the next page from the manager. Every
 * result travels as a WorkReminderEvent on the EventBus and is handled on the main thread by
 * onEvent, which dispatches on the event code. The loading flag blocks a second load until
 * onPageLoaded, onReminderChanged, finishLoad or onLoadError clears it.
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
import com.welretor.adapter.WorkReportAdapter;
import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.dao.Reminder;
import com.welretor.dao.WorkReport;
import com.welretor.event.WorkReminderEvent;
import com.welretor.manager.WorkReportManager;
import com.welretor.task.WorkReportTask;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 职务提醒
 */
public class WorkReportsActivity extends BaseActivity
{
    private CommonTitleView titleView;

    private LinearLayout noMessageView;
    private PullToRefreshListView messageList;
    private WorkReportAdapter adapter;

    /**
     * Last 1-based page loaded into the adapter. loadNextPage increments it and onPageLoaded rolls
     * it back when the page comes back empty.
     */
    private int page = 1;
    /**
     * True while a load is in flight. Both load entry points return early while it is set, and
     * every result handler clears it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_reminder);

        // Registered before initViews, whose reloadFirstPage leads to posted events, and
        // unregistered in onDestroy so later posts no longer reach this activity.
        EventBus.getDefault().register(this);
        initTitle();
        initViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(WorkReportsActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(WorkReportsActivity.class.getSimpleName());
    }

    private void initTitle()
    {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                PageNavigator.finishActivitySlide(WorkReportsActivity.this);
            }
        });

        titleView.setTitleText(R.string.work_report_reminder_title);
    }

    private void initViews()
    {
        noMessageView = (LinearLayout) findViewById(R.id.no_message);

        messageList = (PullToRefreshListView) findViewById(R.id.message_list);

        //设置适配器，并设置加载监听器
        List<WorkReport> mReports = WorkReportManager.getInstance().getWorkReportPage(page, 10);

        // A null or empty first page shows the no-message view; it is hidden again once a
        // non-empty page arrives.
        if (mReports == null || mReports.size() == 0)
        {
            noMessageView.setVisibility(View.VISIBLE);
        }

        adapter = new WorkReportAdapter(this, mReports);
        messageList.setAdapter(adapter);
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reloadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadNextPage();
            }
        });
        messageList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {

            @Override
            public void onLastItemVisible()
            {
                loadNextPage();
            }
        });
        // Starts a background refresh right after showing the manager's current first page.
        reloadFirstPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkReminderEvent event)
    {
        switch (event.getEventType())
        {
            // 9121 means the task found reminders, so page 1 is re-read; 9122 carries the page
            // read by loadNextPage; 9923 carries a failure code; 9924 means the task returned
            // nothing.
            case 9121:
                onReminderChanged();
                break;
            case 9122:
                onPageLoaded((List<WorkReport>) event.getValue());
                break;
            case 9923:
                // The value is cast to int, so any 9923 event must carry an Integer payload, as
                // the one posted by onFailed does.
                onLoadError((int) event.getValue());
                break;
            case 9924:
                finishLoad();
                break;
            default:
                break;
        }
    }

    public void loadNextPage()
    {
        if (loading)
        {
            return;
        }

        loading = true;
        page++;
        //加载数据
        List<WorkReport> reports = WorkReportManager.getInstance().getWorkReportPage(page, 10);
        // The page is read synchronously but still posted. Because the subscriber uses
        // ThreadMode.MAIN, a post from the main thread reaches onPageLoaded at once, just like the
        // task results.
        EventBus.getDefault().post(new WorkReminderEvent(9122, reports));
    }

    public void reloadFirstPage()
    {
        if (loading)
        {
            return;
        }

        loading = true;

        WorkReportTask task = new WorkReportTask();
        task.setListener(new ReminderListenerAdapter()
        {
            @Override
            public void onRemindersLoaded(List<? extends Reminder> reminders)
            {
                // The returned reminders themselves are not used; only whether any came back
                // decides between re-reading page 1 from the manager and just stopping the
                // spinner.
                if (reminders.size() == 0)
                {
                    EventBus.getDefault().post(new WorkReminderEvent(9924));
                }
                else
                {
                    EventBus.getDefault().post(new WorkReminderEvent(9121));
                }
            }

            @Override
            public void onFailed(int errorCode, String extra)
            {
                EventBus.getDefault().post(new WorkReminderEvent(9923, errorCode));
            }
        });

        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void onLoadError(int errorCode)
    {
        loading = false;
        messageList.onRefreshComplete();

        // Only codes 0 and 500 show a toast; any other code just ends the refresh.
        switch (errorCode)
        {
            case 0:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                break;
            case 500:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                break;
        }
    }

    public void onPageLoaded(List<WorkReport> reports)
    {
        if (reports.size() > 0)
        {
            if (noMessageView.getVisibility() != View.GONE)
            {
                noMessageView.setVisibility(View.GONE);
            }

            //如果有消息，则停止刷新
            adapter.appendReports(reports);
            messageList.onRefreshComplete();
            loading = false;

        }
        else
        {
            // An empty page undoes the increment, so the next pull retries the same page; for
            // example, an empty page 3 sets page back to 2. The spinner stops after 500 ms, and
            // loading stays true until then, blocking further loads.
            page--;
            messageList.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    messageList.onRefreshComplete();
                    loading = false;
                }
            }, 500);
        }
    }

    public void finishLoad()
    {
        messageList.onRefreshComplete();
        loading = false;
    }

    public void onReminderChanged()
    {
        // Resets paging to page 1 and replaces the adapter contents. If the manager now returns no
        // reports, the old list stays but the refresh still ends.
        page = 1;

        //只取第一页
        List<WorkReport> reports = WorkReportManager.getInstance().getWorkReportPage(page, 10);

        if (reports.size() > 0)
        {
            if (noMessageView.getVisibility() != View.GONE)
            {
                noMessageView.setVisibility(View.GONE);
            }

            adapter.setReports(reports);
        }

        messageList.onRefreshComplete();
        loading = false;
    }
}
