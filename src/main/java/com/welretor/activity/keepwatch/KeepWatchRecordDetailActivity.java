/*
 * Fills BaseRecordDetailActivity's hooks for a single KeepWatchRecord passed in as the
 * serializable extra "keep_watch_record", with an optional "title" extra. initViews only reads the
 * extras; the base class then calls the other hooks to get the title, rule records, trouble
 * relations and equipment fields. loadExtraData fills the base class's building, location and time
 * views and appends an inflated executor/result/note/pictures panel to recordInfoLayout. If the
 * record is absent, the list hooks return empty lists and loadExtraData does nothing.
 */
package com.welretor.activity.keepwatch;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseRecordDetailActivity;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.KeepWatchRecord;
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

public class KeepWatchRecordDetailActivity extends BaseRecordDetailActivity {
    private KeepWatchRecord record;
    private String title;

    @Override
    protected void initViews() {
        title = getIntent().getStringExtra("title");
        // Stays null when the extra is missing, which is why the later hooks check for null.
        record = (KeepWatchRecord)getIntent().getSerializableExtra("keep_watch_record");
    }

    @Override
    protected String getTitleText() {
        // An empty or missing title falls back to the default patrolling-record-detail string.
        if (StringUtils.isEmpty(title)) {
            return getString(R.string.patrolling_record_detail);
        } else {
            return title;
        }
    }

    @Override
    protected List<RuleRecord> getRuleRecords() {
        // The rule and trouble getters return an empty list when the record is null, like loadExtraData.
        if (record == null) return new ArrayList<RuleRecord>();
        return record.getRuleRecordsList();
    }

    @Override
    protected List<TroubleRel> getTroubleRels() {
        if (record == null) return new ArrayList<TroubleRel>();
        return record.getTroubleRel();
    }

    @Override
    protected List<EquipmentFieldRecord> getEquipmentFieldRecords() {
        // Keep-watch records show no equipment fields, so this always returns an empty list.
        return new ArrayList<EquipmentFieldRecord>();
    }

    @Override
    protected void loadExtraData() {
        if (record == null) return;
        // The building is resolved from the record's location. With no match, the unknown-building
        // text and the bundled building drawable are shown.
        Building building = BuildingManager.getInstance().getBuildingOfLocation(record.getLocationId());
        if (building != null) {
            buildingName.setText(building.getBuildingName());
            // An empty surface picture uses the bundled drawable; otherwise Glide loads a URL
            // formed by prefixing the stored picture path.
            if (StringUtils.isEmpty(building.getSurfacePicture())) {
                image.setImageResource(R.drawable.building);
            } else {
                GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), image);
            }
        } else {
            buildingName.setText(R.string.unknown_building);
            image.setImageResource(R.drawable.building);
        }
        View locationView = LayoutInflater.from(getApplication()).inflate(R.layout.layout_inspection_location_record_detail, null);
        TextView executor = (TextView)locationView.findViewById(R.id.mission_executor);
        TextView executorTitle = (TextView)locationView.findViewById(R.id.mission_executor_title);
        TextView result = (TextView)locationView.findViewById(R.id.result);
        TextView note = (TextView)locationView.findViewById(R.id.note);
        NoScrollGridView gridView = (NoScrollGridView)locationView.findViewById(R.id.locale_picture_grid);

        Location recordLocation = BuildingManager.getInstance().getLocation(record.getLocationId());
        // Falls back to the unknown-location string when the location id does not resolve.
        location.setText(recordLocation != null ? BuildingManager.getInstance().getLocationName(recordLocation.getLocationId()) : getString(R.string.unknown_location));
        // Both a null executor id and an id with no matching user show the unknown-user string.
        if (record.getExecutorId() != null) {
            User executorUser = UserManager.getInstance().findUser(record.getExecutorId());
            executor.setText(executorUser != null ? executorUser.getUserName() : getString(R.string.unknown_user));
        } else {
            executor.setText(getString(R.string.unknown_user));
        }
        executorTitle.setText(getString(R.string.keep_watch_executor1));
        // Requires the execute time to be set; a null Date throws here.
        missionDoneTime.setText(DateUtils.formatShortTime(record.getExecuteTime().getTime()));
        note.setText(StringUtils.isEmpty(record.getNote()) ? getString(R.string.none) : record.getNote());
        // Code 0 is green; 1 and every other code are red. The text itself comes from
        // record.getResultText.
        switch (record.getResultCode()) {
            case 0:
                result.setTextColor(getResources().getColor(R.color.green));
                break;
            case 1:
                result.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                result.setTextColor(getResources().getColor(R.color.red));
                break;
        }
        result.setText(record.getResultText(getApplicationContext()));

        PictureViewUtil.bindNoScrollGrid(record.getPicturesList(), gridView, this);
        ruleTitle.setText(getString(R.string.inspection_rule));
        // The panel is attached only after all its fields are filled.
        recordInfoLayout.addView(locationView);
    }
}
