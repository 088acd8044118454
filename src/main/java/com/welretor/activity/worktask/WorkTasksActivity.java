/*
 * Lists recent work tasks from the local store, with pull-to-refresh and paging. Network fetches
 * run as FetchWorkTaskTask instances whose callbacks do not touch the views. Instead they post
 * WorkTaskListEvent codes, and onEvent then reloads or extends the list from WorkTaskManager on
 * the main thread. The same event type carries add, remove and update notices from other screens
 * such as WorkTaskDetailActivity. A loading flag lets only one fetch run at a time, and pageIndex
 * holds the server page last requested.
 */
package com.welretor.activity.worktask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.WorkTaskAdapter;
import com.welretor.dao.WorkTask;
import com.welretor.event.WorkTaskListEvent;
import com.welretor.manager.WorkTaskManager;
import com.welretor.task.FetchWorkTaskTask;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.WorkTaskUtils;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkTasksActivity extends BaseActivity {
    private PullToRefreshListView  listView;

    private WorkTaskAdapter        adapter;

    /**
     * Rows used for paging; appendNextPage takes the last row's id from it, and loadNextPage and
     * removeWorkTask reassign it from the adapter first.
     */
    private List<WorkTask>         workTasks = new ArrayList<WorkTask>();

    /**
     * True while a fetch runs; cleared in each fetch callback, or at once when loadNextPage has
     * nothing to page from.
     */
    private boolean                loading   = false;
    /**
     * Server page last requested: refreshList resets it to 1, and loadNextPage adds one and takes
     * it back on failure.
     */
    private int                    pageIndex;

    private LinearLayout           emptyLayout;

    private TextView				emptyText;

    private int                    unreadCountAtOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_task);
        // Opening the list clears the unread counter. The count is kept first for refreshIfStale,
        // which runs afterwards.
        unreadCountAtOpen = WorkTaskUtils.getUnreadCount();
        WorkTaskUtils.setUnreadCount(0);
        initTitleBar();
        initListView();
        refreshIfStale();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	MobclickAgent.onPageStart(WorkTasksActivity.class.getSimpleName());
    	MobclickAgent.onEvent(getApplicationContext(), "WorkTaskList");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(WorkTasksActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.work_task);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToIndex();
            }
        });
        setupTitleMenu(titleView, "work_task");
    }

    private void initListView() {
        // empty layout
        emptyLayout = (LinearLayout) findViewById(R.id.no_notice);
        listView = (PullToRefreshListView) findViewById(R.id.notice_list);

        emptyText = (TextView) findViewById(R.id.textView);
 
        // The first draw uses stored tasks only; any server fetch comes later through
        // refreshIfStale or a pull.
        workTasks = WorkTaskManager.getInstance().getRecentWorkTasks();

        if (workTasks == null || workTasks.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getApplication().getResources().getString(R.string.no_work_task));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        adapter = new WorkTaskAdapter(this, workTasks);
        // The adapter gets the read time saved before this visit; updateFromStore later overwrites
        // the saved value with the current time.
        adapter.setLastReadTime(WorkTaskUtils.getReadTime());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header views of the pull-to-refresh list, so one header
                // turns position 1 into row 0; clicks on headers fall outside the range and are
                // ignored.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (index >= 0 && index < adapter.getCount()) {
                    WorkTask task = adapter.getTasks().get(index);
                    Intent intent = new Intent(WorkTasksActivity.this, WorkTaskDetailActivity.class);
                    intent.putExtra("work_task_id", task.getId());
                    PageNavigator.startActivitySlide(WorkTasksActivity.this, intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        // Reaching the last row pages too, like pulling up; the loading flag drops the second call
        // if both fire.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadNextPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	/**
	 * Codes handled on the main thread: 9117 puts a task at the top, 9118 removes it, 9119 updates
	 * its row, 9121 reloads from the store after a refresh, and 9122 appends the next stored page.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkTaskListEvent myEvent) {
    	switch (myEvent.getEventType()) {
	        case 9117:
	            addWorkTask(myEvent.getValue());
	            break;
	        case 9118:
	            removeWorkTask(myEvent.getValue());
	            break;
	        case 9119:
	            updateWorkTask(myEvent.getValue());
	            break;
	        case 9121:
	            updateFromStore();
	            break;
	        case 9122:
	            appendNextPage();
	            break;
	        default:
	            break;
    	}
    }

    /**
     * Fetches page 1 again. On success the current time is saved under this class's simple name
     * for the account company key, which refreshIfStale reads. Both outcomes post 9121, so
     * updateFromStore ends the refreshing state and redraws from what is stored.
     */
    private void refreshList() {
        if (loading) {
            return;
        }
        loading = true;
        pageIndex = 1;
		 FetchWorkTaskTask fwtt = new FetchWorkTaskTask(pageIndex, new FetchWorkTaskTask.WorkTaskListener() {
		        @Override
			    public void onSuccess(List<WorkTask> tasks) {
		            SharedPreferencesUtil.putLong(getApplicationContext(), WorkTasksActivity.class.getSimpleName(), System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
		            EventBus.getDefault().post(new WorkTaskListEvent(9121));
		            loading = false;
		        }
		        @Override
		        public void onFailure() {
			        EventBus.getDefault().post(new WorkTaskListEvent(9121));
			        loading = false;
			    }
		    });
		 // Each refresh builds a new cached thread pool to run its task on.
		 fwtt.executeOnExecutor(Executors.newCachedThreadPool());
		 
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        workTasks = adapter.getTasks();
        // With no rows loaded there is no last id to page from, so the list reloads from the store
        // instead.
        if (workTasks != null && workTasks.size() > 0) {
            pageIndex++;

			 FetchWorkTaskTask fwtt = new FetchWorkTaskTask(pageIndex, new FetchWorkTaskTask.WorkTaskListener() {
			        @Override
				    public void onSuccess(List<WorkTask> tasks) {
			            EventBus.getDefault().post(new WorkTaskListEvent(9122));
			        	loading = false;
			        }
			        @Override
			        public void onFailure() {
				        // Undo the increment so the next attempt asks for the same page; 9122 is
				        // still posted so appendNextPage ends the spinner.
				        pageIndex--;
				        EventBus.getDefault().post(new WorkTaskListEvent(9122));
				        loading = false;
				    }
			    });
			 fwtt.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			// updateFromStore also calls onRefreshComplete, which ends the pull-up indicator.
			updateFromStore();
			loading = false;
		}
    }

    /**
     * Starts a refresh when the last successful one is more than 600000 ms (10 minutes) old or
     * unread tasks were counted at open; for example, a refresh 5 minutes ago with no unread tasks
     * leaves the stored list as it is.
     */
    private void refreshIfStale() {
        long lastTime = SharedPreferencesUtil.getLong(getApplicationContext(), WorkTasksActivity.class.getSimpleName(), EwinApplication.getAccountCompanyKey());
        if (System.currentTimeMillis() - lastTime > 600000L || unreadCountAtOpen > 0) {
            listView.setRefreshing();
        }
    }

    /**
     * Back and the title's left button both return to IndexActivity with FLAG_ACTIVITY_SINGLE_TOP,
     * finishing this screen first.
     */
    private void exitToIndex() {
        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        PageNavigator.startActivityWithTransition(this, intent, R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        exitToIndex();
    }

    // Reloads the list from the locally stored work tasks
    public void updateFromStore() {
        // Reloading counts as reading: the read time is set to now before the tasks are read.
        WorkTaskUtils.setReadTime(System.currentTimeMillis());
        List<WorkTask> tasks = WorkTaskManager.getInstance().getRecentWorkTasks();

        if (tasks == null || tasks.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getApplication().getResources().getString(R.string.no_work_task));
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // The workTasks field is not reassigned here; loadNextPage rereads adapter.getTasks before
        // paging.
        adapter.setTasks(tasks);
        listView.onRefreshComplete();
        // Mode BOTH turns pull-up paging back on after appendNextPage limited it to pull-down.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void appendNextPage() {
        // Asks the store for the tasks that follow the last row's id; this relies on workTasks
        // being the non-empty list that loadNextPage checked.
        List<WorkTask> moreTasks = WorkTaskManager.getInstance().getWorkTasks(workTasks.get(workTasks.size() - 1).getId());
        if (moreTasks.size() == 0) {
        	listView.onRefreshComplete();
            // No more rows, so pull-up stays off until updateFromStore restores BOTH, and the user
            // is told loading is done.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
        } else {
            workTasks.addAll(moreTasks);
            adapter.setTasks(workTasks);
            listView.onRefreshComplete();
        }
    }

    private void removeWorkTask(WorkTask task) {
        workTasks = adapter.getTasks();
        // List.remove(Object) matches by equals, so the event's task has to equal the row's object
        // for the row to go.
        workTasks.remove(task);
        adapter.setTasks(workTasks);
    }

    private void addWorkTask(WorkTask task) {
        // The empty view is hidden because a task is being placed in the list.
        adapter.moveToTop(task);
        emptyLayout.setVisibility(View.GONE);
    }

    private void updateWorkTask(WorkTask task) {
        // Delegates to the adapter; WorkTaskDetailActivity posts this with code 9119 after reply
        // changes.
        adapter.updateTask(task);
    }
}
