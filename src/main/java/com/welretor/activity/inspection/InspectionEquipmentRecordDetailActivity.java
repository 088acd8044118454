/*
 * Shows the details of one equipment inspection record on top of BaseRecordDetailActivity.
 * initViews takes the title and the serialized InspectionRecord from the launching intent. The
 * three list getters hand that record's rule records, trouble relations and equipment field
 * records to the base class. loadExtraData fills the inherited header views and an inflated detail
 * panel from the record, its equipment, the building looked up by equipment id, and the executing
 * user. A missing record yields empty lists and no extra data.
 */
package com.welretor.activity.inspection;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseRecordDetailActivity;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.TroubleRel;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.GlideUtil;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class InspectionEquipmentRecordDetailActivity extends BaseRecordDetailActivity {
    /**
     * Optional title from the intent; null or empty falls back to the default record-detail string
     * in getTitleText.
     */
    private String title;
    /**
     * Read once in initViews; every other method here depends on it and treats null as no record.
     */
    private InspectionRecord inspectionRecord;

    @Override
    protected void initViews() {
        title = getIntent().getStringExtra("title");
        inspectionRecord = (InspectionRecord) getIntent().getSerializableExtra("inspection_record");
    }

    @Override
    protected String getTitleText() {
        if (StringUtils.isEmpty(title)) {
            return getString(R.string.inspection_record_detail);
        }
        return title;
    }

    @Override
    protected List<RuleRecord> getRuleRecords() {
        // These getters return an empty list when the record is null, like loadExtraData.
        if (inspectionRecord == null) return new ArrayList<RuleRecord>();
        return inspectionRecord.getRuleRecordsList();
    }

    @Override
    protected List<TroubleRel> getTroubleRels() {
        if (inspectionRecord == null) return new ArrayList<TroubleRel>();
        return inspectionRecord.getTroubleRel();
    }

    @Override
    protected List<EquipmentFieldRecord> getEquipmentFieldRecords() {
        if (inspectionRecord == null) return new ArrayList<EquipmentFieldRecord>();
        return inspectionRecord.getEquipmentFieldRecords();
    }

    @Override
    protected void loadExtraData() {
        if (inspectionRecord == null) return;

        // Null when the manager has no equipment for the id; the equipment branch below then shows
        // the none and unknown-location texts.
        Equipment equipment = EquipmentManager.getInstance().getEquipment(inspectionRecord.getEquipmentId());
        // The building is found through the equipment's site relation; without one, the
        // unknown-building branch shows.
        Building building = BuildingManager.getInstance().getBuildingByEquipmentId(inspectionRecord.getEquipmentId());
        if (building != null) {
            buildingName.setText(building.getBuildingName());
            // An empty surface picture path uses the bundled building drawable; otherwise the
            // relative path is appended to the storage base URL and loaded with Glide.
            if (StringUtils.isEmpty(building.getSurfacePicture()))
                image.setImageResource(R.drawable.building);
            else
                GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), image);
        } else {
            buildingName.setText(R.string.unknown_building);
            image.setImageResource(R.drawable.building);
        }

        // Inflated without a parent and filled in before being appended to recordInfoLayout at the
        // end of this method.
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_inspection_equipment_record_detail, null);

        TextView executorNameView = (TextView) view.findViewById(R.id.mission_executor);
        TextView executorTitleView = (TextView) view.findViewById(R.id.mission_executor_title);
        TextView inspectionResultView = (TextView) view.findViewById(R.id.result);
        TextView noteText = (TextView) view.findViewById(R.id.note);
        TextView equipmentNameText = (TextView) view.findViewById(R.id.equipment_name);
        TextView equipmentOwnText = (TextView) view.findViewById(R.id.equipment_own);
        NoScrollGridView pictureGridView = (NoScrollGridView) view.findViewById(R.id.locale_picture_grid);


        if (equipment != null) {
            // Only null falls back to the none text; an empty own code is shown as empty.
            if (equipment.getOwnCode() != null)
                equipmentOwnText.setText(equipment.getOwnCode());
            else
                equipmentOwnText.setText(getApplication().getResources().getString(R.string.none));
            equipmentNameText.setText(equipment.getEquipmentName());
            location.setText(equipment.getEquipmentLocation());
        } else {
            equipmentOwnText.setText(getApplication().getResources().getString(R.string.none));
            location.setText(getString(R.string.unknown_location));
        }


        // The user name is used only when an executor id exists and UserManager finds that user;
        // both other cases show the unknown-user text.
        if (inspectionRecord.getExecutorId() != null) {
            User user = UserManager.getInstance().findUser(inspectionRecord.getExecutorId());
            executorNameView.setText(user != null ? user.getUserName() : getString(R.string.unknown_user));
        } else {
            executorNameView.setText(getString(R.string.unknown_user));
        }
        executorTitleView.setText(getString(R.string.inspection_executor1));

        missionDoneTime.setText(DateUtils.formatShortTime(inspectionRecord.getExecuteTime().getTime()));
        noteText.setText(StringUtils.isEmpty(inspectionRecord.getNote()) ? getString(R.string.none) : inspectionRecord.getNote());
        // && binds tighter than ||, so this reads (result code is 1) or (field status is 1), each
        // null-checked first; e.g. result 0 with field status 1 is red, while both null or both 0
        // is green.
        if (inspectionRecord.getResultCode() != null && inspectionRecord.getResultCode() == 1 || inspectionRecord.getFieldStatus() != null && inspectionRecord.getFieldStatus() == 1) {
            inspectionResultView.setTextColor(getResources().getColor(R.color.red));
        } else {
            inspectionResultView.setTextColor(getResources().getColor(R.color.green));
        }
        inspectionResultView.setText(inspectionRecord.getResultText(getApplicationContext()));
        PictureViewUtil.bindNoScrollGrid(inspectionRecord.getPicturesList(), pictureGridView, this);

        // Relabels the inherited rule heading for inspection rules before the finished panel is
        // appended to the record info layout.
        ruleTitle.setText(getString(R.string.inspection_rule));
        recordInfoLayout.addView(view);
    }

}
