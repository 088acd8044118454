/*
 * Shows a single malfunction record with no server refresh, report, mission, replies or
 * participants. onCreate takes the record from the "malfunction_record" extra or, failing that,
 * looks it up by the "record_id" extra, and closes the screen when neither yields one. fillDetails
 * adds equipment and location rows on top of the shared layout. Materials, replies, sharing and
 * operations are all turned off.
 */
package com.welretor.activity.malfunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Equipment;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Reply;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class MalfunctionTempRecordDetailActivity  extends BaseMalfunctionDetailActivity {

    private MalfunctionRecord record;

    /**
     * Read from the "record_id" extra, default 0, and also returned as getTroubleId. It stays 0
     * when only the serialized record is passed.
     */
    private long recordId;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        recordId = getIntent().getLongExtra("record_id", 0l);
        this.record = (MalfunctionRecord) getIntent().getSerializableExtra("malfunction_record");
        // MalfunctionManager is asked for the record only when the intent carries no serialized
        // one.
        if(this.record == null) {
            this.record = MalfunctionManager.getInstance().getRecordById(recordId);
        }

        // If neither source yields a record, an error toast is shown and the activity closes
        // before fillDetails runs.
        if (this.record == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_mission_error);
            PageNavigator.finishActivitySlide(this);
            return;
        }

        fillDetails();
    }

    /**
     * Runs the shared fillDetails first, then makes both rows visible and fills them. The
     * equipment name falls back from the record's equipment object, to a lookup by equipment id
     * (unknown_equipment if not found), to none when no id is set.
     */
    @Override
    protected void fillDetails() {
        super.fillDetails();
        findViewById(R.id.repair_equipment_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.repair_location_ll).setVisibility(View.VISIBLE);

        TextView eqName = (TextView) findViewById(R.id.repair_equipment);
        TextView eqLocation = (TextView)findViewById(R.id.repair_location);
        if(this.record.getEquipment() != null) {
            eqName.setText(this.record.getEquipment().getEquipmentName());
        } else if(!StringUtils.isEmpty(this.record.getEquipmentId())) {
            Equipment equipment = EquipmentManager.getInstance().getEquipment(this.record.getEquipmentId());
            if(equipment != null) {
                eqName.setText(equipment.getEquipmentName());
            } else {
                eqName.setText(R.string.unknown_equipment);
            }
        } else {
            eqName.setText(R.string.none);
        }

        if(this.record.getLocationId() != null) {
            // The location shows the path built by BuildingManager for the record's location id,
            // or unknown_location when that id is null.
            eqLocation.setText(BuildingManager.getInstance().getLocationPath(this.record.getLocationId()));
        } else {
            eqLocation.setText(R.string.unknown_location);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.malfunction_repair_detail;
    }

    @Override
    protected MalfunctionReport getReport() {
        // Returns null, as getMission does; this screen works from the record alone.
        return null;
    }

    @Override
    protected MalfunctionMission getMission() {
        return null;
    }

    @Override
    protected List<MalfunctionRecord> getRecordList() {
        // Returns a fixed-size one-element list wrapping the record.
        return Arrays.asList(this.record);
    }

    @Override
    public long getTroubleId() {
        return recordId;
    }

    @Override
    protected boolean isRefreshable() {
        // There is no pull-to-refresh, so nothing re-fetches the record after onCreate.
        return false;
    }

    @Override
    protected String getBuildingId() {
        return "";
    }

    @Override
    protected List<Reply> getReplies() {
        return null;
    }

    @Override
    protected List<MissionParticipant> getParticipants(){
        return null;
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        // A null maintenance type and relation id 0 go with isMaterialEnabled returning false.
        return null;
    }

    @Override
    protected long getRelationId() {
        return 0;
    }

    @Override
    protected boolean canOperate() {
        return false;
    }

    @Override
    protected void loadExtraData() {

    }

    @Override
    protected boolean isReplyEnabled() {
        return false;
    }

    @Override
    protected void onDeleteSucceeded() {

    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected void onReplyAdded(Reply reply) {

    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MalfunctionTempRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MalfunctionTempRecordDetailActivity.class.getSimpleName());
    }


    @Override
    protected boolean isMaterialEnabled(){
        return false;
    }
}
