/*
 * Shows one keep-watch mission: a header with mission and patrol-line details, a pull-to-refresh
 * list of line locations followed by patrol loops, and buttons for scanning, patrolling without a
 * code, or working at one location. initData finds the mission in the local store, in a serialized
 * extra or in bundle JSON, then loadPatrolLine leads to showMissionDetail, which fills the header
 * and the first location page. autoRefresh may start a pull-down, whose refreshFromServer saves
 * the server reply locally and redraws. Location pages come from the local store; once they run
 * out, loop pages are fetched from the server, tracked by the shared paging fields. EventBus
 * events with numeric type codes deliver scans, loop completion, paging results and the edit and
 * delete menu actions to onEvent.
 */
package com.welretor.activity.keepwatch;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Headers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.common.ExecuteMissionActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectKeepWatchLocationActivity;
import com.welretor.adapter.PatrolRecordAdapter;
import com.welretor.bean.KeepwatchMissionDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.LoadListener;
import com.welretor.dao.Building;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.Location;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.KeepWatchMissionDetailEvent;
import com.welretor.event.KeepWatchMissionsEvent;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.task.KeepWatchRecordTask;
import com.welretor.util.BundleJsonReader;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeepWatchQueryApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepWatchMissionDetailActivity extends BaseDetailActivity {
    /**
     * Request code for the edit screen; onActivityResult only accepts a result carrying it. Event
     * type 4564 also opens that editor.
     */
    private static final int REQUEST_CODE_EDIT_MISSION = 4564;
    private CommonTitleView titleView;
    /**
     * Read once from work config 6 in initData. Only the value 0 lets the no-scan button open
     * location selection; any other value shows a forbidden toast.
     */
    private int userRole;
    private LinearLayout buttonLayout;
    private KeepWatchMission mission;
    private View headView;
    private RoundImageView iconView;
    private TextView creatorView;
    private TextView createTimeView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView patrolLineNameView;
    private TextView sequenceView;
    private TextView noteView;
    private TextView executorView;
    private TextView weekView;
    private TextView intervalView;
    private TextView timeSlotView;
    private TextView workTimeView;
    private TextView buildingNameView;
    private TextView doneCountView;
    private PullToRefreshListView recordListView;
    private Button scanButton;
    private Button noScanButton;
    private Button doWorkButton;
    private TipDialogHelper successTip;
    private TextView doneCountTitleView;
    private PatrolLine patrolLine;
    private PatrolRecordAdapter recordAdapter;
    private String simpleClassName;
    /**
     * Preference key made of the class's simple name plus the mission id. refreshFromServer stores
     * the last successful refresh time under it, and autoRefresh reads it back.
     */
    private String cacheKey;
    private Logger logger;
    private String logTag;
    /**
     * From the is_do_work extra. When true, the single do-work button replaces the scan and
     * no-scan button layout.
     */
    private boolean doWork;
    private String qrcodeId;
    /**
     * Resolved in initData, from the scanned code's location or from the location_id extra; 0 when
     * neither gives a location.
     */
    private long locationId;
    /**
     * From the path extra; 1 makes an existing mission refresh from the server as well.
     */
    private int pathType;

    /**
     * Locations per local page. A page shorter than this marks the last location page.
     */
    private final int pageSize;
    /**
     * Loops per page, both for local queries and for server pages.
     */
    private final int loopPageSize;
    /**
     * Zero-based location page; 0 replaces the adapter list and any higher value appends to it.
     */
    private int locationPageIndex;
    /**
     * One-based loop page, used for the skip count in queryLoops and for server paging.
     */
    private int loopPageNo;
    private boolean forceRefresh;
    /**
     * True while more location pages may exist. Loops are only loaded and updated after it turns
     * false, because loops sit below every location in the list.
     */
    private boolean hasMorePages;

    private long keepWatchId;
    /**
     * Time from the remind_time extra; autoRefresh reloads when it is newer than the stored last
     * refresh time.
     */
    long remindTime;

    public KeepWatchMissionDetailActivity() {
        simpleClassName = KeepWatchMissionDetailActivity.class.getSimpleName();
        logger = Logger.getLogger(simpleClassName);
        logTag = "KeepWatch";
        locationId = 0;
        pathType = 0;
        hasMorePages = true;
        pageSize = 20;
        loopPageSize = 10;
        locationPageIndex = 0;
        loopPageNo = 1;
        forceRefresh = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs material bills through the base class when the screen comes back; a server
        // refresh passes true instead.
        syncMaterialBills(false);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_keep_watch_detail);
        MobclickAgent.onEvent(this.getApplicationContext(), "KeepwatchMissionDetail");
        // Registered before any refresh starts so results posted as events reach onEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        initWeChatApi();
        userRole = EwinApplication.getWorkConfig(6);

        // An explicit id takes priority: the mission is looked up in the local store, and the
        // serialized extra is only read when no id was passed.
        keepWatchId = getIntent().getLongExtra("keep_watch_id", 0);
        remindTime = getIntent().getLongExtra("remind_time", 0);
        pathType = getIntent().getIntExtra("path", 0);

        if (keepWatchId != 0) {
            cacheKey = KeepWatchMissionDetailActivity.class.getSimpleName() + keepWatchId;
            mission = KeepWatchService.getInstance().getMissionById(keepWatchId);
        } else
            mission = (KeepWatchMission) getIntent().getSerializableExtra("keep_watch_mission");
        // Views and the adapter are built before the branches below, which fill them or finish the
        // screen.
        initTitleView();
        initViews();
        doWork = getIntent().getBooleanExtra("is_do_work", false);
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        // A scanned code wins over the location_id extra; a code with no known location gives
        // locationId 0.
        if (!StringUtils.isEmpty(qrcodeId)) {
            Location location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            locationId = location != null ? location.getLocationId() : 0;
        } else {
            locationId = getIntent().getLongExtra("location_id", 0);
        }
        // Three cases. A known mission, even a deleted one (status -1, toast shown), renders from
        // local data, and path 1 also forces a server refresh. An id with no local mission forces
        // a refresh to fetch it. Otherwise the id is read from bundle JSON, and 0 there closes the
        // screen before autoRefresh.
        if (mission != null) {
            if (mission.getStatus() == -1) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
            }
            keepWatchId = mission.getKeepWatchMissionId();
            cacheKey = KeepWatchMissionDetailActivity.class.getSimpleName() + keepWatchId;
            loadPatrolLine();
            if (pathType == 1) {
                forceRefresh = true;
            }
        } else if (keepWatchId > 0) {
            forceRefresh = true;
        } else {
            keepWatchId = BundleJsonReader.readContentLong("keepWatchMissionId", getIntent().getExtras());
            cacheKey = KeepWatchMissionDetailActivity.class.getSimpleName() + keepWatchId;
            if (keepWatchId == 0) {
                ToastHelper.showResourceToastDefault(KeepWatchMissionDetailActivity.this, R.string.mission_delete_or_not_found);
                PageNavigator.finishActivitySlide(KeepWatchMissionDetailActivity.this);
                return;
            }
            forceRefresh = true;
        }
        autoRefresh();
    }

    @Override
    protected String getBuildingId() {
        // Empty string when no mission is loaded yet.
        return mission != null ? mission.getBuildingId() : "";
    }

    @Override
    protected View getContentView() {
        return headView.findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected List<Reply> getReplies() {
        // At most 10 replies for this mission's id, read from the local store.
        return ReplyManager.getInstance().listReplies(getRelationId(), 10);
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        return KeepWatchService.getInstance().getParticipantsById(keepWatchId);
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        // Type 6 is the same code this class passes for keep-watch material relations and
        // executors.
        return 6;
    }

    @Override
    protected long getRelationId() {
        return keepWatchId;
    }

    @Override
    protected int getMaintenanceType() {
        // Reports the relation type (10), not the maintenance type id 6.
        return getRelationType();
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        // Puts the new reply first on the mission and posts 9119 so the mission list can redraw
        // that item; nothing happens without a mission.
        if (mission != null) {
            mission.addReplyAtFirst(reply);
            EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9119, mission));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        if (mission != null) {
            // Reloads the replies from the local store instead of removing the deleted one from
            // the mission, then posts 9119 so the list matches.
            mission.setReplies(getReplies());
            EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9119, mission));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the mission with the edited one from the result. patrolLine is reused if
        // already loaded, so only a line never found triggers a new lookup.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_MISSION) {
            mission = (KeepWatchMission) data.getSerializableExtra("mission");
            loadPatrolLine();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the analytics library can
        // time the screen.
        MobclickAgent.onPageStart(KeepWatchMissionDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(KeepWatchMissionDetailActivity.class.getSimpleName());
    }

    private void initTitleView() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.patrolling_detail);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(KeepWatchMissionDetailActivity.this);
            }
        });
    }

    private void initViews() {
        // Any exception during setup is reported to analytics and stops the remaining steps, which
        // can leave the buttons without listeners.
        try {
            recordListView = (PullToRefreshListView) findViewById(R.id.patrolling_record);
            scanButton = (Button) findViewById(R.id.scan);
            noScanButton = (Button) findViewById(R.id.no_scan);
            buttonLayout = (LinearLayout) findViewById(R.id.btn_ll);

            doWorkButton = (Button) findViewById(R.id.do_work);
            initHeadView();
            // Header and footer are added before setAdapter, which older ListView versions
            // require. Header rows shift item positions, which the click handler corrects for.
            recordListView.getRefreshableView().addHeaderView(headView);
            recordListView.getRefreshableView().addFooterView(createFooterView());
            recordAdapter = new PatrolRecordAdapter(this, mission);
            recordListView.setAdapter(recordAdapter);
            // Scrolling to the end pages like a pull-up, except in PULL_FROM_START mode, which
            // onLoopsLoaded and onLoopsRefreshed set once no loop pages remain.
            recordListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    if (recordListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        return;
                    }
                    loadMoreRecords();
                }
            });
            recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshFromServer();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMoreRecords();
                }
            });

            recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // List positions count header rows first, then locations, then loops. With
                        // 1 header, 20 locations and 3 loops: position 1 gives index 0, the first
                        // location; position 21 gives loop index 0; position 24 gives loop index
                        // 3, which is past the loops and ignored.
                        int dataIndex = position - recordListView.getRefreshableView().getHeaderViewsCount();
                        int size = recordAdapter.getLocations().size();
                        if (dataIndex >= 0 && dataIndex < size) {

                            KeepWatchRecord keepWatchRecord = recordAdapter.getLocations().get(dataIndex).getRecord();
                            Intent intent = new Intent(getApplicationContext(), KeepWatchRecordDetailActivity.class);
                            intent.putExtra("keep_watch_record", keepWatchRecord);
                            PageNavigator.startActivitySlide(KeepWatchMissionDetailActivity.this, intent);
                        } else {
                            int loopIndex = dataIndex - size;
                            if (loopIndex < recordAdapter.getLoops().size() && loopIndex >= 0) {
                                PatrolLoop patrolLoop = recordAdapter.getLoops().get(dataIndex - recordAdapter.getLocations().size());
                                Intent intent = new Intent(KeepWatchMissionDetailActivity.this, KeepWatchLoopDetailActivity.class);
                                intent.putExtra("patrolLoop", patrolLoop);
                                PageNavigator.startActivitySlide(KeepWatchMissionDetailActivity.this, intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(KeepWatchMissionDetailActivity.this.getApplicationContext(), e);
                    }
                }
            });
            initButtons();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }
    }

    private void initButtons() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeepWatchMissionDetailActivity.this.getApplicationContext(), ScanActivity.class);
                // Type 13 tells the scanner screen which flow it serves.
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(KeepWatchMissionDetailActivity.this, intent);
            }
        });

        noScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userRole == 0) {
                    if (mission.getStatus() == -1) {
                        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_delete));
                    } else {
                        // The no-scan flow is allowed only inside the mission's work time and
                        // while the current loop's result code is neither 2 nor 3.
                        // updateActionButtons treats those two codes as this round being done.
                        if (mission.isWorkTime(new Date())) {
                            PatrolLoop loop = KeepWatchService.getInstance().getCurrentLoop(mission);
                            if (loop != null && (loop.getResultCode() == 2 ||
                                    loop.getResultCode() == 3)) {
                                ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_time_work_done_format), getString(R.string.keep_watch)));
                                return;
                            }
                            Intent intent = new Intent(getApplicationContext(), SelectKeepWatchLocationActivity.class);
                            intent.putExtra("mission_id", mission.getMissionId());
                            intent.putExtra("mission_building_id", mission.getBuildingId());
                            intent.putExtra("type", 6);
                            // Passes the line's location ids so the picker can limit its choices;
                            // the extra is left out when the line has no locations.
                            List<Long> locationIds = new ArrayList<>();
                            List<PatrolLineLocation> locations = KeepWatchService.getInstance().getLineLocations(mission.getPatrolLineId());
                            for (PatrolLineLocation location : locations) {
                                locationIds.add(location.getLocationId());
                            }
                            if (locationIds.size() > 0) {
                                intent.putExtra("location_ids", (Serializable) locationIds);
                            }
                            PageNavigator.startActivitySlide(KeepWatchMissionDetailActivity.this, intent);

                        } else {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.is_not_work_time));
                        }
                    }
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });

        doWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeepWatchMissionDetailActivity.this, ExecuteMissionActivity.class);
                // Hands over the location and code resolved in initData.
                intent.putExtra("location_id", locationId);
                intent.putExtra("qrcode_id", qrcodeId);
                PageNavigator.startActivitySlide(KeepWatchMissionDetailActivity.this, intent);
            }
        });
    }

    private void loadPatrolLine() {
        // A mission without a patrol line id cannot be shown, so only an error toast is shown.
        if (mission == null || mission.getPatrolLineId() == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_mission_error));
            return;
        }
        // The line is looked up once and cached in patrolLine; later calls reuse it.
        if (patrolLine == null) {
            patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId());
        }
        // A line missing locally forces a server refresh. refreshFromServer saves the line and
        // calls back into this method, which then reaches showMissionDetail.
        if (patrolLine == null) {
            forceRefresh = true;
            autoRefresh();
        } else {
            showMissionDetail();
        }
    }

    private void showMissionDetail() {

        // Deleted missions get no extra menu. The creator gets the detail menu; other involved
        // users only get the add-material menu.
        if (mission != null && mission.getStatus() != -1) {
            if (mission.getCreatorId() != null && mission.getCreatorId() == EwinApplication.getUserUniqueId()) {
                setupTitleMoreMenu(titleView, "keep_watch_detail");
            } else if (KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
                setupTitleMoreMenu(titleView, "add_material");
            }
        }
        // Buttons, header and location list are redrawn in this order each time the mission or
        // line changes.
        updateActionButtons();
        fillHeadView();
        loadLocations();
    }

    private void fillHeadView() {
        // One try covers the header, so a missing value such as a null start date stops the rest
        // of the fill and is reported instead of crashing.
        try {
            sequenceView.setText(mission.getMissionSequence());
            User user = UserManager.getInstance().findUser(mission.getCreatorId());
            creatorView.setText(UserUtils.getUserName(user, this));

            UserUtils.loadAvatar(this, iconView, user);

            if (mission.getCreateTime() != null) {
                createTimeView.setText(DateUtils.formatShortTime(mission.getCreateTime().getTime()));
            }
            Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            buildingNameView.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));

            executorView.setText(UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()));

            startDateView.setText(DateUtils.formatDateOnly(mission.getStartDate().getTime()));
            endDateView.setText(DateUtils.formatDateOnly(mission.getEndDate().getTime()));
            workTimeView.setText(String.format(getString(R.string.time_slot_format), mission.getStartTime(), mission.getEndTime()));
            // Outside work time the slot shows the not-work-time text and the done count keeps its
            // old text.
            if (!mission.isWorkTime(new Date())) {
                timeSlotView.setText(getString(R.string.is_not_work_time));
            } else {
                // Index 0 and 1 hold the current slot's start and end in milliseconds, shown as
                // HH:mm.
                long[] timeSlot = mission.getTimeSlot(new Date());

                timeSlotView.setText(String.format(getString(R.string.time_quantum), DateUtils.formatMillis("HH:mm", timeSlot[0]), DateUtils.formatMillis("HH:mm", timeSlot[1])));

                PatrolLoop loop = KeepWatchService.getInstance().getCurrentLoop(mission);
                // The count comes from the mission's own finish count when checkFinishPointCount
                // says so, else from the records stored for the current loop.
                if (mission.checkFinishPointCount()) {
                    doneCountView.setText(String.format(getResources().getString(R.string.quantity_format), mission.getFinishCount()));
                } else {
                    doneCountView.setText(String.format(getResources().getString(R.string.quantity_format), (KeepWatchService.getInstance().countRecordsForLoop(loop))));
                }
            }

            if (patrolLine != null) {
                // Intervals over 60 minutes are shown in whole hours, rounded down: 150 shows 2
                // hours. Exactly 60 still shows as 60 minutes.
                if (patrolLine.getIntervalMinute() > 60) {
                    int hour = patrolLine.getIntervalMinute() / 60;
                    intervalView.setText(String.format(getString(R.string.hour_format), hour));
                } else {
                    intervalView.setText(String.format(getString(R.string.minute_format), patrolLine.getIntervalMinute()));
                }

                if (StringUtils.isEmpty(patrolLine.getNote())) {
                    noteView.setText(getResources().getString(R.string.no_note));
                } else {
                    noteView.setText(patrolLine.getNote());
                }
                this.weekView.setText(patrolLine.getWeekString());
                patrolLineNameView.setText(patrolLine.getPatrolLineName());
            } else {
                noteView.setText(getResources().getString(R.string.no_note));
                this.weekView.setText(getString(R.string.none));
                patrolLineNameView.setText(getString(R.string.none));
            }
            refreshLoopCount();
            refreshFooter();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void loadLocations() {
        // Loads one location page at locationPageIndex. Page 0 replaces the list, later pages
        // append. A short page ends location paging and shows the local loops for loopPageNo. With
        // 45 locations, pages hold 20, 20 and 5, and loops follow the third. With 40 locations, an
        // empty third page does the same.
        List<PatrolLineLocation> locations = this.queryLocations();
        if (locationPageIndex == 0) {
            recordAdapter.setLocations(locations);
        } else {
            List<PatrolLineLocation> localLocations = recordAdapter.getLocations();
            localLocations.addAll(locations);
            recordAdapter.setLocations(localLocations);
        }
        if (locations.size() < pageSize) {
            hasMorePages = false;
            recordAdapter.setLoops(queryLoops());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears notification 6000 when the screen goes away.
        EwinApplication.getInstance().getNotificationManager().cancel(6000);
    }

    private View createFooterView() {
        return getLayoutInflater().inflate(R.layout.activity_base_detail_footer, null);
    }

    private void loadMoreRecords() {
        if (mission == null) {
            recordListView.onRefreshComplete();
            return;
        }
        // Local location pages come first. Only after they run out are loop pages requested from
        // the server.
        if (hasMorePages) {
            loadNextLocationPage();
        } else {
            // The page number is advanced before the request and rolled back on failure, so the
            // next pull asks for the failed page again.
            loopPageNo += 1;
            if (mission != null) {
                // The task's callbacks post events instead of touching views; 4567 and 4568 reach
                // onLoopsLoaded and onQueryError on the main thread.
                new KeepWatchRecordTask(loopPageNo, loopPageSize, mission.getKeepWatchMissionId(), new KeepWatchRecordTask.KeepWatchRecordCallback() {
                    @Override
                    public void onSuccess(List<PatrolLoop> loops) {
                        EventBus.getDefault().post(new KeepWatchMissionDetailEvent(4567, loops, null, null));
                    }

                    @Override
                    public void onFailure() {
                        loopPageNo -= 1;
                        EventBus.getDefault().post(new KeepWatchMissionDetailEvent(4568));
                    }
                }).execute();
            }
        }
    }

    private void refreshFromServer() {
        // Each update time is 0 when unknown, which asks the server for everything of that kind.
        // Reply and loop times are kept in preferences per mission id and account company.
        long missionUpdateTime = (mission == null || mission.getUpdateTime() == null) ? 0 : mission.getUpdateTime().getTime();
        long lineUpdateTime = (patrolLine == null || patrolLine.getUpdateTime() == null) ? 0l : patrolLine.getUpdateTime().getTime();
        long replyUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(), keepWatchId + "_keepwatch_reply_update_time", EwinApplication.getAccountCompanyKey());
        long loopUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(), keepWatchId + "_keepwatch_loop_update_time", EwinApplication.getAccountCompanyKey());
        KeepWatchQueryApi.queryMissionDetail(keepWatchId, missionUpdateTime, lineUpdateTime, replyUpdateTime, loopUpdateTime, new LoadListener() {

            @Override
            public void onStart() {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                recordListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    // Stores the refresh time first, so autoRefresh's ten-minute window restarts
                    // even if handling the reply below fails.
                    SharedPreferencesUtil.putLong(getApplicationContext(), cacheKey, System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
                    // New data replaces both lists, so paging restarts at the first loop page and
                    // the first location page.
                    loopPageNo = 1;
                    locationPageIndex = 0;
                    if (object != null) {
                        final KeepwatchMissionDetail detail = (KeepwatchMissionDetail) object;
                        // Everything the server returned is saved locally before any view reads
                        // it, since the views read from the local store.
                        KeepWatchService.getInstance().saveLoops(detail.getLoops());
                        KeepWatchService.getInstance().saveLine(detail.getLine());
                        KeepWatchService.getInstance().saveLoop(detail.getLastRecord());
                        ReplyManager.getInstance().saveReplies(detail.getReplies());
                        // Observers are stored under relation type 10 and material relations under
                        // 6, the same codes as getRelationType and getMaintenanceTypeId.
                        ObserverManager.getInstance().replaceObserverUsers(String.valueOf(keepWatchId), 10, detail.getObservers());
                        MaterialManager.getInstance().bindMaintenanceRelations(keepWatchId, 6, detail.getMaterialRelationIds());
                        if (detail.getMission() != null) {
                            // The server mission replaces the local one, including in the adapter,
                            // and keepWatchId follows it so later keys and queries use the server
                            // id.
                            mission = detail.getMission();
                            if (mission.getStatus() == -1) {
                                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
                            }
                            recordAdapter.setMission(mission);
                            keepWatchId = mission.getKeepWatchMissionId();
                            KeepWatchService.getInstance().saveMission(detail.getMission());
                            // Executors are only stored and assigned when the server sent at least
                            // one.
                            if (detail.getMission() != null && detail.getMission().getExecutors() != null && detail.getMission().getExecutors().size() > 0) {
                                UserManager.getInstance().ensureUsers(detail.getMission().getExecutors());
                                MissionExecutorManager.getInstance().assignExecutors(detail.getMission().getKeepWatchMissionId(), 6, detail.getMission().getExecutors());
                            }
                        }
                        // A new line resets location paging and reloads from page 0;
                        // locationPageIndex was set to 0 above.
                        if (detail.getLine() != null) {
                            patrolLine = detail.getLine();
                            hasMorePages = true;
                            loadLocations();
                        }
                        refreshContent();
                        syncMaterialBills(true);
                        // Runs loadPatrolLine again with the line now set, so showMissionDetail
                        // redraws the header and buttons.
                        if (patrolLine != null) {
                            loadPatrolLine();
                        }
                        if (detail.getLoops() != null && detail.getLoops().size() > 0) {
                            List<PatrolLoop> loops = detail.getLoops();
                            // Stores the first loop's end time as the loop update time sent on the
                            // next refresh.
                            SharedPreferencesUtil.putLong(getApplicationContext(), keepWatchId + "_keepwatch_loop_update_time", loops.get(0).getEndTime().getTime(), EwinApplication.getAccountCompanyKey());
                        }
                        if (detail.getLastRecord() != null) {
                            // Event 12 reaches onLoopDone, which recomputes location statuses for
                            // the new last record.
                            EventBus.getDefault().post(new KeepWatchMissionDetailEvent(12));
                        }

                        if (detail.getReplies() != null && detail.getReplies().size() > 0) {
                            // Stores the first reply's time for the next refresh; event 13 redraws
                            // the reply footer.
                            SharedPreferencesUtil.putLong(getApplicationContext(), keepWatchId + "_keepwatch_reply_update_time", detail.getReplies().get(0).getReplyTime(), EwinApplication.getAccountCompanyKey());
                            EventBus.getDefault().post(new KeepWatchMissionDetailEvent(13));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }
                // Runs after the try, so the pull indicator closes even when handling the reply
                // failed.
                recordListView.onRefreshComplete();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Shows the raw error code and message from the query.
                ToastHelper.showToastDefault(getApplicationContext(), "error " + errorCode + " " + errorMessage);
                recordListView.onRefreshComplete();
            }

        });
    }

    private void initHeadView() {
        // Inflated with no parent because it becomes a list header. It must exist before initViews
        // adds it and before fillHeadView writes to its fields.
        headView = getLayoutInflater().inflate(R.layout.activity_keep_watch_detail_head, null);
        patrolLineNameView = (TextView) headView.findViewById(R.id.patrol_line_name);
        intervalView = (TextView) headView.findViewById(R.id.interval_time);
        timeSlotView = (TextView) headView.findViewById(R.id.time_slot);
        noteView = (TextView) headView.findViewById(R.id.note);
        executorView = (TextView) headView.findViewById(R.id.executor);
        weekView = (TextView) headView.findViewById(R.id.patrolling_week_rels);
        startDateView = (TextView) headView.findViewById(R.id.start_date);
        endDateView = (TextView) headView.findViewById(R.id.end_date);
        workTimeView = (TextView) headView.findViewById(R.id.work_time_slot);
        iconView = (RoundImageView) headView.findViewById(R.id.icon);
        creatorView = (TextView) headView.findViewById(R.id.creator);
        createTimeView = (TextView) headView.findViewById(R.id.create_time);
        sequenceView = (TextView) headView.findViewById(R.id.mission_sequence);
        doneCountView = (TextView) headView.findViewById(R.id.done_count);
        buildingNameView = (TextView) headView.findViewById(R.id.building_name);
        doneCountTitleView = (TextView) headView.findViewById(R.id.done_count_title);


    }

    private List<PatrolLineLocation> queryLocations() {
        return KeepWatchService.getInstance().getMissionLocations(mission, locationPageIndex, pageSize);
    }

    private List<PatrolLoop> queryLoops() {
        // Converts the one-based page to a skip count: page 3 skips 20 loops.
        int skip = (loopPageNo - 1) * loopPageSize;
        return KeepWatchService.getInstance().listLoopsByMission(skip, loopPageSize, mission.getMissionId());
    }

    private void onRecordScanned(KeepWatchRecord record) {

        // Merges the scanned record into its location row. The loop row is only updated once loops
        // are on screen, which is when hasMorePages is false.
        PatrolLineLocation location = KeepWatchService.getInstance().fillLocationFromRecord(record);
        recordAdapter.updateLocation(location);
        PatrolLoop loop = KeepWatchService.getInstance().getCurrentLoop(mission);
        if (loop != null && !hasMorePages) {
            recordAdapter.updateLoop(loop);
        }
        if (KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
            // Only involved users see the count change. It always uses the loop's record count,
            // unlike fillHeadView, which may use the mission's finish count.
            doneCountView.setText(String.format(getString(R.string.quantity_format), KeepWatchService.getInstance().countRecordsForLoop(loop)));
        }
        updateActionButtons();
    }

    private void onLoopDone() {
        try {
            PatrolLoop loop = KeepWatchService.getInstance().getCurrentLoop(mission);
            if (loop != null && !hasMorePages) {
                recordAdapter.updateLoop(loop);
            }
            if (KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {
                doneCountView.setText(String.format(getString(R.string.quantity_format), KeepWatchService.getInstance().countRecordsForLoop(loop)));
            }

            // Recompute location statuses on a copy of the adapter list off the UI thread
            new Thread() {
                @Override
                public void run() {
                    List<PatrolLineLocation> locations = recordAdapter.getLocations();
                    List<PatrolLineLocation> arr = new ArrayList<>(Arrays.asList(new PatrolLineLocation[locations.size()]));
                    Collections.copy(arr, locations);
                    List<PatrolLineLocation> patrolLineLocations = KeepWatchService.getInstance().fillLocationStatuses(loop, arr);
                    EventBus.getDefault().post(new KeepWatchMissionDetailEvent(15, null, patrolLineLocations, null));
                }
            }.start();
            updateActionButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateActionButtons() {
        // Deleted missions and users not involved in the mission get neither the button layout nor
        // the do-work button.
        if (mission.getStatus() != -1 && KeepWatchService.getInstance().isUserInvolved(mission, EwinApplication.getUserUniqueId())) {

            PatrolLoop loop = KeepWatchService.getInstance().getCurrentLoop(mission);
            if (loop != null) {

                // Result code 2 or 3 means this round is done: the do-work button turns gray and
                // only shows a toast, and the scan layout is hidden.
                if (loop.getResultCode() == 3 || loop.getResultCode() == 2) {
                    if (doWork) {
                        doWorkButton.setVisibility(View.VISIBLE);
                        doWorkButton.setBackgroundResource(R.drawable.btn_gray_radius_selector);
                        doWorkButton.setText(getString(R.string.this_time_keep_watch_done));
                        doWorkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.this_time_keep_watch_done));
                            }
                        });
                    }
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    if (doWork) {
                        doWorkButton.setVisibility(View.VISIBLE);
                        // A stored record for this location in the current loop turns the button
                        // gray with a location-done toast. Without one, the listener from
                        // initButtons stays and opens the execute screen.
                        KeepWatchRecord record = KeepWatchService.getInstance().getRecord(locationId, loop.getUniqueTag());
                        if (record != null) {
                            doWorkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_radius_selector));
                            doWorkButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.this_location_keep_watch_done));
                                }
                            });
                        }
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        doWorkButton.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // With no current loop, doWork alone decides which controls are shown.
                if (doWork) {
                    buttonLayout.setVisibility(View.GONE);
                    doWorkButton.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    doWorkButton.setVisibility(View.GONE);
                }
            }
        } else {
            doWorkButton.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void openEditMission() {
        Intent intent = new Intent(getApplicationContext(), CreateKeepWatchMissionActivity.class);
        // The mission goes to the editor; the edited copy returns through onActivityResult under
        // the same request code.
        intent.putExtra("mission", this.mission);
        PageNavigator.startActivityForResultSlide(this, intent, REQUEST_CODE_EDIT_MISSION);
    }

    private void confirmDelete() {
        // Confirm runs the delete; cancel does nothing. The dialog also closes on back or on a
        // touch outside it.
        ConfirmDialog dialog = new ConfirmDialog(KeepWatchMissionDetailActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object value) {
                deleteMission();
            }

            @Override
            public void onCancel() {

            }
        }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
        dialog.setMessage(getString(R.string.confirm_delete_mission));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void deleteMission() {

        // The mission id is placed in the path. The random six-character tag links the run,
        // success and failure log lines of one request.
        final String url = String.format("api/keepwatch/mission/%1$d", mission.getKeepWatchMissionId());
        final String tag = "delete keepWatchMission,RandomTag:" + StringUtils
                .randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(logTag, url, tag));
        HttpClient.deleteWithParams(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(logTag, url, response, content, tag));
                successTip = new TipDialogHelper(KeepWatchMissionDetailActivity.this);
                successTip.showCustomTip(getString(R.string.delete_success));
                // The success tip stays for 200 ms before the screen closes; the local updates
                // below run right away, before that delay ends.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        successTip.dismissCustomTip();
                        PageNavigator.finishActivitySlide(KeepWatchMissionDetailActivity.this);
                    }
                }, 200);

                // Marks the mission deleted locally, drops its material relations, tells the
                // material screen (23) and the mission list (9118, 1), lowers the counter by one,
                // then saves the whole mission.
                mission.setStatus(-1);

                MaterialManager.getInstance().clearRelations(mission.getMissionId(), 6);
                EventBus.getDefault().post(new MaterialDetailEvent(23));
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9118, mission));
                KeepWatchCounter.decreaseCount(1);
                EventBus.getDefault().post(new KeepWatchMissionsEvent(1));
                KeepWatchService.getInstance().saveMissionFully(mission);
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception ex, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(logTag, url, response, content, statusCode, tag));
                // Status 0 is read as no response, so the no-network tip is shown; any other
                // status is a system error.
                if (statusCode == 0) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                } else {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
                }
            }
        });
    }

    private void refreshLoopCount() {
        refreshContent();
    }

    private void refreshFooter() {
        refreshReplies();
    }

    private void onQueryError() {
        this.recordListView.onRefreshComplete();
        // When a loop query fails and nothing is listed yet, the current loop page from the local
        // store is shown instead.
        if (this.recordAdapter.getLoops().size() == 0) {
            List<PatrolLoop> loops = queryLoops();
            recordAdapter.setLoops(loops);
        }
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_record_error);
    }

    private void onLoopsLoaded(List<PatrolLoop> loops) {
        // The indicator closes after a one-second delay.
        recordListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordListView.onRefreshComplete();
            }
        }, 1000);
        // An empty page ends loop paging: PULL_FROM_START turns off pull-up and last-item loading,
        // and loopPageNo stays on the page that came back empty.
        if (loops == null || loops.size() == 0) {
            recordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
        } else {
            List<PatrolLoop> localLoops = recordAdapter.getLoops();
            localLoops.addAll(loops);
            recordAdapter.setLoops(localLoops);
        }
    }

    private void onLoopsRefreshed(List<PatrolLoop> loops) {
        recordListView.onRefreshComplete();
        // Loops only matter after all locations are shown. A full page of 10 keeps pull-up on
        // (BOTH); fewer means no further pages.
        if (!hasMorePages) {
            if (loops.size() < loopPageSize) {
                recordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                recordListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            recordAdapter.setLoops(loops);
        }
    }

    // Refreshes when forced, when a reminder is newer than the last refresh, or after ten minutes (600000 ms)
    private void autoRefresh() {
        if (forceRefresh) {
            // setRefreshing puts the list into its refreshing state, which the library reports to
            // the pull-down listener, so refreshFromServer runs.
            recordListView.setRefreshing();
        } else {
            long currentTime = System.currentTimeMillis();
            long lastTime = SharedPreferencesUtil.getLong(getApplicationContext(), this.cacheKey, EwinApplication.getAccountCompanyKey());
            // With the last refresh stored at 1,000,000 ms and now 1,540,000, the gap of 540,000
            // is within ten minutes, so no refresh happens unless remindTime is later than
            // 1,000,000.
            if (remindTime > lastTime || (currentTime - lastTime) > 600000) {
                recordListView.setRefreshing();
            }
        }
    }

    private void loadNextLocationPage() {
        // Moves to the next page, then loadLocations appends it to the list.
        locationPageIndex += 1;
        loadLocations();
        recordListView.onRefreshComplete();
    }

    private void showLocations(List<PatrolLineLocation> locations) {
        // Replaces the whole list with the copy whose statuses onLoopDone's worker thread
        // recomputed.
        recordAdapter.setLocations(locations);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepWatchMissionDetailEvent event) {
        // Type codes come from this screen, its tasks and others that post the same event class.
        // Unknown codes are ignored.
        switch (event.getEventType()) {
            case 11:
                onRecordScanned(event.getRecord());
                break;
            case 12:
                onLoopDone();
                break;
            case 4565:
                refreshLoopCount();
                break;
            case 4568:
                onQueryError();
                break;
            case 4567:
                onLoopsLoaded(event.getLoops());
                break;
            case 4566:
                onLoopsRefreshed(event.getLoops());
                break;
            case 15:
                showLocations(event.getLocations());
                break;
            case 13:
                refreshFooter();
                break;
            case 4564:
                openEditMission();
                break;
            case 4563:
                confirmDelete();
                break;
            case 4569:
                refreshLoopCount();
                // The value is a user id. When it matches the current user, the mission list is
                // told to drop this mission (9118, the code the delete path also posts) and the
                // screen closes.
                if ((Long) event.getValue() == EwinApplication.getUserUniqueId()) {
                    EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9118, mission));
                    PageNavigator.finishActivitySlide(KeepWatchMissionDetailActivity.this);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected String getShareUrl() {
        // The share link carries the mission id as its mid query parameter.
        return "http://www.company.example/share/pages/keep_watch_mission_detail.html?mid=" + keepWatchId;
    }


    @Override
    protected String getShareDescription() {
        // Reads the header's current texts, so the share text matches whatever fillHeadView last
        // showed, including placeholders.
        return String.format(Locale.CHINA, getString(R.string.keep_watch_mission_description_format),
                patrolLineNameView.getText().toString(), startDateView.getText().toString(),
                endDateView.getText().toString(), noteView.getText().toString());
    }


    @Override
    protected String getShareTitle() {
        // The title is the shown building name followed by a fixed suffix.
        return buildingNameView.getText().toString() + getString(R.string.keep_watch_mission_title);
    }


    @Override
    protected int getRelationType() {
        // Relation type 10 keys this mission's observers and, through getMaintenanceType, the base
        // class's maintenance type.
        return 10;

    }


    @Override
    protected boolean isReplyEnabled() {
        return true;
    }


    @Override
    protected boolean isShareEnabled() {
        return true;
    }


    @Override
    protected boolean isParticipantEnabled() {
        return true;
    }


    @Override
    protected void refreshContent() {
    }


    @Override
    protected boolean isMaterialEnabled() {
        return true;
    }
}
