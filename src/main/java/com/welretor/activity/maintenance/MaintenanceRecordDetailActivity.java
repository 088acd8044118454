package com.welretor.activity.maintenance;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseRecordDetailActivity;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.TroubleRel;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.TroubleRelManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.GlideUtil;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page for one detection or upkeep record, passed in the intent as "maintenance_record";
 * "title" may name the page. The base class lays out the rules, fields and linked reports.
 */
public class MaintenanceRecordDetailActivity extends BaseRecordDetailActivity {
    private String title;
    private MaintenanceRecord record;

    @Override
    protected void initViews() {
        title = getIntent().getStringExtra("title");
        record = (MaintenanceRecord) getIntent().getSerializableExtra("maintenance_record");
    }

    @Override
    protected String getTitleText() {
        if (!StringUtils.isEmpty(title)) {
            return title;
        }
        if (record != null && record.getMaintenanceTypeId() != null) {
            return String.format(getString(R.string.record_details),
                    RecordTypeHelper.getRecordTypeName(record.getMaintenanceTypeId().intValue(), this));
        }
        return getString(R.string.record_detail);
    }

    @Override
    protected List<RuleRecord> getRuleRecords() {
        if (record == null) return new ArrayList<RuleRecord>();
        return record.getRuleRecordsList();
    }

    @Override
    protected List<TroubleRel> getTroubleRels() {
        if (record == null) return new ArrayList<TroubleRel>();
        List<TroubleRel> rels = TroubleRelManager.getInstance().getTroubleRels(record.getUniqueTag());
        return rels != null ? rels : new ArrayList<TroubleRel>();
    }

    @Override
    protected List<EquipmentFieldRecord> getEquipmentFieldRecords() {
        if (record == null) return new ArrayList<EquipmentFieldRecord>();
        return record.getEquipmentFieldRecords();
    }

    @Override
    protected void loadExtraData() {
        if (record == null) return;

        Equipment equipment = record.getEquipment();
        if (equipment == null) {
            equipment = EquipmentManager.getInstance().getEquipment(record.getEquipmentId());
        }
        Building building = BuildingManager.getInstance().getBuildingById(EquipmentManager.getInstance().getBuildingId(record.getEquipmentId()));
        if (building != null) {
            buildingName.setText(building.getBuildingName());
            if (StringUtils.isEmpty(building.getSurfacePicture()))
                image.setImageResource(R.drawable.building);
            else
                GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), image);
        } else {
            buildingName.setText(R.string.unknown_building);
            image.setImageResource(R.drawable.building);
        }

        View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_inspection_equipment_record_detail, null);
        TextView executorNameView = (TextView) view.findViewById(R.id.mission_executor);
        TextView executorTitleView = (TextView) view.findViewById(R.id.mission_executor_title);
        TextView resultView = (TextView) view.findViewById(R.id.result);
        TextView noteText = (TextView) view.findViewById(R.id.note);
        TextView equipmentNameText = (TextView) view.findViewById(R.id.equipment_name);
        TextView equipmentOwnText = (TextView) view.findViewById(R.id.equipment_own);
        NoScrollGridView pictureGridView = (NoScrollGridView) view.findViewById(R.id.locale_picture_grid);

        if (equipment != null) {
            equipmentOwnText.setText(equipment.getOwnCode() != null ? equipment.getOwnCode() : getString(R.string.none));
            equipmentNameText.setText(equipment.getEquipmentName());
            location.setText(equipment.getEquipmentLocation());
        } else {
            equipmentOwnText.setText(getString(R.string.none));
            equipmentNameText.setText(R.string.unknown_equipment);
            location.setText(getString(R.string.unknown_location));
        }

        String executorName = record.getUserName();
        if (StringUtils.isEmpty(executorName) && record.getUniqueId() != null) {
            User user = UserManager.getInstance().findUser(record.getUniqueId());
            executorName = user != null ? user.getUserName() : null;
        }
        executorNameView.setText(StringUtils.isEmpty(executorName) ? getString(R.string.unknown_user) : executorName);
        if (record.getMaintenanceTypeId() != null) {
            executorTitleView.setText(String.format(getString(R.string.executor_format),
                    RecordTypeHelper.getRecordTypeName(record.getMaintenanceTypeId().intValue(), this)));
        }

        if (record.getMaintenanceTime() != null) {
            missionDoneTime.setText(DateUtils.formatShortTime(record.getMaintenanceTime().getTime()));
        }
        noteText.setText(StringUtils.isEmpty(record.getNote()) ? getString(R.string.none) : record.getNote());
        int status = record.getStatusTypeId() != null ? record.getStatusTypeId().intValue() : MaintenanceRecord.ResultStatus.NORMAL;
        resultView.setText(MaintenanceRecord.getRecordsResultStatus(this, status));
        resultView.setTextColor(getResources().getColor(status == MaintenanceRecord.ResultStatus.FIELD_ERROR ? R.color.red : R.color.green));
        PictureViewUtil.bindNoScrollGrid(record.getRecordPicture(), pictureGridView, this);

        recordInfoLayout.addView(view);
    }
}
