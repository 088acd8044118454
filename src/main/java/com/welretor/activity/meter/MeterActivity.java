/*
 * Shows meter-reading totals for water, electric and gas meters, and sends the user on to
 * scanning, manual equipment selection, lookup by a typed meter number, or per-type lists of read
 * and unread equipment. Done and total counts are fetched through MeterRecordApi for the current
 * buildings. The fetch callback posts a MeterEvent of type 1, and onEvent, running on the main
 * thread, passes its six values to showReadings. showReadings updates the views and saves the
 * values as a comma-separated line in per-user preferences, which initViews reads back at startup.
 * A MeterEvent of type 2 runs the local count and the fetch again. The activity is subscribed to
 * EventBus from onCreate until onDestroy.
 */
package com.welretor.activity.meter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.dao.Equipment;
import com.welretor.event.MeterEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeterActivity
extends BaseActivity {
    /**
     * Views for today's record counts per meter type, filled by refreshTakeCounts from
     * MeterRecordManager, not from the fetched counts.
     */
    private TextView waterCountView;
    private TextView electricCountView;
    private TextView gasCountView;
    /**
     * Views for the done counts, set either by showReadings or from the saved line; their text is
     * parsed as an int when tapped.
     */
    private TextView waterDoneView;
    private TextView electricDoneView;
    private TextView gasDoneView;
    /**
     * Views for the unread counts, computed in showReadings as total minus done; also parsed as
     * ints when tapped.
     */
    private TextView waterUnreadView;
    private TextView electricUnreadView;
    private TextView gasUnreadView;
    private TextView meterNumberView;
    private EditText meterNumberInput;
    private final String recordKey = "meter_record";
    /**
     * Built once, when the activity instance is created, from the current user's id, so saved
     * counts of different users are kept apart.
     */
    private final String userRecordKey = "meter_record_" + EwinApplication.getUserUniqueId();
    /**
     * Read once in onCreate; the no-scan button only opens manual selection while this is 0, and
     * later changes to the config are not seen until the activity is recreated.
     */
    private int workStatus;

    /**
     * Takes done counts and totals in water, electric, gas order, the same order MeterEvent type 1
     * carries them in the array.
     */
    private void showReadings(int waterDone, int electricDone, int gasDone, int waterTotal, int electricTotal, int gasTotal) {
        this.waterDoneView.setText("" + waterDone);
        this.electricDoneView.setText("" + electricDone);
        this.gasDoneView.setText("" + gasDone);
        // Unread is total minus done, for example a water total of 10 with 4 done shows 4 done and
        // 6 unread; no clamping is applied.
        int waterUnread = waterTotal - waterDone;
        int electricUnread = electricTotal - electricDone;
        int gasUnread = gasTotal - gasDone;
        this.waterUnreadView.setText("" + waterUnread);
        this.electricUnreadView.setText("" + electricUnread);
        this.gasUnreadView.setText("" + gasUnread);
        // The six values are joined in the order done water, electric, gas, then unread water,
        // electric, gas; initViews splits them back by position in the same order.
        String line = waterDone + "," + electricDone + "," + gasDone + "," + waterUnread + "," + electricUnread + "," + gasUnread;
        SharedPreferencesUtil.putString(this.getApplicationContext(), "meter_record", line, this.userRecordKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_meter);
        // Registered before the fetch starts so the type 1 event posted by its callback can reach
        // onEvent.
        EventBus.getDefault().register(this);
        this.workStatus = EwinApplication.getWorkConfig(7);
        // The callback only wraps the six counts into a type 1 MeterEvent; the views are updated
        // later in onEvent on the main thread.
        MeterRecordApi.loadRecordedCounts(BuildingManager.getInstance().getBuildingIds(), new MeterRecordApi.MeterCountCallback(){

            @Override
            public void onSuccess(int waterDone, int electricDone, int gasDone, int waterTotal, int electricTotal, int gasTotal) {
                int[] values = new int[]{waterDone, electricDone, gasDone, waterTotal, electricTotal, gasTotal};
                EventBus.getDefault().post(new MeterEvent(1, values));
            }

            @Override
            public void onFailure() {
            }
        });
        this.setupTitleBar();
        this.initViews();
        // When the boolean stored under MeterReadingActivity's simple name is true, that screen is
        // opened right away on top of this one.
        boolean isMeterReading = SharedPreferencesUtil.getBoolean(this.getApplicationContext(), MeterReadingActivity.class.getSimpleName());
        if (isMeterReading) {
            Intent intent = new Intent(this.getApplicationContext(), MeterReadingActivity.class);
            PageNavigator.startActivitySlide(this, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start is paired with onPageEnd in onPause under the same page name, so that the
        // analytics library can time each visit to the page.
        MobclickAgent.onPageStart(MeterActivity.class.getSimpleName());
        MobclickAgent.onEvent(this.getApplicationContext(), "MeterList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MeterActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep a reference to the destroyed activity and
        // keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private void setupTitleBar() {
        CommonTitleView titleView = (CommonTitleView)this.findViewById(R.id.title);
        titleView.setTitleText(R.string.meter_reading);
        titleView.setLeftOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(MeterActivity.this);
            }
        });
        // The right-hand title action opens the history of meter readings.
        titleView.setRightText(R.string.meter_record);
        titleView.setRightOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MeterActivity.this, MeterReadingRecordActivity.class);
                PageNavigator.startActivitySlide(MeterActivity.this, mIntent);
            }
        });
    }

    private void initViews() {
        this.waterCountView = (TextView)this.findViewById(R.id.textView1);
        this.electricCountView = (TextView)this.findViewById(R.id.textView2);
        this.gasCountView = (TextView)this.findViewById(R.id.textView3);
        this.waterDoneView = (TextView)this.findViewById(R.id.textView4);
        this.electricDoneView = (TextView)this.findViewById(R.id.textView5);
        this.gasDoneView = (TextView)this.findViewById(R.id.textView6);
        this.waterUnreadView = (TextView)this.findViewById(R.id.textView7);
        this.electricUnreadView = (TextView)this.findViewById(R.id.textView8);
        this.gasUnreadView = (TextView)this.findViewById(R.id.textView9);
        Button scanButton = (Button)this.findViewById(R.id.scan);
        Button noScanButton = (Button)this.findViewById(R.id.no_scan);
        this.meterNumberView = (TextView)this.findViewById(R.id.meter_reading_number);
        this.meterNumberInput = (EditText)this.findViewById(R.id.editText);
        // flag 8 underlines the clickable counts
        this.waterDoneView.getPaint().setFlags(8);
        this.waterDoneView.getPaint().setAntiAlias(true);
        this.electricDoneView.getPaint().setFlags(8);
        this.electricDoneView.getPaint().setAntiAlias(true);
        this.gasDoneView.getPaint().setFlags(8);
        this.gasDoneView.getPaint().setAntiAlias(true);
        this.waterUnreadView.getPaint().setFlags(8);
        this.waterUnreadView.getPaint().setAntiAlias(true);
        this.electricUnreadView.getPaint().setFlags(8);
        this.electricUnreadView.getPaint().setAntiAlias(true);
        this.gasUnreadView.getPaint().setFlags(8);
        this.gasUnreadView.getPaint().setAntiAlias(true);
        // The today counts are refreshed before the saved done and unread line is restored.
        this.refreshTakeCounts();
        // If a line was saved by an earlier showReadings call for this user, its six fields are
        // shown until fresh counts arrive; nothing is changed when no line is stored.
        String savedCounts = SharedPreferencesUtil.getString(this.getApplicationContext(), "meter_record", this.userRecordKey);
        if (savedCounts != null) {
            String[] counts = savedCounts.split(",");
            this.waterDoneView.setText(counts[0]);
            this.electricDoneView.setText(counts[1]);
            this.gasDoneView.setText(counts[2]);
            this.waterUnreadView.setText(counts[3]);
            this.electricUnreadView.setText(counts[4]);
            this.gasUnreadView.setText(counts[5]);
        }
        scanButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeterActivity.this, ScanActivity.class);
                intent.putExtra("type", 3);
                PageNavigator.startActivitySlide(MeterActivity.this, intent);
            }
        });
        noScanButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Manual selection is allowed only when the work config value is 0; otherwise a
                // toast says working without a QR code is forbidden.
                if (MeterActivity.this.workStatus == 0) {
                    Intent intent = new Intent(MeterActivity.this, SelectMeterEquipmentActivity.class);
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                } else {
                    ToastHelper.showResourceToastDefault(MeterActivity.this.getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });
        this.meterNumberInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label beside the input is gray while the input is empty and blue once a
                // meter number is typed.
                if (StringUtils.isEmpty(MeterActivity.this.meterNumberInput.getText().toString())) {
                    MeterActivity.this.meterNumberView.setTextColor(MeterActivity.this.getApplication().getResources().getColor(R.color.gray));
                } else {
                    MeterActivity.this.meterNumberView.setTextColor(MeterActivity.this.getApplication().getResources().getColor(R.color.blue));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.meterNumberView.setOnClickListener(new View.OnClickListener(){

            @Override
            @TargetApi(value=9)
            public void onClick(View v) {
                // An empty input only shows a toast asking for a meter number.
                if (StringUtils.isEmpty(MeterActivity.this.meterNumberInput.getText().toString())) {
                    ToastHelper.showResourceToastDefault(MeterActivity.this.getApplication(), R.string.plz_input_meter_no);
                } else {
                    // The typed text is matched against equipment own codes; a null result shows a
                    // not-found toast and stays on this screen.
                    Equipment equipment = EquipmentManager.getInstance().getEquipmentByOwnCode(MeterActivity.this.meterNumberInput.getText().toString());
                    if (equipment == null) {
                        ToastHelper.showResourceToastDefault(MeterActivity.this.getApplication(), R.string.not_find_meter_by_no);
                    } else {
                        Intent intent = new Intent(MeterActivity.this, MeterReadingActivity.class);
                        intent.putExtra("equipment", equipment);
                        // The equipment type id is unboxed to an int for the meter_type extra.
                        intent.putExtra("meter_type", equipment.getEquipmentTypeId().intValue());
                        PageNavigator.startActivitySlide(MeterActivity.this, intent);
                        // Clearing the input after the screen has been started fires the text
                        // watcher, which turns the label gray again.
                        MeterActivity.this.meterNumberInput.setText("");
                    }
                }
            }
        });
        this.waterDoneView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A done count of 0 shows a toast instead of opening an empty list; any other
                // count opens ReadMeterEquipmentActivity filtered by the meter code.
                int takeCount = Integer.valueOf(MeterActivity.this.waterDoneView.getText().toString());
                if (takeCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.water_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, ReadMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Water_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
        this.electricDoneView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                int takeCount = Integer.valueOf(MeterActivity.this.electricDoneView.getText().toString());
                if (takeCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.electric_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, ReadMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Electric_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
        this.gasDoneView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                int takeCount = Integer.valueOf(MeterActivity.this.gasDoneView.getText().toString());
                if (takeCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.gas_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, ReadMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Gas_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
        this.waterUnreadView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A count of 0 shows the same done-message string used by the water done view;
                // otherwise UnReadingMeterEquipmentActivity is opened for water meters.
                int unreadCount = Integer.valueOf(MeterActivity.this.waterUnreadView.getText().toString());
                if (unreadCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.water_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, UnReadingMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Water_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
        this.electricUnreadView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same as the water unread view, but for the Electric_Meter code.
                int unreadCount = Integer.valueOf(MeterActivity.this.electricUnreadView.getText().toString());
                if (unreadCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.electric_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, UnReadingMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Electric_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
        this.gasUnreadView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same as the water unread view, but for the Gas_Meter code.
                int unreadCount = Integer.valueOf(MeterActivity.this.gasUnreadView.getText().toString());
                if (unreadCount == 0) {
                    ToastHelper.showToastDefault(MeterActivity.this.getApplicationContext(), MeterActivity.this.getString(R.string.gas_meter_take_record_done));
                } else {
                    Intent intent = new Intent(MeterActivity.this, UnReadingMeterEquipmentActivity.class);
                    intent.putExtra("own_code", "Gas_Meter");
                    PageNavigator.startActivitySlide(MeterActivity.this, intent);
                }
            }
        });
    }

    /**
     * countTodayRecordsByType is given only the meter code, and the counts are shown as plain numbers.
     */
    private void refreshTakeCounts() {
        // Each of the three type codes is passed to a separate countTodayRecordsByType call.
        this.waterCountView.setText("" + MeterRecordManager.getInstance().countTodayRecordsByType("Water_Meter"));
        this.electricCountView.setText("" + MeterRecordManager.getInstance().countTodayRecordsByType("Electric_Meter"));
        this.gasCountView.setText("" + MeterRecordManager.getInstance().countTodayRecordsByType("Gas_Meter"));
    }

    private void refreshAll() {
        // The local counts are updated at once; the done and unread views change only when the
        // fetch succeeds and its type 1 event is handled.
        this.refreshTakeCounts();
        // Same callback as in onCreate: success posts a type 1 event, and failure leaves the
        // current views as they are.
        MeterRecordApi.loadRecordedCounts(BuildingManager.getInstance().getBuildingIds(), new MeterRecordApi.MeterCountCallback(){

            @Override
            public void onSuccess(int waterDone, int electricDone, int gasDone, int waterTotal, int electricTotal, int gasTotal) {
                int[] values = new int[]{waterDone, electricDone, gasDone, waterTotal, electricTotal, gasTotal};
                EventBus.getDefault().post(new MeterEvent(1, values));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * The main thread mode keeps showReadings on the UI thread whatever thread the fetch callback
     * runs on.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(MeterEvent event) {
        // Types other than 1 and 2 are ignored.
        switch (event.getEventType()) {
            case 1: {
                int[] value = event.getValue();
                // The value array must hold at least six ints, ordered as the fetch callback
                // builds it.
                this.showReadings(value[0], value[1], value[2], value[3], value[4], value[5]);
                break;
            }
            case 2: {
                // Refreshing ends in a new type 1 event when the fetch succeeds, so a type 2 event
                // is followed by a type 1 event that updates the counts.
                this.refreshAll();
            }
        }
    }

}
