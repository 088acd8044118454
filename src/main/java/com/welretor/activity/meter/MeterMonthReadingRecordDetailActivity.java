/*
 * Shows one monthly meter reading and, when allowed, lets the user correct the reading and note.
 * The record comes either from the launching intent or, if absent, from a latest-record lookup by
 * equipment id, and showRecord fills the read-only views from it plus locally cached equipment,
 * location and meter properties. Editing takes two taps of the title's right button: the first
 * swaps in the edit fields, the second checks the note and asks for confirmation. The confirmed
 * value goes to the server by PUT, and the returned record is saved locally, shown, and broadcast
 * on the EventBus by meter type.
 */
package com.welretor.activity.meter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.dao.MeterProperty;
import com.welretor.event.ElectricRecordEvent;
import com.welretor.event.GasFragmentEvent;
import com.welretor.event.WaterFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.MeterJsonParser;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class MeterMonthReadingRecordDetailActivity extends BaseActivity {

    private TextView rateView;
    private String equipmentId;
    private TextView equipmentNameView;
    private TextView locationView;
    private TextView ownCodeView;
    private TextView readTimeView;
    private TextView currentReadingView;
    private TextView monthView;
    private TextView totalView;
    private TextView placeView;
    private TextView companyNameView;
    private EditText currentReadingEdit;
    private TextView noteView;
    private ContainsEmojiEditText noteEdit;
    private TextView totalTitleView;
    private String meterType;
    private LinearLayout monthLayout;
    private CommonTitleView titleView;
    /**
     * The record currently shown; it stays null until the intent supplies it or loadRecord
     * succeeds, and checkModifiable refuses to edit while it is null.
     */
    MeterMonthRecord meterRecord;
    /**
     * Read once in onCreate; it decides whether the title bar gets a modify button at all.
     */
    private boolean canModify;
    private ProgressDialogUtil progressDialog;

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which still fits in an int, so the multiplication
     * does not overflow.
     */
    private static final int oneWeekMillis = 1000 * 60 * 60 * 24 * 7;

    /**
     * Holds the parsed new reading from confirmModify until the confirmed submitReading sends it.
     */
    private float readingValue;

    private String className = MeterMonthReadingRecordDetailActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String logTag = "Meter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_reading_record_detail);
        progressDialog = new ProgressDialogUtil(this);

        // The intent flag is read before initTitleBar because that method only installs the modify
        // button when canModify is true.
        meterRecord = (MeterMonthRecord) getIntent().getSerializableExtra("meter_record");
        canModify = getIntent().getBooleanExtra("is_can_modify", false);

        initTitleBar();
        initViews();

        // Without a passed record the screen queries the latest one by equipment id; views are
        // already bound so showRecord can run from the callback.
        if (meterRecord == null) {
            equipmentId = getIntent().getStringExtra("equipment_id");
            loadRecord();
        } else {
            showRecord();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the same simple class name so the analytics tool
        // can pair them.
        MobclickAgent.onPageStart(MeterMonthReadingRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MeterMonthReadingRecordDetailActivity.class.getSimpleName());
    }
    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.record_detail));

        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(MeterMonthReadingRecordDetailActivity.this);
            }
        });

        if (canModify) {
            titleView.setRightText(R.string.modify);
            titleView.setRightOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // checkModifiable returns true only on the second tap, after edit mode is open
                    // and a note is entered, so only then is the confirm dialog shown.
                    if (checkModifiable()) {
                        confirmModify(noteEdit.getText().toString());
                    }
                }
            });
        }
    }

    private void initViews() {
        equipmentNameView = (TextView) findViewById(R.id.equipment_name);
        ownCodeView = (TextView) findViewById(R.id.own_code);
        locationView = (TextView) findViewById(R.id.location);

        readTimeView = (TextView) findViewById(R.id.read_time);
        currentReadingView = (TextView) findViewById(R.id.current_meter_reading_num);
        totalView = (TextView) findViewById(R.id.total);
        totalTitleView = (TextView) findViewById(R.id.total_title);
        monthView = (TextView) findViewById(R.id.month);
        monthLayout = (LinearLayout) findViewById(R.id.month_linear_layout);

        currentReadingEdit = (EditText) findViewById(R.id.current_meter_reading_num_edit);

        rateView = (TextView) findViewById(R.id.rate);
        placeView = (TextView) findViewById(R.id.place);
        companyNameView = (TextView) findViewById(R.id.company_name);

        noteView = (TextView) findViewById(R.id.note);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note_edit);

        // Keeps at most one decimal place and no leading zeros
        currentReadingEdit.addTextChangedListener(new TextWatcher() {
            // Each setText below fires this listener again with the corrected text; the rules
            // converge because corrected text no longer triggers them.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().contains(".")){
                    // Counts digits after the point: "12.345" has 5 - 2 = 3 > 1, so it is cut to
                    // index 2 + 2, giving "12.3".
                    if(s.length()-1 - s.toString().indexOf(".") > 1)
                    {
                        // s is reassigned so the checks below look at the truncated text rather
                        // than the original input.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        currentReadingEdit.setText(s);
                        currentReadingEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor goes after both characters.
                if(s.toString().trim().equals(".")){
                    s = "0" +s;
                    currentReadingEdit.setText(s);
                    currentReadingEdit.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is reset to "0", while
                // "0.5" is kept.
                if(s.toString().startsWith("0")&&s.toString().trim().length()>1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        currentReadingEdit.setText(s.subSequence(0, 1));
                        currentReadingEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showRecord() {
        // Equipment, type code, location and meter properties are all looked up from local
        // managers by the record's equipment id.
        Equipment equipment  = EquipmentManager.getInstance().getEquipment(meterRecord.getEquipmentId());
        meterType = EquipmentManager.getInstance().getTypeOwnCode(meterRecord.getEquipmentId());
        if (equipment != null) {
            ownCodeView.setText(equipment.getOwnCode());
            equipmentNameView.setText(equipment.getEquipmentName());
        } else {
            ownCodeView.setText(getString(R.string.unknown));
            equipmentNameView.setText(getString(R.string.unknown_equipment));
        }

        if(!StringUtils.isEmpty(meterRecord.getReadingMonth())) {
            monthView.setText(meterRecord.getReadingMonth());
        }
        else {
            // With no reading month the whole month row is hidden rather than shown blank.
            monthLayout.setVisibility(View.GONE);
        }

        locationView.setText(BuildingManager.getInstance().getLocationPath(EquipmentManager.getInstance().getLocationId(
                meterRecord.getEquipmentId())));

        readTimeView.setText(DateUtils.formatShortTime(meterRecord.getCreateTime()));

        noteView.setText(StringUtils.isEmpty(meterRecord.getNote()) ? getString(R.string.no_fill) : meterRecord.getNote());

        MeterProperty meterProperty = EquipmentManager.getInstance().getMeterProperty(meterRecord.getEquipmentId());
        if (meterProperty != null) {
            // A missing or non-positive rate is shown as 1, and the same default is used when no
            // meter property exists.
            if(meterProperty.getRate()>0){
                rateView.setText(String.valueOf(meterProperty.getRate()));
            }
            else{
                rateView.setText("1");
            }
            companyNameView.setText(StringUtils.isEmpty(meterProperty.getCompanyName()) ? getString(R.string.no_fill)
                    : meterProperty.getCompanyName());
            placeView.setText(
                    StringUtils.isEmpty(meterProperty.getPlace()) ? getString(R.string.no_fill) : meterProperty.getPlace());
        } else {
            placeView.setText(getString(R.string.no_fill));
            companyNameView.setText(getString(R.string.no_fill));
            rateView.setText("1");
        }

        currentReadingView.setText(meterRecord.getReading().toString());
        // The usage label and unit format are chosen by the record's type string; a type other
        // than the three listed leaves the total views as laid out.
        if(StringUtils.isEmpty(meterRecord.getType())){
            totalTitleView.setText(R.string.current_use1);
            totalView.setText(String.valueOf(meterRecord.getUsedAmount()));
        }else if(meterRecord.getType().equals("Water_Meter")){
            totalTitleView.setText(R.string.meter_use);
            if(!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount()))){
                totalView.setText(String.format(getString(R.string.water_company), meterRecord.getUsedAmount()));
            }else{
                totalView.setText("-");
            }
        }else if(meterRecord.getType().equals("Electric_Meter")){
            if(!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount()))){
                totalView.setText(String.format(getString(R.string.am_company), meterRecord.getUsedAmount()));
            }else{
                totalView.setText("-");
            }
            totalTitleView.setText(R.string.electronic_use);
        }else if(meterRecord.getType().equals("Gas_Meter")){
            if(!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount()))){
                totalView.setText(String.format(getString(R.string.gas_company), meterRecord.getUsedAmount()));
            }else{
                totalView.setText("-");
            }

            totalTitleView.setText(R.string.gas_use);
        }
        // The record's picture list is bound into the non-scrolling grid.
        PictureViewUtil.bindNoScrollGrid(meterRecord.getPictureList(), (NoScrollGridView) findViewById(R.id.locale_picture_grid),
                this);
    }

    private void confirmModify(final String note) {
        // An empty reading only shows a toast; no dialog opens and readingValue keeps its previous
        // value.
        if (StringUtils.isEmpty(currentReadingEdit.getText().toString())) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_input_meter_read_count));
        } else {
            readingValue = Float.parseFloat(currentReadingEdit.getText().toString());
            ConfirmDialog confirmDialog = new ConfirmDialog(MeterMonthReadingRecordDetailActivity.this,
                    R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm(Object data) {
                            submitReading(note);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, getString(R.string.confirm), getString(R.string.cancel));
            // The message shows the old reading, taken from the read-only view, next to the new
            // parsed value so the user can compare them before confirming.
            confirmDialog.setMessage(String.format(getString(R.string.modify_meter_record_toast), currentReadingView.getText().toString(),
                    readingValue));
            confirmDialog.show();
        }
    }

    /**
     * Two-stage gate driven by the right button's text: while it reads "modify" this opens edit
     * mode and returns false, and once it reads "done" it returns true only if a note is filled.
     */
    private boolean checkModifiable() {
        if (meterRecord == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Records created more than a week ago cannot be changed; for example a record created 8
        // days ago gives about 691,200,000 ms, above the limit.
        if (now - meterRecord.getCreateTime() > oneWeekMillis) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_one_week_ago_meter_record_toast));
            return false;
        } else {
            if (titleView.getRightText().equals(getString(R.string.modify))) {
                TipDialog tipDialog = new TipDialog(MeterMonthReadingRecordDetailActivity.this,
                        R.style.listview_AlertDialog_style);

                tipDialog.setContent(getString(R.string.modify_meter_record_forget_count_toast));
                tipDialog.show();

                // 可以修改
                currentReadingEdit.setVisibility(View.VISIBLE);
                currentReadingEdit.setText(currentReadingView.getText().toString());
                currentReadingView.setVisibility(View.GONE);
                noteEdit.setVisibility(View.VISIBLE);
                titleView.setRightText(getString(R.string.done));
            } else {
                // The note is required when submitting a change; an empty note keeps the screen in
                // edit mode.
                if (StringUtils.isEmpty(noteEdit.getText().toString())) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.please_input_format), getString(R.string.note)));
                    return false;
                } else
                    return true;
            }
        }

        // Reached after entering edit mode, so the first tap never opens the confirm dialog.
        return false;
    }

    private void submitReading(String note) {
        // 提交
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // The server identifies the record by id; reading and note carry the corrected values.
        params.add("meterRecordId", String.valueOf(meterRecord.getMeterRecordId()));
        params.add("reading", String.valueOf(readingValue));
        params.add("note", note);

        // The random tag is written into the request, success and failure log lines so the three
        // can be matched.
        String randomTag = "modify meterRecord ,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/mix/meter/record", params, randomTag));

        HttpClient.put("api/mix/meter/record", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/mix/meter/record", response, params, responseString, randomTag));

                try {
                    // An empty body is ignored, so the screen stays in edit mode with nothing
                    // saved.
                    if (StringUtils.isEmpty(responseString)) {
                        return;
                    }

                    JsonReader jsonReader = new JsonReader(new StringReader(responseString));
                    MeterMonthRecord record = MeterJsonParser.parseMeterMonthRecord(jsonReader);
                    jsonReader.close();
                    // The parsed record is stamped with meterType, the type code looked up when
                    // the screen was filled.
                    record.setType(meterType);
                    showUpdatedRecord(record);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception e, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/mix/meter/record", response, params, responseString, statusCode, randomTag));

                // Any failure status leads to a toast and a return to the read-only layout.
                showModifyError(statusCode);
            }
        });
    }

    private void showModifyError(int errorCode) {
        // Statuses 403, 406 and 404 each get their own message; every other status gets the
        // generic failure text.
        if (errorCode == 403) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_last_meter_record_toast));
        } else if (errorCode == 406) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.can_not_less_than_last_meter_record_toast));
        } else if (errorCode == 404) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.record_not_found));
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.modify_failed));
        }

        // The views are reset so the screen is read-only again and the button reads "modify",
        // ready for a new attempt.
        currentReadingEdit.setVisibility(View.GONE);
        currentReadingView.setVisibility(View.VISIBLE);
        noteEdit.setVisibility(View.GONE);
        titleView.setRightText(getString(R.string.modify));
    }

    /**
     * Does nothing on a null record, leaving edit mode on screen.
     */
    private void showUpdatedRecord(MeterMonthRecord record) {
        if (record != null) {
            // Save to local
            MeterRecordManager.getInstance().saveMonthRecord(record);

            currentReadingEdit.setVisibility(View.GONE);
            currentReadingView.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.GONE);

            currentReadingView.setText("" + record.getReading());
            titleView.setRightText(getString(R.string.modify));
            // The branch uses the type of the record first shown, and for each of the three known
            // meter types it posts a matching event so screens listening on the EventBus can take
            // the updated record.
            if(StringUtils.isEmpty(meterRecord.getType())){
                totalView.setText(String.valueOf(record.getUsedAmount()));
            }else if(meterRecord.getType().equals("Water_Meter")){
                totalView.setText(String.format(getString(R.string.water_company), record.getUsedAmount()));
                EventBus.getDefault().post(new WaterFragmentEvent(9119, record));
            }else if(meterRecord.getType().equals("Electric_Meter")){
                totalView.setText(String.format(getString(R.string.am_company), record.getUsedAmount()));
                EventBus.getDefault().post(new ElectricRecordEvent(9119, record));
            }else if(meterRecord.getType().equals("Gas_Meter")){
                totalView.setText(String.format(getString(R.string.gas_company), record.getUsedAmount()));
                EventBus.getDefault().post(new GasFragmentEvent(9119, record));
            }

            // The note view shows the server's stored note, or the "not filled" text when it is
            // empty.
            noteView.setText(StringUtils.isEmpty(record.getNote()) ? getString(R.string.no_fill) : record.getNote());

        }
    }

    private void loadRecord() {
        // meterType is resolved before the request because loadLatestRecord needs it, and
        // submitReading later stamps it on the updated record.
        meterType = EquipmentManager.getInstance().getTypeOwnCode(equipmentId);
        progressDialog.show(R.string.querying_record);

        MeterRecordApi.loadLatestRecord(equipmentId, meterType, new MeterRecordApi.RecordCallback() {
            @Override
            public void onSuccess(MeterMonthRecord record) {
                // The loaded record replaces the null field before showRecord, which reads it
                // throughout.
                meterRecord = record;
                progressDialog.dismiss();
                showRecord();
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_record_error));

                // Without a record there is nothing to show, so the screen closes after the error
                // toast.
                PageNavigator.finishActivitySlide(MeterMonthReadingRecordDetailActivity.this);
            }
        });
    }

}
