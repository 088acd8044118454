/*
 * Shows one patrol round: a header with its line name, date and time range, executors, sequence
 * text, building and, for mission rounds, point counts, then the line's locations with their
 * status for this round. The loop comes from the intent or is looked up by its tag. Rounds without
 * a line or mission show a single location built from their record instead of a paged list. For
 * line rounds, showLocations loads the first page and falls back to reloadLine when nothing is
 * stored locally; loadRecords then downloads this round's records, and refreshData repaints page
 * zero and the counters. Tapping a location opens its record if one exists.
 */
package com.welretor.activity.keepwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.PatrolLineLocationAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchQueryApi;
import com.welretor.util.KeepWatchRecordHelper;
import com.welretor.util.KeepWatchSync;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一轮详情
 */
public class KeepWatchLoopDetailActivity extends BaseActivity {

    private TextView patrolNameView;
    private TextView buildingNameView;
    private TextView doneCountView;
    private TextView unusualCountView;
    private PullToRefreshListView listView;
    private PatrolLineLocationAdapter adapter;
    /**
     * Locations per page. A page shorter than 10 (half of this) disables pull-up loading.
     */
    private final int pageSize = 20;
    /**
     * Zero-based page read by queryLocations. It is incremented before loadMore and reset to 0 by
     * refreshData.
     */
    private int pageIndex = 0;
    /**
     * The round being shown. It is set once in onCreate, and every loader reads its line id and
     * unique tag.
     */
    PatrolLoop patrolLoop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_watch_loop_detail);
        // The serialized loop from the intent takes priority, with the unique_tag lookup as
        // fallback. When both fail, the screen finishes and returns before any view is built.
        patrolLoop = (PatrolLoop) getIntent().getSerializableExtra("patrolLoop");
        String tag = getIntent().getStringExtra("unique_tag");
        if (patrolLoop == null) {
            patrolLoop = KeepWatchService.getInstance().getLoopByTag(tag);
            if (patrolLoop == null) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_record_error));
                PageNavigator.finishActivitySlide(this);
                return;
            }
        }
        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(KeepWatchLoopDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(KeepWatchLoopDetailActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.keep_watch_loop_detail);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(KeepWatchLoopDetailActivity.this);
            }
        });
    }

    /**
     * Returns the current page of the loop's line locations, with each location's status in this
     * round matched by the round's unique tag.
     */
    private List<PatrolLineLocation> queryLocations(PatrolLoop patrolLoop) {
        return KeepWatchService.getInstance().getLocationsWithStatusPage(
                patrolLoop.getPatrolLineId(), patrolLoop.getUniqueTag(),
                pageIndex, pageSize);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.records_list);
        View headView = getLayoutInflater().inflate(R.layout.activity_keep_watch_loop_head, null);
        patrolNameView = (TextView) headView.findViewById(R.id.patrol_name);
        TextView timeView = (TextView) headView.findViewById(R.id.time);
        TextView executorView = (TextView) headView.findViewById(R.id.executor);
        TextView missionSequenceView = (TextView) headView.findViewById(R.id.mission_sequence);
        buildingNameView = (TextView) headView.findViewById(R.id.building_name);
        LinearLayout countLayout = (LinearLayout) headView.findViewById(R.id.count_ll);
        TextView total = (TextView) headView.findViewById(R.id.total);
        doneCountView = (TextView) headView.findViewById(R.id.done_count);
        unusualCountView = (TextView) headView.findViewById(R.id.unusual_count);
        // Counts are shown only for rounds with a positive mission id. refreshData sets the done
        // and unusual counts again after the records download.
        if (patrolLoop.getKeepWatchMissionId() != null && patrolLoop.getKeepWatchMissionId() > 0l) {
            countLayout.setVisibility(View.VISIBLE);
            total.setText(String.format(getString(R.string.quantity_format), KeepWatchService.getInstance().countLinePoints(patrolLoop)));
            doneCountView.setText(String.format(getString(R.string.quantity_format), KeepWatchService.getInstance().countRecordsForLoop(patrolLoop)));
            unusualCountView.setText(KeepWatchService.getInstance().countExecutedForLoop(patrolLoop) + "");
        }
        View footView = getLayoutInflater().inflate(R.layout.activity_inspection_loop_detail_footer, null);
        TextView promptView = (TextView) footView.findViewById(R.id.prompt);
        // Start and end times must be set. The text is the date, then two spaces, then the start
        // and end times of day joined by a dash.
        String date = DateUtils.formatDateOnly(patrolLoop.getStartTime().getTime());
        String timeInfo = DateUtils.formatTimeOfDay(patrolLoop.getStartTime().getTime()) + "-" + DateUtils.formatTimeOfDay(patrolLoop.getEndTime().getTime());
        timeView.setText(date + "  " + timeInfo);
        missionSequenceView.setText(KeepWatchService.getInstance().getLoopSequenceText(patrolLoop));
        executorView.setText(UserUtils.getUserNamesFromIds(patrolLoop.getExecutorIds(), 2, this));
        // When the loop's source is 1, the footer prompt shows the round's time range followed by
        // the not-executed text; otherwise the prompt keeps its layout visibility.
        if (patrolLoop.getSource() == 1) {
            promptView.setText(DateUtils.formatTimeOfDay(patrolLoop.getStartTime().getTime()) + "-" + DateUtils.formatTimeOfDay(patrolLoop.getEndTime().getTime()) + getString(R.string.no_execute_keep_watch));
            promptView.setVisibility(View.VISIBLE);
        }
        adapter = new PatrolLineLocationAdapter(this);
        listView.getRefreshableView().addHeaderView(headView);
        listView.getRefreshableView().addFooterView(footView);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // ListView positions include the header, so the header count is subtracted. Taps
                // on the header or footer fall outside the adapter range and are ignored.
                int position = pos - listView.getRefreshableView().getHeaderViewsCount();
                if (position > -1 && position < adapter.getCount()) {
                    PatrolLineLocation location = (PatrolLineLocation) adapter.getItem(position);
                    if (location != null) {
                        // The record is found by location id and round tag. A location with no
                        // record gets a toast instead of the detail screen.
                        KeepWatchRecord record = KeepWatchService.getInstance().getRecord(location.getLocationId(),
                                patrolLoop.getUniqueTag());
                        if (record != null) {
                            Intent intent = new Intent(KeepWatchLoopDetailActivity.this,
                                    KeepWatchRecordDetailActivity.class);
                            intent.putExtra("keep_watch_record", record);
                            PageNavigator.startActivitySlide(KeepWatchLoopDetailActivity.this,
                                    intent);
                        } else {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.location_undone_for_keep_watch));
                        }
                    }
                }
            }
        });
        // 如果是特殊情况，只需要显示单个位置
        if (patrolLoop.getPatrolLineId() == null || patrolLoop.getPatrolLineId() == 0l || patrolLoop.getKeepWatchMissionId() == null
                || patrolLoop.getKeepWatchMissionId() == 0l) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            patrolNameView.setText(R.string.temp_keep_watch);
            Building building = KeepWatchService.getInstance().getBuilding(patrolLoop);
            buildingNameView.setText(building == null ? getString(R.string.unknown_building) : building.getBuildingName());
            // The location is built from the round's stored record. When that fails,
            // downloadLocation fetches the record and refreshBuilding tries again.
            PatrolLineLocation location = KeepWatchRecordHelper.buildLocationFromRecord(patrolLoop, this);
            if(location != null) {
                List<PatrolLineLocation> locations = new ArrayList<PatrolLineLocation>();
                locations.add(location);
                adapter.setLocations(locations);
            } else {
                downloadLocation();
            }
        } else if (patrolLoop.getPatrolLineId() > 0) {
            showLocations();

        }

    }

    private void showLocations() {
        // The line name comes from the loop's embedded line when it has a name. Otherwise it comes
        // from the locally stored line, or the unknown-line text if none is found.
        if (patrolLoop.getPatrolLine() == null || StringUtils.isEmpty(patrolLoop.getPatrolLine().getPatrolLineName())) {
            PatrolLine patrolLine = KeepWatchService.getInstance().getPatrolLine(patrolLoop.getPatrolLineId());
            patrolNameView.setText(patrolLine == null ? getString(R.string.unknown_line) : patrolLine.getPatrolLineName());

        } else {
            PatrolLine line = patrolLoop.getPatrolLine();
            patrolNameView.setText(line.getPatrolLineName());
        }
        List<PatrolLineLocation> locations = queryLocations(patrolLoop);
        // With no local locations, the line is queried from the server, and on success this method
        // runs again once locations are stored.
        if (locations == null || locations.size() == 0) {
            // 如果没有位置数据,重新下载路线
            reloadLine();
        } else if (locations.size() > 0) {
            // The building is taken from the first location of the page.
            Building building = BuildingManager.getInstance().getBuildingOfLocation(locations.get(0).getLocationId());
            buildingNameView.setText(building == null ? getString(R.string.unknown_building) : building.getBuildingName());
            adapter.setLocations(locations);
            // A first page under 10 locations is all there is, so pull-up is turned off; otherwise
            // it loads further pages.
            if (locations.size() < pageSize / 2) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            // Records are fetched after the first page is shown; on success, refreshData repaints
            // the list with statuses.
            loadRecords();
        }
    }

    private void loadRecords() {
        // On failure, the list and counts keep what showLocations set.
        KeepWatchSync.downloadKeepWatchRecord(patrolLoop.getUniqueTag(), new KeepWatchSync.KeepWatchCallback() {
            @Override
            public void onSuccess() {
                refreshData();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void reloadLine() {
        KeepWatchQueryApi.queryPatrolLine(patrolLoop.getPatrolLineId(), new KeepWatchQueryApi.PatrolLineQueryCallback() {
            @Override
            public void onSuccess(Object result) {
                List<PatrolLineLocation> locations = queryLocations(patrolLoop);
                // showLocations runs again only when the server fill produced locations, so an
                // empty line does not send the flow back into reloadLine.
                if (locations != null && locations.size() > 0) {
                    showLocations();
                }
            }

            @Override
            public void onFailure(Object error) {

            }
        });
    }

    private void refreshData() {
        // Resets to page zero and replaces the list, so pages loaded by pull-up before the
        // download finished are dropped.
        pageIndex = 0;
        List<PatrolLineLocation> locations = queryLocations(patrolLoop);
        adapter.setLocations(locations);
        if (locations.size() < pageSize / 2) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else{
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        doneCountView.setText(String.format(getString(R.string.quantity_format), KeepWatchService.getInstance().countRecordsForLoop(patrolLoop)));
        unusualCountView.setText(KeepWatchService.getInstance().countExecutedForLoop(patrolLoop) + "");
    }

    /**
     * 下载单个的位置
     */
    private void downloadLocation() {
        KeepWatchSync.downloadKeepWatchRecord(patrolLoop.getUniqueTag(), new KeepWatchSync.KeepWatchCallback() {
            @Override
            public void onSuccess() {
                refreshBuilding();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Repeats the single-location setup after the record download. If the location still can't be
     * built, the list keeps its earlier content.
     */
    private void refreshBuilding() {
        Building building = KeepWatchService.getInstance().getBuilding(patrolLoop);
        buildingNameView.setText(building == null ? getString(R.string.unknown_building) : building.getBuildingName());
        PatrolLineLocation location = KeepWatchRecordHelper.buildLocationFromRecord(patrolLoop, this);
        if(location != null){
            List<PatrolLineLocation> locations = new ArrayList<PatrolLineLocation>();
            locations.add(location);
            adapter.setLocations(locations);
        }
    }

    private void loadMore() {
        // The refresh indicator closes 500 ms later rather than at once, while the page query
        // below runs on this thread.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
        List<PatrolLineLocation> locations = adapter.getLocations();
        List<PatrolLineLocation> current = queryLocations(patrolLoop);
        // A page under 10 items is the last: for example, 20 rows plus a 4-item page gives 24
        // rows, and pull-up turns off.
        if (current.size() < pageSize / 2) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else{
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Appends the new page to the list returned by the adapter and sets it back, keeping
        // earlier pages in order.
        locations.addAll(current);
        adapter.setLocations(locations);
    }
}
