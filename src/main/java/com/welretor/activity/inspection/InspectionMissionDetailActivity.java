/*
 * Drives the detail screen for one inspection mission: a header with the line, schedule, creator,
 * executors and done count, a list of the current loop's equipments or locations followed by past
 * loops, and buttons for scanning, working without a scan, or executing. initData resolves the
 * mission from the intent or local managers, then loadInspectionLine and showMissionDetail fill
 * the list, header and buttons from local data. syncFromServer replaces mission, line and loops
 * from the server when the list is pulled down, when needRefresh is set, or when autoRefresh finds
 * the last sync stale. Results from background work and other screens come back as
 * InspectionMissionDetailEvent and are dispatched on the main thread by onEvent. The fields
 * mission, line and lastLoop and the paging cursors pageIndex, hasMore and loopPage are shared by
 * these paths, so views must exist before any data method runs.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.common.ExecuteMissionActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectMissionLocationActivity;
import com.welretor.adapter.RecordListAdapter;
import com.welretor.bean.InspectionMissionDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.ActionListener;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.Location;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.task.InspectionRecordTask;
import com.welretor.util.BundleJsonReader;
import com.welretor.util.DateUtils;
import com.welretor.util.InspectionMissionApi;
import com.welretor.util.InspectionViewHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Detail page on top of BaseDetailActivity, which supplies replies, participants, materials and
 * sharing through the hooks overridden below; relation type 9 and maintenance type id 1 are the
 * values this page passes to those shared parts and to the managers it calls.
 */
public class InspectionMissionDetailActivity extends BaseDetailActivity {
    private String className = InspectionMissionDetailActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private PullToRefreshListView listView;
    private View headView;
    private Button doWorkButton;
    private Button scanButton;
    private Button noScanButton;
    private LinearLayout buttonLayout;
    private RecordListAdapter adapter;
    private String logTag = "Inspection";
    /**
     * Mission id, 0 while unknown. It is the relation id for replies and participants and the
     * prefix of the preference keys that hold the reply and loop sync times.
     */
    private long missionId;
    /**
     * Location the user works at, taken from the scanned code when there is one, else from the
     * intent; 0 when neither gives one. It goes to ExecuteMissionActivity and is used by
     * updateActionButton to check whether that place is already recorded.
     */
    private long locationId = 0;
    private TextView lineNameView;
    private TextView intervalView;
    private TextView timeSlotView;
    private TextView workTimeSlotView;
    private TextView weekRelsView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView creatorView;
    private TextView createTimeView;
    private TextView sequenceView;
    private TextView doneCountView;
    private TextView executorView;
    private TextView noteView;
    private TextView buildingNameView;
    private RoundImageView iconView;
    /**
     * Current loop as computed by InspectionManager.getCurrentLoop for the mission. Item paging,
     * the done count and the action buttons are all scoped to it, so it is recomputed whenever the
     * mission or its records change.
     */
    private InspectionLoop lastLoop;
    /**
     * Inspection line of the mission, loaded lazily by loadInspectionLine or taken from a server
     * response. loadItems and refreshCounts dereference it without a check, so they only run once
     * it is set.
     */
    private InspectionLine line;
    private InspectionMission mission;
    /**
     * True while the current loop's items still have pages. A short item page turns it false; from
     * then on a load-more request fetches older loops from the server instead, and loop rows are
     * only updated or replaced while it is false.
     */
    private boolean hasMore = true;
    /**
     * Item page size; a page shorter than this ends item paging.
     */
    private final int pageSize = 20;
    /**
     * Loop page size; appendLoops, replaceLoops and onLoopQueryFailed compare against it to choose
     * the list's pull mode.
     */
    private final int loopPageSize = 10;
    /**
     * Zero-based item page; 0 replaces the adapter's list, anything higher appends to it.
     */
    private int pageIndex = 0;
    /**
     * One-based loop page. queryLoops turns it into an offset: page 1 gives offset 0, page 3 gives
     * (3 - 1) * 10 = 20.
     */
    private int loopPage = 1;
    private static final int TYPE_DEFAULT = 1;
    /**
     * Forces autoRefresh to start a server sync whatever the stored sync time says.
     */
    private boolean needRefresh = false;
    private TipDialogHelper successTip;
    /**
     * Scanned code passed in the intent; when set it decides locationId and which completion check
     * updateActionButton uses.
     */
    private String qrcodeId;
    private CommonTitleView titleView;
    /**
     * Work configuration read at start; only 0 lets the no-scan button start work, any other value
     * shows a refusal toast.
     */
    private int scanMode;
    /**
     * True when the page was opened to do the work, which swaps the scan button row for the single
     * do-work button.
     */
    private boolean isDoWork;
    /**
     * Preference key under which the last successful sync time is stored; it is the class's simple
     * name followed by missionId.
     */
    private String updateTimeKey;
    /**
     * Reminder time from the intent, 0 when absent; a reminder newer than the last sync forces a
     * refresh.
     */
    long remindTime;

    @Override
    protected View getContentView() {
        // Taken from the header view, so initHeadView must already have inflated it.
        return headView.findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected void initData() {
        // Layout and EventBus registration come first so that events posted while loading (for
        // example from syncFromServer) have a receiver; the registration is undone in onDestroy.
        setContentView(R.layout.activity_inspection_detail);
        MobclickAgent.onEvent(getApplicationContext(), "InspectionMissionDetail");
        EventBus.getDefault().register(this);
        initWeChatApi();
        // Read once; the no-scan button checks this cached value on each click.
        scanMode = EwinApplication.getWorkConfig(TYPE_DEFAULT);
        missionId = getIntent().getLongExtra("inspection_mission_id", 0);
        // Entry path; 1 forces a server refresh even when the mission is found locally.
        final int path = getIntent().getIntExtra("path", 0);
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        remindTime = getIntent().getLongExtra("remind_time", 0);
        // Title and list views are created before any data is loaded, because loadInspectionLine
        // writes to the adapter and header views.
        this.initTitleView();
        this.initViews();
        // A scanned code wins over a passed location id; an unknown code leaves locationId at 0.
        if (!StringUtils.isEmpty(qrcodeId)) {
            Location location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            locationId = location != null ? location.getLocationId() : 0;
        } else {
            locationId = getIntent().getLongExtra("location_id", 0);
        }
        isDoWork = getIntent().getBooleanExtra("is_do_work", false);
        // With an id the local store is tried first; without one a serialized mission from the
        // intent is used.
        if (missionId != 0) {
            updateTimeKey = InspectionMissionDetailActivity.class.getSimpleName() + missionId;
            mission = InspectionManager.getInstance().getMissionById(missionId);
        } else {
            mission = (InspectionMission) getIntent().getSerializableExtra("inspection_mission");
        }
        if (mission != null) {
            // A deleted mission (status -1) only gets a toast; the page still loads it.
            if (mission.getStatus() == -1) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
            }
            missionId = mission.getInspectionMissionId();
            updateTimeKey = InspectionMissionDetailActivity.class.getSimpleName() + missionId;
            lastLoop = InspectionManager.getInstance().getCurrentLoop(mission);
            // loadInspectionLine may finish the page, or start a refresh when the line is not yet stored
            // locally.
            loadInspectionLine();
            if (path == 1) {
                needRefresh = true;
            }
        } else if (missionId > 0) {
            needRefresh = true;
        } else {
            // Last resort: the id is read from JSON content in the extras; a missing id ends the
            // page before any refresh is started.
            missionId = BundleJsonReader.readContentLong("inspectionMissionId", getIntent().getExtras());
            updateTimeKey = InspectionMissionDetailActivity.class.getSimpleName() + missionId;
            if (missionId == 0) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_delete_or_not_found);
                PageNavigator.finishActivitySlide(this);
                return;
            }
            needRefresh = true;
        }
        // Clears the notification with id 1000 once the page has opened.
        EwinApplication.getInstance().getNotificationManager().cancel(1000);
        // Runs on every path that reaches here, so a forced or stale sync starts right after local
        // data is shown.
        this.autoRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the page re-syncs material bills; syncFromServer passes true to the same
        // call instead.
        this.syncMaterialBills(false);
    }

    @Override
    protected String getBuildingId() {
        return mission != null ? mission.getBuildingId() : "";
    }

    @Override
    protected List<Reply> getReplies() {
        // Replies are listed with relation type 9, the same value getRelationType returns.
        return ReplyManager.getInstance().listReplies(getRelationId(), 9);
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        // Participants are looked up by missionId through getRelationId.
        return InspectionManager.getInstance().getMissionParticipants(getRelationId());
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        // Maintenance type id 1 matches the value syncFromServer passes when binding materials and
        // assigning executors.
        return 1;
    }

    @Override
    protected long getRelationId() {
        return missionId;
    }

    @Override
    protected int getRelationType() {
        return 9;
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
    protected int getMaintenanceType() {
        // Same value as the relation type, 9.
        return this.getRelationType();
    }

    @Override
    protected boolean isMaterialEnabled() {
        return true;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected void onReplyAdded(Reply reply) {
        // Keeps the in-memory mission's reply list current and posts event type 9119 with it to
        // InspectionMissionsFragmentEvent receivers; nothing happens while the mission is still
        // unresolved.
        if (mission != null) {
            mission.addReplyAtFirst(reply);
            EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, mission));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        // After a delete the reply list is reloaded from the local store rather than edited in
        // place, then posted the same way as an added reply.
        if (mission != null) {
            mission.setReplies(getReplies());
            EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, mission));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InspectionMissionDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InspectionMissionDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so a finished page no longer receives detail
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit started by editMission (request code 9119) is handled; the
        // returned mission replaces the current one and the header is redrawn, while the item list
        // keeps its rows.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9119) {
                mission = (InspectionMission) data.getSerializableExtra("mission");
                lastLoop = InspectionManager.getInstance().getCurrentLoop(mission);
                fillHeadView();
            }
        }
    }

    private void initTitleView() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.inspection_mission_detail);
        // The back arrow closes the page with the slide transition.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(InspectionMissionDetailActivity.this);
            }
        });
    }

    private void initViews() {
        // Any failure while wiring the views is printed and reported to analytics; the remaining
        // setup steps after the failing one are skipped.
        try {
            listView = (PullToRefreshListView) findViewById(R.id.patrolling_record);
            scanButton = (Button) findViewById(R.id.scan);
            noScanButton = (Button) findViewById(R.id.no_scan);
            buttonLayout = (LinearLayout) findViewById(R.id.btn_ll);
            doWorkButton = (Button) findViewById(R.id.do_work);
            initHeadView();
            // Header and footer are added before setAdapter below, which ListView requires on
            // older platform versions.
            listView.getRefreshableView().addHeaderView(headView);
            listView.getRefreshableView().addFooterView(createFooterView());
            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Reaching the bottom loads more only while the list is not in
                    // PULL_FROM_START, the mode set once loops have run out.
                    if (listView.getMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
                        loadMore();
                    }
                }
            });
            adapter = new RecordListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pulling down always re-syncs from the server; pulling up runs the same
                    // paging as reaching the bottom.
                    syncFromServer();
                }

                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Rows are: header, locations or equipments, then loops
                        position = position - listView.getRefreshableView().getHeaderViewsCount();
                        // Example with one header and three locations: list position 2 becomes
                        // index 1 and opens location 1's record; position 5 becomes 4, which is
                        // past the items and selects loop 1 below.
                        if (position < (adapter.getLocations().size() + adapter.getEquipments().size()) && position >= 0) {
                            // loadItems fills only one of the two item lists per line type, so no
                            // locations means the rows are equipments.
                            if (adapter.getLocations().size() == 0) {
                                InspectionRecord inspectionRecord = adapter.getEquipments().get(position).getRecord();
                                Intent intent = new Intent(getApplicationContext(), InspectionEquipmentRecordDetailActivity.class);
                                intent.putExtra("inspection_record", inspectionRecord);
                                PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
                            } else {
                                InspectionRecord inspectionRecord = adapter.getLocations().get(position).getRecord();
                                Intent intent = new Intent(getApplicationContext(), InspectionLocationRecordDetailActivity.class);
                                intent.putExtra("inspection_record", inspectionRecord);
                                PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
                            }

                        } else {
                            // The footer and other rows outside the loop range produce an index
                            // that fails the bounds check and are ignored.
                            position = position - (adapter.getLocations().size() + adapter.getEquipments().size());
                            if (position < adapter.getLoops().size() && position >= 0) {
                                InspectionLoop inspectionLoop = adapter.getLoops().get(position);
                                Intent intent = new Intent(InspectionMissionDetailActivity.this, InspectionLoopDetailActivity.class);
                                intent.putExtra("inspectionLoop", inspectionLoop);
                                PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
                            }

                        }

                    } catch (Exception ex) {
                        // A bad row or record only prints the stack trace; the tap is dropped.
                        ex.printStackTrace();
                    }
                }
            });
            initButtons();
        } catch (Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), ex);
        }
    }

    private void initButtons() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                // Opens the scanner with type 13.
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
            }
        });
        noScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Working without a scan requires scanMode 0 and a mission that is present and not
                // deleted.
                if (scanMode == 0) {
                    if (mission == null) {
                        return;
                    } else if (mission.getStatus() == -1) {
                        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
                        return;
                    }
                    InspectionLoop inspectionLoop = InspectionManager.getInstance().getCurrentLoop(mission);
                    // Outside work time, and when the current loop already has result code 2 or 3,
                    // a toast is shown instead of opening the location picker; updateActionButton
                    // treats the same two codes as done.
                    if (mission.isWorkTime(new Date())) {
                        boolean isDoneThisLoop = inspectionLoop != null && (inspectionLoop.getResultCode() == 2 || inspectionLoop.getResultCode() == 3);
                        if (isDoneThisLoop) {
                            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_time_work_done_format), getString(R.string.inspection)));
                        } else {
                            Intent intent = new Intent(getApplicationContext(), SelectMissionLocationActivity.class);
                            intent.putExtra("mission_id", mission.getMissionId());
                            intent.putExtra("mission_building_id", mission.getBuildingId());
                            // Line type 1 passes type 10 to the picker and any other line type
                            // passes 1; with no line loaded no type extra is sent.
                            if (line != null) {
                                if (line.getLineType() == 1) {
                                    intent.putExtra("type", 10);
                                } else {
                                    intent.putExtra("type", 1);
                                }
                            }
                            PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
                        }
                    } else {
                        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.is_not_work_time));
                    }
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }

            }
        });
        doWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mission == null) {
                    return;
                } else {
                    // The scanned code and location are passed on; updateActionButton may later
                    // replace this listener with one that only shows a toast.
                    Intent intent = new Intent(InspectionMissionDetailActivity.this, ExecuteMissionActivity.class);
                    intent.putExtra("qrcode_id", qrcodeId);
                    intent.putExtra("location_id", locationId);
                    PageNavigator.startActivitySlide(InspectionMissionDetailActivity.this, intent);
                }
            }
        });
    }


    private void loadInspectionLine() {
        // With no mission the page is closed, which is also how initData ends when the intent's
        // mission cannot be resolved.
        if (mission == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_delete_or_not_found));
            PageNavigator.finishActivitySlide(this);
            return;
        }
        // A line already set by a server response is kept; only a missing one is looked up
        // locally.
        if (line == null) {
            line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
        }
        // A line that is still missing forces a server sync; syncFromServer calls back here once
        // it has a line, and then the detail is shown.
        if (line == null) {
            needRefresh = true;
            this.autoRefresh();
        } else {
            showMissionDetail();
        }
    }

    private void showMissionDetail() {
        // Creators get the full edit menu and executors only the material menu; a deleted mission
        // gets no menu.
        if (mission != null && mission.getStatus() != -1) {
            if (mission.getCreatorId() != null && mission.getCreatorId() == EwinApplication.getUserUniqueId()) {
                setupTitleMoreMenu(titleView, "inspection_detail");
            } else if (InspectionManager.getInstance().isMissionExecutor(mission, EwinApplication.getUserUniqueId())) {
                setupTitleMoreMenu(titleView, "add_material");
            }
        }
        // Items are loaded before the header and buttons so lastLoop-based item rows and the done
        // count come from the same loop.
        adapter.setMissionSilently(mission);
        loadItems();
        fillHeadView();
        updateActionButton();
    }

    private void fillHeadView() {
        // Any exception while filling is printed and reported; the fields after the failing one
        // keep their previous text.
        try {
            sequenceView.setText(mission.getMissionSequence());
            User user = UserManager.getInstance().findUser(mission.getCreatorId());
            UserUtils.loadAvatar(this, iconView, user);
            creatorView.setText(UserUtils.getUserName(user, this));
            // The start and end date calls dereference getTime directly, so the mission is
            // expected to carry both dates.
            createTimeView.setText(DateUtils.formatShortTime(mission.getCreateTime().getTime()));
            startDateView.setText(DateUtils.formatDateOnly(mission.getStartDate().getTime()));
            endDateView.setText(DateUtils.formatDateOnly(mission.getEndDate().getTime()));
            // Intervals show in one unit, truncated: 45 minutes shows as minutes, 150 as 2 hours,
            // 1500 as 1 day.
            if (line != null && line.getIntervalMinute() != null) {
                if (line.getIntervalMinute() < 60) {
                    intervalView.setText(String.format(getString(R.string.minute_format), line.getIntervalMinute()));
                } else if (line.getIntervalMinute() >= 60 * 24) {
                    int day = line.getIntervalMinute() / (60 * 24);
                    intervalView.setText(String.format(getString(R.string.day_format), day));
                } else {
                    int hour = line.getIntervalMinute() / 60;
                    intervalView.setText(String.format(getString(R.string.hour_format), hour));
                }
            } else {
                intervalView.setText(getString(R.string.unknown));
            }
            if (!mission.isWorkTime(new Date())) {
                timeSlotView.setText(getString(R.string.is_not_work_time));
            } else {
                // The slot is a pair of millisecond times for the present moment; equal ends are
                // shown as outside work time.
                long[] slot = mission.getTimeSlot(new Date());
                if (slot[0] == slot[1]) {
                    timeSlotView.setText(getString(R.string.is_not_work_time));
                } else {
                    String timeStart;
                    String timeEnd;
                    // Slots longer than a day show dates instead of clock times
                    if (slot[1] - slot[0] > 24 * 3600 * 1000) {
                        timeStart = DateUtils.formatMillis("MM/dd", slot[0]);
                        timeEnd = DateUtils.formatMillis("MM/dd", slot[1]);
                    } else {
                        timeStart = DateUtils.formatTimeOfDay(slot[0]);
                        timeEnd = DateUtils.formatTimeOfDay(slot[1]);
                    }
                    timeSlotView.setText(timeStart + "-" + timeEnd);
                }
            }
            // The configured daily start and end times are shown as they are stored.
            workTimeSlotView.setText(mission.getStartTime() + "-" + mission.getEndTime());
            if (line != null && !StringUtils.isEmpty(line.getWeeks())) {
                // Weekday values are comma separated and shown joined by ";", so "1,3" becomes the
                // two weekday texts with one ";" between them; an empty value leaves the view
                // unchanged.
                String[] weeks = line.getWeeks().split(",");
                String weekRels = "";
                StringBuilder stringBuilder = new StringBuilder();
                for (String week : weeks) {
                    stringBuilder.append(weekRels);
                    stringBuilder.append(InspectionLine.getWeekText(week));
                    weekRels = ";";
                }
                weekRelsView.setText(stringBuilder.toString());
            }
            if (line != null) {
                if (StringUtils.isEmpty(line.getNote())) {
                    noteView.setText(this.getResources().getString(R.string.no_note));
                } else {
                    noteView.setText(line.getNote());
                }
                lineNameView.setText(line.getInspectionLineName());
            } else {
                noteView.setText(this.getResources().getString(R.string.no_note));
                lineNameView.setText(getString(R.string.unknown_line));
            }
            executorView.setText(UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()));
            // When the mission carries a reliable finish count it is shown; otherwise the records
            // of lastLoop are counted locally.
            if (mission.checkFinishPointCount()) {
                doneCountView.setText(String.format(getResources().getString(R.string.quantity_format), mission.getFinishCount()));
            } else {
                doneCountView.setText(String.format(getResources().getString(R.string.quantity_format), InspectionManager.getInstance().countRecords(lastLoop)));
            }
            Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            buildingNameView.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_building));
            // Replies and participants are refreshed here so they follow every header redraw.
            this.refreshReplyList();
            this.refreshParticipantsPanel();
        } catch (Exception ex) {
            ex.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), ex);
        }
    }

    private View createFooterView() {
        // Inflated without a parent; it only pads the end of the list and is ignored by item
        // clicks.
        return this.getLayoutInflater().inflate(R.layout.activity_base_detail_footer, null);
    }

    private void loadItems() {
        // Line type 0 pages equipments, any other type pages locations; the other list stays as it
        // is.
        if (line.getLineType() == 0) {
            List<InspectionEquipment> inspectionEquipments = queryEquipments();
            if (pageIndex != 0) {
                List<InspectionEquipment> equipments = adapter.getEquipments();
                equipments.addAll(inspectionEquipments);
                adapter.setEquipments(equipments);
            } else {
                adapter.setEquipments(inspectionEquipments);
            }
            // A short page means all items are loaded; continue with the loops
            if (inspectionEquipments.size() < pageSize) {
                List<InspectionLoop> inspectionLoops = queryLoops();
                adapter.setLoops(inspectionLoops);
                hasMore = false;
            }
        } else {
            List<InspectionLocation> inspectionLocations = queryLocations();
            if (pageIndex != 0) {
                List<InspectionLocation> locations = adapter.getLocations();
                locations.addAll(inspectionLocations);
                adapter.setLocations(locations);
            } else {
                adapter.setLocations(inspectionLocations);
            }
            if (inspectionLocations.size() < pageSize) {
                hasMore = false;
                List<InspectionLoop> inspectionLoops = queryLoops();
                adapter.setLoops(inspectionLoops);
            }
        }
    }

    private List<InspectionEquipment> queryEquipments() {
        // Items come from the local store for this line and loop, one page of pageSize starting at
        // pageIndex.
        return InspectionManager.getInstance().getEquipmentsForLoopPaged(line.getInspectionLineId(), lastLoop, pageIndex, pageSize);
    }

    private List<InspectionLocation> queryLocations() {
        return InspectionManager.getInstance().getLocationsForLoopPaged(line.getInspectionLineId(), lastLoop, pageIndex, pageSize);
    }

    private List<InspectionLoop> queryLoops() {
        // Loops come from the local store using loopPage, so the page set by loadMore or reset by
        // syncFromServer decides what is shown.
        int offset = (this.loopPage - 1) * loopPageSize;
        return InspectionManager.getInstance().getLoopsPaged(mission.getMissionId(), offset, loopPageSize);
    }

    private void loadMore() {
        // No mission means nothing can be paged; the spinner is stopped so the list does not stay
        // in refreshing state.
        if (mission == null) {
            listView.onRefreshComplete();
            return;
        }
        // Local item pages are used first; only after them is loopPage advanced and the next loop
        // page requested from the server.
        if (hasMore) {
            loadNextPage();
        } else {
            loopPage++;
            // Results come back through EventBus: event type 4567 appends the loops in
            // appendLoops, event type 4569 shows the error in onQueryFailed.
            InspectionRecordTask taskRecord = new InspectionRecordTask(loopPage,
                    loopPageSize, mission.getInspectionMissionId(), new InspectionRecordTask.InspectionRecordCallback() {
                @Override
                public void onSuccess(List<InspectionLoop> loops) {
                    EventBus.getDefault().post(new InspectionMissionDetailEvent(4567, null, loops, null, null));
                }

                @Override
                public void onError() {
                    EventBus.getDefault().post(new InspectionMissionDetailEvent(4569));
                }
            });
            if (mission != null) {
                taskRecord.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }

    private void syncFromServer() {
        // The request carries the update times the client already holds for the mission, line,
        // replies and loops; each is 0 when unknown, and the last two come from the preference
        // keys written at the end of a successful sync.
        long clientMillis = (mission != null && mission.getUpdateTime() != null) ? mission.getUpdateTime().getTime() : 0;
        long clientUpdateTime = (line != null && line.getUpdateTime() != null) ? line.getUpdateTime().getTime() : 0;
        long clientReplyUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(), missionId + "_inspection_reply_update_time", EwinApplication.getAccountCompanyKey());
        long clientLoopUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(), missionId + "_inspection_loop_update_time", EwinApplication.getAccountCompanyKey());
        InspectionMissionApi.fetchMissionsByUpdateTime(missionId, clientMillis, clientUpdateTime, clientReplyUpdateTime, clientLoopUpdateTime, new ActionListener() {

            @Override
            public void onSuccess(Object data) {
                // The sync time is stored before parsing, so autoRefresh treats the data as fresh
                // even if the steps below throw.
                SharedPreferencesUtil.putLong(getApplicationContext(), updateTimeKey, System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
                try {
                    // Paging restarts at the first item and loop page, so the loadItems calls
                    // below replace lists rather than append.
                    pageIndex = 0;
                    loopPage = 1;
                    if (data != null) {
                        InspectionMissionDetail detail = (InspectionMissionDetail) data;
                        // Loops, line, last record, observers, material relations and replies are
                        // saved before the mission is swapped, so the lookups that follow read the
                        // new data.
                        InspectionManager.getInstance().saveLoops(detail.getLoops());
                        InspectionManager.getInstance().saveLine(detail.getLine());
                        InspectionManager.getInstance().saveLoop(detail.getLastRecord());
                        ObserverManager.getInstance().replaceObserverUsers(String.valueOf(missionId), 9, detail.getObservers());
                        MaterialManager.getInstance().bindMaintenanceRelations(missionId, 1, detail.getMaterialRelationIds());
                        ReplyManager.getInstance().saveReplies(detail.getReplies());
                        if (detail.getMission() != null) {
                            // The server mission replaces the local one; a deleted one only gets a
                            // toast.
                            mission = detail.getMission();
                            if (mission.getStatus() == -1) {
                                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
                            }
                            // Executors are stored as users and assigned to the mission only when
                            // the response lists at least one.
                            if (detail.getMission().getExecutors() != null && detail.getMission().getExecutors().size() > 0) {
                                UserManager.getInstance().ensureUsers(detail.getMission().getExecutors());
                                MissionExecutorManager.getInstance().assignExecutors(detail.getMission().getInspectionMissionId(), 1, detail.getMission().getExecutors());
                            }
                            InspectionManager.getInstance().loadMissionDetails(mission);
                            adapter.setMission(mission);
                            missionId = mission.getInspectionMissionId();
                            // The current loop is recomputed against the new mission before the
                            // mission is saved and the lists reload.
                            lastLoop = InspectionManager.getInstance().getCurrentLoop(mission);
                            InspectionManager.getInstance().saveMission(detail.getMission());
                        }
                        refreshParticipants();
                        syncMaterialBills(true);
                        // loadItems needs a non-null line. It only runs when the line came with
                        // this response, or when the line is already known through loadInspectionLine.
                        if (detail.getLine() != null) {
                            line = detail.getLine();
                            loadItems();
                        }
                        if (line != null) {
                            // loadInspectionLine refreshes the header, the title action and the buttons
                            // against the new mission and line.
                            loadInspectionLine();
                        }
                        if (detail.getLoops() != null && detail.getLoops().size() > 0) {
                            List<InspectionLoop> loops = detail.getLoops();
                            // The first loop's end time becomes the loop sync time sent on the
                            // next request.
                            SharedPreferencesUtil.putLong(getApplicationContext(), missionId + "_inspection_loop_update_time", loops.get(0).getEndTime().getTime(), EwinApplication.getAccountCompanyKey());
                        }
                        if (detail.getLastRecord() != null) {
                            // A new last record posts event type 12, which onEvent routes to
                            // refreshCounts.
                            EventBus.getDefault().post(new InspectionMissionDetailEvent(12));
                        }
                        if (detail.getReplies() != null && detail.getReplies().size() > 0) {
                            // The first reply's time becomes the reply sync time, and event type
                            // 13 refreshes the reply list.
                            SharedPreferencesUtil.putLong(getApplicationContext(), missionId + "_inspection_reply_update_time", detail.getReplies().get(0).getReplyTime(), EwinApplication.getAccountCompanyKey());
                            EventBus.getDefault().post(new InspectionMissionDetailEvent(13));
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), ex);
                }
                // The spinner stops after any success, including one whose handling threw.
                listView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                // The start callback shows the no-network tip and stops the spinner.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                listView.onRefreshComplete();
            }

            @Override
            public void onCancel() {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                listView.onRefreshComplete();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Server failures show the code and message as given.
                ToastHelper.showToastDefault(getApplicationContext(), "error " + code + " " + msg);
                listView.onRefreshComplete();
            }
        });
    }

    private void initHeadView() {
        // Inflated once without a parent; the list adds it as its header and getContentView reads
        // the reply section from it.
        headView = this.getLayoutInflater().inflate(R.layout.activity_inspection_missoin_detail_head, null);
        lineNameView = (TextView) headView.findViewById(R.id.inspection_line_name);
        intervalView = (TextView) headView.findViewById(R.id.interval_time);
        timeSlotView = (TextView) headView.findViewById(R.id.time_slot);
        doneCountView = (TextView) headView.findViewById(R.id.done_count);
        noteView = (TextView) headView.findViewById(R.id.note);
        workTimeSlotView = (TextView) headView.findViewById(R.id.work_time_slot);
        weekRelsView = (TextView) headView.findViewById(R.id.week_rels);
        startDateView = (TextView) headView.findViewById(R.id.start_date);
        endDateView = (TextView) headView.findViewById(R.id.end_date);
        iconView = (RoundImageView) headView.findViewById(R.id.icon);
        creatorView = (TextView) headView.findViewById(R.id.creator);
        createTimeView = (TextView) headView.findViewById(R.id.create_time);
        sequenceView = (TextView) headView.findViewById(R.id.mission_sequence);
        buildingNameView = (TextView) headView.findViewById(R.id.building_name);
        executorView = (TextView) headView.findViewById(R.id.executor);
    }

    private void refreshParticipantsPanel() {
        this.refreshParticipants();
    }

    private void refreshReplyList() {
        this.refreshReplies();
    }

    private void onLoopQueryFailed() {
        // When a server loop query fails, the local loop page for the current loopPage is shown
        // instead; a short page (under 10) turns off pull-up loading, a full one keeps both
        // directions.
        listView.onRefreshComplete();
        List<InspectionLoop> loops = queryLoops();
        if (loops.size() < loopPageSize) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        adapter.setLoops(loops);
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_record_error);
    }

    private void onQueryFailed() {
        listView.onRefreshComplete();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_record_error);
    }

    private void appendLoops(List<InspectionLoop> loops) {
        listView.onRefreshComplete();
        // An empty page means no older loops remain: pull-up loading is turned off and a done
        // toast is shown.
        if (loops == null || loops.size() == 0) {
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
        } else {
            List<InspectionLoop> existLoops = adapter.getLoops();
            // Example: 7 loops is under the page size of 10, so pull-up loading stops after
            // appending them; 10 loops keep both directions for another page.
            if (loops.size() < loopPageSize) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            existLoops.addAll(loops);
            adapter.setLoops(existLoops);
        }
    }

    private void replaceLoops(List<InspectionLoop> loops) {
        listView.onRefreshComplete();
        // Loops are only shown after all item pages, so a replacement arriving while items still
        // page is dropped.
        if (!hasMore) {
            adapter.setLoops(loops);
            if (loops.size() < loopPageSize) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void onRecordChanged(InspectionRecord inspectionRecord) {
        // A new or changed record can move the mission to another loop, so lastLoop is recomputed
        // before the count and the loop row are updated.
        lastLoop = InspectionManager.getInstance().getCurrentLoop(mission);
        if (lastLoop != null && !hasMore) {
            adapter.updateLoop(lastLoop);
        }
        doneCountView.setText(String.format(getString(R.string.quantity_format), InspectionManager.getInstance().countRecords(lastLoop)));
        // Record type 0 updates an equipment row, any other type a location row, each rebuilt from
        // the record by InspectionManager.
        if (inspectionRecord.getType() == 0) {
            InspectionEquipment equipment = InspectionManager.getInstance().buildEquipmentStatus(inspectionRecord);
            adapter.updateEquipment(equipment);
        } else {
            InspectionLocation location = InspectionManager.getInstance().buildLocationStatus(inspectionRecord);
            adapter.updateLocation(location);
        }
        // The loop's result may now be done, which changes the action buttons.
        updateActionButton();
    }

    private void loadNextPage() {
        // Advances the item page and loads it from the local store; loadItems may end item paging
        // and move on to loops.
        pageIndex++;
        loadItems();
        listView.onRefreshComplete();
    }

    private void refreshCounts() {
        doneCountView.setText(String.format(getString(R.string.quantity_format), InspectionManager.getInstance().countRecords(lastLoop)));
        lastLoop = InspectionManager.getInstance().getCurrentLoop(mission);
        if (lastLoop != null && !hasMore) {
            adapter.updateLoop(lastLoop);
        }
        // Recompute item statuses off the main thread and post the results back
        new Thread() {
            @Override
            public void run() {
                if (line.getLineType() == 0) {
                    List<InspectionEquipment> equipments = adapter.getEquipments();
                    ArrayList<InspectionEquipment> equipmentList = new ArrayList<InspectionEquipment>(Arrays.asList(new InspectionEquipment[equipments.size()]));
                    Collections.copy(equipmentList, equipments);
                    List<InspectionEquipment> filledEquipments = InspectionManager.getInstance().fillEquipmentStatus(lastLoop, equipmentList);
                    EventBus.getDefault().post(new InspectionMissionDetailEvent(15, null, null, filledEquipments, null));
                } else {
                    List<InspectionLocation> locations = adapter.getLocations();
                    ArrayList<InspectionLocation> locationList = new ArrayList<InspectionLocation>(Arrays.asList(new InspectionLocation[locations.size()]));
                    Collections.copy(locationList, locations);
                    List<InspectionLocation> filledLocations = InspectionManager.getInstance().fillLocationStatus(lastLoop, locationList);
                    EventBus.getDefault().post(new InspectionMissionDetailEvent(16, null, null, null, filledLocations));
                }
            }
        }.start();
        // Runs on the caller's thread, before the background status fill has posted its result.
        updateActionButton();
    }

    private void updateActionButton() {
        // A deleted mission, or a user who is not an executor, gets neither the scan row nor the
        // do-work button.
        if (mission.getStatus() != -1 && InspectionManager.getInstance().isMissionExecutor(mission, EwinApplication.getUserUniqueId())) {
            if (lastLoop != null) {
                // Result codes 2 and 3 count as done, as in the no-scan button.
                boolean isToBeDone = lastLoop.getResultCode() != 3
                        && lastLoop.getResultCode() != 2;
                if (isToBeDone) {
                    if (isDoWork) {
                        doWorkButton.setVisibility(View.VISIBLE);
                        // For line type 1 a record already saved at locationId for this loop greys
                        // the button and swaps its action for a toast.
                        if (line.getLineType() == 1) {
                            InspectionRecord inspectionRecord = InspectionManager.getInstance().findLatestLocationRecord(locationId, lastLoop.getUniqueTag());
                            if (inspectionRecord != null) {
                                doWorkButton.setBackgroundResource(R.drawable.btn_gray_radius_selector);
                                doWorkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_location_work_done_format), getString(R.string.inspection)));
                                    }
                                });
                            }
                        } else {
                            // Other line types check whether every equipment is already recorded
                            // for this loop: by location range when there is no scanned code, by
                            // the code otherwise.
                            if (StringUtils.isEmpty(qrcodeId)) {
                                boolean allDone = InspectionViewHelper.allEquipmentsExistInRange(mission.getInspectionLineId(), locationId, lastLoop.getUniqueTag());
                                if (allDone) {
                                    doWorkButton.setBackgroundResource(R.drawable.btn_gray_radius_selector);
                                    doWorkButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_mission_work_done_by_qrcode_format), getString(R.string.inspection)));
                                        }
                                    });
                                }
                            } else {
                                boolean allDone = InspectionViewHelper.allEquipmentsExist(mission.getInspectionLineId(), qrcodeId, lastLoop.getUniqueTag());
                                if (allDone) {
                                    doWorkButton.setBackgroundResource(R.drawable.btn_gray_radius_selector);
                                    doWorkButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_mission_work_done_by_qrcode_format), getString(R.string.inspection)));
                                        }
                                    });
                                }
                            }
                        }
                        // In do-work mode the scan row is always hidden; outside it the scan row
                        // keeps whatever visibility it had.
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        doWorkButton.setVisibility(View.GONE);
                    }
                } else {
                    // A finished loop greys the do-work button, sets its text to the done message
                    // and makes its click show the same message.
                    if (isDoWork) {
                        doWorkButton.setVisibility(View.VISIBLE);
                        doWorkButton.setBackgroundResource(R.drawable.btn_gray_radius_selector);
                        doWorkButton.setText(String.format(getString(R.string.this_time_work_done_format), getString(R.string.inspection)));
                        doWorkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.this_time_work_done_format), getString(R.string.inspection)));
                            }
                        });
                    } else {
                        doWorkButton.setVisibility(View.GONE);
                    }
                    buttonLayout.setVisibility(View.GONE);
                }
            } else {
                // With no current loop the page shows either the do-work button or the scan row,
                // depending on isDoWork.
                if (isDoWork) {
                    doWorkButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    doWorkButton.setVisibility(View.GONE);
                }
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            doWorkButton.setVisibility(View.GONE);
        }
    }

    private void editMission() {
        Intent intent = new Intent(getApplicationContext(), CreateInspectionMissionActivity.class);
        intent.putExtra("mission", mission);
        // Request code 9119 is the one onActivityResult matches to take the edited mission back.
        PageNavigator.startActivityForResultSlide(this, intent, 9119);
    }

    private void confirmDelete() {
        // Confirming deletes the mission on the server; cancelling only closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object data) {
                deleteMission();
            }

            @Override
            public void onCancel() {

            }
        }, this.getResources().getString(R.string.confirm), this.getResources().getString(R.string.cancel));
        dialog.setMessage(this.getString(R.string.confirm_delete_mission));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void deleteMission() {
        // Success shows a tip and closes the page 200 ms later through a Timer; cancellation and
        // failure only show a toast and keep the page open.
        InspectionMissionApi.deleteMission(mission, new ActionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object data) {
                successTip = new TipDialogHelper(InspectionMissionDetailActivity.this);
                successTip.showCustomTip(getString(R.string.delete_success));
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        successTip.dismissCustomTip();
                        PageNavigator.finishActivitySlide(InspectionMissionDetailActivity.this);
                    }
                };
                timer.schedule(task, 200);
            }

            @Override
            public void onCancel() {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
            }
        });
    }

    private void setEquipments(List<InspectionEquipment> equipments) {
        // Receives the background status fill from refreshCounts via event type 15.
        adapter.setEquipments(equipments);
    }

    private void setLocations(List<InspectionLocation> locations) {
        // Receives the background status fill from refreshCounts via event type 16.
        adapter.setLocations(locations);
    }

    private void autoRefresh() {
        // setRefreshing triggers the pull-down listener, which runs syncFromServer.
        if (needRefresh) {
            listView.setRefreshing();
        } else {
            // Refresh when a reminder is newer than the last sync or the last sync is over ten minutes old
            long nowMillis = System.currentTimeMillis();
            long updateTime = SharedPreferencesUtil.getLong(getApplicationContext(), updateTimeKey, EwinApplication.getAccountCompanyKey());
            // Example: a sync 11 minutes ago is 660000 ms old, above 600000, so a refresh starts;
            // a reminder time later than the stored sync time also starts one.
            if (remindTime > updateTime || (nowMillis - updateTime) > 600000L) {
                listView.setRefreshing();
            }
        }
    }

    /**
     * Delivered on the main thread, so every handler below may touch views, including results
     * posted from the record task and the status-fill thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InspectionMissionDetailEvent event) {
        switch (event.getEventType()) {
            case 11:
                onRecordChanged(event.getInspectionRecord());
                break;
            case 12:
                refreshCounts();
                break;
            case 13:
                refreshReplyList();
                break;
            case 15:
                setEquipments(event.getEquipments());
                break;
            case 16:
                setLocations(event.getLocations());
                break;
            case 4563:
                editMission();
                break;
            case 4564:
                confirmDelete();
                break;
            case 4565:
                refreshParticipantsPanel();
                break;
            case 4566:
                replaceLoops(event.getLoops());
                break;
            case 4567:
                appendLoops(event.getLoops());
                break;
            case 4568:
                onLoopQueryFailed();
                break;
            case 4569:
                onQueryFailed();
                break;
            case 4570:
                // After redrawing participants, an event whose user id matches the current user
                // notifies the mission list with event type 9118 and closes this page.
                refreshParticipantsPanel();
                long userId = (Long) event.getValue();
                if (userId == EwinApplication.getUserUniqueId()) {
                    EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9118, mission));
                    PageNavigator.finishActivitySlide(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getShareUrl() {
        return "http://www.share-host.example/share/pages/inspection_mission_detail.html?mid=" + missionId;
    }

    @Override
    protected String getShareDescription() {
        // Built from the header views, so the text is whatever fillHeadView last wrote there.
        return String.format(Locale.CHINA, getString(R.string.inspection_mission_description_format), lineNameView.getText().toString(),
                startDateView.getText().toString(), endDateView.getText().toString(), noteView.getText().toString());
    }

    @Override
    protected String getShareTitle() {
        // Building name from the header followed by the mission label.
        return buildingNameView.getText().toString() + getString(R.string.inspection_mission);
    }
}
