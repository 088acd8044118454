/*
 * Collects the settings of an inspection line (building, equipment, name, interval, weekdays and
 * note), checks them and sends them to DataLoader to create a new line or modify an existing one.
 * A non-null inspection_line extra puts the screen in edit mode: its weekdays and equipment are
 * preloaded and the building cannot be changed. Building, equipment and weekday choices are made
 * on other screens started for a result, and onActivityResult writes them back into the shared
 * fields. Each change to the equipment list is followed by refreshEquipmentList. On success the
 * saved line and building id are returned to the caller with RESULT_OK and the screen closes.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectBuildingActivity;
import com.welretor.activity.common.SelectWeekRelsActivity;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.DataLoader;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建巡检线路
 */
public class CreateInspectionEquipmentLineActivity extends BaseActivity {
    /**
     * Request codes for the three picker screens; onActivityResult uses them to tell which picker
     * returned.
     */
    public static final int REQUEST_SELECT_WEEK_RELS = 2330;
    public static final int REQUEST_SELECT_EQUIPMENTS = 2331;
    public static final int REQUEST_SELECT_BUILDING = 2332;
    /**
     * Unit sizes used both to split a stored minute interval into a display unit and to turn the
     * typed value back into minutes.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int HOURS_PER_DAY = 24;
    private static final int MINUTES_PER_HOUR = 60;
    /**
     * Largest interval, in days, that submit accepts.
     */
    private static final int MAX_DAY_INTERVAL = 30;

    /**
     * Building id passed in by the caller; it is also the fallback id returned by updateLine when
     * building was never resolved.
     */
    private String buildingId;
    private ProgressDialogUtil progressDialog;
    private TextView selectBuildingTitleView;
    private TextView buildingNameView;
    private TextView weekRelsView;
    private TextView timeUnitView;
    private ContainsEmojiEditText lineNameEdit;
    private ContainsEmojiEditText intervalTimeEdit;
    private ContainsEmojiEditText noteEdit;
    private RelativeLayout selectLocationLayout;
    private RelativeLayout weekRelsLayout;
    private RelativeLayout selectBuildingLayout;
    private LinearLayout locationsLayout;
    /**
     * Currently chosen building; the equipment picker cannot be opened while it is null.
     */
    private Building building;
    /**
     * Line being edited, or null when creating a new one; most branches below switch on this.
     */
    private InspectionLine inspectionLine;
    private String title;
    /**
     * Equipment picked for the line; it is handed to the picker, rendered by refreshEquipmentList
     * and sent with the create or modify request.
     */
    private List<InspectionEquipment> inspectionEquipments = new ArrayList<>();
    /**
     * Chosen weekday numbers; selectAllWeekdays fills it with 0 to 6, and submit requires it to be
     * non-empty.
     */
    private List<Integer> weekRels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_inspection_equipment_line);
        // Intent extras must be read before initViews, which fills the form from building and
        // inspectionLine.
        buildingId = getIntent().getStringExtra("building_id");
        inspectionLine = (InspectionLine) getIntent().getSerializableExtra("inspection_line");
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(buildingId)) {
            building = BuildingManager.getInstance().getBuildingById(buildingId);
        }
        if (inspectionLine != null) {
            // Stored weekdays are a comma-separated string, e.g. "1,3,5" becomes the list [1, 3,
            // 5].
            if (!StringUtils.isEmpty(inspectionLine.getWeeks())) {
                final String[] weeks = inspectionLine.getWeeks().split(",");
                for (String week : weeks) {
                    weekRels.add(Integer.parseInt(week));
                }
            }
            // In edit mode the equipment list comes from InspectionManager instead of starting
            // empty.
            inspectionEquipments = InspectionManager.getInstance().getEquipmentsOfLine(inspectionLine.getInspectionLineId());
        }
        progressDialog = new ProgressDialogUtil(this);
        initTitle();
        initViews();
    }

    private void initTitle() {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.title);
        commonTitleView.setTitleText(title);
        commonTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title's back button shares the exit confirmation with onBackPressed.
                confirmExit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_EQUIPMENTS) {
                //noinspection unchecked
                inspectionEquipments = (List<InspectionEquipment>) data.getSerializableExtra("inspection_equipments");
                refreshEquipmentList();
            } else if (requestCode == REQUEST_SELECT_BUILDING) {
                // Routed through changeBuilding so the equipment list is cleared only when the
                // building actually changes.
                final Building building = (Building) data.getSerializableExtra("building");
                changeBuilding(building);
            } else if (requestCode == REQUEST_SELECT_WEEK_RELS) {
                //noinspection unchecked
                weekRels = (List<Integer>) data.getSerializableExtra("week_rels");
                weekRelsView.setText(getWeekRelsText());
            }
        }
    }

    private void initViews() {
        selectBuildingTitleView = (TextView) findViewById(R.id.select_building_title);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        selectBuildingLayout = (RelativeLayout) findViewById(R.id.select_building);
        lineNameEdit = (ContainsEmojiEditText) findViewById(R.id.line_name);
        selectLocationLayout = (RelativeLayout) findViewById(R.id.select_location);
        locationsLayout = (LinearLayout) findViewById(R.id.locations);
        intervalTimeEdit = (ContainsEmojiEditText) findViewById(R.id.interval_time);
        weekRelsLayout = (RelativeLayout) findViewById(R.id.week_rels_rl);
        weekRelsView = (TextView) findViewById(R.id.week_rels);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
        timeUnitView = (TextView) findViewById(R.id.time_unit);
        Button submit = (Button) findViewById(R.id.post);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The label uses the app's custom building name when one is set, otherwise the default
        // buildings string.
        selectBuildingTitleView.setText(String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
        if (!StringUtils.isEmpty(buildingId)) {
            // An id that resolves to no building shows an unknown-building label; building stays
            // null, so the equipment picker stays blocked.
            buildingNameView.setText(building == null ? getString(R.string.unknown_building) : building.getBuildingName());
        }
        selectBuildingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing line keeps its building; only a toast is shown.
                if (inspectionLine != null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.modify_line_toast),StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
                    return;
                }
                Intent selectBuilding = new Intent(getApplicationContext(), SelectBuildingActivity.class);
                // Passes the current building so the picker can show it as chosen.
                if (building != null) {
                    selectBuilding.putExtra("building", building);
                }
                PageNavigator.startActivityForResultSlide(CreateInspectionEquipmentLineActivity.this, selectBuilding, REQUEST_SELECT_BUILDING);
            }
        });
        // Edit mode: fills the form from the stored line.
        if (inspectionLine != null) {
            lineNameEdit.setText(inspectionLine.getInspectionLineName());
            noteEdit.setText(inspectionLine.getNote());
            // The stored interval is minutes; it is shown in the largest whole unit that fits,
            // e.g. 4320 shows as 3 days and 120 as 2 hours. Integer division keeps only whole
            // units, so 90 minutes shows as 1 hour.
            if (inspectionLine.getIntervalMinute() >= MINUTES_PER_DAY) {
                final int day = inspectionLine.getIntervalMinute() / MINUTES_PER_DAY;
                intervalTimeEdit.setText(day + "");
                timeUnitView.setText(getString(R.string.day));
            } else if (inspectionLine.getIntervalMinute() >= MINUTES_PER_HOUR) {
                final int hour = inspectionLine.getIntervalMinute() / MINUTES_PER_HOUR;
                intervalTimeEdit.setText(hour + "");
                timeUnitView.setText(getString(R.string.hour));
            } else {
                final int minute = inspectionLine.getIntervalMinute();
                intervalTimeEdit.setText(minute + "");
                timeUnitView.setText(getString(R.string.minute));
            }
        }
        // Shows either the sorted weekday names or the select prompt when the list is empty.
        weekRelsView.setText(getWeekRelsText());
        weekRelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectWeekRelsIntent = new Intent(getApplicationContext(), SelectWeekRelsActivity.class);
                selectWeekRelsIntent.putExtra("week_rels", (Serializable) weekRels);
                selectWeekRelsIntent.putExtra("title", getString(R.string.select_inspection_week_rel));
                PageNavigator.startActivityForResultSlide(CreateInspectionEquipmentLineActivity.this, selectWeekRelsIntent, REQUEST_SELECT_WEEK_RELS);
            }
        });
        // Built once and reused by every opening of the unit dialog.
        final List<String> timeUnits = getTimeUnits();
        timeUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserSelectDialog userSelectDialog = new UserSelectDialog(CreateInspectionEquipmentLineActivity.this, R.style.listview_AlertDialog_style, timeUnits, getString(R.string.please_select_time_unit));
                userSelectDialog.setListener(new UserSelectDialog.UserSelectListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSelect(int index, String name) {
                        // The chosen name is stored as the label text, which submit and
                        // getIntervalMinute later compare against the unit strings.
                        timeUnitView.setText(name);
                    }
                });
                // Preselects the current unit when the label already holds one.
                if(!StringUtils.isEmpty(timeUnitView.getText().toString())){
                    userSelectDialog.setSelectedItem(timeUnitView.getText().toString());
                }
                userSelectDialog.setCancelable(true);
                userSelectDialog.setCanceledOnTouchOutside(true);
                userSelectDialog.show();
            }
        });
        selectLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equipment is picked per building, so a building must be chosen first; this also
                // means the list can only become non-empty while building is set.
                if (building == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),  StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.buildings) : EwinApplication.getBuildingShowName()));
                    return;
                }
                final Intent selectEquipmentsIntent = new Intent(getApplicationContext(), SelectInspectionEquipmentActivity.class);
                selectEquipmentsIntent.putExtra("building_id", building.getBuildingId());
                // The current selection is passed in so the picker can start from it.
                selectEquipmentsIntent.putExtra("inspection_equipments", (Serializable) inspectionEquipments);
                PageNavigator.startActivityForResultSlide(CreateInspectionEquipmentLineActivity.this, selectEquipmentsIntent, REQUEST_SELECT_EQUIPMENTS);
            }
        });
        refreshEquipmentList();
    }

    private void changeBuilding(Building building) {
        // Runs only when no building was set or the id differs; choosing the same building again
        // keeps the current equipment.
        if(this.building==null||!this.building.getBuildingId().equals(building.getBuildingId())){
            this.building = building;
            buildingNameView.setText(this.building.getBuildingName());
            // Equipment chosen under the previous building is dropped.
            inspectionEquipments.clear();
            refreshEquipmentList();
        }
    }

    private void refreshEquipmentList() {
        // Rebuilds every row from the list, so the rows always match the list indices.
        locationsLayout.removeAllViews();
        for (int i = 0; i < inspectionEquipments.size(); i++) {
            final InspectionEquipment inspectionEquipment = inspectionEquipments.get(i);
            final View itemView = getLayoutInflater().inflate(R.layout.list_create_inspection_equipment_item, null);
            final TextView equipmentNameView = (TextView) itemView.findViewById(R.id.equipment_name);
            final TextView locationNameView = (TextView) itemView.findViewById(R.id.location_name);
            final ImageView deleteView = (ImageView) itemView.findViewById(R.id.delete);
            // Missing equipment is shown with an unknown-equipment label instead of failing.
            final Equipment equipment = EquipmentManager.getInstance().getEquipment(inspectionEquipment.getEquipmentId());
            equipmentNameView.setText(equipment == null ? getString(R.string.unknown_equipment) : equipment.getEquipmentName());
            locationNameView.setText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(inspectionEquipment.getEquipmentId())));
            // Captures the index for the delete click; it stays valid because every removal
            // rebuilds all rows with fresh indices.
            final int position = i;
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeEquipment(position);
                }
            });
            locationsLayout.addView(itemView);
        }
    }

    private void removeEquipment(int position) {
        // Removes by index, then re-renders so the later rows get their shifted positions.
        inspectionEquipments.remove(position);
        refreshEquipmentList();
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast; the confirm
     * dialog appears only when every check passes.
     */
    private void submit() {
        if (inspectionEquipments.size() == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_inspection_equipment));
            return;
        }
        if (StringUtils.isEmpty(lineNameEdit.getText().toString())) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_input_line_name));
            return;
        }
        if (weekRels == null || weekRels.size() == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_inspection_week_rel));
            return;
        }
        if (StringUtils.isEmpty(intervalTimeEdit.getText().toString())) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_input_interval_time));
            return;
        }
        // A typed value of zero is rejected before any unit check.
        if(Integer.parseInt(intervalTimeEdit.getText().toString()) == 0){
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.input_interval_time_error_toast));
            return;
        }
        if(StringUtils.isEmpty(timeUnitView.getText().toString())){
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_time_unit));
            return;
        }
        // Each unit has its own upper bound: minutes must be under 60 and hours under 24, so
        // larger values have to use the next unit.
        if(timeUnitView.getText().toString().equals(getString(R.string.minute))){
            if(Integer.parseInt(intervalTimeEdit.getText().toString())>=MINUTES_PER_HOUR){
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_minute_error_toast));
                return;
            }
        } else if(timeUnitView.getText().toString().equals(getString(R.string.hour))){
            if(Integer.parseInt(intervalTimeEdit.getText().toString())>=HOURS_PER_DAY){
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_hour_error_toast));
                return;
            }
        } else if(timeUnitView.getText().toString().equals(getString(R.string.day1))){
            // An interval of more than one day is only accepted with all seven weekdays chosen;
            // this fills them in and stops, so the user has to submit again. For example, 3 days
            // with weekdays [1, 3] becomes [0..6] and shows a toast, and the next submit passes
            // this check.
            if(Integer.parseInt(intervalTimeEdit.getText().toString())>1 && weekRels.size()!=7){
                selectAllWeekdays();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.greater_than_one_day_toast));
                return;
            }
            // Day intervals above 30 are rejected; this check is reached only after the weekday
            // check has passed.
            if (Integer.parseInt(intervalTimeEdit.getText().toString()) > MAX_DAY_INTERVAL) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.interval_time_day_error_toast));
                return;
            }
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(Object content) {
                // Edit mode changes the existing object in place and sends it with updateLine;
                // otherwise a new line is built and sent with createLine.
                if(inspectionLine!=null){
                    inspectionLine.setIntervalMinute(getIntervalMinute());
                    inspectionLine.setInspectionLineName(lineNameEdit.getText().toString());
                    if(!StringUtils.isEmpty(noteEdit.getText().toString())){
                        inspectionLine.setNote(noteEdit.getText().toString());
                    } else {
                        // A blank note is stored as an empty string in both branches.
                        inspectionLine.setNote("");
                    }
                    inspectionLine.setWeekList(weekRels);
                    updateLine(inspectionLine);
                }else{
                    final InspectionLine inspectionLine = new InspectionLine();
                    inspectionLine.setIntervalMinute(getIntervalMinute());
                    inspectionLine.setInspectionLineName(lineNameEdit.getText().toString());
                    inspectionLine.setWeekList(weekRels);
                    // New lines are created with line type 0.
                    inspectionLine.setLineType(0);
                    if(!StringUtils.isEmpty(noteEdit.getText().toString())){
                        inspectionLine.setNote(noteEdit.getText().toString());
                    } else {
                        inspectionLine.setNote("");
                    }
                    createLine(inspectionLine);
                }
            }
        });
        // The message depends on whether an existing line is being changed or a new one created.
        if(inspectionLine!=null){
            confirmDialog.setMessage(getString(R.string.is_modify_inspection_line));
        } else {
            confirmDialog.setMessage(getString(R.string.is_create_inspection_line));
        }
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
     }

    /**
     * Shows a progress dialog, sends the line together with the current equipment list, and on
     * success returns the updated line to the caller; on failure the form stays open and shows the
     * message from the callback.
     */
    private void updateLine(final InspectionLine inspectionLine) {
        progressDialog.show(getString(R.string.modifying_line));
        DataLoader.modifyInspectionLine(inspectionLine, inspectionEquipments, new DataLoader.ModifyLineCallback() {
            @Override
            public void onSuccess(InspectionLine inspectionLineResult) {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_success));
                Intent intent = new Intent();
                intent.putExtra("inspection_line", inspectionLineResult);
                // Falls back to the id passed in when building was never resolved.
                intent.putExtra("building_id", building == null ? buildingId : building.getBuildingId());
                setResult(RESULT_OK, intent);
                PageNavigator.finishActivitySlide(CreateInspectionEquipmentLineActivity.this);
            }

            @Override
            public void onFailure(String toast) {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), toast);
            }
        });
    }

    /**
     * In create mode the equipment list can only be non-empty after a building was chosen, so
     * building is set by the time submit reaches here.
     */
    private void createLine(InspectionLine inspectionLine) {
        progressDialog.show(getString(R.string.creating_line));
        DataLoader.createInspectionLine(building.getBuildingId(), inspectionLine, inspectionEquipments, new DataLoader.CreateLineCallback() {
            @Override
            public void onSuccess(InspectionLine inspectionLineResult) {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.create_succeed));
                Intent intent = new Intent();
                intent.putExtra("inspection_line", inspectionLineResult);
                intent.putExtra("building_id", building.getBuildingId());
                setResult(RESULT_OK, intent);
                PageNavigator.finishActivitySlide(CreateInspectionEquipmentLineActivity.this);
            }

            @Override
            public void onFailure(String toast) {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), toast);
            }
        });
    }

    /**
     * The order of this list is the order shown in the unit dialog.
     */
    private List<String> getTimeUnits() {
        final List<String> timeUnits = new ArrayList<>();
        timeUnits.add(getString(R.string.minute));
        timeUnits.add(getString(R.string.hour));
        timeUnits.add(getString(R.string.day1));
        return timeUnits;
    }

    /**
     * Replaces the chosen weekdays with all seven, 0 through 6, and refreshes the label.
     */
    private void selectAllWeekdays() {
        weekRels.clear();
        weekRels.add(0);
        weekRels.add(1);
        weekRels.add(2);
        weekRels.add(3);
        weekRels.add(4);
        weekRels.add(5);
        weekRels.add(6);
        weekRelsView.setText(getWeekRelsText());
    }

    /**
     * Builds the weekday label from a sorted copy of the values so the stored order is untouched,
     * joining names with ';'. For example, [3, 0, 5] gives the names for 0, 3 and 5 in that order.
     * The last separator is cut off, which is possible because this branch always has at least one
     * entry.
     */
    private String getWeekRelsText() {
        if (weekRels == null || weekRels.size() == 0) {
            return getString(R.string.select_inspection_week_rel);
        } else {
            final int[] ints = new int[weekRels.size()];
            for(int i=0; i< weekRels.size(); i++){
                ints[i] = weekRels.get(i);
            }
            Arrays.sort(ints);
            final StringBuilder stringBuilder = new StringBuilder();
            for (int weekday : ints) {
                stringBuilder.append(PatrolLine.getWeekText(String.valueOf(weekday)));
                stringBuilder.append(";");
            }
            stringBuilder.setLength(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
    }

    /**
     * Converts the typed value to minutes based on the unit label, e.g. 2 hours gives 120 and 3
     * days gives 4320. A label that matches none of the units gives 0.
     */
    public int getIntervalMinute(){
        if(timeUnitView.getText().toString().equals(getString(R.string.minute))){
            return Integer.parseInt(intervalTimeEdit.getText().toString());
        } else if(timeUnitView.getText().toString().equals(getString(R.string.hour))){
            return Integer.parseInt(intervalTimeEdit.getText().toString()) * MINUTES_PER_HOUR;
        } else if(timeUnitView.getText().toString().equals(getString(R.string.day1))){
            return Integer.parseInt(intervalTimeEdit.getText().toString()) * MINUTES_PER_DAY;
        } else {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses open the exit confirmation instead of closing the screen at once.
        confirmExit();
    }

    private void confirmExit() {
        // The listener's cancel callback closes the screen and its confirm callback does nothing,
        // leaving the user on the form; the two button labels are passed after the listener.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                PageNavigator.finishActivitySlide(CreateInspectionEquipmentLineActivity.this);
            }

            @Override
            public void onConfirm(Object content) {
            }
        }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
        confirmDialog.setMessage(String.format(getString(R.string.cancel_create_line_format_toast), getString(R.string.inspection)));
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; it is paired with onPageEnd in onPause, and each resume also
        // counts one event.
        MobclickAgent.onPageStart(CreateInspectionEquipmentLineActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(),"CreateInspectionLine");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CreateInspectionEquipmentLineActivity.class.getSimpleName());
    }
}
