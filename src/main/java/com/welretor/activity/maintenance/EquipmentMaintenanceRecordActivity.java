package com.welretor.activity.maintenance;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.ledger.EquipmentDetailActivity;
import com.welretor.activity.ledger.EquipmentUsageActivity;
import com.welretor.bean.Record;
import com.welretor.dao.Equipment;
import com.welretor.event.EquipmentMaintenanceRecordEvent;
import com.welretor.fragment.BaseEquipmentMaintenanceRecordFragment;
import com.welretor.fragment.EquipmentInspectionRecordFragment;
import com.welretor.fragment.EquipmentMaintenanceRecordFragment;
import com.welretor.fragment.EquipmentRepairMalfunctionRecordFragment;
import com.welretor.fragment.EquipmentReportMalfunctionRecordFragment;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.task.EquipmentRecordDownloadTask;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ObservableScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备保养记录
 */
public class EquipmentMaintenanceRecordActivity extends FragmentActivity implements ObservableScrollView.ScrollViewListener {

    private View titleBack;
    private TextView titleText;
    private ImageView equipmentImage;
    private TextView equipmentNameText;
    private TextView pictureCountText;
    private TextView ownCodeText;

    private RelativeLayout titleBackground;
    private RelativeLayout reportMalfunctionLayout;
    private RelativeLayout repairMalfunctionLayout;
    private RelativeLayout inspectionLayout;
    private RelativeLayout detectionLayout;
    private RelativeLayout upkeepLayout;

    private TextView reportMalfunctionText;
    private TextView repairMalfunctionText;
    private TextView inspectionText;
    private TextView detectionText;
    private TextView upkeepText;

    private ObservableScrollView scrollView;
    private View equipmentLayout;
    private View rangeLayout;

    private int titleBarHeight;
    private int currentTabId;//标识当前选中的tab item id
    private String equipmentId;

    private SparseArrayCompat<BaseEquipmentMaintenanceRecordFragment> fragmentsById = new SparseArrayCompat<BaseEquipmentMaintenanceRecordFragment>();
    private SparseBooleanArray tabCreated = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_maintenance_record);
        EventBus.getDefault().register(this);
        equipmentId = getIntent().getStringExtra("equipment_id");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(EquipmentMaintenanceRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentMaintenanceRecordActivity.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentMaintenanceRecordEvent event) {
        switch (event.getEventType()) {
        case 6001:
            dispatchRecords(R.id.report_malfunction_rl, (List<Record>) event.getValue());
            break;
        case 6002:
            dispatchRecords(R.id.repair_malfunction_rl, (List<Record>) event.getValue());
            break;
        case 6003:
            dispatchRecords(R.id.inspection_rl, (List<Record>) event.getValue());
            break;
        case 6004:
            dispatchRecords(R.id.detection_rl, (List<Record>) event.getValue());
            break;
        case 6005:
            dispatchRecords(R.id.upkeep_rl, (List<Record>) event.getValue());
            break;
        }
    }

    private void dispatchRecords(int tabId, List<Record> records) {
        BaseEquipmentMaintenanceRecordFragment fragment = fragmentsById.get(tabId);
        if (fragment != null) {
            fragment.showRecords(records);
        }

    }

    private void initViews() {
        titleBack = findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleBackground = (RelativeLayout) findViewById(R.id.title_bg);
        pictureCountText = (TextView) findViewById(R.id.picture_count);
        equipmentImage = (ImageView) findViewById(R.id.equipment_image);
        equipmentNameText = (TextView) findViewById(R.id.equipment_name);
        ownCodeText = (TextView) findViewById(R.id.own_code);

        reportMalfunctionText = (TextView) findViewById(R.id.report_malfunction_tv);
        repairMalfunctionText = (TextView) findViewById(R.id.repair_malfunction_tv);
        inspectionText = (TextView) findViewById(R.id.inspection_tv);
        detectionText = (TextView) findViewById(R.id.detection_tv);
        upkeepText = (TextView) findViewById(R.id.upkeep_tv);

        reportMalfunctionLayout = (RelativeLayout) findViewById(R.id.report_malfunction_rl);
        repairMalfunctionLayout = (RelativeLayout) findViewById(R.id.repair_malfunction_rl);
        inspectionLayout = (RelativeLayout) findViewById(R.id.inspection_rl);
        detectionLayout = (RelativeLayout) findViewById(R.id.detection_rl);
        upkeepLayout = (RelativeLayout) findViewById(R.id.upkeep_rl);

        scrollView = (ObservableScrollView) findViewById(R.id.top_scroll);
        equipmentLayout = findViewById(R.id.equipment_rl);
        rangeLayout = findViewById(R.id.range);

        initListeners();
        initFragments();
        loadEquipment();
        fetchRecords();
    }

    private void initListeners() {
        equipmentImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                equipmentImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleBarHeight = equipmentImage.getHeight();
                scrollView.setScrollViewListener(EquipmentMaintenanceRecordActivity.this);
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentMaintenanceRecordActivity.this);
            }
        });
    }

    private void loadEquipment() {
        EquipmentManager equipmentManager = EquipmentManager.getInstance();
        final Equipment equipment = equipmentManager.getEquipment(equipmentId);
        if (equipment != null) {
            equipmentNameText.setText(equipment.getEquipmentName());
            ownCodeText.setText((StringUtils.isEmpty(equipment.getOwnCode()) ? getString(R.string.none) : equipment
                    .getOwnCode()));
            List pictures = PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(), 11);
            pictureCountText.setText(String.valueOf(pictures.size()) + "P");
            equipment.setPictures(pictures);
            EquipmentHelper.showEquipmentIcon(this, equipment, equipmentImage);
            titleText.setText(equipment.getEquipmentName());

            rangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent equipmentRangeIntent = new Intent(getApplicationContext(), EquipmentUsageActivity.class);
                    equipmentRangeIntent.putExtra("equipment_type_id", equipment.getEquipmentTypeId());
                    PageNavigator.startActivitySlide(EquipmentMaintenanceRecordActivity.this, equipmentRangeIntent);
                }
            });
        }
        equipmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent equipmentDetailIntent = new Intent(getApplicationContext(), EquipmentDetailActivity.class);
                equipmentDetailIntent.putExtra("equipment_id", equipmentId);
                PageNavigator.startActivitySlide(EquipmentMaintenanceRecordActivity.this, equipmentDetailIntent);
            }
        });
    }

    @Override
    public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y <= 0) {
            titleText.setBackgroundColor(Color.argb(0, 0xe3, 0x1d, 0x1a));
            titleBackground.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        } else if (y > 0 && y <= titleBarHeight) {
            float scale = (float) y / titleBarHeight;
            float alpha = (255 * scale);
            titleBackground.setBackgroundColor(Color.argb((int) alpha, 51, 61, 62));
            titleText.setTextColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            titleBackground.setBackgroundColor(Color.argb(255, 51, 61, 62));
            titleText.setTextColor(Color.argb(255, 255, 255, 255));
        }
    }

    private void initFragments() {
        EquipmentReportMalfunctionRecordFragment reportMalfunctionRecordFragment = new EquipmentReportMalfunctionRecordFragment();
        reportMalfunctionRecordFragment.setEquipmentId(equipmentId);
        EquipmentRepairMalfunctionRecordFragment repairMalfunctionRecordFragment = new EquipmentRepairMalfunctionRecordFragment();
        repairMalfunctionRecordFragment.setEquipmentId(equipmentId);
        EquipmentInspectionRecordFragment inspectionRecordFragment = new EquipmentInspectionRecordFragment();
        inspectionRecordFragment.setEquipmentId(equipmentId);
        EquipmentMaintenanceRecordFragment detectionRecordFragment = new EquipmentMaintenanceRecordFragment();
        detectionRecordFragment.setEquipmentId(equipmentId);
        detectionRecordFragment.setType(2);
        EquipmentMaintenanceRecordFragment upkeepRecordFragment = new EquipmentMaintenanceRecordFragment();
        upkeepRecordFragment.setEquipmentId(equipmentId);
        upkeepRecordFragment.setType(3);

        fragmentsById.put(R.id.report_malfunction_rl, reportMalfunctionRecordFragment);
        fragmentsById.put(R.id.repair_malfunction_rl, repairMalfunctionRecordFragment);
        fragmentsById.put(R.id.inspection_rl, inspectionRecordFragment);
        fragmentsById.put(R.id.detection_rl, detectionRecordFragment);
        fragmentsById.put(R.id.upkeep_rl, upkeepRecordFragment);

        reportMalfunctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        repairMalfunctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        inspectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        detectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });

        upkeepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        FragmentTransaction cleanup = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentsById.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(fragmentsById.keyAt(i)));
            if (restored != null) {
                cleanup.remove(restored);
            }
        }
        cleanup.commit();
        selectTab(R.id.report_malfunction_rl);

    }

    private void fetchRecords() {
        EquipmentRecordDownloadTask equipmentRecordDownloadTask = new EquipmentRecordDownloadTask(equipmentId,
                new EquipmentRecordDownloadTask.DownloadListener() {
                    @Override
                    public void onDownloaded() {
                        EventBus.getDefault()
                                .post(new EquipmentMaintenanceRecordEvent(9121));
                    }
                });
        equipmentRecordDownloadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void refreshFragments() {
        for (int i = 0; i < fragmentsById.size(); i++) {
            BaseEquipmentMaintenanceRecordFragment fragment = null;
            if (fragmentsById.valueAt(i).isVisible()) {
                fragment = fragmentsById.valueAt(i);
                fragment.refreshRecords();
            }
        }
    }

    private void selectTab(int tabId) {
        if (currentTabId != tabId) {
            switchFragment(tabId);
        }
    }

    @TargetApi(11)
    private void switchFragment(int tabId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        Fragment fragment = fragmentsById.get(currentTabId);
        if (fragment != null) {
            transaction.hide(fragment);
        }
        if (tabCreated.get(tabId)) {
            transaction.show(fragmentsById.get(tabId));
        } else {
            transaction.add(R.id.content_frame, fragmentsById.get(tabId), String.valueOf(tabId));
            transaction.show(fragmentsById.get(tabId));
            tabCreated.put(tabId, true);
        }
        transaction.commit();
        updateTabStyle(tabId);
        currentTabId = tabId;
    }

    private void updateTabStyle(int tabId) {
        switch (tabId) {
        case R.id.report_malfunction_rl:
            reportMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            reportMalfunctionText.setTextColor(getResources().getColor(R.color.white));
            break;
        case R.id.repair_malfunction_rl:
            repairMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            repairMalfunctionText.setTextColor(getResources().getColor(R.color.white));
            break;
        case R.id.inspection_rl:
            inspectionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            inspectionText.setTextColor(getResources().getColor(R.color.white));
            break;
        case R.id.detection_rl:
            detectionLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            detectionText.setTextColor(getResources().getColor(R.color.white));
            break;
        case R.id.upkeep_rl:
            upkeepLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            upkeepText.setTextColor(getResources().getColor(R.color.white));
            break;

        }

        switch (currentTabId) {
        case R.id.report_malfunction_rl:
            reportMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            reportMalfunctionText.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.repair_malfunction_rl:
            repairMalfunctionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            repairMalfunctionText.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.inspection_rl:
            inspectionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            inspectionText.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.detection_rl:
            detectionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            detectionText.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.upkeep_rl:
            upkeepLayout.setBackgroundColor(getResources().getColor(R.color.white));
            upkeepText.setTextColor(getResources().getColor(R.color.green));
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_BACK:
            PageNavigator.finishActivitySlide(this);
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
