/*
 * Shows one patrol line: a header with its name, note, creator, inspection interval and weekdays,
 * then a paged list of its locations read from KeepWatchService, and edit and delete buttons for
 * its creator. onCreate paints the locally stored line first. It then queries the server and
 * repaints through updateLine, which resets pageIndex so that showLineInfo rebuilds the adapter
 * from page zero. Later pages are appended by loadNextPage and appendLocations when the user
 * reaches the end of the list. Editing opens CreateKeepWatchLineActivity and comes back through
 * onActivityResult, which repaints the same way; deleting asks for confirmation and closes the
 * screen on success.
 */
package com.welretor.activity.keepwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.PatrolLocationAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.KeepWatchPatrolLineApi;
import com.welretor.util.KeepWatchQueryApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 巡更路线
 */
public class KeepWatchLineDetailActivity extends BaseActivity {
    /**
     * Request code that ties the edit screen's result back to onActivityResult; results with any
     * other code are ignored there.
     */
    public static final int REQUEST_EDIT_LINE = 2332;

    private TextView lineNameView;
    private TextView creatorView;
    private TextView noteView;
    private TextView weekView;
    private TextView intervalView;
    private View footerView;
    private Button modifyButton, deleteButton;

    /**
     * Id of the line shown, taken from the patrol_line_id extra; 0 means the extra was absent, and
     * the server query is made only for values above 0.
     */
    private long patrolLineId;
    private PullToRefreshListView listView;
    private PatrolLocationAdapter adapter;
    /**
     * Zero-based page of locations last loaded. queryLocations reads it, so it must be 0 before
     * showLineInfo builds a fresh adapter.
     */
    private int pageIndex = 0;
    /**
     * Page size for location queries. A page with fewer than half of this (10) is taken as the
     * last page, and paging is switched off.
     */
    private final static int PAGE_SIZE = 20;
    private ProgressDialogUtil progressDialog;
    private PatrolLine patrolLine;
    /**
     * Taken from the is_manage_line extra. The edit and delete footer appears only when this is
     * set and the line's creator is the current user.
     */
    private boolean isManageLine = false;
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_watch_line_detail);
        progressDialog = new ProgressDialogUtil(this);
        patrolLineId = getIntent().getLongExtra("patrol_line_id", 0l);
        isManageLine = getIntent().getBooleanExtra("is_manage_line",false);
        if (patrolLineId == 0) {
            PageNavigator.finishActivitySlide(this);
        }
        initTitle();
        initViews();

        // The cached line is shown at once so the header isn't blank while the server query is
        // running; if it isn't cached, the screen stays empty until the query succeeds.
        patrolLine = KeepWatchService.getInstance().getPatrolLine(patrolLineId);
        if (patrolLine != null) {
            showLineInfo();
        }
        if (patrolLineId > 0) {
            KeepWatchQueryApi.queryPatrolLine(patrolLineId, new KeepWatchQueryApi.PatrolLineQueryCallback() {
                @Override
                public void onSuccess(Object result) {
                    PatrolLine line = (PatrolLine) result;
                    updateLine(line);
                }

                @Override
                public void onFailure(Object error) {
                    if (error != null) {
                        // The error is read as a number: 0 selects the server error message, and
                        // any other value selects the line query error message.
                        int type = Integer.parseInt(String.valueOf(error));
                        if (type == 0) {
                            showErrorMessage(R.string.server_error);
                        } else {
                            showErrorMessage(R.string.query_line_error);
                        }
                    } else {
                        showErrorMessage(R.string.query_line_error);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(KeepWatchLineDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(KeepWatchLineDetailActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.line_preview);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(KeepWatchLineDetailActivity.this);
            }
        });
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.line_list);
        headView = getLayoutInflater().inflate(R.layout.activity_keep_watch_line_detail_head, null);
        footerView = getLayoutInflater().inflate(R.layout.activity_keep_watch_line_detail_footer, null);
        lineNameView = (TextView) headView.findViewById(R.id.line_name);
        noteView = (TextView) headView.findViewById(R.id.note);
        creatorView = (TextView) headView.findViewById(R.id.line_creator);
        intervalView = (TextView) headView.findViewById(R.id.inspection_interval_time);
        weekView = (TextView) headView.findViewById(R.id.week_rels);
        deleteButton = (Button) footerView.findViewById(R.id.delete);
        modifyButton = (Button) footerView.findViewById(R.id.modify);
        // The header is attached here, before any adapter is set; showLineInfo sets the adapter
        // later.
        listView.getRefreshableView().addHeaderView(headView);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads only while paging is still enabled, so reaching the end after the last
                // short page does nothing.
                if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadNextPage();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up loads the next page by the same path as reaching the last item.
                loadNextPage();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(KeepWatchLineDetailActivity.this, R.style.listview_AlertDialog_style,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(Object tag) {
                                deleteLine();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                dialog.setMessage(getString(R.string.confirm_delete_line));
                dialog.show();
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The building isn't stored on the line, so it is found from the first stored
                // location. The editor needs its id, and without it the edit is refused with a
                // toast.
                List<PatrolLineLocation> locations = KeepWatchService.getInstance().getLineLocations(patrolLineId);
                if (locations != null && locations.size() > 0) {
                    Building building = BuildingManager.getInstance().getBuildingOfLocation(locations.get(0).getLocationId());
                    if (building != null) {
                        Intent intent = new Intent(getApplicationContext(), CreateKeepWatchLineActivity.class);
                        intent.putExtra("keep_watch_line", patrolLine);
                        intent.putExtra("title", getString(R.string.modify_keep_watch_line_title));
                        intent.putExtra("building_id", building.getBuildingId());
                        PageNavigator.startActivityForResultSlide(KeepWatchLineDetailActivity.this, intent, REQUEST_EDIT_LINE);
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.get_keep_watch_location_failed);
                    }
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.get_keep_watch_location_failed);
                }
            }
        });
    }

    /**
     * Advances the page before appending, so the first call reads page 1 after showLineInfo has
     * loaded page 0.
     */
    private void loadNextPage() {
        pageIndex++;
        appendLocations();
    }

    /**
     * 删除路线
     */
    private void deleteLine() {
        // The dialog stays up until the server answers; both outcomes dismiss it.
        progressDialog.show(R.string.deleting_line);
        KeepWatchPatrolLineApi.deletePatrolLine(patrolLineId, new KeepWatchPatrolLineApi.PatrolLineDeleteCallback() {
            @Override
            public void onSuccess() {
                ToastHelper.showResourceToastDefault(KeepWatchLineDetailActivity.this, R.string.delete_success);
                // On success the screen closes, so the deleted line is no longer shown.
                PageNavigator.finishActivitySlide(KeepWatchLineDetailActivity.this);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String msg) {
                // The failure message from the delete call is shown as it is.
                ToastHelper.showToastDefault(KeepWatchLineDetailActivity.this, msg);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled edit leaves the screen unchanged. A saved edit returns the updated line in
        // the keep_watch_line extra, which replaces the current line before the screen repaints
        // from page 0.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_LINE) {
                patrolLine = (PatrolLine) data.getSerializableExtra("keep_watch_line");
                pageIndex = 0;
                showLineInfo();
            }
        }
    }

    private void showLineInfo() {
        // The whole repaint runs inside a try block. Any exception, such as one from a null
        // patrolLine, is printed and leaves the views as far as they got.
        try {
            lineNameView.setText(patrolLine.getPatrolLineName());
            noteView.setText(StringUtils.isEmpty(patrolLine.getNote()) ? getString(R.string.none) : patrolLine.getNote());
            creatorView.setText(UserUtils.getUserNameById(patrolLine.getCreatorId(), this));
            // The interval is shown in the largest whole unit, using integer division: 45 shows as
            // 45 minutes, 90 as 1 hour, 1440 as 1 day and 2000 as 1 day.
            if (patrolLine.getIntervalMinute() < 60) {
                intervalView.setText(String.format(getString(R.string.minute_format), patrolLine.getIntervalMinute()));
            } else if (patrolLine.getIntervalMinute() >= 60 && patrolLine.getIntervalMinute() < 60 * 24) {
                intervalView.setText(String.format(getString(R.string.hour_format), patrolLine.getIntervalMinute() / 60));
            } else if (patrolLine.getIntervalMinute() >= 60 * 24) {
                intervalView.setText(String.format(getString(R.string.day_format), patrolLine.getIntervalMinute() / (60 * 24)));
            }
            // An empty week string leaves the view's existing text unchanged.
            if (!StringUtils.isEmpty(patrolLine.getWeekString())) {
                weekView.setText(patrolLine.getWeekString());
            }
            // A new adapter replaces any old one, so locations appended from later pages are
            // dropped on every repaint.
            List<PatrolLineLocation> firstPageLocations = queryLocations();
            adapter = new PatrolLocationAdapter(getApplicationContext(), firstPageLocations);
            listView.setAdapter(adapter);
            // Fewer than 10 locations ends paging. Only then, and only when managing a line the
            // current user created, is the edit/delete footer added. It is added only while the
            // list has exactly one footer, so repeated calls don't add it twice.
            if (firstPageLocations.size() < PAGE_SIZE / 2) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                if(isManageLine && patrolLine.getCreatorId().longValue() == EwinApplication.getUserUniqueId()){
                    if (listView.getRefreshableView().getFooterViewsCount() == 1) {
                        listView.getRefreshableView().addFooterView(footerView);
                    }
                }
            }else{
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<PatrolLineLocation> queryLocations() {
        return KeepWatchService.getInstance().getLineLocationsPage(patrolLineId, pageIndex, PAGE_SIZE);
    }

    private void appendLocations() {
        // Ends the refresh indicator first; the query below runs on this thread.
        listView.onRefreshComplete();
        List<PatrolLineLocation> nextPageLocations = queryLocations();
        // Adds the new page to the list returned by the adapter and sets it back. For example, 20
        // shown plus a 7-item page gives 27 rows, and since 7 < 10 paging stops.
        List<PatrolLineLocation> srcLocations = adapter.getLocations();
        srcLocations.addAll(nextPageLocations);
        adapter.setLocations(srcLocations);
        if (nextPageLocations.size() < PAGE_SIZE / 2) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            // Outside any try block, so a null creator id is checked before it is unboxed.
            if(isManageLine && patrolLine.getCreatorId() != null && patrolLine.getCreatorId().longValue() == EwinApplication.getUserUniqueId()) {
                if (listView.getRefreshableView().getFooterViewsCount() == 1) {
                    listView.getRefreshableView().addFooterView(footerView);
                }
            }
        }else{
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Called from the server query callback; it stores the fresh line and repaints from page zero.
     */
    private void updateLine(PatrolLine patrolLine) {
        this.patrolLine = patrolLine;
        // 重置页码
        pageIndex = 0;
        showLineInfo();
    }

    private void showErrorMessage(int id) {
        // Used by the line query failure path; it closes the progress dialog before showing the
        // message resource.
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), id);
    }
}
