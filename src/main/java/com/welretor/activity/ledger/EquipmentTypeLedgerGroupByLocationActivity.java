/*
 * Shows an equipment-type ledger for one building and lets the user narrow it by apartment, floor,
 * location and equipment type. onCreate reads the starting selection from the intent, seeds a
 * shared EquipmentQueryCondition, and refuses to open without a building. Each filter popup edits
 * the activity's selection fields, copies them into the condition through applyLocationFilter,
 * then calls reloadEquipmentTypes. Reloads and pull-up paging run on worker threads and post
 * EventBus events back to onEvent, which updates the list on the main thread. The first page is
 * loaded synchronously while the views are built.
 */
package com.welretor.activity.ledger;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.ApartmentFilterAdapter;
import com.welretor.adapter.ApartmentSingleSelectAdapter;
import com.welretor.adapter.EquipmentTypeGridAdapter;
import com.welretor.adapter.EquipmentTypeListAdapter;
import com.welretor.adapter.FloorFilterAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.EquipmentTypeLedgerGroupByLocationEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentTypeLedgerGroupByLocationActivity extends BaseActivity {

    /**
     * pageIndex counts pages already shown; offset is pageIndex * pageSize, so page 2 starts at
     * offset 20 with pageSize 10.
     */
    private int pageIndex = 0, pageSize = 10;
    private EquipmentType equipmentType;
    private EquipmentTypeListAdapter equipmentAdapter;
    private PullToRefreshListView equipmentListView;
    /**
     * Level names configured in the application; when empty, the matching string resource is shown
     * instead.
     */
    private String apartmentLabel, floorLabel, locationLabel, selectFormat;
    private View apartmentButton, floorButton, locationButton, equipmentTypesButton;
    private TextView apartmentNameText, floorNameText, locationNameText, equipmentTypeText;
    /**
     * Selected types keyed by their id cast to int; the same object is handed to the query
     * condition and to the grid adapter.
     */
    private SparseArray<EquipmentType> selectedEquipmentTypes;
    private EquipmentTypeGridAdapter equipmentTypeFilterAdapter;
    private Building building;
    private Apartment apartment;
    private Floor floor;
    private Location location;

    /**
     * Popup kinds that showPopupWindow compares to decide whether a click closes the current popup
     * or switches it.
     */
    private final int TYPE_APARTMENT = 0;
    private final int TYPE_FLOOR = 1;
    private final int TYPE_LOCATION = 2;
    private final int TYPE_EQUIPMENT = 3;
    private int popupType = TYPE_APARTMENT;
    /**
     * One PopupWindow is reused for all four filters; getPopupWindow only swaps its content view
     * after the first creation.
     */
    private PopupWindow popupWindow;
    /**
     * Guards loadMoreEquipmentTypes so one pull-up is in flight at a time; cleared by
     * appendEquipmentTypes and onLoadFinished.
     */
    private boolean loadingMore = false;
    private EquipmentQueryCondition queryCondition;
    private ProgressDialogUtil progressDialogUtil;
    private String buildingLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_ledger);
        selectFormat = getString(R.string.plz_select_format);
        // Registered here and unregistered in onDestroy, so background results only reach a live
        // activity.
        EventBus.getDefault().register(this);
        // Any of these extras may be absent; null means that level is not selected.
        location = (Location) getIntent().getSerializableExtra("location");
        floor = (Floor) getIntent().getSerializableExtra("floor");
        apartment = (Apartment) getIntent().getSerializableExtra("apartment");
        building = (Building) getIntent().getSerializableExtra("building");
        equipmentType = (EquipmentType) getIntent().getSerializableExtra("equipment_type");
        // The condition starts at offset 0 with a limit of pageSize (0 * 10, 10).
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
        queryCondition.setInStatus(new int[]{0, 1});
        progressDialogUtil = new ProgressDialogUtil(this);
        selectedEquipmentTypes = new SparseArray<>();
        buildingLabel = EwinApplication.getBuildingShowName();
        apartmentLabel = EwinApplication.getApartmentShowName();
        floorLabel = EwinApplication.getFloorShowName();
        locationLabel = EwinApplication.getLocationShowName();
        // A type passed in the intent becomes the single preselected type filter, so the first
        // query already uses it.
        if (equipmentType != null) {
            selectedEquipmentTypes.append((int) equipmentType.getEquipmentTypeId(), equipmentType);
            queryCondition.setEquipmentTypes(selectedEquipmentTypes);
        }
        // Must run after the condition and labels are set, because initViews reads both.
        loadBuildingData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs the Umeng page tracking with the activity's pause.
        MobclickAgent.onPageEnd(EquipmentTypeLedgerGroupByLocationActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        final CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentTypeLedgerGroupByLocationActivity.this);
            }
        });
        titleView.setTitleText(R.string.equipment_ledger);
        // The building switcher is shown only when a building exists; loadBuildingData has already
        // ensured that by this point.
        if (building != null) {
            titleView.setRightText(building.getBuildingName());
            titleView.setRightTextIconRight(R.drawable.icon_arrow_bottom);
            titleView.setRightOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Building> buildingList = BuildingManager.getInstance().getAllBuildings();
                    // With no buildings stored, the tap does nothing and no dialog opens.
                    if (buildingList.size() > 0) {
                        final SelectBuildingDialog dialog = new SelectBuildingDialog(EquipmentTypeLedgerGroupByLocationActivity.this, R.style.listview_AlertDialog_style, buildingList);
                        dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
                            @Override
                            public void onItemSelected(int position, Building selectedBuilding) {
                                // Choosing the building that is already selected leaves all
                                // filters untouched.
                                if (building != null && building.getBuildingId().equals(selectedBuilding.getBuildingId())) {
                                    return;
                                }
                                building = selectedBuilding;
                                // Apartment, floor and location belong to the old building, so
                                // they are dropped before the condition is rebuilt.
                                location = null;
                                floor = null;
                                apartment = null;
                                titleView.setRightText(selectedBuilding.getBuildingName());
                                // resetBuildingFilter also clears the type selection and starts a
                                // reload; applyLocationFilter then writes the now-null levels as
                                // 0.
                                resetBuildingFilter();
                                applyLocationFilter();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.setSelectedBuilding(building);
                        //设置在listView之外点击后可消失
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Without a building the activity shows an error naming the building level and closes, so
     * every later method can use building without a null check.
     */
    private void loadBuildingData() {
        if (building == null) {
            ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.query_data_info_error_format), StringUtils.isEmpty(buildingLabel) ? getString(R.string.building) : buildingLabel));
            PageNavigator.finishActivitySlide(this);
        } else {
            queryCondition.setBuildingId(building.getBuildingId());
            initViews();
        }
    }

    private void initViews() {
        initTitleBar();
        initEquipmentList();
    }

    /**
     * Filter views are bound first so bindFilterClicks can copy the intent selection into the
     * condition before the first query runs.
     */
    private void initEquipmentList() {
        equipmentListView = (PullToRefreshListView) findViewById(R.id.equipment_list);
        initFilterViews();
        long startMillis = System.currentTimeMillis();
        // This first page is queried on the main thread; later pages and reloads use worker
        // threads.
        List<EquipmentType> equipments = EquipmentManager.getInstance().listTypesForCondition(queryCondition);
        Log.d("EquipmentQuery", "init equipment,consume time:" + (System.currentTimeMillis() - startMillis));
        equipmentAdapter = new EquipmentTypeListAdapter(this, equipments, queryCondition.getQrcodeId());
        equipmentListView.setAdapter(equipmentAdapter);
        // Pull-down does nothing; only pull-up fetches further pages.
        equipmentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreEquipmentTypes();
            }
        });
    }

    private void initFilterViews() {
        apartmentNameText = (TextView) findViewById(R.id.apartment_name);
        floorNameText = (TextView) findViewById(R.id.floor_name);
        locationNameText = (TextView) findViewById(R.id.location_name);
        equipmentTypeText = (TextView) findViewById(R.id.equipment_type);
        apartmentButton = findViewById(R.id.apartment_button);
        floorButton = findViewById(R.id.floor_button);
        locationButton = findViewById(R.id.location_button);
        equipmentTypesButton = findViewById(R.id.equipment_types);
        apartmentNameText.setText(StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel);
        floorNameText.setText(StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel);
        locationNameText.setText(StringUtils.isEmpty(locationLabel) ? getString(R.string.location) : locationLabel);
        bindFilterClicks();
    }

    /**
     * Labels show the selection passed in the intent, or the generic level names when nothing is
     * set.
     */
    private void bindFilterClicks() {
        if (location != null) {
            locationNameText.setText(location.getLocationName());
        }
        if (apartment != null) {
            apartmentNameText.setText(apartment.getApartmentName());
        }
        if (floor != null) {
            floorNameText.setText(floor.getFloorName());
        }
        if (selectedEquipmentTypes.size() > 0) {
            equipmentTypeText.setText(String.format(getString(R.string.equipment_type_count_format), selectedEquipmentTypes.size()));
        } else {
            equipmentTypeText.setText(R.string.unlimited_equipment_type);
        }
        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(getPopupWindow(buildApartmentPopup()), apartmentButton, TYPE_APARTMENT);
            }
        });
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors are listed per apartment, so an apartment must be picked first; a toast
                // asks for it instead.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(selectFormat, StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel));
                    return;
                }
                showPopupWindow(getPopupWindow(buildFloorPopup()), floorButton, TYPE_FLOOR);
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locations are listed per floor, so the floor must be picked first.
                if (floor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(selectFormat, StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel));
                    return;
                }
                showPopupWindow(getPopupWindow(buildLocationPopup()), locationButton, TYPE_LOCATION);
            }
        });
        equipmentTypesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(getPopupWindow(buildEquipmentTypePopup()), equipmentTypesButton, TYPE_EQUIPMENT);
            }
        });
        // Puts any apartment, floor or location from the intent into the condition before the
        // initial query.
        applyLocationFilter();
    }

    /**
     * Writes 0 for every level that is not selected; called after each selection change so the
     * condition mirrors the fields.
     */
    private void applyLocationFilter() {
        queryCondition.setApartmentId(apartment == null ? 0L : apartment.getApartmentId());
        queryCondition.setFloorId(floor == null ? 0L : floor.getFloorId());
        queryCondition.setLocationId(location == null ? 0L : location.getLocationId().longValue());
    }

    /**
     * Zeroes the three lower levels and empties the type selection in place before reloading, so
     * the reload queries only the new building.
     */
    private void resetBuildingFilter() {
        if (building != null) {
            queryCondition.setBuildingId(building.getBuildingId());
        }
        queryCondition.setApartmentId(0L);
        queryCondition.setFloorId(0L);
        queryCondition.setLocationId(0L);
        selectedEquipmentTypes.clear();
        queryCondition.setEquipmentTypes(selectedEquipmentTypes);
        reloadEquipmentTypes();
        applyLocationFilter();
    }

    /**
     * Tapping the button of the popup already showing closes it; tapping another button dismisses
     * it and re-shows it under the new anchor. popupType is updated in every case.
     */
    private void showPopupWindow(PopupWindow popupWindow, View anchor, int selectType) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (this.popupType == selectType) {
                this.popupWindow.dismiss();
            } else {
                // The window here is the same reused object whose content getPopupWindow has just
                // replaced, so it is dismissed and re-anchored.
                this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
                this.popupWindow.dismiss();
                this.popupWindow = popupWindow;
                this.popupWindow.showAsDropDown(anchor);
            }
        } else {
            this.popupWindow = popupWindow;
            this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
            this.popupWindow.showAsDropDown(anchor);
        }
        this.popupType = selectType;
    }

    /**
     * Rows after the first map to apartments.get(position - 1); the first row clears the apartment
     * and everything below it.
     */
    private View buildApartmentPopup() {
        View popView = inflatePopupView();
        final List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(building.getBuildingId());
        ApartmentSingleSelectAdapter adapter = new ApartmentSingleSelectAdapter(this, apartments);
        adapter.setSelectedApartment(apartment);
        ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the apartment also drops the type filter and QR code, since both were
                // tied to the narrower place.
                if (position == 0) {
                    clearEquipmentTypeFilter();
                    apartment = null;
                    floor = null;
                    location = null;
                    queryCondition.setQrcodeId(null);
                } else {
                    Apartment apt = apartments.get(position - 1);
                    // The type filter and QR code are kept when the same apartment is tapped again
                    // and cleared only when it changes.
                    if (apartment == null || apartment.getApartmentId() != apt.getApartmentId()) {
                        clearEquipmentTypeFilter();
                        queryCondition.setQrcodeId(null);
                    }
                    apartment = apt;
                    // A floor from another apartment is no longer valid and is cleared together
                    // with its location; a floor of the chosen apartment survives.
                    if (floor != null && floor.getApartmentId() != apartment.getApartmentId()) {
                        floor = null;
                        if (location != null) {
                            location = null;
                        }
                    }
                }
                // Order matters: the condition is updated from the fields before the reload thread
                // reads it.
                popupWindow.dismiss();
                applyLocationFilter();
                reloadEquipmentTypes();
            }
        });
        return popView;
    }

    /**
     * Same row mapping as the apartment popup: the first row clears floor and location, later rows
     * map to floors.get(position - 1).
     */
    private View buildFloorPopup() {
        View popView = inflatePopupView();
        final List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(apartment.getApartmentId());
        FloorFilterAdapter adapter = new FloorFilterAdapter(this, floors);
        adapter.setSelectedFloor(floor);
        ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    clearEquipmentTypeFilter();
                    floor = null;
                    location = null;
                    queryCondition.setQrcodeId(null);
                } else {
                    Floor f = floors.get(position - 1);
                    if (floor == null || floor.getFloorId() != f.getFloorId()) {
                        clearEquipmentTypeFilter();
                        queryCondition.setQrcodeId(null);
                    }
                    floor = f;
                    // A location on a different floor is dropped; one on the chosen floor is kept.
                    if (location != null && location.getFloorId() != floor.getFloorId()) {
                        location = null;
                    }
                }
                popupWindow.dismiss();
                applyLocationFilter();
                reloadEquipmentTypes();
            }
        });
        return popView;
    }

    /**
     * Only called once a floor is chosen; the first row clears the location, later rows map to
     * locations.get(position - 1).
     */
    private View buildLocationPopup() {
        View popView = inflatePopupView();
        final List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(floor.getFloorId());
        ApartmentFilterAdapter adapter = new ApartmentFilterAdapter(this, locations);
        adapter.setSelectedLocation(location);
        ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    clearEquipmentTypeFilter();
                    location = null;
                    queryCondition.setQrcodeId(null);
                } else {
                    Location loc = locations.get(position - 1);
                    // Location ids are compared by value with longValue() rather than by
                    // reference.
                    if (location == null || location.getLocationId().longValue() != loc.getLocationId().longValue()) {
                        clearEquipmentTypeFilter();
                        queryCondition.setQrcodeId(null);
                    }
                    location = loc;
                }
                popupWindow.dismiss();
                applyLocationFilter();
                reloadEquipmentTypes();
            }
        });
        return popView;
    }

    /**
     * The grid lists the types found for the current building and any chosen apartment, floor and
     * location, with 0 for unset levels.
     */
    private View buildEquipmentTypePopup() {
        View popView = getLayoutInflater().inflate(R.layout.popview_search_equipment_condition, null);
        final RelativeLayout topToolsLayout = (RelativeLayout) popView.findViewById(R.id.top_container);
        final List<EquipmentType> equipmentTypes = EquipmentTypeManager.getInstance().getEquipmentTypesByPlace(building.getBuildingId(), apartment == null ? 0L : apartment.getApartmentId(),
                floor == null ? 0L : floor.getFloorId(), location == null ? 0L : location.getLocationId().longValue());
        // 250 dp is converted to pixels and used as the height of the top container.
        int width = DensityUtil.dpToPx(getApplicationContext(), 250.0F);
        topToolsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
        equipmentTypeFilterAdapter = new EquipmentTypeGridAdapter(this, equipmentTypes);
        equipmentTypeFilterAdapter.setSelectedTypes(selectedEquipmentTypes);
        GridView gridView = (GridView) popView.findViewById(R.id.equipment_types);
        gridView.setAdapter(equipmentTypeFilterAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only toggle the selection inside the adapter; nothing reaches the query
                // until confirm is pressed.
                equipmentTypeFilterAdapter.toggleSelection(equipmentTypes.get(position));
            }
        });
        popView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's selection replaces the activity's set, so a confirmed empty
                // selection removes the type filter.
                selectedEquipmentTypes = equipmentTypeFilterAdapter.getSelectedTypes();
                if (selectedEquipmentTypes.size() > 0) {
                    equipmentTypeText.setText(String.format(getString(R.string.equipment_type_count_format), selectedEquipmentTypes.size()));
                } else {
                    equipmentTypeText.setText(R.string.unlimited_equipment_type);
                }
                queryCondition.setEquipmentTypes(selectedEquipmentTypes);
                popupWindow.dismiss();
                applyLocationFilter();
                reloadEquipmentTypes();
            }
        });
        // Reset clears the grid's selection only; the query stays as it was until confirm.
        popView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                equipmentTypeFilterAdapter.clearSelection();
            }
        });
        return popView;
    }

    /**
     * Drops the type filter from the query and relabels the button; the adapter is cleared only if
     * the type popup was built at least once.
     */
    private void clearEquipmentTypeFilter() {
        queryCondition.setEquipmentTypes(null);
        equipmentTypeText.setText(R.string.no_condition);
        if (equipmentTypeFilterAdapter != null) {
            equipmentTypeFilterAdapter.clearSelection();
        }
    }

    private View inflatePopupView() {
        View popView = getLayoutInflater().inflate(R.layout.popview_select_apartment, null);
        return popView;
    }

    /**
     * Creates the window on first use and afterwards only replaces its content, keeping one shared
     * PopupWindow.
     */
    private PopupWindow getPopupWindow(View popView) {
        if (popupWindow == null) {
            popupWindow = PictureViewUtil.createPopupWindow(popView);
        } else {
            popupWindow.setContentView(popView);
        }
        return popupWindow;
    }

    /**
     * Advances one page: after the first pull pageIndex is 1, so the query asks for offset 10 and
     * limit 10.
     */
    private void loadMoreEquipmentTypes() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        new Thread() {
            public void run() {
                pageIndex++;
                queryCondition.setOffset(pageIndex * pageSize);
                queryCondition.setLimit(10);
                List<EquipmentType> list = EquipmentManager.getInstance().listTypesForCondition(queryCondition);
                // An empty page posts the finished event (110); otherwise the rows are posted for
                // appending (111).
                if (list.size() == 0) {
                    EventBus.getDefault().post(new EquipmentTypeLedgerGroupByLocationEvent(110));
                } else {
                    EventBus.getDefault().post(new EquipmentTypeLedgerGroupByLocationEvent(111, list));
                }
            }
        }.start();
    }

    /**
     * Events are posted from worker threads; MAIN delivery lets the handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentTypeLedgerGroupByLocationEvent event) {
        // 110 ends paging, 111 appends a page, 112 replaces the list after a reload; other types
        // are ignored.
        switch (event.getEventType()) {
            case 110:
                onLoadFinished();
                break;
            case 111:
                appendEquipmentTypes((List<EquipmentType>) event.getValue());
                break;
            case 112:
                refreshEquipmentTypes((List<EquipmentType>) event.getValue());
                break;
        }
    }

    /**
     * Clears loadingMore before appending so the next pull-up can load again. onRefreshComplete() ends the
     * pull-to-refresh indicator.
     */
    public void appendEquipmentTypes(List<EquipmentType> data) {
        loadingMore = false;
        equipmentAdapter.addEquipmentTypes(data);
        equipmentListView.onRefreshComplete();
    }

    /**
     * Clears the paging guard so a later pull-up can try again, tells the user there is nothing
     * more, and stops the refresh indicator.
     */
    public void onLoadFinished() {
        loadingMore = false;
        ToastHelper.showToastDefault(getApplication(), getString(R.string.load_done));
        equipmentListView.onRefreshComplete();
    }

    /**
     * Replaces the list contents and passes the current QR code id, which the popups may have
     * cleared.
     */
    private void refreshEquipmentTypes(List<EquipmentType> data) {
        equipmentAdapter.updateData(data, queryCondition.getQrcodeId());
    }

    /**
     * Restarts from the first page with the current condition; the limit set by the last query is
     * kept.
     */
    public void reloadEquipmentTypes() {
        new Thread() {
            public void run() {
                long startMillis = System.currentTimeMillis();
                pageIndex = 0;
                queryCondition.setOffset(pageIndex * pageSize);
                List<EquipmentType> equipmentTypes = EquipmentManager.getInstance().listTypesForCondition(queryCondition);
                if (equipmentTypes.size() == 0) {
                    // An empty result is sent as a list holding one blank EquipmentType, so the
                    // adapter never receives an empty list from a reload.
                    equipmentTypes.add(new EquipmentType());
                }
                Log.d("EquipmentQuery", "query equipment :" + (System.currentTimeMillis() - startMillis));
                EventBus.getDefault().post(new EquipmentTypeLedgerGroupByLocationEvent(112, equipmentTypes));
            }
        }.start();
    }

}
