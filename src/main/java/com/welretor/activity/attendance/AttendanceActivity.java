/*
 * Shows the user's attendance records in a pull-to-refresh list and offers two entry points for
 * posting a new record: scanning a QR code or posting manually. Each refresh or load-more starts
 * an AttendanceTask with the current page and page size. On success, the task's callback posts an
 * AttendanceEvent, and onEvent, running on the main thread, reads that page's slice from
 * AttendanceManager through queryAttendance. The shared page field therefore has to stay at the
 * requested value until that read happens. On open, the class list is also downloaded, and its
 * completion is announced with AttendancePostEvent(112) for the posting screen.
 */
package com.welretor.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.adapter.AttendanceRecordAdapter;
import com.welretor.dao.Attendance;
import com.welretor.event.AttendanceEvent;
import com.welretor.event.AttendancePostEvent;
import com.welretor.manager.AttendanceManager;
import com.welretor.task.AttendanceClazzTask;
import com.welretor.task.AttendanceTask;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>考勤页面Activity</p >
 */

public class AttendanceActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private List<Attendance> attendanceList;
    private AttendanceRecordAdapter adapter;
    /**
     * One-based page number shared by the network request and by the local read in
     * queryAttendance.
     */
    private int page = 1;
    private final int pageSize = 10;
    private int attendanceMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // Registered before any task is started so their events reach onEvent; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The first page is read from the local store right away, so stored records show before
        // the network refresh finishes.
        attendanceList = queryAttendance();
        // Work config 9 controls manual posting: only 0 lets the no-scan button open the posting
        // page, and any other value shows a toast instead.
        attendanceMode = EwinApplication.getWorkConfig(9);

        initTitleBar();
        initListView();
        loadClazzes();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.attendance);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(AttendanceActivity.this);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        View headView= getLayoutInflater().inflate(R.layout.activity_attendance_head, null);
        TextView yearText = (TextView) headView.findViewById(R.id.year);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new AttendanceRecordAdapter(this, attendanceList);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Raw positions count header rows, so every header view is subtracted; with one
                // header, raw position 1 becomes record 0, and tapping the header gives -1, which
                // the guard below ignores along with positions past the adapter's count.
                position = position - listView.getRefreshableView().getHeaderViewsCount();
                if(adapter.getAttendances() == null || position >= adapter.getCount() || position <= -1) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), AttendanceRecordDetailActivity.class);
                intent.putExtra("attendance_record_id", adapter.getAttendances().get(position).getId());
                PageNavigator.startActivitySlide(AttendanceActivity.this, intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreList();
            }
        });
        yearText.setText(DateUtils.formatWithWeekday("yyyy年MM月dd日", new Date()));
        final Button scanBtn = (Button) findViewById(R.id.scan);
        Button noScanBtn = (Button) findViewById(R.id.no_scan);
        noScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceMode == 0) {
                    Intent intent = new Intent(AttendanceActivity.this, AttendancePostActivity.class);
                    PageNavigator.startActivitySlide(AttendanceActivity.this, intent);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScan();
            }
        });
        // Puts the list into the refreshing state on open, so the first refresh runs without the
        // user pulling.
        listView.setRefreshing();
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The page is reset before the request because reloadList later reads the first page
        // through queryAttendance.
        page = 1;
        AttendanceTask attendanceTask = new AttendanceTask(this.page, pageSize, new AttendanceTask.AttendanceCallback() {
            @Override
            public void onSuccess(List<Attendance> attendances) {
                // The UI work is handed to onEvent through the event bus; 111 means replace the
                // list, 112 append, 113 show an error with the status.
                EventBus.getDefault().post(new AttendanceEvent(111));
            }

            @Override
            public void onError(int status) {
                EventBus.getDefault().post(new AttendanceEvent(113, status));
            }
        });
        attendanceTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 加载更多
     */
    private void loadMoreList() {
        // The page is advanced before the request and is rolled back on error, so a failed
        // load-more requests that page again on the next attempt.
        this.page += 1;
        // The requested page is captured so the rollback below only applies if nothing else
        // changed the page meanwhile; a failed page 3 goes back to 2, but if refreshList has
        // already reset the page to 1, it stays 1.
        final int requestedPage = this.page;
        AttendanceTask attendanceTask = new AttendanceTask(this.page, pageSize, new AttendanceTask.AttendanceCallback() {
            @Override
            public void onSuccess(List<Attendance> attendances) {
                EventBus.getDefault().post(new AttendanceEvent(112));
            }

            @Override
            public void onError(int status) {
                if (page == requestedPage) {
                    page = requestedPage - 1;
                }
                EventBus.getDefault().post(new AttendanceEvent(113, status));
            }
        });
        attendanceTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 加载考勤班级
     */
    private void loadClazzes(){
        AttendanceClazzTask task = new AttendanceClazzTask(this, new AttendanceClazzTask.AttendanceClazzCallback() {
            @Override
            public void onComplete() {
                // This activity does not subscribe to AttendancePostEvent; the posting screen
                // handles 112 by reloading its classes when it is registered.
                EventBus.getDefault().post(new AttendancePostEvent(112));
            }
        });
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 扫描考勤二维码
     */
    private void openScan() {
        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
        intent.putExtra("type", 2);
        PageNavigator.startActivityForResultSlide(this, intent, 1234);
    }

    /**
     * 重新加载列表
     */
    private void reloadList() {
        attendanceList = queryAttendance();
        adapter.setAttendances(attendanceList);
        // A short page means there is no more data, so pull-up is turned off: 7 rows gives
        // PULL_FROM_START only, and 10 rows gives BOTH.
        if(attendanceList.size() < pageSize) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * 追加列表
     */
    private void appendList() {
        // page was already advanced by loadMoreList, so this reads only the new slice; page 2
        // reads offset 10 with size 10.
        final List<Attendance> newList = queryAttendance();
        if(newList.size() != 0) {
            attendanceList.addAll(newList);
            adapter.setAttendances(attendanceList);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
        // The mode is decided from the size of the new slice alone and is applied at 600 ms, after
        // the indicator is completed at 500 ms.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(newList.size() < pageSize) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }, 600);
    }

    /**
     * 显示加载错误
     * @param status 状态
     */
    private void showLoadError(int status) {
        // Status 0 is shown as a missing network and every other status as a system error; the
        // refresh is completed at once so the indicator does not keep spinning.
        if (status == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }
        listView.onRefreshComplete();
    }

    /**
     * 添加考勤记录
     * @param attendance 考勤
     */
    private void addAttendance(Attendance attendance) {
        // Events 114 and 115 change only the adapter's data, not the attendanceList field.
        adapter.prependAttendance(attendance);
    }

    /**
     * 移除考勤记录
     * @param attendance 考勤
     */
    private void removeAttendance(Attendance attendance) {
        adapter.removeAttendance(attendance);
    }

    private List<Attendance> queryAttendance() {
        // Converts the one-based page to a row offset; page 3 with page size 10 gives offset 20.
        int offset = (page - 1) * pageSize;
        return AttendanceManager.getInstance().getAttendancePage(offset, pageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(AttendanceActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "Attendance");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AttendanceActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendanceEvent event) {
        // Unknown event types fall through the switch and are ignored.
        switch (event.getEventType()) {
            case 111:
                reloadList();
                break;
            case 112:
                appendList();
                break;
            case 113:
                showLoadError(event.getStatusCode());
                break;
            case 114:
                addAttendance(event.getAttendance());
                break;
            case 115:
                removeAttendance(event.getAttendance());
                break;
        }
    }
}
