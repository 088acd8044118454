/*
 * Records the outcome of a repair for the malfunction report passed in the intent extra "report",
 * then saves it, updates mission state and starts an upload. onCreate reads the report and start
 * time and registers a location callback before building the form, because the form setup and
 * submit both use the report. The form keeps its state in fields: three picker text views, the
 * replacement names, picture paths, the chosen reason index, the equipment picked by report
 * channel, and coordinates from the location callback. On confirm, submitRepairRecord turns that
 * state into a MalfunctionRecord, stores it through MalfunctionManager, posts EventBus refresh
 * events, closes the screen and may open the process screen.
 */
package com.welretor.activity.malfunction;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MalfunctionReasonGridAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.event.MalfunctionMissionHistoryListEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.MatchMissionListEvent;
import com.welretor.event.RepairMissionListEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.UserManager;
import com.welretor.task.RepairRecordUploadTask;
import com.welretor.util.DateUtils;
import com.welretor.util.EquipmentFormViews;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeyboardUtil;
import com.welretor.util.LocationHelper;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for filling in and submitting one repair record; all form state lives in the fields below
 * until submitRepairRecord reads it.
 */
public class ExecuteRepairMissionActivity extends BaseActivity {

    private String tag = ExecuteRepairMissionActivity.class.getSimpleName();
    /**
     * Used only in submitRepairRecord to log one debug line per submitted record.
     */
    private Logger logger = Logger.getLogger(tag);

    /**
     * Passed as the first argument to KeepWatchLogFormatter when the submit log line is built.
     */
    private String category = "Malfunction";
    /**
     * Position of the selected entry in the malfunction_reason array. It is reset to 0 when the
     * grid is built and is stored as the record's reason id.
     */
    private int reasonIndex;

    private PictureGridAdapter pictureAdapter;
    private NoScrollGridView picturesGrid;
    private TextView pictureCountText;
    /**
     * The same list object is handed to the picture adapter and to PageNavigator, so addPicture
     * and removePicture change what the grid shows.
     */
    private List<String> picturePaths = new ArrayList<>();
    private ToggleButton repairResultToggle;
    private EditText noteEdit;
    private EditText laborCostEdit;
    private EditText materialCostEdit;
    private RelativeLayout fixTypeLayout;
    private TextView fixTypeText;
    private RelativeLayout fixLevelLayout;
    private TextView fixLevelText;
    private RelativeLayout reportTypeLayout;
    private TextView reportTypeText;
    /**
     * Set from the intent in onCreate. The form setup and submit call methods on it, so it must be
     * non-null unless its trouble status is 2.
     */
    private MalfunctionReport malfunctionReport;
    /**
     * Chosen in initReasonAndPictures by report channel and stays null for channel 2 or when no
     * equipment id is given. Submit uses it to pick the equipment id and build field records.
     */
    private Equipment equipment;
    private String locationText;
    /**
     * Null until the first location result. Index 0 is sent as longitude and index 1 as latitude.
     */
    private double[] coordinates;
    /**
     * Captured when the screen is created and sent as the record's scan time, so it marks when the
     * repair form was opened.
     */
    private long startTimeMillis;
    /**
     * Order matters: it sets the numbering shown in each row and the order of the comma-joined
     * string sent with the record.
     */
    private List<String> replacementNames = new ArrayList<>();
    private LinearLayout replacementsContainer;
    private LinearLayout equipmentFieldContainer;
    private View equipmentsFieldView;
    /**
     * Filled by EquipmentFormViews.buildFieldViews when field views are inflated.
     */
    private Map<Long, EditText> fieldEditTexts = new HashMap<>();
    private LinearLayout phenomenonContainer;
    private NoScrollGridView reasonGrid;
    private LinearLayout phenomenonRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_qrcode_execute_repair_mission);
        malfunctionReport = (MalfunctionReport)getIntent().getSerializableExtra("report");
        // Taken before any form setup, so the scan time covers the whole time spent on the form.
        startTimeMillis = System.currentTimeMillis();
        // The callback is added to an application-wide helper. Each result overwrites both fields,
        // and a failure is ignored, so the last known values or null remain.
        LocationHelper.getInstance(getApplicationContext()).addCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(String location, double[] coordinate) {
                ExecuteRepairMissionActivity.this.coordinates = coordinate;
                // Joins longitude and latitude with a comma. For example, {120.5, 30.25} becomes
                // "120.5,30.25".
                ExecuteRepairMissionActivity.this.locationText = String.valueOf(coordinate[0]) + "," + coordinate[1];
            }

            @Override
            public void onLocationFailed(int code, String message) {

            }
        });
        initTitleBar();
        // Runs after setContentView and after malfunctionReport is read, since initViews looks up
        // views and reads the report.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2321 adds a picture. The flag stored under this
        // class's simple name is cleared first, and a blank path is ignored.
        if (requestCode == 2321 && resultCode == RESULT_OK) {
            SharedPreferencesUtil.putBoolean(getApplicationContext(), ExecuteRepairMissionActivity.class.getSimpleName(), false);
            String imagePath = data.getExtras().getString("path");
            if (!StringUtils.isBlank(imagePath))
                addPicture(imagePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics counts time on this screen.
        MobclickAgent.onPageStart(ExecuteRepairMissionActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ExecuteRepairMissionActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.repair));
        // The title bar's back arrow goes through the same exit confirmation as the hardware back
        // key.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void initViews() {
        RelativeLayout addReplacementLayout = (RelativeLayout) findViewById(R.id.add_replacement);
        fixTypeLayout = (RelativeLayout) findViewById(R.id.fix_type);
        fixTypeText = (TextView) findViewById(R.id.fix_type_tv);
        fixLevelLayout = (RelativeLayout) findViewById(R.id.fix_level);
        fixLevelText = (TextView) findViewById(R.id.fix_level_tv);
        reportTypeLayout = (RelativeLayout) findViewById(R.id.report_type);
        reportTypeText = (TextView) findViewById(R.id.report_type_tv);
        replacementsContainer = (LinearLayout)findViewById(R.id.replacements);
        pictureCountText = (TextView) findViewById(R.id.picture_count);
        equipmentFieldContainer = (LinearLayout) findViewById(R.id.equipment_field_list);
        equipmentsFieldView = findViewById(R.id.equipments_field);
        noteEdit = (EditText) findViewById(R.id.note);
        laborCostEdit = (EditText) findViewById(R.id.labour_price);
        materialCostEdit = (EditText) findViewById(R.id.stuff_price);
        repairResultToggle = (ToggleButton) findViewById(R.id.repair_result);
        phenomenonContainer = (LinearLayout) findViewById(R.id.malfunction_phenomenon_ll);
        phenomenonRootLayout = (LinearLayout) findViewById(R.id.malfunction_phenomenon_root_ll);
        Button repairDoneButton = (Button) findViewById(R.id.repair_done);
        reasonGrid = (NoScrollGridView) findViewById(R.id.malfunction_reason_grid);

        // For a report whose trouble status is 2, setup stops after the view lookups. No defaults,
        // pickers, reason grid, pictures or submit handler are set up.
        if(malfunctionReport != null && malfunctionReport.getTroubleStatus() == 2) {
            return;
        }

        // Each picker starts at the first entry of its array. Submit maps the shown text back to a
        // code, so the text must always be one of the options.
        fixLevelText.setText(fixLevelOptions().get(0));
        fixTypeText.setText(fixTypeOptions().get(0));
        reportTypeText.setText(reportTypeOptions().get(0));

        fixLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. The chosen name is written into the text
                // view, which is the only place the selection is kept.
                UserSelectDialog dialog = new UserSelectDialog(ExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, fixLevelOptions(), getString(R.string.fix_level));
                dialog.setListener(new UserSelectDialog.UserSelectListener() {
                    @Override
                    public void onSelect(int index, String name) {
                        fixLevelText.setText(name);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Preselects whatever the text view shows, so the dialog opens on the current
                // choice.
                if (!StringUtils.isBlank(fixLevelText.getText().toString())) {
                    dialog.setSelectedItem(fixLevelText.getText().toString());
                }
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        fixTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the fix level picker, using the fix type array and title.
                UserSelectDialog dialog = new UserSelectDialog(ExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, fixTypeOptions(), getString(R.string.fix_type));
                dialog.setListener(new UserSelectDialog.UserSelectListener() {
                    @Override
                    public void onSelect(int index, String name) {
                        fixTypeText.setText(name);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if (!StringUtils.isBlank(fixTypeText.getText().toString())) {
                    dialog.setSelectedItem(fixTypeText.getText().toString());
                }
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        reportTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern again, using the report type array.
                UserSelectDialog dialog = new UserSelectDialog(ExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, reportTypeOptions(), getString(R.string.report_type));
                dialog.setListener(new UserSelectDialog.UserSelectListener() {
                    @Override
                    public void onSelect(int index, String name) {
                        reportTypeText.setText(name);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if (!StringUtils.isBlank(reportTypeText.getText().toString())) {
                    dialog.setSelectedItem(reportTypeText.getText().toString());
                }
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        addReplacementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmed text goes to addReplacement, which appends it and draws a numbered
                // row. Cancel does nothing.
                EditTextConfirmDialog dialog = new EditTextConfirmDialog(ExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        addReplacement(text);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, 100);
                dialog.setTitle(getString(R.string.add_replacement));
                dialog.setHint(getString(R.string.please_input_replacement_name));
                dialog.show();
            }
        });

        // Runs before the submit handler is attached. It sets equipment, the reason grid and the
        // picture grid that submit reads.
        initReasonAndPictures();
        repairDoneButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                // The three inputs and the toggle are read when the button is tapped, not when the
                // dialog is confirmed.
                final String note = noteEdit.getText().toString();
                final String laborCostsStr = laborCostEdit.getText().toString();
                final String materialCostsStr = materialCostEdit.getText().toString();
                // A checked toggle gives result 0 and an unchecked one gives 1. Result 0 drives
                // the status update and the possible follow-up screen in submit.
                final int result = repairResultToggle.isChecked()? 0: 1;
                ConfirmDialog dialog = new ConfirmDialog(ExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        // A blank cost field is sent as "0", for example "" becomes 0.0f. Any
                        // other text goes to Float.parseFloat, and non-numeric input stops the
                        // submit with a toast.
                        float laborCosts;
                        float materialCosts;
                        try {
                            laborCosts = Float.parseFloat(StringUtils.isBlank(laborCostsStr) ? "0" : laborCostsStr);
                            materialCosts = Float.parseFloat(StringUtils.isBlank(materialCostsStr) ? "0" : materialCostsStr);
                        } catch (NumberFormatException e) {
                            ToastHelper.showToastDefault(getApplication(), getString(R.string.plz_input_number));
                            return;
                        }
                        // reasonIndex is read from the field at confirm time, so it reflects the
                        // last grid tap.
                        submitRepairRecord(malfunctionReport.getMission(), result, note
                                , reasonIndex
                                , laborCosts
                                , materialCosts);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setMessage("确认提交记录");
                dialog.show();
            }
        });

        // Any touch on the root hides the soft keyboard, using the picture count view as the
        // anchor. Returning false lets the touch still reach other handlers.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideKeyboard(pictureCountText);
                return false;
            }
        });
    }

    private void initReasonAndPictures() {
        if (replacementNames != null && replacementNames.size() > 0) {
            for (String name : replacementNames) {
                addReplacement(name);
            }
        }

        // Channels 0 and 3 load the named equipment when an id is present. If there is no id, the
        // field section is hidden only when a nonzero location id exists. Channel 1 always ends
        // with some equipment object, and channel 2 hides the section. Any other channel leaves
        // the section as the layout defines it.
        switch (malfunctionReport.getChannel()) {
            case 0:
            case 3:
                //report.equipment_id - equipment
                if (!StringUtils.isBlank(malfunctionReport.getEquipmentId())) {
                    // If the lookup returns null, fillEquipmentFields just clears the container.
                    equipment = EquipmentManager.getInstance().getEquipment(malfunctionReport.getEquipmentId());
                    refreshEquipmentFields();
                } else {
                    if (malfunctionReport.getLocationId() == null || malfunctionReport.getLocationId() == 0) {
                        //无关联设备，也无关联位置
                    } else {
                        equipmentsFieldView.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                // This local shadows the field until the assignment after the if/else.
                Equipment equipment;
                if (!StringUtils.isBlank(malfunctionReport.getEquipmentId())) {
                    equipment = EquipmentManager.getInstance().getEquipment(malfunctionReport.getEquipmentId());
                } else {
                    //无关联设备，则展示没有字段的设备类型
                    equipment = new Equipment();
                    EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(malfunctionReport.getEquipmentTypeId());
                    // The type name is used when the type is found, otherwise the unknown-type
                    // string.
                    equipment.setEquipmentName(equipmentType != null? equipmentType.getEquipmentTypeName(): getString(R.string.unknown_equipment_type));
                    equipment.setEquipmentTypeId(malfunctionReport.getEquipmentTypeId());
                    equipment.setEquipmentId("temp_equipment_id");
                }
                this.equipment = equipment;
                refreshEquipmentFields();
                break;
            case 2:
                equipmentsFieldView.setVisibility(View.GONE);
                break;
        }

        //常见故障原因分析
        String[] reasons = getResources().getStringArray(R.array.malfunction_reason);
        // Grid positions match indexes in the reason array. A tap moves the highlight and stores
        // the position for submit.
        final MalfunctionReasonGridAdapter adapter = new MalfunctionReasonGridAdapter(this, Arrays.asList(reasons));
        reasonGrid.setAdapter(adapter);
        reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //选中效果
                adapter.setSelectedPosition(position);
                reasonIndex = position;
            }
        });
        // The first reason is preselected, so a record always has a reason even if the grid is
        // never tapped.
        reasonIndex = 0;
        adapter.setSelectedPosition(reasonIndex);

        picturesGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureAdapter = new PictureGridAdapter(this);
        // The adapter gets the shared picturePaths list, so later add and remove calls only need
        // to refresh it.
        pictureAdapter.setPictures(picturePaths);
        picturesGrid.setAdapter(pictureAdapter);
        picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tapped position opens the camera or the picture browser for that slot. A path
                // returned through the callback is removed from the list.
                PageNavigator.openCameraOrBrowse(ExecuteRepairMissionActivity.this, picturePaths, position, new StringListener() {
                    @Override
                    public void onStringResult(String result) {
                        removePicture(result);
                    }
                });
            }
        });

        // Runs once here, after the picture grid is set up.
        showCommonFaqs();
    }

    /**
     * 展示常见故障现象
     */
    private void showCommonFaqs() {
        // The phenomenon section is hidden when the report's trouble has no FAQs. Otherwise each
        // FAQ gets a row, and its help icon opens EquipmentFaqInfoActivity with the FAQ in the
        // "equipment_faq" extra. Rows are appended to the container.
        List<EquipmentFaq> faqs = queryCommonFaqs();
        if(faqs.size() == 0) {
            phenomenonRootLayout.setVisibility(View.GONE);
        } else {
            phenomenonRootLayout.setVisibility(View.VISIBLE);
        }
        for(final EquipmentFaq faq : faqs) {
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_common_mafunction_by_execute_mission_item, null);
            TextView content = (TextView) itemView.findViewById(R.id.phenomenon);
            ImageView help = (ImageView) itemView.findViewById(R.id.help);
            content.setText(faq.getPhenomenon());
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExecuteRepairMissionActivity.this, EquipmentFaqInfoActivity.class);
                    intent.putExtra("equipment_faq", faq);
                    PageNavigator.startActivitySlide(ExecuteRepairMissionActivity.this, intent);
                }
            });
            phenomenonContainer.addView(itemView);
        }
    }

    private List<EquipmentFaq> queryCommonFaqs() {
        // FAQs are looked up by the report's trouble id.
        return MalfunctionManager.getInstance().getEquipmentFaqs(malfunctionReport.getTroubleId());
    }

    private void refreshEquipmentFields() {
        fillEquipmentFields(equipmentFieldContainer, equipment);
    }

    private void addReplacement(String name) {
        // The new row's index is size minus one, so the third name added shows as "3.name".
        replacementNames.add(name);
        addReplacementView(name, replacementNames.size() - 1);
    }

    /**
     * The delete listener captures index, so after a removal every row must be redrawn with fresh
     * indexes.
     */
    private void addReplacementView(String name, final int index) {
        View replacementView = getLayoutInflater().inflate(R.layout.list_replacement_item, null);
        ImageView deleteButton = (ImageView) replacementView.findViewById(R.id.delete);
        TextView replacementNameText = (TextView) replacementView.findViewById(R.id.replacement_name);
        replacementNameText.setText(index + 1 + "." + name);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeReplacement(index);
            }
        });
        replacementsContainer.addView(replacementView);

    }

    /**
     * Removes by position, clears all rows and redraws them. For example, removing index 0 from
     * [A, B, C] redraws "1.B" and "2.C" with indexes 0 and 1.
     */
    private void removeReplacement(int index) {
        replacementNames.remove(index);
        replacementsContainer.removeAllViews();
        for (int i = 0; i < replacementNames.size(); i++) {
            String name = replacementNames.get(i);
            addReplacementView(name, i);
        }
    }

    private void fillEquipmentFields(LinearLayout container, Equipment equipment) {
        // The container is cleared first, so a null equipment leaves it empty.
        container.removeAllViews();
        if (equipment == null)
            return;
        inflateEquipmentFields(container, equipment);
    }

    private void inflateEquipmentFields(LinearLayout container, Equipment equipment) {
        // Fields are requested for the equipment's type with argument 4. If there are none, the
        // whole field section is hidden and nothing is inflated.
        List<EquipmentField> equipmentFields = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), 4);
        if (equipmentFields == null || equipmentFields.size() <= 0) {
            equipmentsFieldView.setVisibility(View.GONE);
            return;
        }
        // Builds one view per field into the container and records the edit boxes in
        // fieldEditTexts. The section is shown only after that.
        EquipmentFormViews.buildFieldViews(getLayoutInflater(), this, equipmentFields, equipment, container, fieldEditTexts, null);
        equipmentsFieldView.setVisibility(View.VISIBLE);
    }

    private void addPicture(String imagePath) {
        picturePaths.add(imagePath);
        // The counter shows the current size over 6. For example, three paths show "3/6".
        pictureCountText.setText(picturePaths.size() + "/6");
        if (pictureAdapter != null) {
            pictureAdapter.setPictures(picturePaths);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    public void removePicture(String imagePath) {
        if (picturePaths != null) {
            // List.remove(Object) drops only the first path equal to the given string.
            picturePaths.remove(imagePath);
        }
        pictureCountText.setText(picturePaths.size() + "/6");
        if (pictureAdapter != null) {
            pictureAdapter.setPictures(picturePaths);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one record from the form state, saves it locally, then updates mission state. After
     * that it starts the upload, posts refresh events, decrements the repair counter, closes this
     * screen and may open the process screen.
     */
    private void submitRepairRecord(MalfunctionMission repairMission, int result, String note, int reasonIndex, float laborCosts, float materialCosts) {
        // A positive mission id selects the branch below that reloads the mission and updates its
        // status. Any other value saves the passed mission object itself.
        long missionId = repairMission.getMissionId();
        MalfunctionRecord record = new MalfunctionRecord();
        // The id is the negated current time in milliseconds, so 1234567 becomes -1234567. It is
        // also the relation id of every picture and field record, so it must be set before those
        // loops.
        record.setRecordId(-System.currentTimeMillis());
        record.setResult(result);
        if(repairMission.getMissionId() > 0) {
            // Positive mission ids are logged as "report" with the id. Others are logged as "temp"
            // with 0.
            logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(category, "report", repairMission.getEquipmentId(), repairMission.getMissionId()));
        } else {
            logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(category, "temp", repairMission.getEquipmentId(), 0L));
        }
        List<Picture> picList = new ArrayList<>();
        if (picturePaths != null && picturePaths.size() > 0) {
            // Each stored path becomes a Picture of type 7, linked to the new record id.
            for (String imagePath : picturePaths) {
                Picture picture = new Picture();
                picture.setCreateTime(new Date());
                picture.setRelationId(String.valueOf(record.getRecordId()));
                picture.setType(7);
                picture.setPath(imagePath);
                picList.add(picture);
            }
        }
        record.setCreateTime(new Date());
        record.setScanTime(DateUtils.toDate(startTimeMillis));
        record.setNote(note);
        // The record's trouble id is filled with the mission id, not the mission's trouble id.
        record.setTroubleId(repairMission.getMissionId());
        record.setPictures(picList);
        record.setReasonId(reasonIndex);
        // Names are joined with commas and the trailing comma is dropped. [A, B] gives "A,B", and
        // an empty list gives "" with replacement status 0.
        StringBuilder builder = new StringBuilder();
        for (String replacement : replacementNames) {
            builder.append(replacement).append(",");
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        record.setReplacementName(builder.toString());
        record.setReplacementStatus(replacementNames.size() == 0 ? 0 : 1);
        record.setExecutorId(EwinApplication.getUserUniqueId());
        // Each record gets a random 16-character tag and starts with post status -1.
        record.setUniqueTag(StringUtils.randomString(16));
        record.setPostStatus(-1);
        record.setLaborCosts(laborCosts);
        record.setMaterialCosts(materialCosts);
        record.setLocationId(malfunctionReport.getLocationId());
        // The three picker texts are mapped back to codes by static lookups on MalfunctionRecord.
        record.setFixType(MalfunctionRecord.getFixType(fixTypeText.getText().toString()));
        record.setFixLevel(MalfunctionRecord.getFixLevel(fixLevelText.getText().toString()));
        record.setReportType(MalfunctionRecord.getReportType(reportTypeText.getText().toString()));
        // Coordinates are set only once the location callback has delivered at least one result.
        if (coordinates != null) {
            record.setLongitude(coordinates[0]);
            record.setLatitude(coordinates[1]);
        }
        if (equipment != null) {
            // The placeholder equipment from channel 1 keeps its id off the record. Its field
            // records are still built below.
            if (!equipment.getEquipmentId().equals("temp_equipment_id")) {
                record.setEquipmentId(equipment.getEquipmentId());
            }
            List<EquipmentField> fieldList = equipment.getFields();
            List<EquipmentFieldRecord> fieldRecords = new ArrayList<>();
            if (fieldList != null && fieldList.size() > 0) {
                // Field values come from equipment.getFields(), not from fieldEditTexts. Fields
                // with a blank value are skipped, and each kept one is linked to the record with
                // relation type 4.
                for (EquipmentField field : fieldList) {
                    EquipmentFieldRecord fieldRecord = new EquipmentFieldRecord();
                    if (StringUtils.isBlank(field.getFieldValue()))
                        continue;
                    fieldRecord.setFieldCode(field.getFieldCode());
                    fieldRecord.setFieldValue(field.getFieldValue());
                    fieldRecord.setFieldName(field.getFieldName());
                    fieldRecord.setRelationId(String.valueOf(record.getRecordId()));
                    fieldRecord.setRelationType(4);
                    fieldRecord.setFieldId(field.getFieldId());
                    EquipmentFieldType fieldType = field.getFieldType();
                    // If the field has no type object, its type is looked up by type id. A missing
                    // type leaves the type code unset.
                    if (fieldType == null) {
                        fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
                    }
                    if (fieldType != null) {
                        fieldRecord.setFieldTypeCode(fieldType.getFieldTypeCode());
                    }
                    fieldRecords.add(fieldRecord);
                }
            }
            record.setEquipmentFields(fieldRecords);
        } else {
            // Without any equipment object, the record takes the equipment id from the mission.
            record.setEquipmentId(repairMission.getEquipmentId());
        }

        // A circulation entry with the note is saved for the mission's trouble: 6 when result is
        // 0, otherwise 7.
        if (result == 0) {
            MalfunctionMissionUtil.saveCirculationInfo(repairMission.getTroubleId(), 6, note, 0L);
        } else {
            MalfunctionMissionUtil.saveCirculationInfo(repairMission.getTroubleId(), 7, note, 0L);
        }

        // The record is stored before any status change or upload, so the upload task and the
        // refreshed lists can see it.
        MalfunctionManager.getInstance().saveRecord(record);

        if(missionId > 0) {
            // The mission is reloaded after the save, and this fresh copy is what the events
            // carry.
            MalfunctionMission mission = MalfunctionManager.getInstance().getMissionDetail(repairMission.getTroubleId());
            if (result == 0) {
                // For a result of 0, status becomes 4 when the stored
                // "malfunction_done_confirm_permission" value for the account's company key is 1,
                // and 2 otherwise.
                if(SharedPreferencesUtil.getInt(EwinApplication.getInstance(), "malfunction_done_confirm_permission",
                        EwinApplication.getAccountCompanyKey()) == 1) {
                    MalfunctionManager.getInstance().updateTroubleStatus(repairMission.getTroubleId(), 4);
                } else {
                    MalfunctionManager.getInstance().updateTroubleStatus(repairMission.getTroubleId(), 2);
                }

                //发送历史增加的消息
                Log.d("EventBus", "发送新增维修历史的消息,接收人:MalfunctionMissionHistoryFragment");
                // The history list event is posted only for result 0. The two events below are
                // posted in this branch whatever the result.
                EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9117, mission));
            }

            Log.d("EventBus", "发送维修任务信息变更的消息,接收人:MalfunctionMissionFragment");
            EventBus.getDefault().post(new MalfunctionMissionListEvent(9119, mission));

            //更新维修任务信息
            Log.d("EventBus", "发送更新维修任务信息的消息,接收人:MalfunctionProcessActivity");
            EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
        } else {
            // In this branch the passed mission is marked with status 2, given the current user as
            // its only executor and the equipment id (or null), then saved and announced to the
            // history list.
            repairMission.setTroubleStatus(2);
            repairMission.setExecutors(Collections.singletonList(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId())));
            repairMission.setEquipmentId(equipment != null? equipment.getEquipmentId(): null);
            MalfunctionManager.getInstance().saveMission(repairMission);
            Log.d("EventBus", "发送新增维修历史的消息,接收人:MalfunctionMissionHistoryFragment");
            EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9117, repairMission));
        }

        // The upload runs as a separate task built from the already saved record.
        new RepairRecordUploadTask(record).execute();

        //刷新巡检任务匹配情况
        EventBus.getDefault().post(new MatchMissionListEvent(MatchMissionListEvent.RefreshMission));

        ToastHelper.showToastDefault(getApplication(), getString(R.string.posting_malfunction_record));

        // The pending repair count drops by one before the count refresh event is posted.
        RepairMalfunctionCounter.decreaseCount(1);
        //更新任务数字
        Log.d("EventBus", "发送更新维修任务数字的消息,接收人:RepairMissionsActivity");
        EventBus.getDefault().post(new RepairMissionListEvent());
        MobclickAgent.onEvent(getApplicationContext(), "ExecuteRepairMission");
        // The screen is closed before the follow-up screen is started.
        PageNavigator.finishActivitySlide(this);

        // Uses the same result value that chose the status above.
        openMalfunctionProcessIfNeeded(result);
    }

    private void openMalfunctionProcessIfNeeded(int repairResult) {
        // The follow-up screen opens only for a report with a positive trouble id, the confirm
        // preference equal to 1 and a result of 0. This matches the case where status 4 was set
        // above.
        if(malfunctionReport == null || malfunctionReport.getTroubleId() <= 0)
            return;
        if(SharedPreferencesUtil.getInt(EwinApplication.getInstance(), "malfunction_done_confirm_permission",
                EwinApplication.getAccountCompanyKey()) != 1)
            return;
        if(repairResult != 0)
            return;
        Intent intent = new Intent(this, MalfunctionProcessActivity.class);
        intent.putExtra("trouble_id", malfunctionReport.getTroubleId());
        // These flags reuse a process screen already on the back stack instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PageNavigator.startActivitySlide(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It always asks first.
        confirmExit();
    }

    private void confirmExit() {
        // The confirm button ("continue") only closes the dialog. The cancel callback ("give up")
        // finishes the screen without saving anything.
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object data) {
            }

            @Override
            public void onCancel() {
                PageNavigator.finishActivitySlide(ExecuteRepairMissionActivity.this);
            }
        }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
        dialog.setMessage(getString(R.string.give_up_post_malfunction_record_toast));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private List<String> fixTypeOptions() {
        // The options are read from resources on every call. Arrays.asList returns a fixed-size
        // list backed by that array.
        String[] arr = getResources().getStringArray(R.array.malfunction_fix_type);
        return Arrays.asList(arr);
    }

    private List<String> fixLevelOptions() {
        // Same as fixTypeOptions, for fix levels. Its first entry is the default shown in
        // initViews.
        String[] arr = getResources().getStringArray(R.array.malfunction_fix_level);
        return Arrays.asList(arr);
    }

    private List<String> reportTypeOptions() {
        // Same again, for report types.
        String[] arr = getResources().getStringArray(R.array.malfunction_report_type);
        return Arrays.asList(arr);
    }
}
