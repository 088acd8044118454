/*
 * Shows one malfunction report and drives its workflow: taking or assigning it, executing,
 * cancelling or rejecting, picking confirmers, and confirming or rejecting the finished work.
 * initData loads the report from the local store by the intent's id, then scheduleRefresh decides
 * whether to start a server pull, and syncFromServer saves the pulled detail locally before
 * reloading and redrawing. loadExtraData maps the report's troubleStatus to the visible buttons,
 * and the click listeners branch on the same status and on the user's role to open child pages or
 * dialogs. Changes that alter counts post EventBus events so list screens update, while
 * MalfunctionProcessEvent messages received on the main thread reload this page. The shared state
 * is the report field and troubleId, which an upload-finished event can replace with a new id.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.ExecuteMissionActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.bean.MalfunctionReportDetail;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.DeleteListener;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Reply;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.AssignMalfunctionReportHistoryEvent;
import com.welretor.event.MalfunctionMissionHistoryListEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.event.ReportMissionEvent;
import com.welretor.event.TakeMalfunctionsEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.ObserverManager;
import com.welretor.manager.ReplyManager;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.MalfunctionReportApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.PostingTaskChecker;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.ReportMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.BundleJsonReader;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.CheckBoxConfirmDialog;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 报障处理页(整合接单页,孤立操作页,确认页)
 */
public class MalfunctionProcessActivity extends BaseMalfunctionDetailActivity {

    /**
     * Shows the posting text while a confirmation or rejection of finished work is sent. The
     * inherited progressDialog covers the report and mission cancel and reject calls instead.
     */
    protected ProgressDialogUtil postingDialog;

    /**
     * Id of the report on show. It comes from the intent, may be replaced by the bundle JSON in
     * initData or by an upload event, and keys every store lookup and server call on this page. A
     * negative id marks a report that exists only locally, as cancelReport shows.
     */
    private long troubleId;
    /**
     * Cached report, reloaded from MalfunctionManager after each change. It is null until loaded,
     * and most button and getter code checks it before use.
     */
    private MalfunctionReport report;
    /**
     * Qrcode id from the intent, passed on unchanged to ExecuteMissionActivity.
     */
    private String qrcodeId;

    /**
     * 是否仅执行任务
     */
    private boolean isDoWork = false;
    /**
     * 是否为接单状态
     */
    private boolean isTakeMalfunction = false;
    /**
     * Work config read at init. The no-scan button only continues when it is 0; any other value
     * shows the no_qrcode_work_forbid toast.
     */
    private int qrcodeWorkMode;

    /**
     * Preferences key holding the time of the last successful server pull for this report, which
     * scheduleRefresh uses to throttle pulls. It is built once in initData from the id at that
     * moment.
     */
    private String refreshKey;
    /**
     * 以报障de对应设备的二维码
     */
    private String equipmentQrcode;

    /**
     * Set to true when neither the report nor its equipment carries a qrcode id. The shown code
     * only ever sets it to true, never back to false.
     */
    private boolean qrcodeMatched = false;
    /**
     * When true, scheduleRefresh starts a pull regardless of the 10-minute throttle. It is set
     * from the intent, when no local detail exists, or on a pull-down refresh event.
     */
    private boolean refresh = false;
    /**
     * 报障的最后更新时间
     */
    private long lastUpdateTime;

    /**
     * Tip helper used by the failure branches and by the confirm and reject success paths, which
     * show a custom tip and dismiss it after a second.
     */
    private TipDialogHelper toaster;

    /**
     * Preference key recording that the user ticked the box on the select-confirmer tip, so
     * showPendingTips skips that tip from then on.
     */
    private String selectConfirmTipKey = MalfunctionProcessActivity.class.getSimpleName()
            +"_Select_Confirm_User";

    /**
     * Preference key for the same don't-show-again flag on the confirm tip.
     */
    private String confirmTipKey = MalfunctionProcessActivity.class.getSimpleName()
            +"Confirm";

    /**
     * Limits the pending tips to one dialog per activity instance, even though showPendingTips
     * runs on each resume and after each successful sync.
     */
    private boolean tipShown = false;

    /**
     * When returning from a child page such as execute or confirm, the circulation list is refilled
     * and material relations are reloaded without a full server pull.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        fillCirculations();
        syncMaterialBills(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers this instance for MalfunctionProcessEvent delivered on the main thread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        toaster = new TipDialogHelper(this);
        postingDialog = new ProgressDialogUtil(this);

        qrcodeWorkMode = EwinApplication.getWorkConfig(4);
        // A missing extra gives 0, which the branches below treat as having no id.
        troubleId = getIntent().getLongExtra("trouble_id", 0);
        refresh = getIntent().getBooleanExtra("refresh", false);
        // 是否为仅执行
        isDoWork = getIntent().getBooleanExtra("is_do_work", false);
        isTakeMalfunction = getIntent().getBooleanExtra("is_take_malfunction", false);
        // 二维码
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        // For example, id 57 gives the class simple name followed by 57 as the key.
        refreshKey = MalfunctionProcessActivity.class.getSimpleName() + "" + troubleId;

        // 消息栏通知取消
        EwinApplication.getInstance().getNotificationManager().cancel(4000);
        EwinApplication.getInstance().getNotificationManager().cancel(5000);

        // Only a non-zero id is looked up. Details are drawn right away from the local copy, so
        // the page shows data before any server pull.
        if (troubleId != 0) {
            report = MalfunctionManager.getInstance().loadReport(troubleId);
            if (report != null) {
                fillDetails();
            }
        }
        if (report != null) {
            // 获取设备二维码数据
            equipmentQrcode = EquipmentManager.getInstance().getQrcodeId(report.getEquipmentId());
            // A report without its own qrcode whose equipment has none either needs no scan match,
            // so qrcodeMatched starts true.
            if (StringUtils.isEmpty(report.getQrcodeId()) && StringUtils.isEmpty(equipmentQrcode)) {
                qrcodeMatched = true;
            }
            // A local report with a negative id is never scheduled for a server pull.
            if (troubleId > 0) {
                scheduleRefresh();
            }
        } else if (troubleId > 0) {
            // 详情未存入数据
            refresh = true;
            scheduleRefresh();
        } else {
            // Reached when the id is 0 or negative and no local report exists. The id is then read
            // from the JSON content of the extras; 0 there still means nothing to show, so the
            // page closes with a not-found toast.
            troubleId = BundleJsonReader.readContentLong("troubleId", getIntent().getExtras());
            if (troubleId == 0) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_delete_or_not_found);
                PageNavigator.finishActivitySlide(this);
            } else {
                refresh = true;
                scheduleRefresh();
            }
        }
    }

    @Override
    protected void fillDetails() {
        super.fillDetails();

        // Listeners are set again on every fill; each call replaces the previous listeners on the
        // same buttons.
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MalfunctionProcessActivity.class.getSimpleName());
        // Tips depend on the loaded report and on button visibility, so they are retried on each
        // resume; tipShown keeps them from reappearing after the first dialog.
        showPendingTips();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MalfunctionProcessActivity.class.getSimpleName());
    }

    @Override
    protected List<Reply> getReplies() {
        // Replies are looked up by the current troubleId, so after an upload event changes the id
        // the list follows the new id.
        return ReplyManager.getInstance().listReplies(getTroubleId(), getRelationType());
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        return MalfunctionManager.getInstance().getParticipants(getTroubleId());
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        // The value 4 is also the maintenance type passed to bindMaintenanceRelations in
        // syncFromServer, so material relations saved there are found under this type.
        return 4;
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        // Both mission lists and the four report lists are told about the new reply so their reply
        // counts update. The in-memory report gets the reply prepended, so its count matches
        // without a reload.
        MalfunctionMission mission =  MalfunctionManager.getInstance().loadMission(troubleId);
        if (mission != null) {
            /* 发送任务回复数字更新的消息 */
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9119,mission));
            EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9119,mission));
        }
        if (report != null) {
            report.addReplyAtFirst(reply);

            /* 发送更新报障回复数字的消息 */
            EventBus.getDefault().post(new TakeMalfunctionsEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(9119, report));
            EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        MalfunctionMission mission =  MalfunctionManager.getInstance().loadMission(troubleId);
        if (mission != null) {
            /* 发送任务回复数字更新的消息 */
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9119,mission));
            EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9119,mission));
        }
        if(report != null){
            // The report's replies are reread from the store rather than edited in place, so the
            // deleted reply drops out before the lists are notified.
            report.setReplies(getReplies());

            /* 发送更新报障回复数字的消息 */
            EventBus.getDefault().post(new TakeMalfunctionsEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(9119, report));
            EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
        }
    }

    @Override
    protected void refreshContent() {
        // Unlike onReplyAdded, the report here is freshly loaded into a local variable, so the
        // report field is left unchanged.
        MalfunctionMission mission =  MalfunctionManager.getInstance().loadMission(troubleId);
        if (mission != null) {
           /* 发送任务回复数字更新的消息 */
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9119,mission));
            EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9119,mission));

        }
        MalfunctionReport report =  MalfunctionManager.getInstance().loadReport(troubleId);
        if(report != null){
             /* 发送更新报障回复数字的消息 */
             EventBus.getDefault().post(new TakeMalfunctionsEvent(9119, report));
             EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
             EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(9119, report));
             EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));
        }
    }

    @Override
    protected boolean isMaterialEnabled() {
        // Materials are on only for a loaded report whose status is set and is neither 0 nor 3; a
        // null status also turns them off.
        return report != null && report.getTroubleStatus() != null
                && report.getTroubleStatus() != 0
                && report.getTroubleStatus() != 3;
    }

    @Override
    protected MalfunctionReport getReport() {
        return report;
    }

    @Override
    protected MalfunctionMission getMission() {
        return report != null ? report.getMission() : null;
    }

    @Override
    protected List<MalfunctionRecord> getRecordList() {
        if (report != null) {
            return report.getRecords();
        }
        // An empty list rather than null when no report is loaded, so callers can iterate without
        // a check.
        return new ArrayList<MalfunctionRecord>();
    }

    @Override
    protected String getBuildingId() {
        // Empty string, not null, when no report is loaded.
        return report != null ? report.getBuildingId() : "";
    }

    @Override
    protected long getTroubleId() {
        return troubleId;
    }

    @Override
    protected long getRelationId() {
        return getTroubleId();
    }

    @Override
    protected String getShareDescription() {
        // Falls back to the base description until a report is loaded, then uses the report note.
        return report == null ? super.getShareDescription() : report.getNote();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MalfunctionProcessEvent event) {
        switch (event.getEventType()) {
            case MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION_UPLOADED:
                Log.d("EventBus", "接收到报障上传完成消息,接收人:MalfunctionProcessActivity");
                // The value is a pair: index 1 holds the id this page may be showing and index 0
                // the id that replaces it. For example, a page on id 40 receiving {812, 40}
                // switches to 812 and reloads, while {812, 41} is ignored.
                long[] value = (long[]) event.getValue();
                if (troubleId == value[1]) {
                    // 更新TroubleId 刷新所有数据
                    updateTroubleId(value[0]);
                }
                break;
            case MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION:
                Log.d("EventBus", "接收更新报障信息消息,接收人:MalfunctionProcessActivity");
                // 更新报障信息
                refreshReport();
                break;
            case MalfunctionProcessEvent.EVENT_REFRESH_REPLY_COUNT:
                Log.d("EventBus", "接收更新回复数字消息,接收人:MalfunctionProcessActivity");
                refreshReplies();
                break;
            case MalfunctionProcessEvent.EVENT_ASSIGN:
                Log.d("EventBus", "接收到分配完成消息,接收人:MalfunctionProcessActivity");
                // 分配反馈
                handleAssignResult((int)event.getValue());
                break;
            case MalfunctionProcessEvent.EVENT_REFRESH_GROUP_USER_COUNT:
                Log.d("EventBus", "接收更新参与人数字消息,接收人:MalfunctionProcessActivity");
                // 更新进度信息
                refreshParticipants();
                break;
            case MalfunctionProcessEvent.EVENT_REMOVE_PARTICIPANT:
                Log.d("EventBus", "接收删除参与人数字消息,接收人:MalfunctionProcessActivity");
                // 更新进度信息
                refreshParticipants();
                // Only when the removed participant is the current user are the action buttons
                // redrawn, since their visibility depends on whether canAccessMission lets the
                // user at the mission.
                if (((Long)event.getValue()) == EwinApplication.getUserUniqueId()) {
                    // 移除操作按钮
                    loadExtraData();
                }
                break;
            case MalfunctionProcessEvent.EVENT_PULL_DOWN_REFRESH_REPORT_MISSION:
                Log.d("EventBus", "接收下拉刷新报障信息消息,接收人:MalfunctionProcessActivity");
                // Setting refresh first makes scheduleRefresh skip its 10-minute throttle and its
                // skip for finished reports with records.
                refresh = true;
                // 拉取服务器
                scheduleRefresh();
                break;
        }
    }

    @Override
    protected void onRefresh() {

        // The only shown path into syncFromServer.
        syncFromServer();
    }

    /**
     * 分配反馈
     * @param result result
     */
    private void handleAssignResult(int result) {
        // 200 counts as success: one unread report leaves the counter, the page reloads from the
        // store and the report missions screen is told to refresh its counts. 406 and 304 only
        // call scheduleRefresh, which starts a pull only if the refresh flag is set or the last
        // pull is old enough; any other code shows a failure toast.
        if (result == 200) {
            // 未读报障数减1
            ReportMalfunctionCounter.decreaseCount(1);
            // 刷新报障
            refreshReport();
            // 发送更新报障数字的消息
            Log.d("EventBus", "发送更新报障数字的消息,接收人:ReportMissionsActivity");
            EventBus.getDefault().post(new ReportMissionEvent());
        } else if (result == 406) {
            scheduleRefresh();
        } else if (result == 304) {
            // 拉取服务器
            scheduleRefresh();
        } else {
            ToastHelper.showResourceToastDefault(getApplicationContext(),
                    R.string.malfunction_assign_failed);
        }
    }

    private void updateTroubleId(long troubleId) {
        // The id is swapped before refreshReport so the reload reads the report under its new id;
        // refreshKey keeps the value built from the old id.
        this.troubleId = troubleId;
        refreshReport();

    }

    public void refreshReport() {
        // A missing report ends the page with a toast and returns before anything is redrawn or
        // posted.
        report = MalfunctionManager.getInstance().loadReport(troubleId);

        if (report == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.can_not_find_mission);
            finish();

            return;
        } else {
            setReportCode(report.getTroubleSequence());
        }
        // Redraws the status first, then notifies the lists, then refills executors, records,
        // circulations, participants and finally the buttons from the reloaded report.
        fillConfirmStatus(report);
        if (report.getMission() != null) {
            /* 发送任务回复数字更新的消息 */
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9119, report.getMission()));
            EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9119, report.getMission()));
        }
        if (report != null) {
            /* 发送更新报障回复数字的消息 */
            EventBus.getDefault().post(new TakeMalfunctionsEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119, report));
            EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(9119, report));
            EventBus.getDefault().post(new MyMalfunctionReportEvent(9119, report));

        }
        fillExecutors();
        fillRecords();
        fillCirculations();
        //Timeline 回复
        refreshParticipants();
        //Meterial 物料申领
        loadExtraData();

    }

    @Override
    protected void loadExtraData() {
        // Without a report every action button and layout is hidden.
        if (report != null) {
            // The add-material menu appears only for statuses other than 0, 2 and 3, and only to
            // users canAccessMission allows; otherwise the right title is reset.
            if (report.getTroubleStatus() != 3
                    && report.getTroubleStatus() != 0
                    && report.getTroubleStatus() != 2
                    && MalfunctionManager.getInstance().canAccessMission(
                    report.getMission(), EwinApplication.getUserUniqueId())) {
                setupTitleMoreMenu(titleView, "add_material");
            } else {
                resetRightTitle(titleView);
            }

            // Status picks the button set: 0 open buttons, 1 executing, 4 select confirmer, 5
            // confirm. Any other status, such as 2 or 3, hides all actions.
            switch (report.getTroubleStatus()) {
                case 0:
                    showOpenButtons();
                    break;
                case 1:
                    updateExecutingButtons();
                    break;
                case 4:
                    updateSelectConfirmButtons();
                    break;
                case 5:
                    updateConfirmButtons();
                    break;
                default:
                    mainProcessButton.setVisibility(View.GONE);
                    confirmBtnLayout.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    btnLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            mainProcessButton.setVisibility(View.GONE);
            confirmBtnLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        /* "响应" */
        mainProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (report != null) {
                    // Branches on the same status values as loadExtraData, so the action matches
                    // the label set there. Status 4 opens confirmer selection with the report and
                    // building ids.
                    switch (report.getTroubleStatus()) {
                        case 4:
                            Intent intent = new Intent(MalfunctionProcessActivity.this, SelectMalfunctionRecordConfirmUserActivity.class);
                            intent.putExtra("trouble_id",report.getTroubleId());
                            intent.putExtra("building_id",report.getBuildingId());
                            PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, intent);
                            break;
                        // In take mode the button opens the take page; otherwise it opens
                        // assignment, and only when getTroubleServer() is 1, which matches
                        // showOpenButtons hiding the button in other modes.
                        case 0:
                            // 接单
                            if (isTakeMalfunction) {
                                intent = new Intent(MalfunctionProcessActivity.this,
                                        TakeMalfunctionActivity.class);
                                intent.putExtra("trouble_id", report.getTroubleId());
                                PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, intent);
                            } else {
                                // 分配(普通服务器才会有分配使用)
                                if(EwinApplication.getTroubleServer() == 1){
                                   intent = new Intent(MalfunctionProcessActivity.this,
                                            AssignMalfunctionActivity.class);
                                   intent.putExtra("trouble_id", report.getTroubleId());
                                   PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, intent);
                                }
                            }
                            break;
                        // Status 1 starts execution, passing the intent's qrcode id and the
                        // report's location id.
                        case 1:
                            // 执行任务
                            intent = new Intent(MalfunctionProcessActivity.this,
                                    ExecuteMissionActivity.class);
                            intent.putExtra("qrcode_id", qrcodeId);
                            intent.putExtra("location_id", report.getLocationId());
                            PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        /* 取消任务 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (report != null) {
                    // Status 1: on server mode 1 the mission creator cancels the assignment, and
                    // anyone else who is an executor rejects it with a reason. Status 0: only the
                    // reporter may cancel, with a reason. Other users get no dialog, matching the
                    // labels set in updateExecutingButtons and showOpenButtons.
                    switch (report.getTroubleStatus()) {
                        case 1:
                            if(EwinApplication.getTroubleServer() == 1 && report.getMission().getCreatorId() != null &&
                                    report.getMission().getCreatorId() == EwinApplication.getUserUniqueId()){
                                // 普通服务器下才能取消分配
                                showCancelMissionConfirm();
                            }else{
                                if (report.getMission().isExecutor(EwinApplication.getUserUniqueId())) {
                                    // 处理人拒绝任务
                                    showRejectReasonDialog();
                                }
                            }
                            break;
                        case 0:
                            if (report.getReporterId() != null && report.getReporterId()
                                    == EwinApplication.getUserUniqueId()) {
                                // 报修人取消
                                showCancelReasonDialog();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        /* "通过报修单进入" */
        noScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only qrcode work mode 0 allows entry without a scan. Then status -1 shows a
                // cancelled toast, status 1 opens repair execution with the whole report, and any
                // other status does nothing.
                if (qrcodeWorkMode == 0) {
                    if (report.getTroubleStatus() == -1) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_canceled);
                        return;
                    }else if (report.getTroubleStatus() == 1) {
                        //已接单状态下才能执行
                        Intent intent = new Intent(MalfunctionProcessActivity.this,
                                ExecuteRepairMissionActivity.class);
                        intent.putExtra("report", report);
                        PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, intent);
                        return;
                    }
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                    return;
                }
            }
        });

        /* "扫一扫进入" */
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jumpIntent = new Intent(getApplicationContext(), ScanActivity.class);
                jumpIntent.putExtra("type", 13);
                PageNavigator.startActivitySlide(MalfunctionProcessActivity.this, jumpIntent);
            }
        });

    }

    private void showCancelReasonDialog() {
        EditTextConfirmDialog dialog = new EditTextConfirmDialog(MalfunctionProcessActivity.this,
                R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
            @Override
            public void onConfirm(String value) {
                // The typed reason goes straight to cancelReport; dismissing the dialog does
                // nothing.
                cancelReport(value);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(R.string.cancel_mission_note);
        dialog.setHint(getString(R.string.plz_input_cancel_reason));
        dialog.show();
    }

    private void showRejectReasonDialog() {
        EditTextConfirmDialog dialog = new EditTextConfirmDialog(MalfunctionProcessActivity.this,
                R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
            @Override
            public void onConfirm(String value) {
                // The typed reason goes to rejectMission; cancelling the dialog leaves the mission
                // as it is.
                rejectMission(value);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(R.string.reject_mission_note);
        dialog.setHint(getString(R.string.plz_input_reject_reason));
        dialog.show();
    }

    private void showCancelMissionConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(MalfunctionProcessActivity.this,
                R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object value) {
                // Confirming runs cancelMission with no reason text; the buttons are labelled
                // continue and back.
                cancelMission();
            }

            @Override
            public void onCancel() {

            }
        }, getString(R.string.continues), getString(R.string.back));
        dialog.setMessage(getString(R.string.confirm_cancel_malfunction_mission_content));
        dialog.show();
    }

    /**
     * 更新执行中的按钮
     */
    private void updateExecutingButtons() {
        if (report.getTroubleStatus() == 2) {
            mainProcessButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            return;
        } else {
            // Without a mission every action is hidden. With one, users canAccessMission allows
            // see the execute button in do-work mode or the button layout otherwise, and others
            // see neither.
            if (report.getMission() != null) {
                if (MalfunctionManager.getInstance().canAccessMission(report.getMission(),
                        EwinApplication.getUserUniqueId())) {
                    if (isDoWork) {
                        mainProcessButton.setText(getString(R.string.execute_mission));
                        mainProcessButton.setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.GONE);
                    } else {
                        mainProcessButton.setVisibility(View.GONE);
                        btnLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mainProcessButton.setVisibility(View.GONE);
                    btnLayout.setVisibility(View.GONE);
                }

                // Cancel is never offered in do-work mode. Otherwise a creator on server mode 1
                // sees cancel-assign and an executor sees reject; because the creator check runs
                // first, a creator who is also an executor gets cancel-assign.
                if (!isDoWork) {
                    if (EwinApplication.getTroubleServer() == 1 && report.getMission().getCreatorId() != null &&
                            report.getMission().getCreatorId() == EwinApplication.getUserUniqueId()) {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setText(getApplication().getResources().getString(
                                R.string.cancel_assign));
                    } else if (report.getMission().getExecutors() != null && report.getMission().isExecutor(EwinApplication.getUserUniqueId())) {
                        // 处理人可以取消任务
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setText(getApplication().getResources().getString(
                                R.string.reject_trouble));
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            } else {
                mainProcessButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            }
        }
        // The confirm layout never applies while executing.
        confirmBtnLayout.setVisibility(View.GONE);
    }

    /**
     * 更新选择确认人的按钮
     */
    private void updateSelectConfirmButtons() {
          mainProcessButton.setText(getString(R.string.select_confirm_user));
          //若操作的人是维修处理人
          MalfunctionRecord lastRecord=MalfunctionManager.getInstance().getUnconfirmedRecord(troubleId);
          if(lastRecord!=null&&lastRecord.getExecutorId()==EwinApplication.getUserUniqueId()){
              mainProcessButton.setVisibility(View.VISIBLE);
          }else{
              mainProcessButton.setVisibility(View.GONE);
          }
          cancelButton.setVisibility(View.GONE);
          btnLayout.setVisibility(View.GONE);
          confirmBtnLayout.setVisibility(View.GONE);
    }

    /**
     * 更新确认按钮
     */
    private void updateConfirmButtons() {
        // The confirm layout shows only when isPendingConfirm reports a pending confirmation for
        // this report. Listeners are set on every call, replacing earlier ones.
        if (MalfunctionManager.getInstance().isPendingConfirm(troubleId)) {
            confirmBtnLayout.setVisibility(View.VISIBLE);
        } else {
            confirmBtnLayout.setVisibility(View.GONE);
        }
        mainProcessButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
        confirmSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCompleteDialog();
            }
        });
        confirmRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRejectDoneDialog();
            }
        });
    }

    /**
     * 显示未处理报障的按钮(接单/分配/取消报障)
     */
    private void showOpenButtons() {
        // Take mode shows only the take button. Otherwise the assign button appears only on server
        // mode 1, and the reporter also sees the cancel-bill button.
        if (isTakeMalfunction) {
            mainProcessButton.setText(getString(R.string.take_malfunction));
            cancelButton.setVisibility(View.GONE);
            mainProcessButton.setVisibility(View.VISIBLE);
        } else {
            if (EwinApplication.getTroubleServer() == 1) {
                mainProcessButton.setText(getString(R.string.assign));
                mainProcessButton.setVisibility(View.VISIBLE);
            } else {
                mainProcessButton.setVisibility(View.GONE);
            }
            if (report.getReporterId() != null && report.getReporterId() == EwinApplication.getUserUniqueId()) {
                cancelButton.setText(getApplication().getResources().getString(R.string.cancel_malfunction_bill));
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
        confirmBtnLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.GONE);
    }

    /**
     * 报修人取消报障,未上传的报障只删除本地数据
     */
    private void cancelReport(String reason) {
        // A negative id is a report not yet uploaded. While its upload is posting it cannot be
        // cancelled; otherwise it is deleted locally, the my-reports list (and on server mode 1
        // the assign list and unread counter) are updated, and the page closes with no server
        // call.
        if (report.getTroubleId() < 0) {
            if (PostingTaskChecker.isPosting(report.getUniqueTag())) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.malfunction_report_posting);
            } else {
                MalfunctionManager.getInstance().deleteReportById(report.getTroubleId());
                Log.d("EventBus", "发送移除报障的消息,接收人:MyMalfunctionReportFragment");
                EventBus.getDefault().post(new MyMalfunctionReportEvent(9118, report));
                if (EwinApplication.getTroubleServer() == 1) {
                    Log.d("EventBus", "发送移除报障的消息,接收人:AssignMalfunctionReportFragment");
                    EventBus.getDefault().post(new AssignMalfunctionReportEvent(9118, report));
                    ReportMalfunctionCounter.decreaseCount(1);
                }
                PageNavigator.finishActivitySlide(this);
            }
        } else {
            // An uploaded report is cancelled on the server. Success reloads the page; failure
            // code 400 means the mission is already assigned, so a tip shows and the page reloads
            // to the new state, while other codes only toast.
            progressDialog.show(R.string.cancel_malfunction_report_ing);
            MalfunctionMissionUtil.cancelMalfunction(report, reason, new MalfunctionMissionUtil.MalfunctionCallback() {
                @Override
                public void onSuccess(MalfunctionReport result) {
                    MobclickAgent.onEvent(getApplicationContext(), "CancelReportMalfunction");
                    if (EwinApplication.getTroubleServer() == 1) {
                        ReportMalfunctionCounter.decreaseCount(1);
                    }
                    Log.d("EventBus", "发送更新报障数字的消息,接收人:ReportMissionsActivity");
                    EventBus.getDefault().post(new ReportMissionEvent());
                    progressDialog.dismiss();
                    ToastHelper.showResourceToast(getApplicationContext(),
                            R.string.cancel_malfunction_report_success, ToastHelper.DEFAULT_DURATION);
                    refreshReport();
                }

                @Override
                public void onFailure(int errorCode) {
                    if (errorCode == 400) {
                        toaster.showTip(getString(R.string.malfunction_mission_assigned_cannot_cancel));
                        refreshReport();
                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(),
                                R.string.cancel_malfunction_report_failed);
                    }
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 处理人拒绝任务
     */
    private void rejectMission(String reason) {
        // On success the page reloads and, on server mode 1, both counters are adjusted. Code 400
        // shows that the mission cannot be assigned again and reloads; other codes only toast.
        progressDialog.show(R.string.reject_malfunction_mission_ing);
        MalfunctionMissionUtil.rejectMission(report.getMission(), reason, new MalfunctionMissionUtil.MalfunctionCallback() {
            @Override
            public void onSuccess(MalfunctionReport result) {
                MobclickAgent.onEvent(getApplicationContext(), "RejectMalfunction");
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(),
                        R.string.reject_malfunction_mission_success);
                refreshReport();
                if (EwinApplication.getTroubleServer() == 1) {
                    ReportMalfunctionCounter.decreaseCount(-1);
                    ReportMalfunctionCounter.increaseUnreadCount(1);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 400) {
                    toaster.showTip(getString(R.string.mission_can_not_assign_again));
                    refreshReport();
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.mission_reject_failed);
                }
                progressDialog.dismiss();
            }
        });
    }

    private void cancelMission() {
        // Same flow as rejectMission, but success also posts ReportMissionEvent so the report
        // missions screen refreshes its counts before the page reloads.
        progressDialog.show(R.string.cancel_malfunction_mission_ing);

        MalfunctionMissionUtil.cancelAssign(report.getMission(), new MalfunctionMissionUtil.MalfunctionCallback() {
            @Override
            public void onSuccess(MalfunctionReport result) {
                /* 统计报障举报取消数量 */
                MobclickAgent.onEvent(getApplicationContext(), "CancelMalfunction");

                if(EwinApplication.getTroubleServer() == 1) {
                    ReportMalfunctionCounter.decreaseCount(-1);
                    ReportMalfunctionCounter.increaseUnreadCount(1);
                }
                // 发送更新报障未读数的消息
                Log.d("EventBus", "发送更新报障数字的消息,接收人:ReportMissionsActivity");
                EventBus.getDefault().post(new ReportMissionEvent());
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.cancel_malfunction_mission_success);
                refreshReport();
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 400) {
                    toaster.showTip(getString(R.string.mission_can_not_cancel_again));
                    refreshReport();
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.cancel_malfunction_mission_failed);
                }
                progressDialog.dismiss();

            }
        });
    }

    private void scheduleRefresh() {

        // With the refresh flag set, the indicator is started after 500 ms with no other check;
        // the flag is not cleared here.
        if (refresh) {
            // 强制刷新

            topScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topScrollView.setRefreshing();
                }
            }, 500);
        } else {
            // Without the flag, a report in status 2 that already has records is never pulled, and
            // otherwise a pull starts only when the last successful pull is at least 10 minutes
            // old. For example, a stored time 4 minutes ago gives 240000 ms, under 600000, so
            // nothing happens; 11 minutes ago gives 660000 and the indicator is started.
            long now = System.currentTimeMillis();
            //执行中并且还有记录,不刷新
            if (report != null && report.getTroubleStatus() == 2 &&
                    report.getRecords() != null && report.getRecords().size() > 0) {
                return;
            } else {
                if (now - SharedPreferencesUtil.getLong(getApplicationContext(), refreshKey,
                        EwinApplication.getAccountCompanyKey()) < 10 * 60 * 1000) {
                    //不刷新
                    return;
                }
                topScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topScrollView.setRefreshing();
                    }
                }, 500);


            }
        }
    }

    /**
     * 从服务器拉取报障详情并保存
     */
    private void syncFromServer() {
        // The id is captured for the request; the callback later uses the field troubleId, which
        // an upload event may change meanwhile.
        long requestedTroubleId = troubleId;

        // For a negative id the indicator is ended right away, though the request below is still
        // sent.
        if (this.troubleId < 0) {
            topScrollView.onRefreshComplete();
        }
        // lastUpdateTime keeps its previous value, starting at 0, when the report or its update
        // time is missing.
        if (report != null && report.getUpdateTime() != null) {
            lastUpdateTime = report.getUpdateTime().getTime();
        }
        // Reply and record timestamps come from preferences saved by earlier successful pulls; the
        // circulation timestamp is the create time of the first stored circulation, or 0 when none
        // are stored. All four are sent to fetchReportDetail.
        long lastReplyUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(),
                this.troubleId + "_malfunction_reply_update_time",
                EwinApplication.getAccountCompanyKey());
        long lastRecordUpdateTime = SharedPreferencesUtil.getLong(getApplicationContext(),
                this.troubleId + "_malfunction_record_update_time",
                EwinApplication.getAccountCompanyKey());

        List<CirculationInfo> circulationInfos = MalfunctionManager.getInstance().
                getCirculationsWithInfoId(this.troubleId);
        long lastCirculationUpdateTime = (circulationInfos != null && circulationInfos.size() > 0 ?
                circulationInfos.get(0).getCreateTime().getTime() : 0);
        MalfunctionReportApi.fetchReportDetail(requestedTroubleId, lastUpdateTime,
                        lastReplyUpdateTime, lastRecordUpdateTime, lastCirculationUpdateTime, new DeleteListener(){
            @Override
            public void onSuccess(Object object) {

                /**
                 * 记录刷新时间
                 */
                SharedPreferencesUtil.putLong(getApplicationContext(), refreshKey, System.currentTimeMillis(),
                        EwinApplication.getAccountCompanyKey());
                // The refresh time was stored before parsing, so a null or malformed result still
                // counts as a pull for the 10-minute throttle.
                if (object != null) {
                    try {
                        // Any exception while casting or saving is printed and reported to
                        // analytics, and the rest of the update is skipped, but the indicator is
                        // still ended below.
                        MalfunctionReportDetail result = (MalfunctionReportDetail) object;

                        /* 保存入库 */
                        MalfunctionManager.getInstance().saveRecords(result.getRecords());
                        MalfunctionManager.getInstance().saveCirculations(result.getCirculationInfos());
                        // Observers are saved under type 7 and material relations under type 4,
                        // the same type getMaintenanceTypeId returns.
                        ObserverManager.getInstance().replaceObserverUsers(String.valueOf(troubleId), 7,
                                result.getObservers());
                        MaterialManager.getInstance().bindMaintenanceRelations(troubleId, 4,
                                result.getMaterialRelationIds());
                        ReplyManager.getInstance().saveReplies(result.getReplies());
                        if (result.getReport() != null) {
                            MalfunctionManager.getInstance().saveReportData(result.getReport());

                            // The mission in memory takes the equipment type and id from the report.
                            // The stored mission keeps no equipment; loadReport copies it from the
                            // report again.
                            if(result.getReport().getMission() != null) {
                                // 根据返回的设备id进行赋值
                                result.getReport().getMission().setEquipmentTypeId(result.getReport().getEquipmentTypeId());
                                result.getReport().getMission().setEquipmentId(result.getReport().getEquipmentId());
                            }

                            // The qrcode check from initData is repeated with the fresh report, so
                            // a report and equipment with no qrcode can now set qrcodeMatched to
                            // true.
                            equipmentQrcode = EquipmentManager.getInstance().getQrcodeId(result.getReport().getEquipmentId());

                            if (StringUtils.isEmpty(result.getReport().getQrcodeId()) && StringUtils.isEmpty(equipmentQrcode)) {
                                qrcodeMatched = true;
                            }

                        }

                        // The report is reloaded from the store after saving, so the page draws
                        // the stored copy rather than the server object.
                        report = MalfunctionManager.getInstance().loadReport(troubleId);

                        fillDetails();
                        showPendingTips();
                        //Timeline 回复
                        refreshParticipants();
                        //Meterial 物料申领
                        syncMaterialBills(true);
                        // Record and reply timestamps are taken from the first element of each
                        // returned list and saved only when the list is non-empty, so an empty
                        // response keeps the previous timestamps.
                        if (result.getRecords() != null && result.getRecords().size() > 0) {
                            List<MalfunctionRecord> tempRecords = result.getRecords();
                            SharedPreferencesUtil.putLong(getApplicationContext(), troubleId +
                                            "_malfunction_record_update_time",
                                    tempRecords.get(0).getCreateTime().getTime(),
                                    EwinApplication.getAccountCompanyKey());
                        }
                        if (result.getReplies() != null && result.getReplies().size() > 0) {
                            SharedPreferencesUtil.putLong(getApplicationContext(), troubleId +
                                            "_malfunction_reply_update_time",
                                    result.getReplies().get(0).getReplyTime(), EwinApplication.getAccountCompanyKey());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(getApplicationContext(), e);
                    }
                }
                // Ends the indicator whether or not the result could be used.
                topScrollView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                // This callback uses onStart as its no-network branch: a tip shows and the
                // indicator ends after 200 ms.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                topScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topScrollView.onRefreshComplete();
                    }
                }, 200);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Any server failure shows a query error and ends the indicator the same way,
                // after 200 ms.
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
                topScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topScrollView.onRefreshComplete();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.circulation_info;
    }

    /**
     * This page allows operating, sharing, refreshing, participants and replies unconditionally.
     */
    @Override
    protected boolean canOperate() {
        return true;
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return true;
    }

    @Override
    protected boolean isReplyEnabled() {
        return true;
    }

    private void showPendingTips(){
        // Nothing shows before a report is loaded or after one tip has been shown in this
        // instance.
        if(report == null || tipShown){
            return;
        }
        boolean selectConfirmTip = SharedPreferencesUtil.getBoolean(getApplicationContext(), selectConfirmTipKey);
        boolean confirmTip = SharedPreferencesUtil.getBoolean(getApplicationContext(), confirmTipKey);
        // The select-confirmer tip needs status 4 and a visible main button, which
        // updateSelectConfirmButtons shows only to the record's executor. The confirm tip needs
        // status 5 and a pending confirmation. The two statuses differ, so at most one dialog
        // opens per call.
        if(!selectConfirmTip &&  report.getTroubleStatus() ==  4 && mainProcessButton.getVisibility() == View.VISIBLE) {
            CheckBoxConfirmDialog dialog = new CheckBoxConfirmDialog(MalfunctionProcessActivity.this, R.style.listview_AlertDialog_style, getString(R.string.malfunction_not_select_confirm_user_tip), new CheckBoxConfirmDialog.CheckBoxListener() {
                @Override
                public void onConfirm(boolean check) {
                    // Only a ticked box stores the flag; confirming without ticking lets the tip
                    // show again in a later instance.
                    if(check){
                        // 保存已提示
                        SharedPreferencesUtil.putBoolean(getApplicationContext(), selectConfirmTipKey, true);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setTitle(R.string.dialog_tip_title);
            dialog.show();
            tipShown = true;
        }
        // Like the tip above, it is marked shown for this instance whether or not the box is
        // ticked.
        if(!confirmTip && MalfunctionManager.getInstance().isPendingConfirm(troubleId) && report.getTroubleStatus() == 5){
            CheckBoxConfirmDialog dialog = new CheckBoxConfirmDialog(MalfunctionProcessActivity.this, R.style.listview_AlertDialog_style, getString(R.string.malfunction_confirm_tip), new CheckBoxConfirmDialog.CheckBoxListener() {
                @Override
                public void onConfirm(boolean check) {
                    if(check){
                        // 保存已提示
                        SharedPreferencesUtil.putBoolean(getApplicationContext(), confirmTipKey, true);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setTitle(R.string.dialog_tip_title);
            dialog.show();
            tipShown = true;

        }
    }

    /**
     * 完成标准
     */
    private void showCompleteDialog() {
        EditTextConfirmDialog dialog = new EditTextConfirmDialog(this,
                R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
            @Override
            public void onConfirm(String value) {
                submitConfirm(value);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(getString(R.string.confirm_malfunction_done));
        dialog.setHint(getString(R.string.confirm_malfunction_done_hint));
        dialog.show();
    }
    private void showRejectDoneDialog() {
        EditTextConfirmDialog dialog = new EditTextConfirmDialog(this,
                R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
            @Override
            public void onConfirm(String value) {
                submitReject(value);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(getString(R.string.reject_malfunction_done));
        dialog.setHint(getString(R.string.reject_malfunction_done_hint));
        dialog.show();
    }
    private void submitReject(String note){
        // A rejection needs a note; an empty one stops here with a toast before any request.
        if (StringUtils.isEmpty(note)) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.plz_input_note));
            return;
        }
        postingDialog.show(getString(R.string.posting));
        MalfunctionReportApi.rejectRecord(troubleId, note, new MalfunctionReportApi.MalfunctionCallback() {
            @Override
            public void onSuccess() {
                // Success mirrors the server change locally: confirm relations are removed, status
                // goes back to 1, a type 11 circulation with the note is saved, then a refresh
                // event is posted that this page's onEvent turns into refreshReport.
                toaster.showCustomTipRes(R.string.reject_success);
                postingDialog.dismiss();
                // 关联关系置为无效
                MalfunctionManager.getInstance().deleteConfirmRelations(troubleId);
                // trouble 状态改为进行中
                MalfunctionManager.getInstance().updateTroubleStatus(troubleId, 1);
                // 生成一条与服务端一样的流转数据
                MalfunctionMissionUtil.saveCirculationInfo(troubleId, 11, note, 0);
                // 刷新报障页面
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
                // The Timer runs once and dismisses the custom tip 1000 ms later.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        toaster.dismissCustomTip();
                    }
                }, 1000L);
            }

            @Override
            public void onFailure(int errorCode) {
                postingDialog.dismiss();
                // 406 means the status changed on the server; posting the pull-down event makes
                // this page force a server pull. 0 is treated as no network, and other codes show
                // a system error.
                if (errorCode == 406) {
                    ToastHelper.showResourceToastDefault(getApplication(),
                            R.string.reject_error_trouble_status_is_change);
                    // 若状态改变拉取服务器修改状态
                    EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_PULL_DOWN_REFRESH_REPORT_MISSION, null));
                } else if (errorCode == 0) {
                    ToastHelper.showResourceToastDefault(getApplication(), R.string.no_network_tip);
                } else {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            getString(R.string.system_error));
                }

            }
        });

    }
    private void submitConfirm(String note) {
        // Unlike submitReject, an empty note is sent as is.
        postingDialog.show(getString(R.string.posting));
        MalfunctionReportApi.confirmRecord(troubleId, note, new MalfunctionReportApi.MalfunctionCallback() {

            @Override
            public void onSuccess() {
                postingDialog.dismiss();
                toaster.showCustomTipRes(R.string.confirm_success);

                // 设置关联关系为已确认
                MalfunctionManager.getInstance().updateConfirmRelation(
                        troubleId, EwinApplication.getUserUniqueId(),1);
                // 要进入适当的状态 完成...
                if (MalfunctionManager.getInstance().getConfirmRelations(troubleId).size() == 0) {
                    // The status moves to 2 only when getConfirmRelations returns an empty list
                    // after this user's relation is marked 1; the relation update must come first
                    // for the check to see it.
                    MalfunctionManager.getInstance().updateTroubleStatus(troubleId,
                            2);
                }
                // 刷新报障页面
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
                // 保存流转
                MalfunctionMissionUtil.saveCirculationInfo(troubleId, 10, note, 0);
                // 1秒后自动消失
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        toaster.dismissCustomTip();
                    }
                }, 1000L);


            }

            @Override
            public void onFailure(int errorCode) {
                // Failure handling matches submitReject: 406 forces a server pull, 0 shows no
                // network, and other codes show a system error.
                postingDialog.dismiss();
                if (errorCode == 406) {
                    ToastHelper.showResourceToastDefault(getApplication(),
                            R.string.confirm_error_trouble_status_is_change);
                    // 若状态改变拉取服务器修改状态
                    EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_PULL_DOWN_REFRESH_REPORT_MISSION, null));
                } else if (errorCode == 0) {
                    ToastHelper.showResourceToastDefault(getApplication(), R.string.no_network_tip);
                } else {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            getString(R.string.system_error));
                }
            }
        });

    }
}
