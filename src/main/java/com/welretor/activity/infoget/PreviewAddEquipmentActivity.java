/*
 * Previews the equipment about to be added for one QR code or, when there is no QR code, for one
 * location, on top of BasePreviewEquipmentActivity, and then commits it. getEquipments gathers
 * status -10 equipment type by type and attaches the meter property, property values and type to
 * each item. The footer's next and done buttons both save before leaving: next opens the scanner
 * for the same building and apartment, and done only finishes. Saving sets a new status on each
 * equipment, posts event 118 for it and starts the upload task, and both exits post
 * AddEquipmentEvent 8814. PreviewAddEquipmentEvent 8813 and 8812 swap in a replaced floor or
 * location when the old id matches.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.ScanActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.EquipmentManageEvent;
import com.welretor.event.PreviewAddEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.task.UploadEquipmentTask;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览加入设备列表
 */
public class PreviewAddEquipmentActivity extends BasePreviewEquipmentActivity {

    private String logTag = PreviewAddEquipmentActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(logTag);
    /**
     * onActivityResult compares against this value before reloading the list.
     */
    private final int requestCode = 110;
    private Button nextButton;
    private Button doneButton;
    /**
     * Defaults to 0 when the intent has no apartment_id extra, and is passed on to the scanner by
     * scanNextAndFinish.
     */
    private long apartmentId;
    private long floorId;
    private Floor floor;
    private Location location;
    /**
     * This list is reused: getEquipments clears and refills it, and saveEquipments iterates it, so
     * saving acts on the list last loaded.
     */
    private List<Equipment> equipments = new ArrayList<Equipment>();
    private String buildingId;

    private String moduleName = "Infoget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // qrcodeId and locationId belong to the base class. Only the QR code, building, apartment
        // and floor are read from this intent here.
        qrcodeId = getIntent().getStringExtra("qrcode_id");
        buildingId = getIntent().getStringExtra("building_id");
        apartmentId = getIntent().getLongExtra("apartment_id", 0);
        floorId = getIntent().getLongExtra("floor_id", 0);
        // Floor and location are looked up once. saveEquipments reads their status, and events
        // 8813 and 8812 can replace them.
        floor = BuildingManager.getInstance().getFloor(floorId);
        location = BuildingManager.getInstance().getLocation(locationId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PreviewAddEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PreviewAddEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.preview);
    }

    @Override
    protected void bindHeader(Button addButton, Button otherButton, TextView title) {
        // Hides the add button and the header title; otherButton is left as the base class set it.
        addButton.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
    }

    @Override
    protected void initContent() {
        initViews();
    }

    @Override
    protected List<Equipment> getEquipments() {
        equipments.clear();
        List<EquipmentType> equipmentTypes;
        // Without a QR code the candidate types come from the location; otherwise they come from
        // the QR code.
        if (StringUtils.isEmpty(qrcodeId)) {
            equipmentTypes = EquipmentTypeManager.getInstance().getEquipmentTypesByLocation(locationId);
        } else {
            equipmentTypes = EquipmentTypeManager.getInstance().getEquipmentTypesByQrcode(qrcodeId);
        }

        // Types already linked to the QR code are merged in without duplicates, as judged by
        // EquipmentType equals. For example, types A and B plus linked types B and C give A, B and
        // C.
        List<EquipmentType> uploaded = EquipmentManager.getInstance().listTypesByQrcode(qrcodeId);
        if (uploaded != null && uploaded.size() > 0) {
            for (EquipmentType equipmentType : uploaded) {
                if (!equipmentTypes.contains(equipmentType)) {
                    equipmentTypes.add(equipmentType);
                }
            }
        }

        for (EquipmentType equipmentType : equipmentTypes) {

            List<Equipment> typedEquipments = new ArrayList<Equipment>();

            // With a QR code, equipment is listed by QR code, type and status -10. Without one, it
            // is queried by status -10, location and type.
            if (!StringUtils.isEmpty(qrcodeId)) {
                List<Equipment> whole = EquipmentManager.getInstance()
                        .listByQrcodeTypeStatus(qrcodeId,
                                equipmentType.getEquipmentTypeId(),
                                -10);

                for (Equipment equipment : whole) {
                    equipment.setMeterProperty(
                            EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId()));
                    equipment.setProperties(
                            EquipmentManager.getInstance().listPropertyValues(equipment.getEquipmentId()));
                    equipment.setEquipmentType(equipmentType);
                }
                typedEquipments.addAll(whole);

            } else {

                EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 0);
                condition.setEqStatus(-10);
                condition.setLocationId(locationId);
                condition.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
                List<Equipment> queries =
                        EquipmentManager.getInstance().listEquipmentsByCondition(condition);

                for (Equipment equipment : queries) {
                    equipment.setMeterProperty(
                            EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId()));
                    equipment.setProperties(
                            EquipmentManager.getInstance().listPropertyValues(equipment.getEquipmentId()));
                    equipment.setEquipmentType(equipmentType);
                }
                typedEquipments.addAll(queries);
            }

            // Bound equipment for the same QR code, type and status -10 is appended after the
            // first query, with its type, meter property and property values attached.
            List<Equipment> local = EquipmentManager.getInstance().listBoundByQrcodeAndType(
                    qrcodeId, Long.valueOf(equipmentType.getEquipmentTypeId()),
                    -10);

            for (Equipment equipment : local) {
                equipment.setEquipmentType(equipmentType);
                equipment.setMeterProperty(
                        EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId()));
                equipment.setProperties(
                        EquipmentManager.getInstance().listPropertyValues(equipment.getEquipmentId()));
            }
            typedEquipments.addAll(local);

            // The result is grouped by type in the order of equipmentTypes, with each type's
            // queried equipment before its bound equipment.
            equipments.addAll(typedEquipments);
        }
        return equipments;
    }

    private void initViews() {

        View footer = getLayoutInflater().inflate(R.layout.activity_preview_qrcode_equipment_footer,
                null);
        equipmentListView.getRefreshableView().addFooterView(footer);

        nextButton = (Button) footer.findViewById(R.id.next);
        doneButton = (Button) footer.findViewById(R.id.done);

        // Both buttons save first, so statuses are written and the upload has started before this
        // screen finishes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEquipments();
                scanNextAndFinish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEquipments();
                finishAndNotify();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The list is reloaded only for request code 110 with RESULT_OK.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            loadEquipmentList();
        }
    }

    /**
     * The floor is swapped only when the current floor id equals oldId, so events for other floors
     * are ignored.
     */
    private void updateFloor(long oldId, Floor newFloor) {
        if (floorId == oldId) {
            floorId = newFloor.getFloorId();
            this.floor = newFloor;
        }
    }

    private void updateLocation(long oldId, Location newLocation) {

        if (locationId == oldId) {
            locationId = newLocation.getLocationId();
            this.location = newLocation;
        }
    }

    /**
     * The scanner gets type 4 plus the building and apartment, and this screen then finishes, so
     * going back from the scanner does not return here.
     */
    private void scanNextAndFinish() {

        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("building_id", buildingId);
        intent.putExtra("apartment_id", apartmentId);
        PageNavigator.startActivitySlide(PreviewAddEquipmentActivity.this, intent);
        PageNavigator.finishActivitySlide(PreviewAddEquipmentActivity.this);
        EventBus.getDefault().post(new AddEquipmentEvent(8814));
        MobclickAgent.onEvent(getApplicationContext(), "InfogetAddEquipment");
    }

    private void finishAndNotify() {
        PageNavigator.finishActivitySlide(PreviewAddEquipmentActivity.this);
        EventBus.getDefault().post(new AddEquipmentEvent(8814));
        MobclickAgent.onEvent(getApplicationContext(), "InfogetAddEquipment");
    }

    private void saveEquipments() {

        for (Equipment equipment : equipments) {
            logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(moduleName,
                    "AddEquipment", "equipmentId:" + equipment.getEquipmentId() + ",equipmentType:" +
                            equipment.getEquipmentTypeId(), 0));

            int status;
            int oldStatus = equipment.getStatus();

            // A previous status of 1 becomes 13, after updateStatus first writes 10. Otherwise a
            // nonzero location or floor status gives 12, and both at 0 give 10. For example, old
            // status -10 with location and floor status 0 ends as 10.
            if (oldStatus == 1) {
                status = 13;
                EquipmentManager.getInstance().updateStatus(equipment.getEquipmentId(), 10);

            } else if (location.getStatus() != 0 || floor.getStatus() != 0) {
                status = 12;
            } else {
                status = 10;
            }

            logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(moduleName, "add_equipment", equipment.getEquipmentId() + ",update equipment status:" + status, 0));

            EquipmentManager.getInstance().updateEquipmentStatus(equipment.getEquipmentId(), status);
            // Event 118 carries the equipment id and the QR code id as a two-element array.
            EventBus.getDefault().post(new EquipmentManageEvent(118,
                    new String[]{equipment.getEquipmentId(), qrcodeId}));
        }
        // The upload starts once, after all statuses are written, not once per equipment.
        UploadEquipmentTask.startUpload();
        ToastHelper.showResourceToast(getApplicationContext(), R.string.uploading_equipment, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PreviewAddEquipmentEvent event) {
        switch (event.getEventType()) {

            case 8813:
                Object[] floorParams = (Object[]) event.getValue();
                // Index 0 must hold a Long, which the cast unboxes to the old id, and index 1
                // holds the replacement object; any other type at index 0 throws
                // ClassCastException.
                updateFloor((long) floorParams[0], (Floor) floorParams[1]);
                break;

            case 8812:
                Object[] locationParams = (Object[]) event.getValue();
                updateLocation((long) locationParams[0], (Location) locationParams[1]);
                break;

            default:
                break;
        }
    }
}
