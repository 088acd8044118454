/*
 * Form screen that either creates a new inspection mission or edits an existing one, depending on
 * whether a serialized mission arrived in the launching intent. onCreate reads that extra into the
 * mission field, and fillForm then prefills dates, times, executors, building and line from it, or
 * in create mode defaults both dates to today and the building to the first stored one. Building
 * and line choices come back through onActivityResult. The post button validates the form, asks
 * for confirmation, then sends a form POST (create) or a PUT (modify) to the same endpoint. On
 * success the mission is saved locally, a success tip is shown and the screen closes after 200 ms;
 * the mission list is told through EventBus, except when create cannot parse the reply or cannot
 * fetch the mission's line.
 */
package com.welretor.activity.inspection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.JsonReader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.adapter.UserGridAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.User;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.InspectionManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.InspectionJsonParser;
import com.welretor.util.DataLoader;
import com.welretor.util.DatePickerHelper;
import com.welretor.util.DateUtils;
import com.welretor.util.InspectionMissionApi;
import com.welretor.util.InspectionUnreadCounter;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class CreateInspectionMissionActivity extends BaseActivity {

    /**
     * Request codes handed to the pickers so onActivityResult can tell a returned inspection line
     * (2331) from a returned building (2332); the dispatch there only works because the two values
     * differ.
     */
    private static final int REQUEST_INSPECTION_LINE = 2331;

    private static final int REQUEST_BUILDING = 2332;

    private TipDialogHelper successTip;

    private Button postButton;

    private NoScrollGridView receiversGrid;

    private UserGridAdapter executorAdapter;

    private TextView startDateView;
    private TextView endDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView lineNameView;
    private TextView buildingNameView;
    private TextView selectBuildingTitleView;

    private View startDateLayout;
    private View endDateLayout;
    private View startTimeLayout;
    private View endTimeLayout;

    private View selectBuildingView;
    private View selectLineView;
    private View rootView;

    /**
     * Currently chosen line; null until one is picked or prefilled, and reset to null whenever the
     * building changes. validateForm and confirmExit both treat null as nothing chosen.
     */
    private InspectionLine inspectionLine;
    /**
     * Chosen building; in create mode it defaults to the first stored building and stays null if
     * none are stored, in which case the line picker refuses to open.
     */
    private Building building;
    private ProgressDialogUtil progressDialog;
    /**
     * Non-null only in edit mode; this null check alone decides create versus modify in the post
     * button, in fillForm and in the start-date listener.
     */
    private InspectionMission mission;
    private String TAG = CreateInspectionMissionActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(TAG);
    /**
     * Module label passed into every request, success and failure log line built by
     * KeepWatchLogFormatter.
     */
    private String moduleName = "Inspection";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_inspection_mission);
        progressDialog = new ProgressDialogUtil(this);
        // getSerializableExtra returns null when no mission extra was passed, which puts the whole
        // screen in create mode.
        mission = (InspectionMission) getIntent().getSerializableExtra("mission");
        successTip = new TipDialogHelper(this);
        initTitleBar();
        // initViews must run after the mission is read, because it ends by calling fillForm, which
        // branches on it.
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current choice untouched; only RESULT_OK replaces the line
        // or building.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_INSPECTION_LINE) {
                setInspectionLine((InspectionLine) data.getSerializableExtra("inspection_line"));
            } else if(requestCode == REQUEST_BUILDING) {
                // setBuilding also clears the chosen line, because the line picker is scoped to
                // one building id.
                setBuilding((Building) data.getSerializableExtra("building"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.create_inspection_mission));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void initViews() {
        postButton = (Button) findViewById(R.id.post);
        selectBuildingTitleView = (TextView) findViewById(R.id.select_building_title);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        receiversGrid = (NoScrollGridView) findViewById(R.id.receivers);
        // The executor grid starts with an empty list; validateForm, confirmExit and both posting
        // methods read the current selection back through getUsers.
        executorAdapter = new UserGridAdapter(this, new ArrayList<User>());
        receiversGrid.setAdapter(executorAdapter);

        startDateView = (TextView) findViewById(R.id.start_date);
        endDateView = (TextView) findViewById(R.id.end_date);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        lineNameView = (TextView) findViewById(R.id.inspection_line_name);

        startDateLayout = findViewById(R.id.start_date_ll);
        startTimeLayout = findViewById(R.id.start_time_ll);
        endDateLayout = findViewById(R.id.end_date_ll);
        endTimeLayout = findViewById(R.id.end_time_ll);

        rootView = findViewById(R.id.root);

        // initDateListeners sets listeners on the four layout fields just assigned, so it has to
        // run after those lookups.
        initDateListeners();

        selectBuildingView = findViewById(R.id.select_building);
        selectLineView = findViewById(R.id.select_inspection_line);
        selectBuildingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
                // Passing the current building lets the picker start from the existing choice.
                if (building != null) {
                    intent.putExtra("building", building);
                }

                PageNavigator.startActivityForResultSlide(CreateInspectionMissionActivity.this, intent, REQUEST_BUILDING);
            }
        });

        selectLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A line can only be chosen inside a building, so without one a toast asks for it,
                // naming buildings by the app's configured display name or by the string resource
                // when that name is empty.
                if (building == null) {
                    String name = getString(R.string.buildings);
                    if (!StringUtils.isEmpty(EwinApplication.getBuildingShowName())) {
                        name = EwinApplication.getBuildingShowName();
                    }
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), name));
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), SelectInspectionLineActivity.class);
                if (inspectionLine != null) {
                    intent.putExtra("inspection_line", inspectionLine);
                }
                // The line picker receives this building's id so it can offer only lines for that
                // building.
                intent.putExtra("building_id", building.getBuildingId());
                PageNavigator.startActivityForResultSlide(CreateInspectionMissionActivity.this, intent, REQUEST_INSPECTION_LINE);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves both modes; the mission field picks create or modify.
                if (mission == null) {
                    submitCreate();
                } else {
                    submitModify();
                }
            }
        });

        // Same naming fallback as the line picker's toast: the configured display name wins unless
        // it is empty.
        String name = getString(R.string.buildings);
        if (!StringUtils.isEmpty(EwinApplication.getBuildingShowName())) {
            name = EwinApplication.getBuildingShowName();
        }
        selectBuildingTitleView.setText(String.format(getString(R.string.plz_select_format), name));
        // fillForm must come last, since in edit mode it replaces the building and line listeners
        // set above.
        fillForm();
    }

    private void fillForm() {
        if (mission != null) {
            // Dates are shown as yyyy-MM-dd, the same pattern validateForm and applyFormToMission
            // parse back.
            startDateView.setText(DateUtils.formatDate("yyyy-MM-dd", mission.getStartDate()));
            endDateView.setText(DateUtils.formatDate("yyyy-MM-dd", mission.getEndDate()));
            startTimeView.setText(mission.getStartTime());
            endTimeView.setText(mission.getEndTime());

            executorAdapter.setUsers((ArrayList<User>) mission.getExecutors());

            // Building and line are looked up by id in local storage; if either is not found the
            // field stays null and its name view is not set.
            building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            if (building != null) {
                buildingNameView.setText(building.getBuildingName());
                executorAdapter.setBuildingId(building.getBuildingId());
            }
            // In edit mode the building and line are fixed: their click listeners are replaced
            // with no-ops so neither picker can open.
            selectBuildingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });

            inspectionLine = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
            if (inspectionLine != null) {
                lineNameView.setText(inspectionLine.getInspectionLineName());
            }

            selectLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        } else {
            // Both dates default to today, so the date check in validateForm passes until the user
            // changes them.
            startDateView.setText(DateUtils.formatDate("yyyy-MM-dd", new Date()));
            endDateView.setText(DateUtils.formatDate("yyyy-MM-dd", new Date()));

            // Defaults to the first stored building; with a null or empty list the building stays
            // null and the line picker asks for one.
            List<Building> list = BuildingManager.getInstance().getAllBuildings();
            if (list != null && list.size() > 0) {
                building = list.get(0);
                buildingNameView.setText(building.getBuildingName());
                executorAdapter.setBuildingId(building.getBuildingId());
            }
        }

    }

    private void setInspectionLine(InspectionLine line) {
        lineNameView.setText(line.getInspectionLineName());
        this.inspectionLine = line;
    }

    private void setBuilding(Building building) {
        this.building = building;
        buildingNameView.setText(this.building.getBuildingName());
        executorAdapter.setBuildingId(this.building.getBuildingId());
        // The line text goes back to the select prompt and the line is cleared, because the old
        // line was picked for the previous building.
        lineNameView.setText(String.format(getString(R.string.please_select_line_format), getString(R.string.inspection)));
        inspectionLine = null;
    }

    private void initDateListeners() {
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start date is locked in edit mode and tapping only shows a toast; the end
                // date and both times stay editable in either mode.
                if (mission != null) {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_mission_start_date_toast));
                } else {
                    DatePickerHelper.showDatePicker(getApplicationContext(), startDateView, rootView);
                }
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(getApplicationContext(), endDateView, rootView);
            }
        });

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(getApplicationContext(), startTimeView, rootView);
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(getApplicationContext(), endTimeView, rootView);
            }
        });
    }

    // confirm if user will leave this page
    private void confirmExit() {
        // Leaves at once when nothing worth keeping was chosen: no line and no executors (null or
        // empty list). Dates, times and building alone never bring up the dialog.
        if (inspectionLine == null && (executorAdapter.getUsers() == null || executorAdapter.getUsers().size() == 0)) {
            PageNavigator.finishActivitySlide(this);
            return;
        }

        // onConfirm does nothing, so that choice keeps the user on the form; onCancel finishes the
        // screen and drops the entered data.
        ConfirmDialog pickerDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        PageNavigator.finishActivitySlide(CreateInspectionMissionActivity.this);
                    }

                    @Override
                    public void onConfirm(Object obj) {
                    }
                }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
        pickerDialog.setMessage(String.format(getString(R.string.give_up_create_mission_dialog_title), getString(R.string.inspection)));
        pickerDialog.setCancelable(true);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
    }

    // create mission
    private void submitCreate() {
        // Both submit paths share validateForm and differ only in the confirm dialog and the
        // request they lead to.
        if (validateForm()) {
            showAssignConfirm();
        }
    }

    // modify mission
    private void submitModify() {
        if (validateForm()) {
            showModifyConfirm();
        }
    }

    /**
     * Checks in order that a line is chosen, that at least one executor is set, and that the start
     * date is not after the end date; the first failure shows a toast and returns false. Times are
     * not compared, so a start time later than the end time on one day still passes.
     */
    private boolean validateForm() {
        if (inspectionLine == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.please_select_line_format), getString(R.string.inspection)));
            return false;
        }

        if (executorAdapter.getUsers().size() == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_executor));
            return false;
        }

        // Both dates are parsed from the displayed text with yyyy-MM-dd, so whatever writes those
        // views has to use that pattern.
        Date startDate = DateUtils.parseDate(startDateView.getText().toString(), "yyyy-MM-dd");
        Date endDate = DateUtils.parseDate(endDateView.getText().toString(), "yyyy-MM-dd");
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);
        // after is strict, so equal start and end dates pass and a single-day mission is valid.
        if (startCalendar.after(endCalendar)) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.end_date_before_start_date));
            return false;
        }
        return true;
    }

    /**
     * Builds a form POST with building id, line id, dates, times and one indexed executor field
     * per selected user, then parses the returned mission and stores it locally.
     */
    private void postNewMission() {
        progressDialog.show(getString(R.string.posting_please_wait));
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("buildingId", building.getBuildingId());
        params.add("inspectionLine.inspectionLineId", String.valueOf(inspectionLine.getInspectionLineId()));
        params.add("startDate", startDateView.getText().toString());
        params.add("endDate", endDateView.getText().toString());
        params.add("startTime", startTimeView.getText().toString());
        params.add("endTime", endTimeView.getText().toString());

        // Produces keys executors[0].uniqueId, executors[1].uniqueId and so on, in the adapter's
        // order; two executors give two fields.
        for (int i = 0; i < executorAdapter.getUsers().size(); i++) {
            params.add("executors[" + i + "].uniqueId", String.valueOf(executorAdapter.getUsers().get(i).getUniqueId()));
        }
        // The random 6-character suffix lets the request, success and failure log lines of one
        // call be matched together.
        final String tag = "create inspectionMission,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/inspection/mission", params, tag));
        HttpClient.postForm("api/inspection/mission", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/inspection/mission", response, params, content, tag));
                try {
                    // The response body is read as a single mission JSON object.
                    JsonReader reader = new JsonReader(new StringReader(content));
                    InspectionMission mission = InspectionJsonParser.parseMission(reader);
                    reader.close();

                    // The parsed mission is stored with its relations before onCreateSuccess
                    // notifies the list.
                    InspectionManager.getInstance().saveMissionWithRelations(mission);
                    onCreateSuccess(mission);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    onAssignSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/inspection/mission", response, params, content, statusCode, tag));
                // Status code 0 is treated as no response and shown as a network error; any other
                // code is a server error. Both dismiss the progress dialog and keep the form open
                // for another try.
                if (statusCode == 0) {
                    showNetworkError();
                } else {
                    showServerError();
                }
            }
        });
    }


    /**
     * Confirm starts the POST; cancel or a tap outside only closes the dialog and leaves the form
     * as is.
     */
    private void showAssignConfirm() {
        ConfirmDialog pickerDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object obj) {
                        postNewMission();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

        pickerDialog.setMessage(String.format(getString(R.string.confirm_assign_mission_format), getString(R.string.inspection)));
        pickerDialog.setCancelable(true);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
    }

    private void showModifyConfirm() {
        ConfirmDialog pickerDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object obj) {
                        postModifiedMission();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

        pickerDialog.setMessage(String.format(getString(R.string.confirm_modify_mission_format), getString(R.string.inspection)));
        pickerDialog.setCancelable(true);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
    }
    /**
     * Sends a PUT keyed by the mission id with dates, times and executors; building and line are
     * not sent, matching edit mode, where they cannot be changed. The reply body is not parsed: on
     * success the local mission is updated from the form instead.
     */
    private void postModifiedMission() {
        progressDialog.show(getString(R.string.posting_please_wait));
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.add("inspectionMissionId", String.valueOf(mission.getInspectionMissionId()));
        params.add("startDate", startDateView.getText().toString());
        params.add("endDate", endDateView.getText().toString());
        params.add("startTime", startTimeView.getText().toString());
        params.add("endTime", endTimeView.getText().toString());

        for (int i = 0; i < executorAdapter.getUsers().size(); i++) {
            params.add("executors[" + i + "].uniqueId", String.valueOf(executorAdapter.getUsers().get(i).getUniqueId()));
        }
        final String tag = "modify inspectionMission,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/inspection/mission", params, tag));
        HttpClient.put("api/inspection/mission", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/inspection/mission", response, params, content, tag));

                // Called with the mission field, so the form values are written onto the same
                // object that was opened for editing.
                InspectionMission resInspectionMission = applyFormToMission(CreateInspectionMissionActivity.this.mission);
                InspectionManager.getInstance().saveMissionWithRelations(resInspectionMission);
                onModifySuccess(resInspectionMission);
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/inspection/mission", response, params, content, tag));
                // Same rule as the create path: status 0 means a network error, anything else a
                // server error, and the form stays open.
                if (statusCode == 0) {
                    showNetworkError();
                } else {
                    showServerError();
                }
            }
        });
    }

    /**
     * Copies the edited values onto the mission and sets the current user as creator. The end date
     * goes through computeDeadline rather than being stored as parsed; if that throws
     * ParseException the previous end date is kept while the start date, times and executors are
     * still updated.
     */
    private InspectionMission applyFormToMission(InspectionMission inspectionMission) {
        try {
            mission.setEndDate(InspectionMissionApi.computeDeadline(DateUtils.parseDate(endDateView.getText().toString(),
                    "yyyy-MM-dd")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mission.setStartDate(DateUtils.parseDate(startDateView.getText().toString(), "yyyy-MM-dd"));
        mission.setStartTime(startTimeView.getText().toString());
        mission.setEndTime(endTimeView.getText().toString());
        inspectionMission.setExecutors(executorAdapter.getUsers());
        inspectionMission.setCreatorId(EwinApplication.getUserUniqueId());

        return inspectionMission;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the page start for analytics and counts one CreateInspectionMission event per
        // resume, including returns from the pickers.
        MobclickAgent.onPageStart(CreateInspectionMissionActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "CreateInspectionMission");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CreateInspectionMissionActivity.class.getSimpleName());
    }

    /**
     * Notifies the mission list only once the mission's line exists locally: if found, event 9117
     * is posted at once; otherwise the line is downloaded first and the event is posted only if
     * that succeeds. Every branch ends in onAssignSuccess, so the screen closes either way.
     */
    private void onCreateSuccess(final InspectionMission mission) {
        InspectionUnreadCounter.decreaseCount(-1);

        InspectionLine line = InspectionManager.getInstance().getLineById(mission.getInspectionLineId());
        if (line != null) {
            EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9117, mission));
            onAssignSuccess();
            return;
        }

        // the mission's line is not stored locally yet, download it before notifying
        DataLoader.downloadInspectionLine(mission.getInspectionLineId(), new DataLoader.LineDownloadCallback() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9117, mission));
                onAssignSuccess();
            }

            @Override
            public void onFailure(Object data) {
                onAssignSuccess();
            }
        });
    }

    private void showServerError() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
    }

    private void showNetworkError() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
    }

    /**
     * Unlike create, the updated mission is also returned as the activity result under "mission";
     * event 9119 is posted before the delay.
     */
    private void onModifySuccess(final InspectionMission mission) {
        progressDialog.dismiss();
        successTip.showCustomTip(getString(R.string.modify_success));
        EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, mission));
        // The 200 ms delay lets the success tip be seen briefly before the tip is dismissed and
        // the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successTip.dismissCustomTip();
                Intent intent = new Intent();
                intent.putExtra("mission", mission);
                setResult(Activity.RESULT_OK, intent);
                PageNavigator.finishActivitySlide(CreateInspectionMissionActivity.this);
            }
        }, 200);
    }

    /**
     * Common end of every create outcome that got a server reply: dismiss progress, show the tip
     * for 200 ms, then close without setting a result.
     */
    private void onAssignSuccess() {
        progressDialog.dismiss();
        successTip.showCustomTip(getString(R.string.assign_success));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successTip.dismissCustomTip();
                PageNavigator.finishActivitySlide(CreateInspectionMissionActivity.this);
            }
        }, 200);
    }
}
