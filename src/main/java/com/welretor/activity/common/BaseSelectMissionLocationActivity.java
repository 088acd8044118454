/*
 * Base screen for choosing a building, apartment, floor and location for a mission, then starting
 * the work that matches the mission type. It reads the mission from the launching intent in
 * onCreate and restores the last building, apartment and floor from shared preferences when views
 * are bound. Each level opens a picker for a result, and onActivityResult stores the answer and
 * clears every level below it. A subclass is expected to confirm the choice with
 * checkSelectionComplete before calling startMissionByType, which saves the choice and routes to
 * an execution, temporary-mission, report, attendance or check-record screen.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.attendance.AttendancePostActivity;
import com.welretor.activity.checkrecord.CheckRecordDetailPostActivity;
import com.welretor.activity.ledger.EquipmentLedgerByEquipmentTypeActivity;
import com.welretor.activity.malfunction.ReportMalfunctionActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.Floor;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.Location;
import com.welretor.dao.MaintenanceMission;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MissionManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class BaseSelectMissionLocationActivity extends BaseActivity {
    protected CommonTitleView titleView;
    private View selectBuildingView;
    private View selectApartmentView;
    private View selectFloorView;
    private View selectLocationView;
    private TextView buildingNameView;
    private TextView apartmentNameView;
    private TextView floorNameView;
    private TextView locationNameView;
    private TextView selectBuildingTitleView;
    private TextView selectApartmentTitleView;
    private TextView selectFloorTitleView;
    private TextView selectLocationTitleView;
    private Building selectedBuilding;
    private Apartment selectedApartment;
    private Floor selectedFloor;
    private Location selectedLocation;
    private List<Building> buildings;
    private List<Apartment> apartments;
    private List<Floor> floors;
    private List<Location> locations;
    /**
     * Mission kind read from the "type" extra, defaulting to 0; startMissionByType switches on it,
     * and any value without a case there starts nothing.
     */
    protected int missionType;
    private long missionId;
    /**
     * When non-empty, this building id overrides the remembered one in loadSelection and makes the
     * building row ignore taps.
     */
    private String missionBuildingId;
    /**
     * Forwarded only to the location picker; the apartment and floor pickers are always sent
     * false.
     */
    private boolean canCreate;

    /**
     * Request codes that let onActivityResult tell which of the four pickers returned; they must
     * stay distinct.
     */
    private final int REQUEST_BUILDING = 112;
    private final int REQUEST_APARTMENT = 113;
    private final int REQUEST_FLOOR = 114;
    private final int REQUEST_LOCATION = 115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only reads the extras; views are not touched here, because initViews and initTitleView
        // look them up and need a layout holding those ids to be set first.
        missionType = getIntent().getIntExtra("type", 0);
        missionId = getIntent().getLongExtra("mission_id", 0);
        missionBuildingId = getIntent().getStringExtra("mission_building_id");
        canCreate = getIntent().getBooleanExtra("is_can_create", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports under the base class's simple name, so every subclass is tracked as the same
        // page; onPause closes the same name.
        MobclickAgent.onPageStart(BaseSelectMissionLocationActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaseSelectMissionLocationActivity.class.getSimpleName());
    }

    protected void initTitleView() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.select_location));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the screen with the slide transition instead of a plain
                // finish.
                PageNavigator.finishActivitySlide(BaseSelectMissionLocationActivity.this);
            }
        });

    }

    protected void initViews() {
        selectBuildingView = findViewById(R.id.select_building);
        selectApartmentView = findViewById(R.id.select_apartment);
        selectFloorView = findViewById(R.id.select_floor);
        selectLocationView = findViewById(R.id.select_location);
        buildingNameView = (TextView) findViewById(R.id.building_name);
        apartmentNameView = (TextView) findViewById(R.id.apartment_name);
        floorNameView = (TextView) findViewById(R.id.floor_name);
        locationNameView = (TextView) findViewById(R.id.location_name);

        selectBuildingTitleView = (TextView) findViewById(R.id.select_building_title);
        selectApartmentTitleView = (TextView) findViewById(R.id.select_apartment_title);
        selectFloorTitleView = (TextView) findViewById(R.id.select_floor_title);
        selectLocationTitleView = (TextView) findViewById(R.id.select_location_title);

        // Runs after all view fields are assigned, because loadSelection writes into them and
        // attaches their click listeners.
        loadSelection();
    }

    /**
     * Restores the saved path one level at a time, and keeps a level only if it is still in the
     * mission's list for the level above. Location is never restored, so selectedLocation stays
     * null after this runs.
     */
    private void loadSelection() {
        String buildingId;
        // A building fixed by the mission wins over the one saved by an earlier
        // startMissionByType.
        if (!StringUtils.isEmpty(missionBuildingId)) {
            buildingId = missionBuildingId;
        } else {
            buildingId = SharedPreferencesUtil.getString(getApplicationContext(), "building_id",
                    "select_mission_location");
        }
        // A stored id of 0 is treated as nothing saved, so no apartment or floor lookup is done
        // for it.
        long apartmentId = SharedPreferencesUtil.getLong(getApplicationContext(), "apartment_id",
                "select_mission_location");
        long floorId = SharedPreferencesUtil.getLong(getApplicationContext(), "floor_id", "select_mission_location");
        if (!StringUtils.isEmpty(buildingId)) {
            selectedBuilding = BuildingManager.getInstance().getBuildingById(buildingId);
        }
        // The list is filtered by mission type and id, and membership uses Building.equals, so a
        // saved building outside this mission is dropped.
        buildings = BuildingManager.getInstance().getBuildingsByMission(missionType, missionId);
        if (buildings.contains(selectedBuilding)) {
            if (apartmentId != 0) {
                selectedApartment = BuildingManager.getInstance().getApartment(apartmentId);
            }
            // The list is queried with buildingId, the same id the restored building was loaded
            // from.
            apartments = BuildingManager.getInstance().getApartmentsByMission(missionType, missionId, buildingId);
            if (selectedApartment != null && apartments.contains(selectedApartment)) {
                if (floorId != 0) {
                    selectedFloor = BuildingManager.getInstance().getFloor(floorId);
                }
                // Example: saved apartment 7 is in the list and saved floor is 0, so selectedFloor
                // stays null, the contains check fails, and selectedFloor is set to null again
                // while apartment 7 is kept.
                floors = BuildingManager.getInstance().getFloorsByMission(missionType, missionId, apartmentId);
                if (selectedFloor != null && floors.contains(selectedFloor)) {
                    // The list is loaded, but none of its entries is chosen; the user still has to
                    // pick a location.
                    locations = BuildingManager.getInstance().getLocationsByMission(missionType, missionId, floorId);
                } else {
                    selectedFloor = null;
                }
            } else {
                selectedApartment = null;
            }
        } else {
            // An unknown or stale building falls back to the first building of the mission, with
            // apartment and floor left unselected; with an empty list nothing is chosen.
            if (buildings.size() > 0) {
                selectedBuilding = buildings.get(0);
            }
        }

        // Each level label uses the application's configurable display name when it is set, or the
        // built-in resource string otherwise; the same rule repeats in every prompt and toast
        // below.
        selectBuildingTitleView.setText(StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building)
                : EwinApplication.getBuildingShowName());
        selectApartmentTitleView.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());
        selectFloorTitleView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                : EwinApplication.getFloorShowName());
        selectLocationTitleView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                : EwinApplication.getLocationShowName());

        refreshBuildingName();
        refreshApartmentName();
        refreshFloorName();
        refreshLocationName();

        selectBuildingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //任务已指定建筑时不能重新选择建筑
                if (!StringUtils.isEmpty(missionBuildingId)) {
                    return;
                }
                // The picker gets the current building, the whole list and the pending subset, so
                // it can show which buildings still have work.
                List<Building> unDoneBuildings = BuildingManager.getInstance().getPendingBuildingsByMission(missionType,
                        missionId);
                Intent intent = new Intent(getApplicationContext(), SelectBuildingActivity.class);
                intent.putExtra("building", selectedBuilding);
                intent.putExtra("buildings", (Serializable) buildings);
                intent.putExtra("un_done_buildings", (Serializable) unDoneBuildings);
                PageNavigator.startActivityForResultSlide(BaseSelectMissionLocationActivity.this, intent,
                        REQUEST_BUILDING);
            }
        });

        selectApartmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Levels must be chosen top-down; without a building this only shows a "please
                // select" toast.
                if (selectedBuilding == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName()));
                } else {
                    // The list is re-queried for the currently selected building, which may differ
                    // from the one used in loadSelection after a new pick.
                    apartments = BuildingManager.getInstance().getApartmentsByMission(missionType, missionId,
                            selectedBuilding.getBuildingId());
                    List<Apartment> unDoneApartments = BuildingManager.getInstance()
                            .getPendingApartmentsByMission(missionType, missionId, selectedBuilding
                                    .getBuildingId());
                    Intent intent = new Intent(getApplicationContext(), SelectApartmentActivity.class);
                    if (selectedApartment != null) {
                        intent.putExtra("apartment", selectedApartment);
                    }
                    intent.putExtra("apartments", (Serializable) apartments);
                    intent.putExtra("building_id", selectedBuilding.getBuildingId());
                    // The apartment level never allows creating entries, whatever canCreate holds.
                    intent.putExtra("is_can_create", false);
                    intent.putExtra("un_done_apartments", (Serializable) unDoneApartments);
                    PageNavigator.startActivityForResultSlide(BaseSelectMissionLocationActivity.this, intent,
                            REQUEST_APARTMENT);
                }
            }
        });

        selectFloorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same top-down rule: the floor picker needs an apartment first.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                } else {
                    // Both lists are refreshed from the selected apartment on every tap, so the
                    // picker sees the current pending state.
                    floors = BuildingManager.getInstance().getFloorsByMission(missionType, missionId, selectedApartment
                            .getApartmentId());
                    List<Floor> unDoneFloors = BuildingManager.getInstance().getPendingFloorsByMission(missionType, missionId,
                            selectedApartment
                                    .getApartmentId());
                    Intent intent = new Intent(getApplicationContext(), SelectFloorActivity.class);
                    if (selectedFloor != null) {
                        intent.putExtra("floor", selectedFloor);
                    }
                    intent.putExtra("floors", (Serializable) floors);
                    intent.putExtra("apartment_id", selectedApartment.getApartmentId());
                    intent.putExtra("un_done_floors", (Serializable) unDoneFloors);
                    intent.putExtra("is_can_create", false);
                    PageNavigator.startActivityForResultSlide(BaseSelectMissionLocationActivity.this, intent,
                            REQUEST_FLOOR);
                }
            }
        });

        selectLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFloor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                } else {
                    // The pending list is keyed by floor; startMissionByType checks against the
                    // same kind of list when it decides whether a location still has work.
                    List<Location> unDoneLocations = BuildingManager.getInstance().getPendingLocationsByMission(missionType, missionId,
                            selectedFloor
                                    .getFloorId());
                    locations = BuildingManager.getInstance().getLocationsByMission(missionType, missionId, selectedFloor
                            .getFloorId());
                    Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                    // selectedLocation may be null here, since locations are never restored.
                    intent.putExtra("location", selectedLocation);
                    intent.putExtra("locations", (Serializable) locations);
                    intent.putExtra("un_done_locations", (Serializable) unDoneLocations);
                    // Only the location picker honours the "is_can_create" flag from the launching
                    // intent.
                    intent.putExtra("is_can_create", canCreate);
                    intent.putExtra("floor_id", selectedFloor.getFloorId());
                    PageNavigator.startActivityForResultSlide(BaseSelectMissionLocationActivity.this, intent,
                            REQUEST_LOCATION);
                }
            }
        });
    }

    /**
     * Fills the location summary card; a card view that is absent is skipped by the null check, so
     * layouts without it still work.
     */
    protected void bindLocationCard(final long locationId, View cardContent) {
        if (cardContent != null) {
            // The id 0 means no location, and callers pass 0 to hide the card whenever a higher
            // level changes.
            if (locationId == 0) {
                cardContent.setVisibility(View.GONE);
            } else {
                cardContent.setVisibility(View.VISIBLE);
                TextView nameView = (TextView) cardContent.findViewById(R.id.location_name);
                TextView equipmentView = (TextView) cardContent.findViewById(R.id.equipment_count);
                TextView qrcodeView = (TextView) cardContent.findViewById(R.id.qrcode_count);
                View locationLL = cardContent.findViewById(R.id.location_ll);
                // The name and the equipment and QR-code counts are read fresh for each call, so
                // rebinding after a new pick shows current numbers.
                nameView.setText(BuildingManager.getInstance().getLocationName(locationId));
                equipmentView.setText(String.valueOf(EquipmentManager.getInstance().countEquipmentAtLocation(locationId)));
                qrcodeView.setText(String.valueOf(EquipmentManager.getInstance().countQrcodesAtLocation(locationId)));
                locationLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The query is limited to this location's id, and the ledger screen
                        // receives it under the "condition" extra.
                        EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 10);
                        condition.setLocationId(locationId);
                        Intent intent = new Intent(getApplicationContext(),
                                EquipmentLedgerByEquipmentTypeActivity.class);
                        intent.putExtra("condition", condition);
                        PageNavigator.startActivitySlide(BaseSelectMissionLocationActivity.this, intent);
                    }
                });
            }
        }
    }


    /**
     * Shows the chosen building's name or a formatted "select building" prompt; the three refresh
     * methods below follow the same pattern for their level.
     */
    private void refreshBuildingName() {
        if (selectedBuilding != null) {
            buildingNameView.setText(selectedBuilding.getBuildingName());
        } else {
            buildingNameView.setText(String.format(getString(R.string.select_format),
                    StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName()));
        }
    }

    private void refreshApartmentName() {
        if (selectedApartment != null) {
            apartmentNameView.setText(selectedApartment.getApartmentName());
        } else {
            apartmentNameView.setText(String.format(getString(R.string.select_format),
                    StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
        }
    }

    private void refreshFloorName() {
        if (selectedFloor != null) {
            floorNameView.setText(selectedFloor.getFloorName());
        } else {
            floorNameView.setText(String.format(getString(R.string.select_format),
                    StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
        }
    }

    private void refreshLocationName() {
        if (selectedLocation != null) {
            locationNameView.setText(selectedLocation.getLocationName());
        } else {
            locationNameView.setText(String.format(getString(R.string.select_format),
                    StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every selection as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BUILDING:
                    Building building = (Building) data.getSerializableExtra("building");
                    // Picking the building already selected changes nothing, so the lower choices
                    // survive; a different building clears apartment, floor and location, because
                    // they belong to the old one.
                    if (selectedBuilding == null || !building.getBuildingId().equals(selectedBuilding.getBuildingId())) {
                        selectedBuilding = building;
                        selectedApartment = null;
                        selectedFloor = null;
                        selectedLocation = null;
                        refreshBuildingName();
                        refreshApartmentName();
                        refreshFloorName();
                        refreshLocationName();
                        // The card is hidden because no location is selected after the reset.
                        bindLocationCard(0, findViewById(R.id.location_card));
                    }
                    break;
                case REQUEST_APARTMENT:
                    Apartment apartment = (Apartment) data.getSerializableExtra("apartment");
                    // Apartment ids are compared as primitives here; a change clears floor and
                    // location.
                    if (selectedApartment == null || selectedApartment.getApartmentId() != apartment.getApartmentId()) {
                        selectedApartment = apartment;
                        selectedFloor = null;
                        selectedLocation = null;
                        refreshApartmentName();
                        refreshFloorName();
                        refreshLocationName();
                        bindLocationCard(0, findViewById(R.id.location_card));
                    }
                    break;
                case REQUEST_FLOOR:
                    Floor floor = (Floor) data.getSerializableExtra("floor");
                    if (selectedFloor == null || selectedFloor.getFloorId() != floor.getFloorId()) {
                        selectedFloor = floor;
                        selectedLocation = null;
                        refreshFloorName();
                        refreshLocationName();
                        bindLocationCard(0, findViewById(R.id.location_card));
                    }
                    break;
                case REQUEST_LOCATION:
                    Location location = (Location) data.getSerializableExtra("location");
                    // Location ids are compared through longValue(), which compares the numbers
                    // rather than the boxed object references that != would compare.
                    if (selectedLocation == null
                            || selectedLocation.getLocationId().longValue() != location.getLocationId().longValue()) {
                        selectedLocation = location;
                        refreshLocationName();
                        // Only this branch binds a real id, so the card shows only after a
                        // location has been picked.
                        bindLocationCard(selectedLocation.getLocationId(), findViewById(R.id.location_card));
                    }
                    break;
            }
        }
    }

    /**
     * Checks the levels top-down and toasts about the first missing one. Example: building and
     * apartment set but no floor gives the floor prompt and false, whatever the location holds.
     */
    protected boolean checkSelectionComplete() {
        if (selectedBuilding == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                    StringUtils.isEmpty(EwinApplication.getBuildingShowName()) ? getString(R.string.building) : EwinApplication.getBuildingShowName()));
            return false;
        }
        if (selectedApartment == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                    StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
            return false;
        }
        if (selectedFloor == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                    StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
            return false;
        }
        if (selectedLocation == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                    StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName()));
            return false;
        }
        return true;
    }


    /**
     * Dereferences all four selections without null checks, so it needs a prior
     * checkSelectionComplete that returned true.
     */
    protected void startMissionByType() {
        // Building, apartment and floor are saved before any mission check, even when the launch
        // below is refused; loadSelection reads these keys next time, but the location is not
        // saved.
        SharedPreferencesUtil.putString(getApplicationContext(), "building_id", selectedBuilding.getBuildingId(),
                "select_mission_location");
        SharedPreferencesUtil.putLong(getApplicationContext(), "apartment_id", selectedApartment.getApartmentId(),
                "select_mission_location");
        SharedPreferencesUtil.putLong(getApplicationContext(), "floor_id", selectedFloor.getFloorId(),
                "select_mission_location");

        // Each case starts an existing mission at the selected location when the mission id
        // resolves; otherwise it falls back to dispatchMissionType.
        switch (missionType) {
            case 1:
            case 10:
                // Types 1 and 10 both resolve the mission through the inspection manager.
                InspectionMission inspectionMission = InspectionManager.getInstance().getMissionById(missionId);
                if (inspectionMission != null) {
                    InspectionLine line = InspectionManager.getInstance().getLineById(inspectionMission
                            .getInspectionLineId());
                    if (line != null) {
                        // The line type chooses the pending list: line type 1 checks pending
                        // locations for type 10 with the location-done toast, and other line types
                        // check type 1 with the equipment-done toast.
                        if (line.getLineType() == 1) {
                            if (!BuildingManager.getInstance().getPendingLocationsByMission(10,
                                    missionId, selectedFloor.getFloorId()).contains(selectedLocation)) {
                                ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string
                                                .location_mission_done_format),
                                        getString(R.string.inspection)));
                                return;
                            }
                        } else {
                            if (!BuildingManager.getInstance().getPendingLocationsByMission(1,
                                    missionId, selectedFloor.getFloorId()).contains(selectedLocation)) {
                                ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string
                                                .location_equipment_mission_done_format),
                                        getString(R.string.inspection)));
                                return;
                            }
                        }
                        // Starting an existing mission finishes this screen, so going back skips
                        // the location picker.
                        Intent intent = new Intent(BaseSelectMissionLocationActivity.this,
                                ExecuteMissionActivity.class);
                        intent.putExtra("location_id", selectedLocation.getLocationId());
                        PageNavigator.startActivitySlide(this, intent);
                        finish();
                    }
                } else {
                    // Unknown inspection ids become temporary missions; dispatchMissionType maps
                    // both 10 and 1 to type 1.
                    if (missionType == 10) {
                        dispatchMissionType(10);
                    } else {
                        dispatchMissionType(1);
                    }
                }
                break;
            case 2:
            case 3:
                MaintenanceMission missionById = MissionManager.getInstance().getMission(missionId);
                if (missionById != null) {
                    // When the location still has equipment available for this mission, execution
                    // starts. Otherwise the toast depends on whether the location owns the
                    // mission's equipment type at all.
                    boolean noneAvailable = MissionManager.getInstance().hasNoAvailableEquipment(missionById,
                            selectedLocation.getLocationId());
                    if (!noneAvailable) {
                        Intent intent = new Intent(BaseSelectMissionLocationActivity.this,
                                ExecuteMissionActivity.class);
                        intent.putExtra("location_id", selectedLocation.getLocationId());
                        PageNavigator.startActivitySlide(this, intent);
                        finish();
                    } else {
                        if (EquipmentTypeManager.getInstance().getEquipmentTypeIdsByLocation(selectedLocation.getLocationId())
                                .contains(missionById.getEquipmentTypeId())) {
                            ToastHelper.showToastDefault(getApplicationContext(), String.format
                                            (getString(R.string.location_equipment_mission_done_format),
                                                    getString(missionType == 2 ? R.string.detection : R.string.upkeep)));
                        } else {
                            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string
                                    .mission_location__not_match_toast));
                        }
                    }
                } else {
                    if (missionType == 3) {
                        dispatchMissionType(3);
                    } else {
                        dispatchMissionType(2);
                    }
                }
                break;
            case 4:
                // Malfunction missions start without any pending-location check.
                if (MalfunctionManager.getInstance().getMission(missionId) != null) {
                    Intent intent = new Intent(BaseSelectMissionLocationActivity.this,
                            ExecuteMissionActivity.class);
                    intent.putExtra("location_id", selectedLocation.getLocationId());
                    PageNavigator.startActivitySlide(this, intent);
                    finish();
                } else {
                    dispatchMissionType(4);
                }
                break;
            // Type 5 opens the malfunction report form through dispatchMissionType, with no
            // mission lookup.
            case 5:
                dispatchMissionType(5);
                break;
            case 6:

                // Keep-watch missions may start only at a location still pending for type 6 on the
                // selected floor.
                if (KeepWatchService.getInstance().getMissionById(missionId) != null) {
                    List<Location> locations = BuildingManager.getInstance().getPendingLocationsByMission
                            (6, missionId, selectedFloor.getFloorId());
                    if (locations.contains(selectedLocation)) {
                        Intent intent = new Intent(BaseSelectMissionLocationActivity.this,
                                ExecuteMissionActivity.class);
                        intent.putExtra("location_id", selectedLocation.getLocationId());
                        PageNavigator.startActivitySlide(this, intent);
                        finish();
                    } else {
                        ToastHelper.showToastDefault(getApplicationContext(), String.format
                                (getString(R.string.location_mission_done_format),
                                        getString(R.string.keep_watch)));
                    }
                } else {
                    dispatchMissionType(6);
                }
                break;
            case 9:
                // Attendance posts at the chosen location right away. The intent variable declared
                // here is also assigned in case 18, because both cases share the switch block's
                // scope, so removing this declaration breaks case 18.
                Intent intent = new Intent(BaseSelectMissionLocationActivity.this, AttendancePostActivity.class);
                intent.putExtra("location_id", selectedLocation.getLocationId());
                PageNavigator.startActivitySlide(this, intent);
                finish();
                break;
            case 18:
                // With no equipment found under the arguments 1 and 0, or a null result, a toast
                // is shown and the screen stays open.
                List<Equipment> equipments = EquipmentManager.getInstance().listByLocationStatusRange(selectedLocation
                        .getLocationId(), 1, 0);
                if (equipments == null || equipments.size() == 0) {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_equipment_by_location));
                    return;
                }
                intent = new Intent(BaseSelectMissionLocationActivity.this, CheckRecordDetailPostActivity.class);
                intent.putExtra("location_id", selectedLocation.getLocationId());
                PageNavigator.startActivitySlide(this, intent);
                finish();
                break;
        }
    }

    /**
     * Turns a mission type with no existing mission into a temporary-mission launch, or for type 5
     * into the report form. None of these branches finishes this screen, so going back returns
     * here.
     */
    private void dispatchMissionType(int type) {
        switch (type) {
            // 类型 10 与类型 1 一样按类型 1 启动临时任务
            case 10:
                startTempMission(1);
                break;
            case 1:
                startTempMission(1);
                break;
            case 2:
                startTempMission(2);
                break;
            case 3:
                startTempMission(3);
                break;
            case 4:
                startTempMission(4);
                break;
            case 5:
                // The report form gets all four ids so it can open with the location already
                // filled in.
                Intent intent = new Intent(getApplicationContext(), ReportMalfunctionActivity.class);
                intent.putExtra("building_id", selectedBuilding.getBuildingId());
                intent.putExtra("apartment_id", selectedApartment.getApartmentId());
                intent.putExtra("floor_id", selectedFloor.getFloorId());
                intent.putExtra("location_id", selectedLocation.getLocationId());
                PageNavigator.startActivitySlide(this, intent);
                break;
            case 6:
                startTempMission(6);
                break;
        }
    }

    /**
     * Starts execution as a temporary mission of the given type at the selected location, marked
     * by the "is_temp_mission" flag and the "maintenance_type" extra.
     */
    private void startTempMission(int type) {
        Intent intent = new Intent(getApplicationContext(), ExecuteMissionActivity.class);
        intent.putExtra("is_temp_mission", true);
        intent.putExtra("maintenance_type", type);
        intent.putExtra("location_id", selectedLocation.getLocationId());
        PageNavigator.startActivitySlide(this, intent);
    }
}
