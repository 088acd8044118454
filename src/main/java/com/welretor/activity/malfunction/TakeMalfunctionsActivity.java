/*
 * Lists the fault reports waiting to be taken, in a pull-to-refresh list that loads page by page.
 * Loads run through MalfunctionTask on a cached thread pool, and each result comes back as a
 * posted TakeMalfunctionsEvent. onEvent receives it on the main thread while the activity is
 * registered with EventBus and routes it to setReports, appendReports or showLoadError; other
 * posters can add, update or remove single reports through the same event. A page shorter than 10
 * items is treated as the last one, and the list's mode decides whether pulling up fetches more.
 * Tapping a row opens MalfunctionProcessActivity, and back always returns to IndexActivity.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MalfunctionAdapter;
import com.welretor.dao.MalfunctionReport;
import com.welretor.event.TakeMalfunctionsEvent;
import com.welretor.task.MalfunctionTask;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.CheckBoxConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
* 待接单报障列表
 */
public class TakeMalfunctionsActivity extends BaseActivity {
    private LinearLayout emptyView;
    private PullToRefreshListView listView;

    private MalfunctionAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; setReports and appendReports later work on the
     * adapter's own list.
     */
    private List<MalfunctionReport> reports = new ArrayList<>();

    /**
     * Last page number loaded; loadFirstPage resets it to 1, and only a successful loadNextPage
     * raises it.
     */
    protected int pageIndex = 1;

    /**
     * Blocks overlapping next-page requests; appendReports or showLoadError clears it when the
     * result event arrives.
     */
    private boolean loadingNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_malfunctions);

        // Registered before startRefresh so the first load's result event has a subscriber; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initTitleBar();
        initList();
        checkTakeTip();
        // In the pull-to-refresh library, setRefreshing shows the header spinner and fires the
        // refresh listener, which loads the first page.
        startRefresh();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TakeMalfunctionsActivity.class.getSimpleName()); //统计页面

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TakeMalfunctionsActivity.class.getSimpleName());
    }
    /**
     * Confirming with the box checked stores true under this class's simple name, so checkTakeTip
     * no longer shows the dialog; any other dismissal changes nothing.
     */
    private void showTakeTipDialog() {
        CheckBoxConfirmDialog takeTipDialog = new CheckBoxConfirmDialog(TakeMalfunctionsActivity.this, R.style.listview_AlertDialog_style, getString(R.string.take_malfunction_toast), new CheckBoxConfirmDialog.CheckBoxListener() {
            @Override
            public void onConfirm(boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtil.putBoolean(getApplicationContext(), TakeMalfunctionsActivity.class.getSimpleName(), true);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        takeTipDialog.setCanceledOnTouchOutside(true);
        takeTipDialog.setCancelable(true);
        takeTipDialog.setTitle(R.string.take_malfunction_toast_title);
        takeTipDialog.show();
    }

    private void checkTakeTip() {
        boolean tipDisabled = SharedPreferencesUtil.getBoolean(getApplicationContext(), TakeMalfunctionsActivity.class.getSimpleName());
        if (!tipDisabled) {
            showTakeTipDialog();
        }
    }
    private void initTitleBar() {
        CommonTitleView titleView = ((CommonTitleView) findViewById(R.id.title));
        titleView.setTitleText(R.string.take_malfunction);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToIndex();
            }
        });

    }

    private void initList() {

        emptyView = (LinearLayout) findViewById(R.id.no_notice);
        listView = (PullToRefreshListView) findViewById(R.id.notice_list);
        // reports is still empty here, so the empty view starts visible until setReports decides
        // otherwise.
        if (reports != null && reports.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            // 空显示
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new MalfunctionAdapter(this,reports );
        listView.setAdapter(adapter);

        // Set action on click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the list's header views, so those are subtracted; for
                // example, with one header a click at position 1 maps to item 0, and the header
                // itself maps to -1 and is ignored.
                final int idx = position - listView.getRefreshableView().getHeaderViewsCount();
                if (idx < 0 || idx >= adapter.getCount()) {
                    return;
                }
                MalfunctionReport report = (MalfunctionReport) adapter.getItem(idx);
                Intent i = new Intent(TakeMalfunctionsActivity.this, MalfunctionProcessActivity.class);
                i.putExtra("trouble_id", report.getTroubleId());
                i.putExtra("is_take_malfunction",true);
                PageNavigator.startActivitySlide(TakeMalfunctionsActivity.this, i);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadNextPage();
            }
        });
        // Reaching the last row loads the next page only when the list is idle and in BOTH mode,
        // which setReports sets after a full page and appendReports drops after a short page.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (listView.isRefreshing() || listView.getMode() != PullToRefreshBase.Mode.BOTH) {
                    return;
                }
                loadNextPage();
            }
        });
    }


    /**
     * Resets pageIndex and posts the result as event 9121 on success or 9923 on failure, which
     * onEvent routes to setReports or showLoadError.
     */
    private void loadFirstPage() {
        pageIndex =1;

        new MalfunctionTask(getApplicationContext(), pageIndex, new MalfunctionTask.MalfunctionCallback() {
            @Override
            public void onSuccess(List<MalfunctionReport> reports) {
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9121, reports));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9923));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Success posts 9122 for appendReports and failure posts 9923 for showLoadError, and each of
     * those clears loadingNextPage. For example, with pageIndex 1 this requests page 2, and
     * pageIndex becomes 2 only on success.
     */
    private void loadNextPage() {
        // The index is raised only once the request succeeds, so a failed page is requested again.
        if (loadingNextPage) {
            return;
        }
        loadingNextPage = true;
        final int nextPage = pageIndex + 1;
        new MalfunctionTask(getApplicationContext(), nextPage, new MalfunctionTask.MalfunctionCallback() {
            @Override
            public void onSuccess(List<MalfunctionReport> reports) {
                pageIndex = nextPage;
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9122, reports));
            }

            @Override
            public void onFailure() {
                EventBus.getDefault().post(new TakeMalfunctionsEvent(9923));
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    private void startRefresh() {
        listView.setRefreshing();
    }
    /**
     * 返回主页
     */
    private void backToIndex() {
        // SINGLE_TOP reuses IndexActivity if it is already on top; this screen finishes first, and
        // the transition slides in from the left.
        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        PageNavigator.startActivityWithTransition(this, intent, R.anim.in_from_left, R.anim.out_to_right);
    }
    @Override
    public void onBackPressed() {
        backToIndex();
    }
    /**
     * Delivered on the main thread, where every handler updates views or the adapter; event codes
     * outside these six cases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TakeMalfunctionsEvent event) {
        switch (event.getEventType()) {
            case 9117:
                updateReport((MalfunctionReport) event.getValue());
                break;
            case 9118:
                removeReport((MalfunctionReport) event.getValue());
                break;
            case 9119:
                addReport((MalfunctionReport) event.getValue());
                break;
            case 9122:
                appendReports((List<MalfunctionReport>) event.getValue());
                break;
            case 9121:
                setReports((List<MalfunctionReport>) event.getValue());
                break;
            case 9923:
                showLoadError();
                break;
        }
    }

    /**
     * Adds only the reports the adapter's list does not already contain, compared by equals, so
     * overlapping pages do not duplicate rows; a page under 10 items switches off pull-up loading.
     */
    private void appendReports(List<MalfunctionReport> newReports) {
        loadingNextPage = false;
        List<MalfunctionReport> shownReports = adapter.getReports();
        if (shownReports != null && shownReports.size() > 0) {
            for (MalfunctionReport report : newReports) {
                if (!shownReports.contains(report)) {
                    shownReports.add(report);
                }
            }
        }
        adapter.setReports(shownReports);
        listView.onRefreshComplete();
        if (newReports.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Replaces the adapter contents. A null or empty result shows the empty view; otherwise the
     * page size sets the mode, so 10 items gives BOTH and 7 gives PULL_FROM_START.
     */
    private void setReports(List<MalfunctionReport> newReports) {
        adapter.setReports(newReports);
        listView.onRefreshComplete();
        if (newReports == null || newReports.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            if (newReports.size() < 10) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Shared failure path for first-page and next-page loads: it clears the next-page guard so a
     * later pull-up can retry, and it stops the refresh indicator.
     */
    private void showLoadError() {
        loadingNextPage = false;
        listView.onRefreshComplete();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
    }

    /**
     * Single-report events ignore null values and hand the report to the adapter.
     */
    private void removeReport(MalfunctionReport report) {
        if (report != null) {
            adapter.removeReport(report);
        }
    }
    /**
     * Event 9119 puts the report at the top through the adapter's moveToTop rather than appending
     * it.
     */
    private void addReport(MalfunctionReport report) {
        if (report != null) {
            adapter.moveToTop(report);
        }
    }
    private void updateReport(MalfunctionReport report) {
        if (report != null) {
            adapter.updateReport(report);
        }
    }

}
