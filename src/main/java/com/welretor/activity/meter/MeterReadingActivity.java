package com.welretor.activity.meter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.Picture;
import com.welretor.event.MeterEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.task.MeterRecordUploadTask;
import com.welretor.util.DateUtils;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes one reading of a meter, passed as "equipment" or found by the scanned "qrcode". The last
 * reading is fetched for comparison; the new one, with its note and pictures, is stored and
 * queued for upload, and the meter screen is told to recount.
 */
public class MeterReadingActivity extends BaseActivity {
    /**
     * Request code that PageNavigator.openCameraOrBrowse uses for a new photo.
     */
    private static final int REQUEST_CODE_PHOTO = 2321;

    private Equipment equipment;
    private String meterType;
    private MeterMonthRecord lastRecord;
    private EditText readingEdit;
    private EditText noteEdit;
    private TextView lastReadingView;
    private TextView pictureCountView;
    private PictureGridAdapter pictureAdapter;
    private final List<String> picturePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_reading);
        equipment = (Equipment) getIntent().getSerializableExtra("equipment");
        String qrcode = getIntent().getStringExtra("qrcode");
        if (equipment == null && !StringUtils.isEmpty(qrcode)) {
            List<Equipment> equipments = EquipmentManager.getInstance().listMetersByQrcode(qrcode);
            if (equipments != null && equipments.size() > 0) {
                equipment = equipments.get(0);
            }
        }
        initTitleBar();
        if (equipment == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.not_find_meter_by_no);
            PageNavigator.finishActivitySlide(this);
            return;
        }
        EquipmentType type = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());
        meterType = type != null ? type.getOwnCode() : null;
        initViews();
        loadLastRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MeterReadingActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MeterReadingActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.meter_reading);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(MeterReadingActivity.this);
            }
        });
        titleView.setRightText(R.string.save);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReading();
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(R.id.equipment_name)).setText(equipment.getEquipmentName());
        ((TextView) findViewById(R.id.own_code)).setText(StringUtils.isEmpty(equipment.getOwnCode())
                ? getString(R.string.none) : equipment.getOwnCode());
        ((TextView) findViewById(R.id.location)).setText(equipment.getEquipmentLocation());
        lastReadingView = (TextView) findViewById(R.id.last_reading);
        lastReadingView.setText(R.string.none);
        readingEdit = (EditText) findViewById(R.id.reading);
        noteEdit = (EditText) findViewById(R.id.note);
        pictureCountView = (TextView) findViewById(R.id.picture_count);
        NoScrollGridView pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureAdapter = new PictureGridAdapter(this);
        pictureAdapter.setPictures(picturePaths);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PageNavigator.openCameraOrBrowse(MeterReadingActivity.this, picturePaths, position, new StringListener() {
                    @Override
                    public void onStringResult(String path) {
                        picturePaths.remove(path);
                        showPictures();
                    }
                });
            }
        });
        showPictures();
    }

    private void showPictures() {
        pictureAdapter.setPictures(picturePaths);
        pictureAdapter.notifyDataSetChanged();
        pictureCountView.setText(picturePaths.size() + "/6");
    }

    private void loadLastRecord() {
        MeterRecordApi.loadLatestRecord(equipment.getEquipmentId(), meterType, new MeterRecordApi.RecordCallback() {
            @Override
            public void onSuccess(final MeterMonthRecord record) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastRecord = record;
                        if (record.getReading() != null) {
                            lastReadingView.setText(String.valueOf(record.getReading()));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if (!StringUtils.isEmpty(path)) {
                picturePaths.add(path);
                showPictures();
            }
        }
    }

    /**
     * A reading must be a number no lower than the last one. The record gets a negative local id
     * until the upload returns the server's.
     */
    private void saveReading() {
        String readingText = readingEdit.getText().toString().trim();
        if (StringUtils.isEmpty(readingText)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.please_input_meter_read_count);
            return;
        }
        float reading;
        try {
            reading = Float.parseFloat(readingText);
        } catch (NumberFormatException e) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.please_input_meter_read_count);
            return;
        }
        if (lastRecord != null && lastRecord.getReading() != null && reading < lastRecord.getReading()) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.can_not_less_than_last_meter_record_toast);
            return;
        }
        Date now = new Date();
        MeterRecord record = new MeterRecord();
        record.setMeterRecordId(-now.getTime());
        record.setEquipment(equipment);
        record.setEquipmentId(equipment.getEquipmentId());
        record.setType(meterType);
        record.setDay(DateUtils.formatDate("yyyyMMdd", now));
        record.setReading(reading);
        record.setNote(noteEdit.getText().toString());
        record.setUniqueTag(StringUtils.randomString(16));
        record.setCreateTime(now.getTime());
        record.setStatus(-1);
        List<Picture> pictures = new ArrayList<>();
        for (String path : picturePaths) {
            Picture picture = new Picture();
            picture.setPath(path);
            pictures.add(picture);
        }
        record.setPictures(pictures);
        MeterRecordManager.getInstance().saveRecord(record);
        new MeterRecordUploadTask().execute(record);
        EventBus.getDefault().post(new MeterEvent(2));
        PageNavigator.finishActivitySlide(this);
    }
}
