/*
 * Shows the details of one location inspection record on top of BaseRecordDetailActivity.
 * initViews reads the title and the serialized InspectionRecord from the launching intent. The
 * getters pass the record's rule records and trouble relations to the base class. loadExtraData
 * fills the inherited header views and an inflated detail panel from the building and location
 * found by the record's location id, and from the executing user.
 */
package com.welretor.activity.inspection;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseRecordDetailActivity;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.Location;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.TroubleRel;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.GlideUtil;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class InspectionLocationRecordDetailActivity extends BaseRecordDetailActivity {
    private String title;
    private InspectionRecord inspectionRecord;
    @Override
    protected void initViews() {
        title = getIntent().getStringExtra("title");
        inspectionRecord = (InspectionRecord) getIntent().getSerializableExtra("inspection_record");
    }

    @Override
    protected String getTitleText() {
        if(StringUtils.isEmpty(title)) {
            return getString(R.string.inspection_record_detail);
        }
        return title;
    }

    @Override
    protected List<RuleRecord> getRuleRecords() {
        if (inspectionRecord == null) return new ArrayList<RuleRecord>();
        return  inspectionRecord.getRuleRecordsList();
    }

    @Override
    protected List<TroubleRel> getTroubleRels() {
        if (inspectionRecord == null) return new ArrayList<TroubleRel>();
        return inspectionRecord.getTroubleRel();
    }

    @Override
    protected List<EquipmentFieldRecord> getEquipmentFieldRecords() {
        // Location records supply no equipment field records, so this is always a new empty list,
        // even when the record is present.
        return new ArrayList<>();
    }

    @Override
    protected void loadExtraData() {
        // No record means the header and detail panel are left unfilled.
        if(inspectionRecord==null) return;

        // The building is looked up by the record's location id; null shows the unknown-building
        // text and the bundled building drawable.
        Building building  = BuildingManager.getInstance().getBuildingOfLocation(inspectionRecord.getLocationId());
        if(building != null) {
            buildingName.setText(building.getBuildingName());
            // An empty surface picture path keeps the bundled drawable; otherwise the path is
            // appended to the storage base URL and loaded with Glide.
            if(StringUtils.isEmpty(building.getSurfacePicture()))
                image.setImageResource(R.drawable.building);
            else
                GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), image);
        }else {
            buildingName.setText(R.string.unknown_building);
            image.setImageResource(R.drawable.building);
        }

        View view = LayoutInflater.from(getApplication()).inflate(R.layout.layout_inspection_location_record_detail, null);

        TextView executorNameView = (TextView) view.findViewById(R.id.mission_executor);
        TextView executorTitleView = (TextView)view.findViewById(R.id.mission_executor_title);
        TextView inspectionReslutView = (TextView)view.findViewById(R.id.result);
        TextView noteText = (TextView)view.findViewById(R.id.note);

        NoScrollGridView pictureGridView = (NoScrollGridView) view.findViewById(R.id.locale_picture_grid);

        // The location name comes from BuildingManager by the found location's id; a location that
        // is not found shows the unknown-location text.
        Location recordLocation = BuildingManager.getInstance().getLocation(inspectionRecord.getLocationId());
        location.setText(recordLocation!=null? BuildingManager.getInstance().getLocationName(recordLocation.getLocationId()):getString(R.string.unknown_location));


        // The user name is shown only when an executor id exists and the user is found; otherwise
        // the unknown-user text is shown.
        if (inspectionRecord.getExecutorId() != null) {
            User user = UserManager.getInstance().findUser(inspectionRecord.getExecutorId());
            executorNameView.setText(user!=null ? user.getUserName() : getString(R.string.unknown_user));
        }else{
            executorNameView.setText(getString(R.string.unknown_user));
        }
        executorTitleView.setText(getString(R.string.inspection_executor1));

        missionDoneTime.setText(DateUtils.formatShortTime(inspectionRecord.getExecuteTime().getTime()));
        noteText.setText(StringUtils.isEmpty(inspectionRecord.getNote()) ? getString(R.string.none) : inspectionRecord.getNote());

        // Only result code 0 is green; 1 and every other code are red, e.g. a code of 2 falls to
        // default and is red.
        switch (inspectionRecord.getResultCode()){
            case 0:
                inspectionReslutView.setTextColor(getResources().getColor(R.color.green));
                break;
            case 1:
                inspectionReslutView.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                inspectionReslutView.setTextColor(getResources().getColor(R.color.red));
                break;
        }
        inspectionReslutView.setText(inspectionRecord.getResultText(getApplicationContext()));

        PictureViewUtil.bindNoScrollGrid(inspectionRecord.getPicturesList(), pictureGridView, this);

        ruleTitle.setText(getString(R.string.inspection_rule));
        // The filled panel is appended below the inherited record views last.
        recordInfoLayout.addView(view);
    }
}
