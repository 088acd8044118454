/*
 * Lets the user assign a keep-watch patrol mission or edit an existing one, then sends it to the
 * server and stores the result locally. A "mission" intent extra sets the mode: null means create,
 * and anything else means edit, with the building and line locked. The building and patrol line
 * come back from picker screens through onActivityResult. Picker helpers write dates and times
 * into text views, and the grid adapter holds the executors. Those fields and views are the form
 * state read at post time. Posting runs validateInput, then a confirm dialog, then a POST or PUT,
 * and on success saves through KeepWatchService, notifies listeners over EventBus and finishes.
 */
package com.welretor.activity.keepwatch;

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
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.PatrolLine;
import com.welretor.dao.User;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.net.HttpClient;
import com.welretor.parser.KeepWatchJsonParser;
import com.welretor.util.DateUtils;
import com.welretor.util.DatePickerHelper;
import com.welretor.util.InspectionMissionApi;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeepWatchQueryApi;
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

/**
 * 下发巡更任务页面
 */
public class CreateKeepWatchMissionActivity extends BaseActivity {
    /**
     * Request codes for the two picker screens. onActivityResult tells their results apart only by
     * these values, so the two must stay different.
     */
    private static final int REQUEST_SELECT_LINE = 2331;
    private static final int REQUEST_SELECT_BUILDING = 2332;

    private View rootView;
    /**
     * Chosen patrol line. It is null until picked, cleared whenever a new building is chosen, and
     * required by validateInput before anything is posted.
     */
    private PatrolLine patrolLine;
    /**
     * Chosen building. In create mode it is preset to the first known building, and in edit mode
     * it is looked up from the mission. It stays null if neither source yields one.
     */
    private Building building;
    private View selectLineView;
    private View startTimeLayout;
    private View startDateLayout;
    private View endTimeLayout;
    private View endDateLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView inspectionLineNameText;
    /**
     * Holds the chosen executors. Its user list is what gets validated, posted as form fields and
     * stored on the mission.
     */
    private UserGridAdapter executorAdapter;
    private ProgressDialogUtil progressDialog;
    private View selectBuildingView;
    private TextView buildingNameText;
    private TipDialogHelper toaster;
    /**
     * Mission being edited, taken from the "mission" extra. Null means create mode, and the post
     * button, the start-date click and the success path all branch on it.
     */
    private KeepWatchMission mission;// 任务

    private String className = CreateKeepWatchMissionActivity.class.getSimpleName();
    /**
     * Logger named after the activity's simple class name. Every request, success and failure
     * entry below is written at debug level under moduleName.
     */
    private Logger logger = Logger.getLogger(className);
    private String moduleName = "KeepWatch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_keep_watch_mission);
        progressDialog = new ProgressDialogUtil(this);
        // Read before initViews, because fillForm, run from initViews, chooses the mode from this
        // field.
        mission = (KeepWatchMission) getIntent().getSerializableExtra("mission");
        toaster = new TipDialogHelper(this);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without touching anything, so the previous building and line
        // stay selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_LINE) {
                PatrolLine patrolLine = (PatrolLine) data.getSerializableExtra("keep_watch_line");
                setPatrolLine(patrolLine);
            } else if (requestCode == REQUEST_SELECT_BUILDING) {
                Building building = (Building) data.getSerializableExtra("building");
                // setBuilding also clears the chosen line, because lines are picked per building.
                setBuilding(building);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CreateKeepWatchMissionActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page start and end are reported under the same simple class name, so each resume and
        // pause pair is counted as one page view.
        MobclickAgent.onPageEnd(CreateKeepWatchMissionActivity.class.getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // The back key and the title-bar back button both go through confirmExit, so entered data
        // is not dropped without asking.
        confirmExit();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.create_keep_watch_mission);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void initViews() {
        Button postBtn = (Button) findViewById(R.id.post);
        TextView selectBuildingTitle = (TextView) findViewById(R.id.select_building_title);
        buildingNameText = (TextView) findViewById(R.id.building_name);
        NoScrollGridView executorGridView = (NoScrollGridView) findViewById(R.id.receivers);
        executorAdapter = new UserGridAdapter(this, new ArrayList<User>());
        executorGridView.setAdapter(executorAdapter);
        startDateText = (TextView) findViewById(R.id.start_date);
        endDateText = (TextView) findViewById(R.id.end_date);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        inspectionLineNameText = (TextView) findViewById(R.id.inspection_line_name);
        startDateLayout = findViewById(R.id.start_date_ll);
        startTimeLayout = findViewById(R.id.start_time_ll);
        endDateLayout = findViewById(R.id.end_date_ll);
        endTimeLayout = findViewById(R.id.end_time_ll);
        selectBuildingView = findViewById(R.id.select_building);
        selectLineView = findViewById(R.id.select_inspection_line);
        rootView = findViewById(R.id.root);

        // select building and inspection line
        selectBuildingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
                // The current building is passed along only when one is already set, so the first
                // open of the picker gets no "building" extra.
                if (building != null) {
                    intent.putExtra("building", building);
                }
                PageNavigator.startActivityForResultSlide(CreateKeepWatchMissionActivity.this, intent, REQUEST_SELECT_BUILDING);
            }
        });

        selectLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A line can only be chosen after a building, because the picker needs
                // building_id. The prompt uses the name from getBuildingShowName when it is not blank,
                // otherwise the generic buildings string.
                if (building == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isBlank(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), SelectKeepWatchLineActivity.class);
                if (patrolLine != null) {
                    intent.putExtra("keep_watch_line", patrolLine);
                }
                intent.putExtra("building_id", building.getBuildingId());
                PageNavigator.startActivityForResultSlide(CreateKeepWatchMissionActivity.this, intent, REQUEST_SELECT_LINE);
            }
        });

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from mission at click time. Create posts a new mission, and
                // edit sends a PUT for the existing one.
                if (mission == null) {
                    onCreateClicked();
                } else {
                    onModifyClicked();
                }
            }
        });

        // The title text is set once here and is not updated when a different building is picked
        // later.
        selectBuildingTitle.setText(String.format(getString(R.string.plz_select_format), StringUtils.isBlank(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
        initDateTimeListeners();
        // fillForm must run after the click listeners above are attached, because in edit mode it
        // replaces the building and line listeners with no-op ones.
        fillForm();
    }

    private void fillForm() {
        if (mission != null) {
            // Edit mode shows dates as yyyy-MM-dd, the same format that validateInput parses and
            // the post methods send.
            startDateText.setText(DateUtils.formatDate("yyyy-MM-dd", mission.getStartDate()));
            endDateText.setText(DateUtils.formatDate("yyyy-MM-dd", mission.getEndDate()));
            startTimeText.setText(mission.getStartTime());
            endTimeText.setText(mission.getEndTime());
            // The cast requires getExecutors to return an ArrayList, or it throws
            // ClassCastException.
            executorAdapter.setUsers((ArrayList<User>) mission.getExecutors());

            // Building and line are resolved by id from local stores. If a lookup returns null,
            // its label keeps its default text and the field stays null. A null line makes
            // validateInput refuse every modify attempt.
            building = BuildingManager.getInstance().getBuildingById(mission.getBuildingId());
            if (building != null) {
                buildingNameText.setText(building.getBuildingName());
            }

            // can't change building
            selectBuildingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });

            patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId());
            if (patrolLine != null) {
                inspectionLineNameText.setText(patrolLine.getPatrolLineName());
            }

            // can't change line
            selectLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });

        } else {
            // In create mode, start and end both default to today, which passes the
            // start-after-end check. Times are left as the layout's default text.
            startDateText.setText(DateUtils.formatDate("yyyy-MM-dd", new Date()));
            endDateText.setText(DateUtils.formatDate("yyyy-MM-dd", new Date()));
            // select 1st buildings
            List<Building> buildingList = BuildingManager.getInstance().getAllBuildings();
            if (buildingList != null && buildingList.size() > 0) {
                // The first building in the manager's list is preselected and its id is given to
                // the executor adapter. With a null or empty list, building stays null and the
                // line picker only shows its prompt toast.
                building = buildingList.get(0);
                buildingNameText.setText(building.getBuildingName());
                executorAdapter.setBuildingId(building.getBuildingId());
            }
        }
    }

    private void setPatrolLine(PatrolLine patrolLine) {
        // The label and the field are updated together, so the line shown is always the one that
        // gets posted. data must carry the line, because its name is read at once.
        inspectionLineNameText.setText(patrolLine.getPatrolLineName());
        this.patrolLine = patrolLine;
    }

    private void setBuilding(Building building) {
        this.building = building;
        buildingNameText.setText(this.building.getBuildingName());
        // update executor list for the selected building
        executorAdapter.setBuildingId(this.building.getBuildingId());
        // The line label goes back to its prompt and patrolLine is cleared, because the line
        // picker is scoped by building_id. The user must pick a line again before validateInput
        // passes.
        inspectionLineNameText.setText(String.format(getString(R.string.please_select_line_format), getString(R.string.keep_watch)));
        patrolLine = null;
    }

    private void initDateTimeListeners() {
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the start date cannot change, and tapping it only shows a toast.
                // The end date and both times stay editable in every mode.
                if (mission != null) {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_mission_start_date_toast));
                } else {
                    // The picked value is written straight into the text view, which is the only
                    // place the date is kept until posting reads it back.
                    DatePickerHelper.showDatePicker(getApplicationContext(), startDateText, rootView);
                }
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showDatePicker(getApplicationContext(), endDateText, rootView);
            }
        });

        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(getApplicationContext(), startTimeText, rootView);
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerHelper.showTimePicker(getApplicationContext(), endTimeText, rootView);
            }
        });
    }

    /**
     * The form counts as untouched when no line is chosen and the executor list is null or empty,
     * and then the screen closes at once. A building, date or time change alone does not trigger
     * the dialog.
     */
    private void confirmExit() {
        // if haven't input yet, abort
        if (patrolLine == null && (executorAdapter.getUsers() == null || executorAdapter.getUsers().size() == 0)) {
            PageNavigator.finishActivitySlide(this);
        } else {
            // onConfirm is empty, so that button only dismisses the dialog and keeps the user on
            // the page. onCancel finishes the activity and discards the form.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Object data) {

                }

                @Override
                public void onCancel() {
                    PageNavigator.finishActivitySlide(CreateKeepWatchMissionActivity.this);
                }
            }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
            confirmDialog.setMessage(String.format(getString(R.string.give_up_create_mission_dialog_title), getString(R.string.keep_watch)));
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    /**
     * Checks, in order, that a line is chosen, that there is at least one executor, and that the
     * start date is not after the end date. The first failure shows its toast and returns false.
     * Start and end times are not compared.
     */
    private boolean validateInput() {
        if (patrolLine == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.please_select_line_format), getString(R.string.keep_watch)));
            return false;
        }

        if (executorAdapter.getUsers().size() == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_executor));
            return false;
        }

        // Both dates are parsed back from the labels' yyyy-MM-dd text. after is strict, so equal
        // start and end dates pass, while a start one day later than the end fails.
        Date startDate = DateUtils.parseDate(startDateText.getText().toString(), "yyyy-MM-dd");
        Date endDate = DateUtils.parseDate(endDateText.getText().toString(), "yyyy-MM-dd");
        Calendar startDateCal = Calendar.getInstance();
        Calendar endDateCal = Calendar.getInstance();
        startDateCal.setTime(startDate);
        endDateCal.setTime(endDate);
        if (startDateCal.after(endDateCal)) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.end_date_before_start_date));
            return false;
        }

        return true;
    }

    /**
     * Validation runs before the confirm dialog, so the dialog only appears for a complete form.
     * The same holds for onModifyClicked.
     */
    private void onCreateClicked() {
        if (validateInput()) {
            showCreateConfirmDialog();
        }
    }

    private void onModifyClicked() {
        if (validateInput()) {
            showModifyConfirmDialog();
        }
    }

    private void showCreateConfirmDialog() {
        // Only onConfirm acts. Cancelling or tapping outside leaves the form as it was and sends
        // nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                postCreateMission();
            }

            @Override
            public void onCancel() {

            }
        }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
        confirmDialog.setMessage(String.format(getString(R.string.confirm_assign_mission_format), getString(R.string.keep_watch)));
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void showModifyConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                postModifyMission();
            }

            @Override
            public void onCancel() {

            }
        }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
        confirmDialog.setMessage(String.format(getString(R.string.confirm_modify_mission_format), getString(R.string.keep_watch)));
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void postCreateMission() {
        // The progress dialog stays up until a success or failure path dismisses it.
        progressDialog.show(getString(R.string.posting_please_wait));
        // The request carries the building id, the line id as patrolLine.patrolLineId, the dates
        // as shown in yyyy-MM-dd, and the times as the raw label text.
        HttpClient.RequestParams params = new HttpClient.RequestParams();

        // 巡更相关
        params.add("buildingId", building.getBuildingId());
        params.add("patrolLine.patrolLineId", String.valueOf(patrolLine.getPatrolLineId()));
        params.add("startDate", startDateText.getText().toString()); //yyyy-MM-dd
        params.add("endDate", endDateText.getText().toString());    //yyyy-MM-dd
        params.add("startTime", startTimeText.getText().toString());
        params.add("endTime", endTimeText.getText().toString());
        // 执行人列表
        for (int i = 0; i < executorAdapter.getUsers().size(); i++) {
            // Executors go out as indexed nested fields in adapter order. Two users give
            // executors[0].uniqueId and executors[1].uniqueId.
            params.add("executors[" + i + "].uniqueId", String.valueOf(executorAdapter.getUsers().get(i).getUniqueId()));
        }

        // A six-character random suffix marks the request, success and failure log lines of one
        // call, so they can be matched in the log.
        String randomTag = "create keepWatchMission,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/keepwatch/mission", params, randomTag));
        HttpClient.postForm("api/keepwatch/mission", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String content) {
                MobclickAgent.onEvent(getApplicationContext(), "CreateKeepwatchMission");
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/keepwatch/mission", response, params, content, randomTag));
                try {
                    // 后台返回的巡更任务
                    JsonReader jsonReader = new JsonReader(new StringReader(content));
                    // The response body is parsed as one mission. The stored copy is the server's
                    // version, not one built from the form.
                    KeepWatchMission mission = KeepWatchJsonParser.parseMission(jsonReader);
                    jsonReader.close();
                    // 保存任务
                    KeepWatchService.getInstance().saveMissionFully(mission);
                    onMissionCreated(mission);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), e);
                    // If parsing or saving throws, the server has already accepted the mission, so
                    // the error is reported and the screen still shows success and closes, without
                    // the local save or list event.
                    showAssignSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/keepwatch/mission", response, params, content, statusCode, randomTag));
                // Status 0 is shown as the no-network message, and every other failure status as a
                // server error.
                if (statusCode == 0) {
                    showNoNetwork();
                } else {
                    showServerError();
                }
            }
        });
    }

    // 用表单内容填充mission
    private KeepWatchMission fillMission(KeepWatchMission mission) {
        // Copies the form into the given mission and returns that same object, so the caller's
        // instance and the return value carry the same changes.
        mission.setBuildingId(building.getBuildingId());// 大楼ID
        mission.setPatrolLineId(patrolLine.getPatrolLineId());// 巡更线路ID
        mission.setStartDate(DateUtils.parseDate(startDateText.getText().toString(), "yyyy-MM-dd")); // 开始日期
        try {
            // The parsed end date passes through InspectionMissionApi.computeDeadline before it is
            // stored. If that throws ParseException, the mission keeps its previous end date.
            mission.setEndDate(InspectionMissionApi.computeDeadline(DateUtils.parseDate(endDateText.getText().toString(), "yyyy-MM-dd"))); // 结束日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mission.setStartTime(startTimeText.getText().toString());// 开始时间
        mission.setEndTime(endTimeText.getText().toString());// 结束时间
        // The creator is set to the current user's unique id, not kept from the mission as loaded.
        mission.setCreatorId(EwinApplication.getUserUniqueId());//创建者ID
        mission.setExecutors(executorAdapter.getUsers());// 执行者list
        return mission;
    }

    private void postModifyMission() {
        progressDialog.show(getString(R.string.posting_please_wait));
        HttpClient.RequestParams params = new HttpClient.RequestParams();

        // 巡更相关
        params.add("keepWatchMissionId", String.valueOf(mission.getKeepWatchMissionId()));
        params.add("startDate", startDateText.getText().toString()); //yyyy-MM-dd
        params.add("endDate", endDateText.getText().toString());    //yyyy-MM-dd
        params.add("startTime", startTimeText.getText().toString());
        params.add("endTime", endTimeText.getText().toString());
        // 执行人列表
        for (int i = 0; i < executorAdapter.getUsers().size(); i++) {
            params.add("executors[" + i + "].uniqueId", String.valueOf(executorAdapter.getUsers().get(i).getUniqueId()));
        }

        String randomTag = "modify keepWatchMission,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/keepwatch/mission", params, randomTag));
        HttpClient.put("api/keepwatch/mission", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String content) {
                // The PUT response body is only logged. The local copy is rebuilt from the form
                // through fillMission, which updates the mission field in place.
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/keepwatch/mission", response, params, content, randomTag));
                // 执行修改成功后
                KeepWatchMission newMission = fillMission(mission);//使用填写完成后的mission
                // 更新任务
                KeepWatchService.getInstance().saveMissionFully(newMission);
                // 进入修改成功情况
                showModifySuccess(newMission);
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception error, String content) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/keepwatch/mission", response, params, content, statusCode, randomTag));
                if (statusCode == 0) {
                    showNoNetwork();
                } else {
                    showServerError();
                }
            }
        });
    }

    // 创建新的任务后的回调
    private void onMissionCreated(KeepWatchMission mission) {
        // Called once per successful create, before the line lookup, so it runs whichever branch
        // follows.
        KeepWatchCounter.decreaseCount(-1);
        // 判断是否已有该线路
        PatrolLine patrolLine = KeepWatchService.getInstance().findPatrolLine(mission.getPatrolLineId());
        if (patrolLine != null) {
            EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9117, mission));
            showAssignSuccess();
        } else { // 没有这个线路时先查询该线路
            KeepWatchQueryApi.queryPatrolLine(mission.getPatrolLineId(), new KeepWatchQueryApi.PatrolLineQueryCallback() {
                @Override
                public void onSuccess(Object data) {
                    EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9117, mission));
                    showAssignSuccess();
                }

                @Override
                public void onFailure(Object data) {
                    showAssignSuccess();
                }
            });
        }
    }

    // 创建任务成功提示
    private void showAssignSuccess() {
        // Dismisses progress, shows the success tip, then removes the tip and closes the screen
        // after 200 milliseconds.
        progressDialog.dismiss();
        toaster.showCustomTip(getString(R.string.assign_success));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toaster.dismissCustomTip();
                PageNavigator.finishActivitySlide(CreateKeepWatchMissionActivity.this);
            }
        }, 200);
    }

    private void showModifySuccess(KeepWatchMission updateMission) {
        progressDialog.dismiss();
        toaster.showCustomTip(getString(R.string.modify_success));
        // 更新Fragment
        EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9119, updateMission));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toaster.dismissCustomTip();
                Intent intent = new Intent();
                // The mission field is returned as the result. fillMission already wrote the form
                // into it, so it is the same object as updateMission.
                intent.putExtra("mission", mission);
                setResult(RESULT_OK, intent);
                PageNavigator.finishActivitySlide(CreateKeepWatchMissionActivity.this);
            }
        }, 200);
    }

    /**
     * Both failure paths dismiss progress and leave the form filled, so the user can post again
     * without re-entering anything.
     */
    private void showServerError() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
    }

    private void showNoNetwork() {
        progressDialog.dismiss();
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
    }
}
