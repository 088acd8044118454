/*
 * Shows one malfunction report, looked up by the trouble_id extra, and lets the user assign it to
 * executors with a cutoff date and a note. onCreate loads the report from MalfunctionManager and
 * may refresh it from the server; bindData fills the views and runs again when the server copy
 * arrives. Only a report with status 0 shows the assign controls. Any other status hides them and
 * offers a dialog that leads to MalfunctionProcessActivity. A confirmed assignment goes through
 * MalfunctionMissionUtil: success posts three EventBus events and failure posts one before the
 * outcome is shown.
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

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.UserGridAdapter;
import com.welretor.callback.DeleteListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.User;
import com.welretor.datepicker.DatePickerWindow;
import com.welretor.event.AssignMalfunctionReportEvent;
import com.welretor.event.AssignMalfunctionReportHistoryEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.MalfunctionReportApi;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssignMalfunctionActivity extends BaseActivity {
    /**
     * Value of the type extra that makes onCreate fetch a fresh copy of the report from the
     * server.
     */
    private static final int TYPE_ASSIGN = 1;
    private MalfunctionReport malfunctionReport;
    private TextView reportCodeText;
    private TextView reporterText;
    private TextView reportTimeText;
    private TextView locationText;
    private TextView equipmentText;
    private TextView descriptionText;
    private NoScrollGridView picturesGrid;
    private TextView cutoffTimeText;
    private ContainsEmojiEditText noteEdit;
    private NoScrollGridView receiversGrid;
    private View selectDateView;
    private Button assignButton;
    private LinearLayout assignLayout;
    private ProgressDialogUtil progressDialog;

    private UserGridAdapter receiverAdapter;
    /**
     * Read from the trouble_id extra and 0 when the extra is absent; a value of 0 skips the server
     * fetch.
     */
    private long troubleId;
    /**
     * Cutoff date as text. bindData sets it to today in yyyy-MM-dd, the date picker replaces it,
     * and assignMission parses it back with the same pattern.
     */
    private String selectedDate;
    /**
     * Guards the status dialog in bindData so a second bindData run does not stack another one;
     * cancelling that dialog clears the flag again.
     */
    private boolean dialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_malfunction);
        progressDialog = new ProgressDialogUtil(this);
        troubleId = this.getIntent().getLongExtra("trouble_id", 0);
        int type = this.getIntent().getIntExtra("type", 0);
        // Local lookup. If it returns null, the screen closes with a toast and onCreate returns
        // before any view is set up.
        malfunctionReport = MalfunctionManager.getInstance().getReport(troubleId);
        if (malfunctionReport == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_mission_error));
            PageNavigator.finishActivitySlide(this);
            return;
        }
        // The server fetch starts before initViews; its success callback calls bindData, which
        // needs the views that initViews looks up.
        if (troubleId > 0 && type == TYPE_ASSIGN) {
            loadMissionFromServer();
        }
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.assign_mission));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(AssignMalfunctionActivity.this);
            }
        });
    }

    private void initViews() {
        reportCodeText = (TextView) findViewById(R.id.report_code);
        reporterText = (TextView) findViewById(R.id.malfunction_reporter);
        reportTimeText = (TextView) findViewById(R.id.malfunction_report_time);
        locationText = (TextView) findViewById(R.id.equipment_location);
        equipmentText = (TextView) findViewById(R.id.report_equipment);
        descriptionText = (TextView) findViewById(R.id.report_description);
        picturesGrid = (NoScrollGridView) findViewById(R.id.pictures_grid);
        cutoffTimeText = (TextView) findViewById(R.id.cutoff_time);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
        selectDateView = findViewById(R.id.select_date);
        assignButton = (Button) findViewById(R.id.btn);
        assignLayout = (LinearLayout) findViewById(R.id.assign_ll);
        receiversGrid = (NoScrollGridView) findViewById(R.id.receivers);
        // bindData is the only place that fills the views and wires the buttons, which is why it
        // can simply be rerun once a fresh report arrives.
        bindData();
    }

    private void bindData() {
        MalfunctionViewUtil.bindReporter(this, malfunctionReport, reporterText, null);
        // Each missing field falls back to the none text rather than leaving the view blank; the
        // location falls back to an unknown-location text.
        reportCodeText.setText(StringUtils.isEmpty(malfunctionReport.getTroubleSequence()) ? getString(R.string.none) : malfunctionReport
                .getTroubleSequence());
        reportTimeText.setText(malfunctionReport.getReportTime() != null ? DateUtils.formatShortTime(malfunctionReport.getReportTime()
                .getTime()) : getString(R.string.none));
        Equipment equipment = EquipmentManager.getInstance().getEquipment(malfunctionReport.getEquipmentId());
        equipmentText.setText(equipment != null ? equipment.getEquipmentName() : getString(R.string.none));
        if (malfunctionReport.getLocationId() != null) {
            locationText.setText(BuildingManager.getInstance().getLocationPath(malfunctionReport.getLocationId()));
        } else {
            locationText.setText(getString(R.string.unknown_location));
        }
        if (!StringUtils.isEmpty(malfunctionReport.getNote())) {
            descriptionText.setText(malfunctionReport.getNote());
        } else {
            descriptionText.setText(getString(R.string.none));
        }
        // A new, empty adapter is built on each bindData run, so receivers picked before a server
        // refresh are dropped.
        receiverAdapter = new UserGridAdapter(this, new ArrayList<User>());
        receiverAdapter.setBuildingId(malfunctionReport.getBuildingId());
        receiversGrid.setAdapter(receiverAdapter);
        loadPictures();
        // Defaults the cutoff to today in the device's local time zone; every bindData run resets
        // it, discarding a date picked earlier.
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        
        cutoffTimeText.setText(dateString);
        selectedDate = dateString;

        selectDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes the soft keyboard before the picker opens at the bottom of the root view.
                InputMethodManager inputManager = (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (inputManager.isActive()) {
                    // 如果开启
                    // 关闭软键盘
                    inputManager.hideSoftInputFromWindow(arg0.getApplicationWindowToken(), 0);
                }
                cutoffTimeText.setTextColor(getResources().getColor(R.color.deepskyblue));
                // The assign button stays disabled while the picker is open, and the dismiss
                // listener re-enables it, so an assignment cannot start while the date is being
                // changed.
                assignButton.setEnabled(false);
                // The picker starts from the date currently shown in the label.
                DatePickerWindow datePickerPopWin = new DatePickerWindow(getApplicationContext(), cutoffTimeText.getText().toString(), true,
                        new DatePickerWindow.OnDateSelectedListener() {

                            @Override
                            public void onDateSelected(String date) {
                                cutoffTimeText.setText(date);
                                // Both the label and selectedDate are updated, but assignMission
                                // reads only selectedDate.
                                selectedDate = date;
                            }
                        });
                datePickerPopWin.showAtLocation((View) AssignMalfunctionActivity.this.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                datePickerPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        cutoffTimeText.setTextColor(getResources().getColor(R.color.content_text));
                        assignButton.setEnabled(true);
                    }
                });
            }
        });
        assignButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one executor must be chosen; with none, the toast appears and no
                // confirm dialog opens.
                if (receiverAdapter.getUsers() == null || receiverAdapter.getUsers().size() == 0) {
                    ToastHelper.showToastDefault(AssignMalfunctionActivity.this, getString(R.string.please_select_executor));
                    return;
                }
                ConfirmDialog dialog = new ConfirmDialog(AssignMalfunctionActivity.this, R.style.listview_AlertDialog_style,
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm(Object data) {
                                // Receivers and note are read when the user confirms, not when the
                                // button was tapped.
                                assignMission(receiverAdapter.getUsers(), noteEdit.getText().toString());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                dialog.setMessage(getString(R.string.assign_malfunction_toast));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Status 0 is the only one that keeps the assign controls. For any other status they are
        // hidden and the dialog message is picked by status.
        if (malfunctionReport.getTroubleStatus() == 0) {
            assignButton.setVisibility(View.VISIBLE);
            assignLayout.setVisibility(View.VISIBLE);
        } else {
            assignButton.setVisibility(View.GONE);
            assignLayout.setVisibility(View.GONE);
            StringBuilder dialogBuilder = new StringBuilder();
            // Statuses 3, 1, and 2/4/5 each get their own text; any other non-zero status leaves
            // the message empty.
            if (malfunctionReport.getTroubleStatus() == 3) {
                dialogBuilder.append(getString(R.string.assign_malfunction_error_toast_for_cancel));
            } else if (malfunctionReport.getTroubleStatus() == 1) {
                MalfunctionMission mission = MalfunctionManager.getInstance().getMission(troubleId);
                // Status 1 names the executors who already hold the mission; when no mission is
                // stored for troubleId, a fallback text is shown instead.
                dialogBuilder.append(String.format(getString(R.string.assign_malfunction_error_toast_for_assign_done), mission != null ? UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()) : getString(R.string.none)));
            } else if (malfunctionReport.getTroubleStatus() == 2
                    || malfunctionReport.getTroubleStatus() == 5
                    || malfunctionReport.getTroubleStatus() == 4) {
                dialogBuilder.append(getString(R.string.assign_malfunction_error_toast_for_done));
            }
            // Opens at most once while dialogShown is set, so rerunning bindData after the server
            // fetch does not open a duplicate.
            if(!dialogShown){
                ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        Intent intent = new Intent(AssignMalfunctionActivity.this, MalfunctionProcessActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MalfunctionProcessActivity
                        // in the task instead of stacking a new one; this screen then finishes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("trouble_id", malfunctionReport.getTroubleId());
                        PageNavigator.startActivitySlide(AssignMalfunctionActivity.this, intent);
                        PageNavigator.finishActivitySlide(AssignMalfunctionActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        // Only cancelling clears the flag, because confirming leaves the screen.
                        dialogShown = false;
                    }
                });
                dialog.setMessage(dialogBuilder.toString());
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialogShown = true;
            }
        }
    }

    private void loadPictures() {
        PictureViewUtil.bindNoScrollGrid(malfunctionReport.getPicturesList(), picturesGrid, this);
    }

    private void assignMission(List<User> receivers, String note) {
        progressDialog.show(getString(R.string.assigning));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Long time = 0L;
        try {
            // Gives the epoch millis of local midnight for the chosen day. If parsing fails, time
            // stays 0 and the assignment is still sent.
            time = dateFormat.parse(selectedDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        MalfunctionMissionUtil.assignMalfunction(receivers,malfunctionReport, time, note, new MalfunctionMissionUtil.MalfunctionCallback() {

            @Override
            public void onSuccess(MalfunctionReport report) {
                MobclickAgent.onEvent(getApplicationContext(), "AssignMalfunction");
                ToastHelper.showToast(getApplicationContext(), getString(R.string.assign_success), ToastHelper.DEFAULT_DURATION);
                Log.d("EventBus", "发送分配成功的消息,接收人:MalfunctionProcessActivity");
                // Posts the assign result 200 for the process screen first. It then posts an
                // AssignMalfunctionReportEvent with 9119 and an
                // AssignMalfunctionReportHistoryEvent with 9117, both carrying the returned
                // report, before dismissing the progress dialog and moving on.
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_ASSIGN, 200));

				Log.d("EventBus", "发送任务信息变更的消息,接收人:AssignMalfunctionReportFragment");
            	EventBus.getDefault().post(new AssignMalfunctionReportEvent(9119,report));

				Log.d("EventBus", "发送任务新增分配历史的消息,接收人:AssignMalfunctionReportHistoryFragment");
            	EventBus.getDefault().post(new AssignMalfunctionReportHistoryEvent(9117,report));

                progressDialog.dismiss();
                Intent intent = new Intent(AssignMalfunctionActivity.this, MalfunctionProcessActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Uses the id from the returned report, not troubleId.
                intent.putExtra("trouble_id", report.getTroubleId());
                PageNavigator.startActivitySlide(AssignMalfunctionActivity.this, intent);
                PageNavigator.finishActivitySlide(AssignMalfunctionActivity.this);
            }

            @Override
            public void onFailure(int statusCode) {
                Log.d("EventBus", "发送分配失败的消息,接收人:MalfunctionProcessActivity");
                // Posts the same event type with the server status code in place of 200, then
                // shows the message mapped to that code.
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_ASSIGN,statusCode));
                showAssignFailure(statusCode);
                progressDialog.dismiss();
            }
        });
    }

    private void loadMissionFromServer() {
        progressDialog.show(R.string.loading);
        // On success, the fetched object replaces malfunctionReport and bindData reruns, which
        // rebuilds the adapter, the date and the status dialog from the new data.
        MalfunctionReportApi.fetchReport(malfunctionReport.getTroubleId(), new DeleteListener() {
            @Override
            public void onSuccess(Object result) {
                malfunctionReport = (MalfunctionReport) result;
                bindData();
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure, the copy loaded in onCreate stays bound.
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_mission_error));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page tracking.
        MobclickAgent.onPageStart(AssignMalfunctionActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AssignMalfunctionActivity.class.getSimpleName());
    }

    private void showAssignFailure(int statusCode) {
        // Codes 400, 406 and 304 each open a dialog with its own message that leads to the process
        // screen. Any other code only shows a failure toast and keeps the user on this screen.
        switch (statusCode) {
            case 400:
                showErrorDialog(getString(R.string.malfunction_cancel_already_toast));
                break;
            case 406:
                showErrorDialog(getString(R.string.malfunction_assigned_already_toast));
                break;
            case 304:
                showErrorDialog(getString(R.string.malfunction_done_already_toast));
                break;
            default:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.malfunction_assign_failed);
        }
    }

    private void showErrorDialog(String message) {
        // Confirming moves to the process screen for this report and finishes this one; cancelling
        // does nothing and leaves this screen open.
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                Intent intent = new Intent(AssignMalfunctionActivity.this, MalfunctionProcessActivity.class);
                intent.putExtra("trouble_id", malfunctionReport.getTroubleId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PageNavigator.startActivitySlide(AssignMalfunctionActivity.this, intent);
                PageNavigator.finishActivitySlide(AssignMalfunctionActivity.this);
            }

            @Override
            public void onCancel() {
                
            }
        });
        dialog.setMessage(message);
        dialog.show();
    }
}
