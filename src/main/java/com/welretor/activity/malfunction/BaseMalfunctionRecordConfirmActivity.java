/*
 * Approval screen for one unconfirmed repair record of a trouble. onCreate reads the trouble id
 * and building id from the intent, loads the record from MalfunctionManager, and finishes with a
 * toast when the id is 0, no record is found or the building id is empty. Otherwise it runs
 * initLayout, the title bar, view binding and record filling in that order, then calls
 * onRecordLoaded so the subclass can add its own approval content.
 */
package com.welretor.activity.malfunction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.EquipmentRecordAdapter;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.User;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;

import java.util.List;

/**
 * 维修记录审批
 */
public abstract class BaseMalfunctionRecordConfirmActivity extends BaseActivity {
    /**
     * Created in onCreate before any check, so subclasses can use it from initLayout onward.
     */
    protected TipDialogHelper helper;
    private MalfunctionRecord record;
    /**
     * 0 when the trouble_id extra is missing, which onCreate treats as an error and finishes.
     */
    protected long troubleId;
    /**
     * Must be non-empty, or onCreate shows the location error and finishes.
     */
    protected String buildingId;
    protected ProgressDialogUtil progressDialog;

    private TextView executorText;
    private TextView repairTimeText;
    private TextView replacementPartText;
    private TextView descriptionText;
    private TextView stuffPriceText;
    private TextView labourPriceText;
    private TextView totalPriceText;
    private TextView fixTypeText;
    private TextView fixLevelText;
    private TextView reportTypeText;
    private NoScrollGridView picturesGrid;
    private ImageView recordStatusImage;
    private View equipmentFieldLayout;
    /**
     * Bound in bindViews, which runs after initLayout, so it is still null inside initLayout and
     * usable from onRecordLoaded.
     */
    protected LinearLayout moreInfoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_malfunction_record_confirm);
        progressDialog = new ProgressDialogUtil(this);
        helper = new TipDialogHelper(this);
        troubleId = getIntent().getLongExtra("trouble_id", 0);
        buildingId = getIntent().getStringExtra("building_id");
        // The lookup runs before the id check, so it is also called with id 0.
        record = MalfunctionManager.getInstance().getUnconfirmedRecord(troubleId);
        if (troubleId != 0 && record != null) {
            if (StringUtils.isEmpty(buildingId)) {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.location_info_error));
                PageNavigator.finishActivitySlide(this);
                // Return stops views from being bound and filled after the finish request.
                return;
            }
            // initLayout runs before bindViews; the base fields are bound only after it returns.
            initLayout();
            initTitleBar();
            bindViews();
            fillRecordInfo();
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_record_error));
            PageNavigator.finishActivitySlide(this);
        }
    }

    protected abstract void initLayout();

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getTitleText());

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(BaseMalfunctionRecordConfirmActivity.this);
            }
        });
    }

    private void bindViews() {
        executorText = (TextView) findViewById(R.id.malfunction_executor);
        repairTimeText = (TextView) findViewById(R.id.repair_time);
        replacementPartText = (TextView) findViewById(R.id.replacement_part);
        descriptionText = (TextView) findViewById(R.id.description);
        stuffPriceText = (TextView) findViewById(R.id.stuff_price);
        labourPriceText = (TextView) findViewById(R.id.labour_price);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        fixTypeText = (TextView) findViewById(R.id.fix_type);
        fixLevelText = (TextView) findViewById(R.id.fix_level);
        reportTypeText = (TextView) findViewById(R.id.report_type);
        picturesGrid = (NoScrollGridView) findViewById(R.id.repair_pictures_grid);
        equipmentFieldLayout = findViewById(R.id.equipment_field);
        recordStatusImage = (ImageView) findViewById(R.id.record_status);
        moreInfoLayout = (LinearLayout) findViewById(R.id.more_info_ll);
    }

    private void fillRecordInfo() {
        // Same per-record binding as a repair record row on the detail screen, applied to this
        // activity's own views.
        User user = UserManager.getInstance().findUser(record.getExecutorId());
        executorText.setText(user != null ? user.getUserName() : getString(R.string.unknown_user));
        if (record.getCreateTime() != null) {
            repairTimeText.setText(DateUtils.formatShortTime(record.getCreateTime().getTime()));
        } else {
            repairTimeText.setText("");
        }

        fixTypeText.setText(record.getFixTypeText());
        fixLevelText.setText(record.getFixLevelText());
        reportTypeText.setText(record.getReportTypeText());
        replacementPartText.setText(StringUtils.isEmpty(record.getReplacementName()) ? getString(R.string.none) : record.getReplacementName());
        descriptionText.setText(StringUtils.isEmpty(record.getNote()) ? getString(R.string.none) : record.getNote());
        // Null costs count as 0; material 12.5 and labour 30 show ￥42.5 as the total.
        float stuffPrice = record.getMaterialCosts() == null ? 0 : record.getMaterialCosts();
        float labourPrice = record.getLaborCosts() == null ? 0 : record.getLaborCosts();
        totalPriceText.setText("￥" + (stuffPrice + labourPrice));
        labourPriceText.setText("￥" + labourPrice);
        stuffPriceText.setText("￥" + stuffPrice);
        // Result 1 shows the half-done icon and any other non-null value the all-done icon; null
        // hides the icon but keeps its space.
        if (record.getResult() != null) {
            if (record.getResult() == 1) {
                recordStatusImage.setImageResource(R.drawable.icon_half_done);
            } else {
                recordStatusImage.setImageResource(R.drawable.icon_all_done);
            }
        } else {
            recordStatusImage.setVisibility(View.INVISIBLE);
        }
        List<EquipmentFieldRecord> equipmentFieldRecords = record.getEquipmentFieldRecordList();
        // Field list is filled only for a non-empty list; otherwise the equipment field block is
        // hidden.
        if (equipmentFieldRecords != null && equipmentFieldRecords.size() != 0) {
            CustomListView equipmentFieldList = (CustomListView) findViewById(R.id.equipment_field_list);
            EquipmentRecordAdapter equipmentFieldAdapter = new EquipmentRecordAdapter(this, equipmentFieldRecords);
            equipmentFieldList.setAdapter(equipmentFieldAdapter);
        } else {
            equipmentFieldLayout.setVisibility(View.GONE);
        }
        loadRecordPictures(record, picturesGrid);
        // Runs last, after every base view is bound and filled.
        onRecordLoaded();
    }

    private void loadRecordPictures(MalfunctionRecord record, NoScrollGridView picturesGrid) {
        PictureViewUtil.bindNoScrollGrid(record.getPicturesList(), picturesGrid, this);
    }

    protected abstract String getTitleText();

    /**
     * Hook for subclass content once the record is shown; moreInfoLayout is already bound at this
     * point.
     */
    protected abstract void onRecordLoaded();
}
