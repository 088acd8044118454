/*
 * Shows one maintenance mission in detail: a header of mission fields, a paged list of the
 * mission's equipment rows inside a pull-to-refresh list, and a footer with an assign button, on
 * top of the reply, participant and share handling inherited from BaseDetailActivity. Subclasses
 * supply the mission id, the first load and the material-apply refresh, and showMission then binds
 * the header and the list. Pulling down runs requestRefresh, which fetches changes since stored
 * timestamps, saves them through the managers and rebinds the page. Pulling up downloads the next
 * page and reports back through a MaintenanceMissionDetailEvent, which onEvent turns into list
 * updates. The fields mission, pageIndex and recordAdapter are shared by all these paths, and most
 * handlers read mission without a null check, so they assume it has been loaded.
 */
package com.welretor.activity.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.welretor.activity.common.SelectDetectionLocationActivity;
import com.welretor.activity.common.SelectUpkeepLocationActivity;
import com.welretor.adapter.MaintenanceMissionEquipmentAdapter;
import com.welretor.bean.MaintenanceMissionDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.SaveListener;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.DetectionEvent;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.DetectionHistoryFragmentEvent;
import com.welretor.event.MaintenanceMissionDetailEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.UpkeepEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.event.UpkeepHistoryFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.MissionManager;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.MissionUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.RecordDownloader;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.UpkeepPrefs;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备维保任务详情页
 * Maintenance Mission Detail
 */
public abstract class BaseMaintenanceMissionDetailActivity extends BaseDetailActivity {
    protected CommonTitleView titleView;
    protected TextView allEquipmentCountText;
    protected TextView equipmentNameText; // 设备名称
    protected TextView createTimeText;
    protected TextView creatorText;

    protected TextView cutoffTimeText;
    protected LinearLayout buttonLayout;
    protected TextView doneEquipmentCountText;
    protected TextView statusText;
    protected TextView executorText;
    protected RoundImageView creatorIcon;
    protected TextView doneEquipmentCountTitleText;
    protected TextView totalEquipmentCountTitleText;
    protected Button scanButton;
    protected Button noScanButton;
    protected Button doWorkButton;
    protected TextView totalQuantityText;
    protected TextView doneQuantityText;
    protected TextView noteText;
    protected TextView executorTitleText;
    protected TextView missionSequenceText;
    protected TextView locationText;
    protected TextView cyclesText;
    protected PullToRefreshListView refreshListView;
    /**
     * Replaced by a new instance each time initRecordList runs; onRefreshSuccess and updateMission
     * swap its rows, and showRecords appends to them.
     */
    protected MaintenanceMissionEquipmentAdapter recordAdapter;
    /**
     * The mission currently shown. It is replaced by onActivityResult, updateMission and a
     * successful requestRefresh, and every bind method reads from it.
     */
    protected MaintenanceMission mission;
    protected TipDialogHelper successTip;
    /**
     * Builds the per-mission preference keys for the reply, record and refresh times, and is the
     * id sent by requestRefresh; list pages are loaded with getMissionId() or
     * mission.getMissionId() instead.
     */
    protected long missionId;
    /**
     * Passed to ExecuteMissionActivity by the do-work button, but only when it is not empty.
     */
    protected String qrcodeId;
    /**
     * Always passed to ExecuteMissionActivity as "location_id", even while it still holds its
     * default of 0.
     */
    protected long locationId;

    /**
     * Inflated by initFooter and added below the list rows; it holds assignButton.
     */
    protected View footerView;
    /**
     * Inflated by initHeader and added above the list rows. Every mission text view lives inside
     * it, including the reply_top area that getContentView returns.
     */
    protected View headerView;

    /**
     * The mission update time sent with the next refresh. It starts at 0 and keeps its last value
     * when the mission has no update time of its own.
     */
    private long updateTime;
    protected Button assignButton;
    protected boolean hasLoaded = false;
    /**
     * One-based number of the last equipment page loaded. loadMoreRecords raises it before a
     * download and lowers it again on failure, refreshes reset it to 1, and updateMission reloads
     * pages 1 through this value.
     */
    protected int pageIndex = 1; // 页码
    /**
     * Rows per page. With pageIndex 3, updateMission rebuilds the list from three loads of up to
     * 10 rows each.
     */
    private final int pageSize = 10;
    /**
     * The no-scan button only proceeds while this is 0; any other value shows the
     * no_qrcode_work_forbid toast instead.
     */
    protected int scanState = 0; // 当前获取二维码的状态

    /**
     * getShareUrl fills %1$d with getRelationId() as a Long, so relation id 42 gives mid=42 at the
     * end of the path.
     */
    protected String shareUrlFormat = "share/pages/detection_upkeep_mission_detail.html?mid=%1$d";

    @Override
    protected void initData() {
        initWeChatApi();
        setContentView(R.layout.activity_maintenance_mission_detail);
        // Registers this activity for the @Subscribe onEvent handler below; onDestroy unregisters
        // it to match.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialogUtil(this);

        // The title view must be set up before the header, footer and buttons, and initViews
        // must run after initHeader and initFooter, because it adds those views to the list and
        // uses assignButton.
        initTitleBar();
        initViews();

        // Called only after the views exist, because showMission and the bind methods write
        // straight into the header views and the list.
        loadMission();
        // Clears any notification posted under id 2000 once this page is open.
        EwinApplication.getInstance().getNotificationManager().cancel(2000);
    }

    @Override
    protected String getBuildingId() {
        // Gives an empty string until a mission has been loaded.
        return mission != null ? mission.getBuildingId() : "";
    }

    @Override
    protected View getContentView() {
        // This is the same reply_top view that onActivityResult and requestRefresh pass to
        // bindViews after rebinding.
        return headerView.findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        // Taken from the activity layout itself, not from the list's headerView.
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected List<Reply> getReplies() {
        // Replies are keyed by the mission id together with relation type 8.
        return ReplyManager.getInstance().listReplies(getRelationId(), getRelationType());
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        return MissionManager.getInstance().getMissionParticipants(getRelationId());
    }

    @Override
    protected long getRelationId() {
        // The relation id comes from the subclass through getMissionId(), so replies,
        // participants and the share URL all use it.
        return getMissionId();
    }

    @Override
    protected int getMaintenanceType() {
        return getRelationType();
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        // 处理这个返回结果
        if (mission != null) {
            mission.addReplyAtFirst(reply); // 将其添加到最前面
            if (mission.getMaintenanceTypeId().intValue() == 3) {
                EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
            } else {
                EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
            }
        }

    }

    @Override
    protected void onDeleteSucceeded() {
        mission.setReplies(getReplies());
        if (mission.getMaintenanceTypeId().intValue() == 3) {
            EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
        } else {
            EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 9119) { // 修改任务完成
            MaintenanceMission n = (MaintenanceMission) data.getSerializableExtra("mission");
            if (n != null) {
                mission = n;
                bindMissionData();
                initRecordList();
                refreshMaterialApplies();
                bindViews(headerView.findViewById(R.id.reply_top));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name is fixed to this base class's simple name, so every subclass reports under
        // the same name; onPause ends the same name.
        MobclickAgent.onPageStart(BaseMaintenanceMissionDetailActivity.class.getSimpleName()); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaseMaintenanceMissionDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in initData, so events stop reaching a
        // finished page.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {

        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.mission_detail);

        // The title's left button finishes through goBack, the same path as the back key.
        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initViews() {
        // Both views must be inflated first, because the list attaches them below and assignButton
        // is found inside the footer.
        initHeader();
        initFooter();

        scanButton = (Button) findViewById(R.id.scan);
        noScanButton = (Button) findViewById(R.id.no_scan);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_ll);
        doWorkButton = (Button) findViewById(R.id.do_work);


        refreshListView = (PullToRefreshListView) findViewById(R.id.maintenance_record);
        // The header and footer are added here, before initRecordList sets an adapter on the list.
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.getRefreshableView().addFooterView(footerView);

        // OnRefreshListener2 separates the two gestures: pulling down refetches the whole mission,
        // and pulling up loads the next page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 表明是上拉，获取更多
                loadMoreRecords();

            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner with type 13. No result is awaited here.
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(BaseMaintenanceMissionDetailActivity.this, intent);
            }
        });

        noScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location picker is reachable only while scanState is 0.
                if (scanState == 0) {
                    // Status -1 is the value deleteMission writes; here it blocks the picker with
                    // the canceled toast.
                    if (mission.getStatus().intValue() == -1) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_canceled);
                    } else {
                        List<MaintenanceMissionEquipment> equipments = MissionManager.getInstance().getMissionEquipments(mission.getMissionId().longValue());
                        Intent in;
                        // Maintenance type 2 opens the detection location picker, and any other
                        // type opens the upkeep one.
                        if (mission.getMaintenanceTypeId().intValue() == 2) {
                            in = new Intent(BaseMaintenanceMissionDetailActivity.this, SelectDetectionLocationActivity.class);
                        } else {
                            in = new Intent(BaseMaintenanceMissionDetailActivity.this, SelectUpkeepLocationActivity.class);
                        }

                        in.putExtra("mission_building_id", mission.getBuildingId());
                        in.putExtra("mission_id", mission.getMissionId());
                        in.putExtra("type", mission.getMaintenanceTypeId());
                        // Collects the distinct, non-zero location ids of the mission's equipment,
                        // so equipment at locations 5, 5, 0 and 7 yields [5, 7]. The extra is
                        // attached only when at least one id is found. The local locationId
                        // shadows the field, and the field stays unchanged.
                        if (equipments != null && equipments.size() > 0) {
                            List<Long> locationIds = new ArrayList<Long>();
                            for (MaintenanceMissionEquipment equipment : equipments) {
                                long locationId = EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId());
                                if (locationId != 0 && !locationIds.contains(locationId)) {
                                    locationIds.add(locationId);
                                }
                            }
                            if (locationIds.size() > 0) {
                                // The ArrayList is passed as a Serializable extra, since Intent
                                // has no overload for a List of Long.
                                in.putExtra("location_ids", (Serializable) locationIds);
                            }

                        }

                        PageNavigator.startActivitySlide(BaseMaintenanceMissionDetailActivity.this, in);
                    }
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });

        doWorkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(BaseMaintenanceMissionDetailActivity.this, ExecuteMissionActivity.class);
                // The QR code id goes in only when it is set, while the location id is always
                // sent.
                if (!StringUtils.isEmpty(qrcodeId)) {
                    in.putExtra("qrcode_id", qrcodeId);
                }
                in.putExtra("location_id", locationId);

                PageNavigator.startActivitySlide(BaseMaintenanceMissionDetailActivity.this, in);
            }
        });

        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create screen with the current mission and a title chosen by type (3
                // for upkeep, any other for detection). Request code 9119 routes the edited
                // mission back to onActivityResult.
                Intent in = new Intent(BaseMaintenanceMissionDetailActivity.this, CreateMaintenanceMissionActivity.class);
                in.putExtra("mission", mission);
                in.putExtra("title", mission.getMaintenanceTypeId().intValue() == 3 ? getString(R.string.assign_upkeep_miss) : getString(R.string.assign_detection_miss));
                in.putExtra("maintenance_type", mission.getMaintenanceTypeId().intValue());
                PageNavigator.startActivityForResultSlide(BaseMaintenanceMissionDetailActivity.this, in, 9119);
            }
        });

    }

    protected void showMission() {
        // Does nothing until a mission is set. Material applies are refreshed first, then the
        // header fields, then a new list adapter.
        if (mission != null) {
            refreshMaterialApplies();
            bindMissionData();
            initRecordList();
        }
    }

    private void initFooter() {
        // Inflated with a null parent because the list attaches it later in initViews.
        footerView = getLayoutInflater().inflate(R.layout.activity_maintenance_mission_detail_footer, null);
        assignButton = (Button) footerView.findViewById(R.id.assign_btn);

    }

    private void initHeader() {
        // Only looks up the header's views; values are filled in later by bindMissionData and
        // updateMission.
        headerView = getLayoutInflater().inflate(R.layout.activity_maintenance_mission_detail_header, null);

        equipmentNameText = (TextView) headerView.findViewById(R.id.equipment_name);
        createTimeText = (TextView) headerView.findViewById(R.id.create_time);
        creatorText = (TextView) headerView.findViewById(R.id.creator);
        cutoffTimeText = (TextView) headerView.findViewById(R.id.cutoff_time);
        allEquipmentCountText = (TextView) headerView.findViewById(R.id.all_equipment_count); // 总设备

        doneEquipmentCountText = (TextView) headerView.findViewById(R.id.done_equipment_count1); // 完成
        statusText = (TextView) headerView.findViewById(R.id.status);

        executorText = (TextView) headerView.findViewById(R.id.mission_executor);
        creatorIcon = (RoundImageView) headerView.findViewById(R.id.icon);

        doneEquipmentCountTitleText = (TextView) headerView.findViewById(R.id.done_equipment_count_title);
        totalEquipmentCountTitleText = (TextView) headerView.findViewById(R.id.total_equipment_count_title);
        totalQuantityText = (TextView) headerView.findViewById(R.id.total_equipment_count);
        doneQuantityText = (TextView) headerView.findViewById(R.id.done_equipment_count);
        noteText = (TextView) headerView.findViewById(R.id.note);

        executorTitleText = (TextView) headerView.findViewById(R.id.executor_title);
        missionSequenceText = (TextView) headerView.findViewById(R.id.mission_sequence);
        locationText = (TextView) headerView.findViewById(R.id.location);
        cyclesText = (TextView) headerView.findViewById(R.id.cycles);

    }

    private void bindMissionData() {
        // The whole binding sits in one try, so an exception at any field leaves the fields after
        // it unbound; the exception is printed and reported to analytics.
        try {
            Building building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            // Falls back to the unknown-location text when the building id has no local building.
            locationText.setText(building != null ? building.getBuildingName() : getString(R.string.unknown_location));

            missionSequenceText.setText(StringUtils.isEmpty(mission.getMissionSequence()) ? getString(R.string.none) : mission.getMissionSequence());
            // The record-type name is inserted into the done-count, total-count and executor
            // titles.
            String recordTypeName = RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId().intValue(), getApplicationContext());
            doneEquipmentCountTitleText.setText(String.format(getString(R.string.done_equipment_count_format), recordTypeName));
            totalEquipmentCountTitleText.setText(String.format(getString(R.string.total_equipment_count_format), recordTypeName));
            executorTitleText.setText(String.format(getString(R.string.executor_format), recordTypeName));

            createTimeText.setText(DateUtils.formatShortTime(mission.getCreateTime().getTime()));
            executorText.setText(UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()));

            cutoffTimeText.setText(DateUtils.formatDateOnly(mission.getCutoffTime().getTime()));
            totalQuantityText.setText(String.format(getString(R.string.quantity_format), mission.getEquipmentQuantity()));
            doneQuantityText.setText(String.format(getString(R.string.quantity_format), mission.getCompletedQuantity()));
            noteText.setText(StringUtils.isEmpty(mission.getNote()) ? getString(R.string.none) : mission.getNote());

            allEquipmentCountText.setText(String.valueOf(mission.getEquipmentQuantity()));
            doneEquipmentCountText.setText(String.valueOf(mission.getCompletedQuantity()));

            // With no cycle days (null or 0) the cycle option name is shown, or "none" when there
            // is no cycle either. Otherwise the day count is formatted: 7 cycle days shows
            // day_format with 7.
            if (mission.getMissionCycleDays() == null || mission.getMissionCycleDays().intValue() == 0) {
                cyclesText.setText(mission.getMissionCycle() == null ? getString(R.string.none) : MissionUtils.getCycleOption(mission.getMissionCycle().intValue()).getName());
            } else {
                cyclesText.setText(String.format(getString(R.string.day_format), mission.getMissionCycleDays()));
            }

            // 设备类型
            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(mission.getEquipmentTypeId()); // 获取设备类型
            // Uses the unknown-equipment text when the type id has no local equipment type.
            if (equipmentType == null) {
                equipmentNameText.setText(R.string.unknown_equipment);
            } else {
                equipmentNameText.setText(equipmentType.getEquipmentTypeName());
            }
            // Without a creator id, the default avatar and "none" are shown instead of a looked-up
            // user.
            if (mission.getCreatorId() != null) {
                User creator = UserManager.getInstance().findUser(mission.getCreatorId());
                creatorText.setText(UserUtils.getUserName(creator, BaseMaintenanceMissionDetailActivity.this));
                UserUtils.loadAvatar(BaseMaintenanceMissionDetailActivity.this, creatorIcon,creator);
            } else {
                creatorIcon.setImageResource(R.drawable.avatar_default);
                creatorText.setText(R.string.none);
            }
            // The status text is set last, after all other fields have been bound.
            updateStatusView();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    private void initRecordList() {
        // The first page is loaded with the id from getMissionId(), and later reloads use
        // mission.getMissionId(); both are expected to name the same mission.
        List<MaintenanceMissionEquipment> equipments = MissionManager.getInstance().loadMissionEquipments(getMissionId(), pageIndex, pageSize);
        // The log line calls size() on the result, so this path needs loadMissionEquipments to
        // return a list.
        Log.d("Detail", "initMaintenanceRecord equipment size:" + equipments.size());
        // Each call builds a new adapter and sets a new item listener, dropping any rows paged in
        // through the old adapter.
        recordAdapter = new MaintenanceMissionEquipmentAdapter(equipments, getApplicationContext());
        refreshListView.setAdapter(recordAdapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header view, so with one header a tap at position 1
                // maps to row 0. A tap on the header gives -1, and a tap on the footer lands past
                // the last row; both are ignored by the range check.
                int pos = position - refreshListView.getRefreshableView().getHeaderViewsCount();
                if (pos > -1 && pos < recordAdapter.getCount()) {
                    MaintenanceMissionEquipment equipment = (MaintenanceMissionEquipment) recordAdapter.getItem(pos);
                    MaintenanceRecord record = equipment.getRecord(); // 记录
                    // A row with no record only shows a toast naming the record type. A row with a
                    // record opens its detail page, with a title built from the same type name.
                    if (record == null) {
                        ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.equipment_no_maintenance_format), RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId().intValue(), getApplication())));
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MaintenanceRecordDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title",
                                String.format(getApplication().getResources()
                                .getString(R.string.record_details), RecordTypeHelper.getRecordTypeName(mission.getMaintenanceTypeId().intValue(), getApplication())));
                        bundle.putSerializable("maintenance_record", record);
                        intent.putExtras(bundle);
                        PageNavigator.startActivitySlide(BaseMaintenanceMissionDetailActivity.this, intent);
                    }
                }

            }
        });
    }


    /**
     * Runs on the main thread for every MaintenanceMissionDetailEvent. 9116 applies an updated
     * mission with the same id, 9122 shows the page that loadMoreRecords just downloaded, 9121
     * resets to page 1, 9118 asks to delete and 9925 opens the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaintenanceMissionDetailEvent event) {
        switch (event.getEventType()) {
            case MaintenanceMissionDetailEvent.RefreshReplyCount:
                refreshReplies();
                break;
            case 9116:
                MaintenanceMission updatedMission = (MaintenanceMission) event.getValue();
                // Only an update for the mission on screen is applied; updateMission checks the id
                // again itself.
                if (mission.getMissionId().longValue() == updatedMission.getMissionId().longValue()) {
                    updateMission(updatedMission);
                }
                break;
            case 9122: {
                // loadMoreRecords raises pageIndex before the download, so this reads the new page
                // back from local storage. An empty page means no more rows exist, and
                // showLoadDone stops further pull-up loads.
                List<MaintenanceMissionEquipment> equipments = MissionManager.getInstance().loadMissionEquipments(mission.getMissionId().longValue(), pageIndex, pageSize);
                if (equipments != null && equipments.size() != 0) {
                    showRecords(equipments);
                } else {
                    showLoadDone();
                }
                break;
            }
            case 9121:
                onRefreshSuccess();
                break;
            case MaintenanceMissionDetailEvent.RefreshGroupUserCount:
                refreshParticipants();
                break;
            // Participant counts are refreshed first. If the removed user is the signed-in user,
            // the mission is then dropped from its list and the page closes.
            case MaintenanceMissionDetailEvent.RemoveParticipant: {
                refreshParticipants();
                // 事件指向当前用户时移除任务并关闭页面
                if ((long) event.getValue() == EwinApplication.getUserUniqueId()) {
                    // Missions with status 0 are removed from the active list fragment, and any
                    // other status from the history fragment, both with code 9118.
                    if (mission.getMaintenanceTypeId().intValue() == 2) { // 检测任务
                        if (mission.getMissionStatus().intValue() == 0) {
                            EventBus.getDefault().post(new DetectionFragmentEvent(9118, mission));
                        } else {
                            EventBus.getDefault().post(new DetectionHistoryFragmentEvent(9118, mission));
                        }
                    } else {
                        if (mission.getMissionStatus().intValue() == 0) {
                            EventBus.getDefault().post(new UpkeepFragmentEvent(9118, mission));
                        } else {
                            EventBus.getDefault().post(new UpkeepHistoryFragmentEvent(9118, mission));
                        }
                    }
                    PageNavigator.finishActivitySlide(this);
                }
                break;
            }
            case MaintenanceMissionDetailEvent.LoadError:
                // Value 0 shows the no-network toast and any other status the server-error toast;
                // loadMoreRecords posts this event with its failure status.
                if ((int) event.getValue() == 0) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                }
                // Ends the pull-up indicator that loadMoreRecords left running.
                refreshListView.onRefreshComplete();
                break;
            case MaintenanceMissionDetailEvent.AddMaterial:
                onRefreshEvent();
                break;
            case 9923:
                // Same toasts as LoadError, but the refresh indicator is left as it is.
                if ((int) event.getValue() == 0) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                }
                break;
            case 9118:
                confirmDeleteMission();
                break;
            case 9925:
                editMission();
                break;
            default:
                break;
        }
    }

    private void onRefreshEvent() {
        // Adding material triggers a full mission refresh, so new material relations are fetched.
        requestRefresh();
    }

    private void loadMoreRecords() {
        // With no mission loaded, there is nothing to page, so the indicator is just closed after
        // 200 ms.
        if (mission == null) {
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            }, 200);
        } else {
            // Raised before the request: from page 2 this asks for page 3, and a failure puts it
            // back to 2 so the next pull asks for page 3 again.
            pageIndex++;
            RecordDownloader.getMaintenanceRecordsByMission(mission.getMissionId().longValue(), pageIndex, pageSize, new RecordDownloader.MaintenanceRecordCallback() {
                @Override
                public void onSuccess(List<MaintenanceRecord> records) {
                    // The downloaded list is not used here; the 9122 handler reads the stored page
                    // back through MissionManager.
                    EventBus.getDefault().post(new MaintenanceMissionDetailEvent(9122));
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    pageIndex--; // 下载出错
                    EventBus.getDefault().post(new MaintenanceMissionDetailEvent(MaintenanceMissionDetailEvent.LoadError, status));
                }
            });
        }
    }

    private void onRefreshSuccess() {
        // A refresh restarts paging, so the adapter is left holding only page 1.
        pageIndex = 1;
        List<MaintenanceMissionEquipment> equipments = MissionManager.getInstance().loadMissionEquipments(mission.getMissionId().longValue(), pageIndex, pageSize);
        Log.d("Detail", "refreshSuccess equipment size:" + equipments.size());
        recordAdapter.replaceEquipments(equipments);
        refreshListView.onRefreshComplete();
        // Turns pull-up back on, which showLoadDone switches off after the last page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshMaterialApplies();
    }

    private void showRecords(List<MaintenanceMissionEquipment> equipments) {
        if (equipments != null) {
            // New rows are appended to the existing list; the indicator closes after 200 ms.
            recordAdapter.addEquipments(equipments);
        }
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 200);
    }

    private void showLoadDone() {
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
                // After one second the list allows only pull-down, so no more pages are requested
                // until onRefreshSuccess sets the mode back to BOTH.
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, 1000);
    }

    /**
     * 编辑
     */
    private void editMission() {
        // Editing is refused when the mission status is 2, or when the cutoff falls before the
        // start of today. A cutoff at any time today is not before that start, so it still allows
        // editing; a cutoff yesterday does not.
        Date currentTime = DateUtils.startOfToday();
        // 编辑
        if (mission.getMissionStatus().intValue() == 2 || (mission.getCutoffTime() != null && currentTime.after(mission.getCutoffTime()))) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_expired);
            return;
        }
        Intent in = new Intent(getApplicationContext(), CreateMaintenanceMissionActivity.class);
        in.putExtra("mission", mission);
        in.putExtra("maintenance_type", mission.getMaintenanceTypeId().intValue());
        // Uses the same 9119 request code as the assign button, so the edited mission returns
        // through onActivityResult.
        PageNavigator.startActivityForResultSlide(this, in, 9119);
    }

    /**
     * 确认删除任务
     */
    private void confirmDeleteMission() {
        ConfirmDialog dialog = new ConfirmDialog(BaseMaintenanceMissionDetailActivity.this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Object value) {
                        // Only the confirm button deletes; cancel, a touch outside or the back key
                        // just closes the dialog.
                        deleteMission();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, getResources().getString(R.string.confirm), getResources().getString(
                R.string.cancel));

        dialog.setMessage(getString(R.string.confirm_delete_mission));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 删除任务
     */
    private void deleteMission() {
        // On success the mission is marked with status -1 and saved locally with its material
        // relations cleared. Material and list fragments are notified, and for type 3 the upkeep
        // count is lowered, for other types the detection unread count. The page then closes 200
        // ms later.
        MissionUtils.deleteMission(mission.getMissionId().longValue(), new SaveListener() {
            @Override
            public void onSuccess(Object value) {
                successTip = new TipDialogHelper(BaseMaintenanceMissionDetailActivity.this);
                successTip.showCustomTipRes(R.string.delete_success);
                mission.setStatus(-1);
                MaterialManager.getInstance().clearRelations(mission.getMissionId().longValue(), mission.getMaintenanceTypeId().intValue());
                MissionManager.getInstance().saveMission(mission);
                EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaintenanceMaterialRelation));
                if (mission.getMaintenanceTypeId().intValue() == 3) {
                    EventBus.getDefault().post(new UpkeepFragmentEvent(9118, mission));
                    UpkeepPrefs.reduceCount(1);
                    EventBus.getDefault().post(new UpkeepEvent(UpkeepEvent.RefreshMissionCount));
                } else {
                    EventBus.getDefault().post(new DetectionFragmentEvent(9118, mission));
                    DetectionUnreadStore.decreaseCount(1);
                    EventBus.getDefault().post(new DetectionEvent(110));
                }
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        successTip.dismissCustomTip();
                        PageNavigator.finishActivitySlide(BaseMaintenanceMissionDetailActivity.this);
                    }
                }, 200);
            }

            @Override
            public void onStart() {
                // onStart and onFailed only show a toast; the mission and the page stay unchanged.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same slide finish as the title button.
        goBack();
    }

    private void goBack() {
        PageNavigator.finishActivitySlide(this);
    }

    private void updateMission(MaintenanceMission m) {
        // Ignores updates for any other mission, then refreshes only the counts, executors, status
        // and material applies, without rebinding the other header fields.
        try {
            if (m.getMissionId().longValue() != mission.getMissionId().longValue()) {
                return;
            }
            mission = m;
            totalQuantityText.setText(String.format(getString(R.string.quantity_format), mission.getEquipmentQuantity()));
            doneQuantityText.setText(String.format(getString(R.string.quantity_format), mission.getCompletedQuantity()));
            allEquipmentCountText.setText(String.valueOf(mission.getEquipmentQuantity()));
            doneEquipmentCountText.setText(String.valueOf(mission.getCompletedQuantity()));
            executorText.setText(UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()));
            updateStatusView();
            refreshMaterialApplies();
            // The reload covers every page up to the current pageIndex, so rows already paged in
            // stay in the adapter contents.
            List<MaintenanceMissionEquipment> equipments = new ArrayList<MaintenanceMissionEquipment>();
            // With pageIndex 3, this runs three loads (pages 1, 2 and 3) and the adapter gets
            // their rows in order.
            for (int i = 1; i <= pageIndex; i++) {
                equipments.addAll(MissionManager.getInstance().loadMissionEquipments(mission.getMissionId().longValue(), i, pageSize));
            }
            Log.d("Detail", "esume equipment size:" + equipments.size());
            recordAdapter.replaceEquipments(equipments);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }
    private void updateStatusView() {
        // The checks run in order, so mission status 1 is shown as done even when status is -1.
        // Statuses 1 and -1 use gray; 2 and 0 use red. Any other combination hides the status
        // text.
        if (this.mission.getMissionStatus().intValue() == 1) {
            statusText.setText(R.string.status_mission_done);
            statusText.setTextColor(getResources().getColor(R.color.gray));
        } else if (mission.getStatus().intValue() == -1) {
            statusText.setText(R.string.status_mission_canceled);
            statusText.setTextColor(getResources().getColor(R.color.gray));
        } else if (mission.getMissionStatus().intValue() == 2) {
            statusText.setText(R.string.status_mission_expire);
            statusText.setTextColor(getResources().getColor(R.color.red));
        } else if (mission.getMissionStatus().intValue() == 0) {
            statusText.setText(R.string.status_mission_un_done);
            statusText.setTextColor(getResources().getColor(R.color.red));
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Supplies the relation id for replies, participants and sharing, the id for the first page in
     * initRecordList, and the value requestRefresh checks.
     */
    protected abstract long getMissionId();

    /**
     * 下拉刷新任务详情
     */
    private void requestRefresh() {
        // A mission id that is not positive ends the pull indicator.
        if (getMissionId() <= 0) {
            refreshListView.onRefreshComplete();
        }

        if (this.mission != null && this.mission.getUpdateTime() != null) {
            updateTime = this.mission.getUpdateTime().getTime();
        }

        long replyUpdateTime = SharedPreferencesUtil.getLong(
                getApplicationContext(), missionId + "_maintenance_reply_update_time",
                EwinApplication.getAccountCompanyKey()); // 回复更新时间
        long recordUpdateTime = SharedPreferencesUtil.getLong(
                getApplicationContext(), missionId + "_maintenance_record_update_time",
                EwinApplication.getAccountCompanyKey()); // 记录更新时间

        MissionUtils.fetchMissionsByUpdateTime(missionId, updateTime, replyUpdateTime, recordUpdateTime, new SaveListener() {
            @Override
            public void onSuccess(Object value) {
                // Saved as soon as the call succeeds, before the result is processed, so an
                // exception below does not undo it.
                saveRefreshTime(System.currentTimeMillis()); // 保存最后更新时间

                try {
                    pageIndex = 1;
                    if (value != null) {
                        MaintenanceMissionDetail result = (MaintenanceMissionDetail) value;
                        MissionManager.getInstance().saveMaintenanceRecords(result.getRecords());
                        MissionManager.getInstance().updateCompletedQuantity(missionId, result.getCompletedQuantity());

                        ObserverManager.getInstance().replaceObserverUsers(String.valueOf(missionId), 8,
                                result.getObservers());
                        if (mission != null) {
                            // Relations are bound with the loaded mission's type here. If no
                            // mission was loaded yet, the block below uses the type of the fetched
                            // mission, so only one of the two runs.
                            MaterialManager.getInstance().bindMaintenanceRelations(missionId, mission.getMaintenanceTypeId().intValue(), result.getMaterialRelationIds());
                        }

                        ReplyManager.getInstance().saveReplies(result.getReplies());

                        if (result.getMission() != null) {
                            if (mission == null) {
                                MaterialManager.getInstance().bindMaintenanceRelations(missionId, result.getMission().getMaintenanceTypeId().intValue(), result.getMaterialRelationIds());
                            }
                            mission = result.getMission();
                            // 判断任务是否已经删除
                            if (mission.getStatus().intValue() == -1) {
                                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.mission_is_delete));
                            }
                            MissionManager.getInstance().saveMission(result.getMission());
                            if (result.getMission() != null && result.getMission().getExecutors() != null && result.getMission().getExecutors().size() > 0) {
                                List<User> list = result.getMission().getExecutors();
                                // Executor users are ensured locally before they are assigned to
                                // the mission.
                                UserManager.getInstance().ensureUsers(list);
                                MissionExecutorManager.getInstance().assignExecutors(missionId, mission.getMaintenanceTypeId().intValue(), result.getMission().getExecutors());
                            }
                        }

                        // The page is rebound from the saved data, then the reply area, then
                        // material bills.
                        showMission();
                        bindViews(getContentView());
                        syncMaterialBills(true);
                        // The first record's maintenance time becomes the record timestamp sent
                        // with the next refresh; an empty list keeps the old one.
                        if (result.getRecords() != null && result.getRecords().size() > 0) {
                            List<MaintenanceRecord> list = result.getRecords();
                            SharedPreferencesUtil.putLong(
                                    getApplicationContext(), missionId + "_maintenance_record_update_time",
                                    list.get(0).getMaintenanceTime().getTime(), EwinApplication.getAccountCompanyKey()); // 保存时间
                        }
                        if (result.getReplies() != null && result.getReplies().size() > 0) {
                            SharedPreferencesUtil.putLong(
                                    getApplicationContext(), missionId + "_maintenance_reply_update_time",
                                    result.getReplies().get(0).getReplyTime().longValue(), EwinApplication.getAccountCompanyKey()); // 保存时间
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getApplicationContext(), e);
                }

                // Reached whether or not processing threw, since the try above catches every
                // exception.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
                refreshListView.onRefreshComplete();
            }
        });
    }

    long getRefreshTime() {
        // Reads the value saveRefreshTime writes: missionId 42 uses the key
        // maintenance_mission_for_42_refresh_time_key.
        return SharedPreferencesUtil.getLong(getApplicationContext(), "maintenance_mission_for_" + missionId + "_refresh_time_key", EwinApplication.getAccountCompanyKey());
    }

    private void saveRefreshTime(long time) {
        SharedPreferencesUtil.putLong(getApplicationContext(), "maintenance_mission_for_" + missionId + "_refresh_time_key", time, EwinApplication.getAccountCompanyKey());
    }

    /**
     * Subclass hook, called once from initData after all views are set up.
     */
    protected abstract void loadMission();

    /**
     * Subclass hook, called from showMission, onActivityResult, onRefreshSuccess and
     * updateMission.
     */
    protected abstract void refreshMaterialApplies();

    @Override
    protected String getShareTitle() {
        // Maintenance type 2 gives the detection title, and any other type the upkeep title.
        return getString(mission.getMaintenanceTypeId().intValue() == 2 ? R.string.detection_mission : R.string.upkeep_mission);
    }

    @Override
    protected String getShareDescription() {
        // Reuses the equipment name, cutoff and cycle texts already bound in the header, so it
        // reflects the last bindMissionData; with no mission it is empty.
        return mission != null ? "" + String.format(getString(R.string.maintenance_description_format),
                getString(mission.getMaintenanceTypeId().intValue() == 2 ? R.string.detection : R.string.upkeep), // 类型
                equipmentNameText.getText().toString(), // 设备名称
                DateUtils.formatDateOnly(mission.getStartTime().getTime()), // 时间
                cutoffTimeText.getText().toString(), // 到期时间
                cyclesText.getText().toString() // 循环
        ) : "";
    }

    @Override
    protected String getShareUrl() {
        // The formatted path from shareUrlFormat is appended to a fixed host prefix.
        return "http://www.service.example/" + String.format(shareUrlFormat, Long.valueOf(getRelationId()));
    }

    @Override
    protected boolean isShareEnabled() {
        // Sharing is reported as off for every subclass unless one overrides this.
        return false;
    }

    protected boolean openSelectAtUser() {
        return true;
    }

    @Override
    protected int getRelationType() {
        // The same 8 is the observer type that requestRefresh passes to ObserverManager, and it
        // keys replies through getReplies.
        return 8;
    }

    @Override
    protected void refreshContent() {

    }
}
