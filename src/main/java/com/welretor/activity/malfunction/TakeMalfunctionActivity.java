/*
 * Shows one fault report looked up by the "trouble_id" extra and, when its status is 0, lets the
 * current user accept it with a note and a cutoff date. Any other status instead shows a dialog
 * explaining why it cannot be taken, with an option to open MalfunctionProcessActivity. With
 * "type" equal to TYPE_REFRESH_REPORT, onCreate also refetches the report, and fillDetails runs
 * again with the fetched copy. The cutoffDate field is set when the views are bound and by the
 * date picker, and submitTake parses it once the confirm dialog is accepted. After a successful
 * take, checkTakeTip either shows a tip dialog or goes straight to exitToProcess, which closes the
 * screen and, for the refresh type, reopens the process screen.
 */
package com.welretor.activity.malfunction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.UserGridAdapter;
import com.welretor.callback.DeleteListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.User;
import com.welretor.datepicker.DatePickerWindow;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.UserManager;
import com.welretor.util.MalfunctionCountPrefs;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.MalfunctionReportApi;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.CheckBoxConfirmDialog;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/*
* 报障详情（报障接单）
 */
public class TakeMalfunctionActivity extends BaseActivity {
    private LinearLayout assignLayout;
    private ContainsEmojiEditText noteEdit;
    private TextView sequenceText, reporterText,reportTimeText, locationText, equipmentText, descriptionText, cutoffTimeText;
    private NoScrollGridView pictureGrid;
    private Button acceptButton;
    private UserGridAdapter receiverAdapter;
    private View selectDateView;

    private long troubleId;//报修ID
    private MalfunctionReport report;
    /**
     * Cutoff date as yyyy-MM-dd text; fillDetails sets it to today, each picker selection replaces
     * it, and submitTake parses it back to milliseconds.
     */
    private String cutoffDate;
    private ProgressDialogUtil progressDialog;//进度条对话框
    /**
     * Value of the "type" extra that makes onCreate refetch the report and that changes how
     * onFailure in submitTake and exitToProcess behave.
     */
    private static final int TYPE_REFRESH_REPORT = 1;
    /**
     * Raw "type" extra, 0 when absent; it is only ever compared against TYPE_REFRESH_REPORT.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_malfunction);
        progressDialog = new ProgressDialogUtil(this);
        // A missing extra yields 0, and the refetch below is skipped for any id that is not
        // positive.
        troubleId = getIntent().getLongExtra("trouble_id", 0);
        report = MalfunctionManager.getInstance().getReport(troubleId);
        type = getIntent().getIntExtra("type", 0);
        // Without a report nothing can be bound, so the screen closes before any view lookup; the
        // return keeps initViews and fillDetails from reading a null report.
        if (report == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);

            PageNavigator.finishActivitySlide(this);
            return;
        }
        // loadReportDetail replaces report and calls fillDetails on success, so the screen can be
        // bound twice: once through initViews below and again with the fetched copy.
        if(troubleId > 0 && type == TYPE_REFRESH_REPORT) {
            //重新获取详情，重新检查是否能接单
            loadReportDetail();

        }

        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart(TakeMalfunctionActivity.class.getSimpleName()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TakeMalfunctionActivity.class.getSimpleName());
    }
    private void initTitle() {
        CommonTitleView titleView = ((CommonTitleView) findViewById(R.id.title));
        titleView.setTitleText(R.string.take_malfunction);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(TakeMalfunctionActivity.this);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view that fillDetails writes to, so it has to run before fillDetails, which
     * is why it ends by calling it.
     */
    private void initViews() {
        sequenceText = (TextView) findViewById(R.id.malfunction_sequence);
        reporterText = (TextView) findViewById(R.id.malfunction_reporter);
        reportTimeText = (TextView) findViewById(R.id.malfunction_report_time);
        locationText = (TextView) findViewById(R.id.equipment_location);
        equipmentText = (TextView) findViewById(R.id.report_equipment);
        descriptionText = (TextView) findViewById(R.id.report_description);
        pictureGrid = (NoScrollGridView) findViewById(R.id.pictures_grid);
        cutoffTimeText = (TextView) findViewById(R.id.cutoff_time);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
        selectDateView = findViewById(R.id.select_date);
        acceptButton = (Button) findViewById(R.id.accept_malfunction_btn);
        assignLayout = (LinearLayout) findViewById(R.id.assign_ll);
        fillDetails();
    }
    /**
     * Binds the report's fields and then branches on its trouble status: 0 enables accepting,
     * while 3, 1 and 2/4/5 each pick the message for a dialog. It runs from initViews and again
     * after a refetch, so listeners, the cutoff default and the receiver adapter are set anew on
     * each call.
     */
    private void fillDetails() {
        MalfunctionViewUtil.bindReporter(this ,report, reporterText, null);
        sequenceText.setText(StringUtils.isEmpty(report.getTroubleSequence()) ? getString(R.string.none) : report.getTroubleSequence());
        // The report time is formatted from its epoch milliseconds by DateUtils.formatShortTime; a
        // null time shows a literal fallback text.
        reportTimeText.setText(report.getReportTime() != null ? DateUtils.formatShortTime(report.getReportTime().getTime()) : "无");
        Equipment equipment = EquipmentManager.getInstance().getEquipment(report.getEquipmentId());
        equipmentText.setText(equipment != null ? equipment.getEquipmentName() : getString(R.string.none));

        // A null location id shows the unknown-location text; otherwise BuildingManager builds the
        // location path for that id.
        if (report.getLocationId() != null) {
            locationText.setText(BuildingManager.getInstance().getLocationPath(report.getLocationId()));
        } else {
            locationText.setText(getString(R.string.unknown_location));
        }
        if (!StringUtils.isEmpty(report.getNote())) {
            descriptionText.setText(report.getNote());
        } else {
            descriptionText.setText(getString(R.string.none));
        }
        loadPictures();
        // Status 0 is the only case in which the accept button, the assignment area and their
        // listeners are set up.
        if (report.getTroubleStatus() == 0) {
            acceptButton.setVisibility(View.VISIBLE);
            assignLayout.setVisibility(View.VISIBLE);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //弹出一个确认的框
                    ConfirmDialog dialog =  new ConfirmDialog(TakeMalfunctionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Object o) {
                            submitTake(noteEdit.getText().toString());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    dialog.setMessage(getString(R.string.confirm_take_malfunction));
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                }
            });
            // Uses the same pattern that submitTake parses with, so the default text converts back
            // to local midnight of the current day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String nowDate = dateFormat.format(new Date());
            cutoffTimeText.setText(nowDate);
            cutoffDate = nowDate;

            selectDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    // While the picker is open, the date is highlighted and accept is disabled so
                    // no take is submitted during selection; the dismiss listener below restores
                    // both.
                    cutoffTimeText.setTextColor(getApplicationContext().getResources().getColor(R.color.deepskyblue));
                    acceptButton.setEnabled(false);

                    // The picker starts from the date currently shown; each selection updates both
                    // the label and cutoffDate, which submitTake reads.
                    DatePickerWindow timePicker = new DatePickerWindow(getApplicationContext(), cutoffTimeText.getText().toString(), true, new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            cutoffTimeText.setText(date);
                            cutoffDate = date;
                        }
                    });
                    timePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                    timePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            cutoffTimeText.setTextColor(getResources().getColor(R.color.content_text));
                            acceptButton.setEnabled(true);
                        }
                    });
                }
            });

            // The receiver grid lists only the signed-in user, found by
            // EwinApplication.getUserUniqueId, and it cannot be edited.
            NoScrollGridView receiverView = (NoScrollGridView) findViewById(R.id.receivers);
            User user = UserManager.getInstance().findUser(EwinApplication.getUserUniqueId());
            ArrayList<User> users = new ArrayList<>();
            users.add(user);
            receiverAdapter = new UserGridAdapter(this, users);
            receiverAdapter.setEditable(false);
            receiverView.setAdapter(receiverAdapter);

        } else {
            // Any nonzero status hides the accept controls and explains the report's state in a
            // dialog instead.
            acceptButton.setVisibility(View.GONE);
            assignLayout.setVisibility(View.GONE);
            StringBuilder builder = new StringBuilder();
            if (report.getTroubleStatus()== 3) {
                builder.append(getString(R.string.assign_malfunction_error_toast_for_cancel));
            } else if(report.getTroubleStatus() == 1 ){
                MalfunctionMission mission = MalfunctionManager.getInstance().getMission(troubleId);
                // Status 1 reads the mission's executors to name who already holds the report;
                // when no mission is stored for troubleId, a fallback text is shown instead.
                builder.append(String.format(getString(R.string.assign_malfunction_error_toast_for_assign_done), mission != null ? UserUtils.getUserNames(mission.getExecutors(),getApplicationContext()) : getString(R.string.none)));
            } else if (report.getTroubleStatus() == 2 || report.getTroubleStatus() == 5
                    || report.getTroubleStatus() == 4) {
                builder.append(getString(R.string.assign_malfunction_error_toast_for_done));
            }

            // Confirming opens MalfunctionProcessActivity for this report with SINGLE_TOP and
            // CLEAR_TOP, which reuses an existing instance in the task and clears the activities
            // above it, and then finishes this screen; cancelling leaves this screen showing.
            ConfirmDialog dialog =  new ConfirmDialog(TakeMalfunctionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Object o) {
                    Intent i = new Intent(TakeMalfunctionActivity.this,MalfunctionProcessActivity.class);
                    i.putExtra("trouble_id", report.getTroubleId());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PageNavigator.startActivitySlide(TakeMalfunctionActivity.this, i);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setMessage(builder.toString());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
    /**
     * Binds the pictures stored under the report id, passed as a string with picture type 5, to
     * the non-scrolling grid.
     */
    private void loadPictures() {
        PictureViewUtil.bindNoScrollGrid(PictureManager.getInstance().listPicturesOfType(String.valueOf(troubleId), 5), pictureGrid, this);
    }
    /**
     * Parses cutoffDate to epoch milliseconds at local midnight and passes the report, cutoff and
     * note to MalfunctionMissionUtil.takeMalfunction; the progress dialog stays up until one of
     * the callbacks dismisses it.
     */
    private void submitTake(String note) {
        progressDialog.show(R.string.take_malfunction_ing);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, the cutoff passed on stays 0.
        Long cutoffTime = 0L;
        try {
            cutoffTime =  dateFormat2.parse(cutoffDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        MalfunctionMissionUtil.takeMalfunction(report, cutoffTime, note, new MalfunctionMissionUtil.MalfunctionCallback() {
            @Override
            public void onSuccess(MalfunctionReport report) {
                // On success, an analytics event, a toast and a MalfunctionProcessEvent carrying
                // 200 are emitted, the local counters are adjusted, and checkTakeTip decides how
                // the screen is left.
                MobclickAgent.onEvent(TakeMalfunctionActivity.this.getApplicationContext(), "TakeMalfunction");
                ToastHelper.showResourceToastDefault(TakeMalfunctionActivity.this.getApplicationContext(), R.string.take_malfunction_success);
                Log.d("EventBus","发送分配成功的消息,接收人:MalfunctionProcessActivity");
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_ASSIGN,200));
                //更新报修计数
                MalfunctionCountPrefs.reduceMalfunctionCount(1);
                RepairMalfunctionCounter.increaseUnreadCount(1);
                RepairMalfunctionCounter.decreaseCount(-1);
                progressDialog.dismiss();
                acceptButton.setVisibility(View.VISIBLE);
                assignLayout.setVisibility(View.VISIBLE);
                checkTakeTip();
            }

            @Override
            public void onFailure(int errorCode) {
                // With the refresh type, the error is shown here by onTakeError and the screen
                // stays open; otherwise the error code is posted as an event and this screen
                // closes.
                if(type == TYPE_REFRESH_REPORT) {
                    onTakeError(errorCode);
                }else{
                Log.d("EventBus","发送分配失败的消息,接收人:MalfunctionProcessActivity");
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_ASSIGN,errorCode));
                PageNavigator.finishActivitySlide(TakeMalfunctionActivity.this);
                }
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Confirming with the box checked stores true under this class's simple name, so checkTakeTip
     * skips the tip later; both buttons lead on to exitToProcess.
     */
    private void showTakeTip() {
        CheckBoxConfirmDialog takeTipDialog = new CheckBoxConfirmDialog(TakeMalfunctionActivity.this, R.style.listview_AlertDialog_style, getString(R.string.take_malfunction_tip), new CheckBoxConfirmDialog.CheckBoxListener() {
            @Override
            public void onConfirm(boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtil.putBoolean(getApplicationContext(), TakeMalfunctionActivity.class.getSimpleName(), true);
                }
                exitToProcess();
            }

            @Override
            public void onCancel() {
                exitToProcess();
            }
        });

        takeTipDialog.setCanceledOnTouchOutside(true);
        takeTipDialog.setCancelable(true);
        takeTipDialog.setTitle(R.string.dialog_tip_title);
        takeTipDialog.show();
    }
    /**
     * Only the refresh type reopens MalfunctionProcessActivity for this report, reusing it through
     * SINGLE_TOP and CLEAR_TOP; in every case this screen is finished afterwards.
     */
    private void exitToProcess() {
        if(type == TYPE_REFRESH_REPORT){
            Intent i = new Intent(this, MalfunctionProcessActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("trouble_id", report.getTroubleId());
            PageNavigator.startActivitySlide(this, i);
        }
        PageNavigator.finishActivitySlide(this);
    }
    /**
     * Unless the flag saved by showTakeTip is set, the tip is shown and exitToProcess runs from
     * its buttons; otherwise exitToProcess runs at once.
     */
    private void checkTakeTip() {
        boolean tipDisabled = SharedPreferencesUtil.getBoolean(getApplicationContext(), TakeMalfunctionActivity.class.getSimpleName());
        if (!tipDisabled) {
            showTakeTip();
        } else {
            exitToProcess();
        }
    }
    /**
     * 刷新工单详情
     */
    private void loadReportDetail(){
        // Fetches by the cached report's id, which onCreate has already checked for null. On
        // success, the fetched object replaces report and fillDetails rebinds, which shows the
        // status dialog if the report is no longer at status 0.
        progressDialog.show(R.string.loading);
        MalfunctionReportApi.fetchReport(report.getTroubleId(), new DeleteListener() {
            @Override
            public void onSuccess(Object result) {
                report = (MalfunctionReport) result;
                fillDetails();
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
            }

            // The listener's onStart callback dismisses the progress dialog and shows the
            // no-network tip.
            @Override
            public void onStart() {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }
        });
    }

    /**
     * 接单失败
     */
    public void onTakeError(int errorCode){
        // Code 304 and code 400 each open a dialog that leads to the process screen; any other
        // code only shows a toast and leaves this screen open.
        switch (errorCode){
            case 304:
                showErrorDialog(getString(R.string.malfunction_assigned_or_done_already_toast));
                break;
            case 400:
                showErrorDialog(getString(R.string.malfunction_cancel_already_toast));
                break;
            default:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.malfunction_take_failed);
                break;
        }
    }

    /**
     * Confirming opens MalfunctionProcessActivity for this report and closes this screen;
     * cancelling keeps the user here. Unlike the status dialog, it does not set cancelable or
     * cancel-on-touch-outside.
     */
    private void showErrorDialog(String message){
        ConfirmDialog dialog =  new ConfirmDialog(TakeMalfunctionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object o) {
                Intent intent = new Intent(TakeMalfunctionActivity.this, MalfunctionProcessActivity.class);
                intent.putExtra("trouble_id", report.getTroubleId());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PageNavigator.startActivitySlide(TakeMalfunctionActivity.this, intent);
                PageNavigator.finishActivitySlide(TakeMalfunctionActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setMessage(message);
        dialog.show();
    }

}
