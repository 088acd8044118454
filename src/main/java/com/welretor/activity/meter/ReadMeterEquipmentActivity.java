/*
 * Shows a paged list of meter equipment for the meter type passed in the "own_code" intent extra,
 * filtered by building, apartment, floor, location and charge type. Each filter popup writes its
 * choice into a field, resets pageIndex and calls reloadEquipments. Pulling up calls
 * loadMoreEquipments. Both copy the fields into queryCondition through buildQueryCondition and
 * start an UnreadMeterEquipmentTask. The task's callbacks post events that onEvent handles on the
 * main thread, where the list is replaced, extended or reported as failed. The filter bar exists
 * twice, as a header row inside the list and as a pinned bar shown once that header scrolls to the
 * top; both share the same state and popup. Floor needs an apartment, location needs a floor, and
 * choosing a higher level clears the lower ones.
 */
package com.welretor.activity.meter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.BuildingApartmentAdapter;
import com.welretor.adapter.BuildingFloorAdapter;
import com.welretor.adapter.BuildingSelectAdapter;
import com.welretor.adapter.BuildingOptionAdapter;
import com.welretor.adapter.FloorGroupedEquipmentAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MeterInfo;
import com.welretor.dao.MeterRecord;
import com.welretor.event.ReadMeterRecordEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.task.UnreadMeterEquipmentTask;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReadMeterEquipmentActivity extends BaseActivity {

    /**
     * Shown by reloadEquipments and dismissed by showEquipments, appendEquipments and
     * showLoadError, so every first-page load ends with it closed.
     */
    private ProgressDialogUtil progressDialog;

    /**
     * One window is shared by all four filter lists; once it exists, createPopupWindow only swaps
     * its content view.
     */
    private PopupWindow popupWindow;

    /**
     * Set after the header is added, to the header count minus one, which is the position of the
     * header just added; onScroll subtracts firstVisibleItem from it to find that header among the
     * visible children.
     */
    private int headerIndex; // index of the header view in the list

    /**
     * Zero or less means the header's top is at or above the list's top, which is what makes the
     * pinned bar appear.
     */
    private int headerSpace; // distance of the header view from the top of the list, in dp

    /**
     * Used to look up apartments for the apartment popup; set from the first building in onCreate
     * and replaced by the building dialog.
     */
    private String buildingId;

    /**
     * Selected building, apartment, floor and location; null means that level is not filtered, and
     * buildQueryCondition turns null into "" or 0L.
     */
    private Building building;

    private View firstChildView;

    private Apartment apartment;

    private Floor floor;

    private Location location;

    /**
     * Display name of the chosen charge type; null or empty means no filter, otherwise
     * MeterInfo.getChargeType maps it to a code.
     */
    private String chargeType;

    /**
     * Created lazily by the first showEquipments or appendEquipments call; until then it is null.
     */
    private FloorGroupedEquipmentAdapter equipmentAdapter;

    /**
     * Reused for every query; buildQueryCondition rewrites all of its fields before each load.
     */
    private EquipmentQueryCondition queryCondition;

    /**
     * Views of the in-list header row; each mirrors a view of the pinned bar and is updated
     * together with it.
     */
    private TextView headerApartmentName;

    private TextView headerFloorName;

    private TextView headerLocationName;

    private TextView headerEquipmentType;

    private RelativeLayout headerApartmentButton;

    private RelativeLayout headerEquipmentTypeButton;

    private RelativeLayout headerFloorButton;

    private RelativeLayout headerLocationButton;

    /**
     * Views of the pinned bar inside queryConditionLayout.
     */
    private TextView equipmentType;

    private RelativeLayout locationButton;

    private RelativeLayout floorButton;

    private RelativeLayout apartmentButton;

    private RelativeLayout equipmentTypeButton;

    private TextView locationName;

    private TextView floorName;

    private TextView apartmentName;

    /**
     * Empty-state panel, shown when the current result list is null or empty.
     */
    private LinearLayout noEquipmentsLayout;

    /**
     * Pinned filter bar, hidden until the header scrolls away; it is also the anchor that every
     * filter popup drops down from.
     */
    private LinearLayout queryConditionLayout;

    private PullToRefreshListView listView;

    /**
     * Codes stored in popupType so showPopupWindow can tell whether a button tap reopens the popup
     * already showing.
     */
    private final int apartmentTypeCode = 0;

    private final int floorTypeCode = 1;

    private final int locationTypeCode = 2;

    private final int chargeTypeCode = 3;

    private boolean isHeaderStuck = false;

    /**
     * Tracks the pinned bar's visibility so onScroll calls setVisibility only when the state
     * actually changes.
     */
    private boolean isQueryBarShown = false;

    /**
     * Code of the last popup shown; it starts at 0, the same value as apartmentTypeCode.
     */
    private int popupType = 0;

    /**
     * Zero-based page; filter changes reset it to 0 and each pull-up adds one, so the offset is
     * pageIndex * pageSize, e.g. page 2 gives 40.
     */
    private int pageIndex = 0;

    /**
     * Compared with "Water_Meter", "Electric_Meter" and "Gas_Meter" to pick charge types, and
     * forwarded to the task and to the detail screen.
     */
    private String meterType;

    private final int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inspection_equipment);

        // Registered before initViews, because initViews starts the first load and its results
        // reach this activity only as EventBus events.
        EventBus.getDefault().register(this);
        meterType = getIntent().getStringExtra("own_code");
        // On a fresh instance buildingId is still null, so the first building from BuildingManager
        // becomes the selection; with no buildings a toast is shown and the slide-out finish is
        // requested.
        if (StringUtils.isEmpty(buildingId)) {
            List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
            if (buildings.size() > 0) {
                building = buildings.get(0);
                buildingId = buildings.get(0).getBuildingId();
            } else {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.location_info_error));
                PageNavigator.finishActivitySlide(ReadMeterEquipmentActivity.this);
            }
        }
        // With pageIndex 0 this is offset 0 and a limit of 20.
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
        queryCondition.setBuildingId(buildingId);
        progressDialog = new ProgressDialogUtil(ReadMeterEquipmentActivity.this);
        // initTitleView reads building and meterType, and initViews comes last because it triggers
        // the first load, which needs queryCondition and progressDialog.
        initTitleView();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported with the same simple class name, so analytics pairs the
        // two calls.
        MobclickAgent.onPageStart(ReadMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ReadMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events from tasks that finish after the activity is gone from reaching it.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleView() {
        final CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        // The title fills read_meter_record_format with the display name that MeterRecord gives
        // for meterType.
        titleView.setTitleText(String.format(getString(R.string.read_meter_record_format),
                MeterRecord.getMeterName(getApplicationContext(), meterType)));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(ReadMeterEquipmentActivity.this);
            }
        });
        // The building switcher on the right of the title is offered only when onCreate found a
        // building.
        if (building != null) {
            titleView.setRightText(building.getBuildingName());
            titleView.setRightTextIconRight(R.drawable.icon_arrow_bottom);
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
                    if (buildings.size() > 0) {
                        final SelectBuildingDialog dialog = new SelectBuildingDialog(ReadMeterEquipmentActivity.this, R.style.listview_AlertDialog_style,
                                buildings);
                        dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {

                            @Override
                            public void onItemSelected(int position, Building selectedBuilding) {
                                // Reference comparison: picking the already selected object
                                // changes nothing and leaves the dialog open.
                                if (building == selectedBuilding) {
                                    return;
                                }
                                building = selectedBuilding;
                                buildingId = building.getBuildingId();
                                // Apartment, floor and location belong to the previous building,
                                // so they are cleared; the charge type filter is kept.
                                location = null;
                                floor = null;
                                apartment = null;
                                titleView.setRightText(selectedBuilding.getBuildingName());
                                // The page goes back to 0 before reloading, so the new building's
                                // list starts from its first page.
                                pageIndex = 0;
                                reloadEquipments();
                                refreshFilterNames();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.setSelectedBuilding(building);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Resets the apartment, floor and location labels in both bars to the app's configured level
     * names, or to the default strings when those are empty; the charge type label is not touched.
     */
    private void refreshFilterNames() {
        // apartment
        headerApartmentName.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());
        apartmentName.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());

        // floor
        floorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        headerFloorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                : EwinApplication.getFloorShowName());

        // location
        locationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication
                .getLocationShowName());
        headerLocationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                : EwinApplication.getLocationShowName());
    }

    private void initViews() {
        noEquipmentsLayout = (LinearLayout) findViewById(R.id.no_equipments);
        queryConditionLayout = (LinearLayout) findViewById(R.id.query_condition);
        apartmentButton = (RelativeLayout) findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) findViewById(R.id.floor_button);
        locationButton = (RelativeLayout) findViewById(R.id.location_button);
        equipmentTypeButton = (RelativeLayout) findViewById(R.id.equipment_type_button);

        apartmentName = (TextView) findViewById(R.id.apartment_name);
        floorName = (TextView) findViewById(R.id.floor_name);
        locationName = (TextView) findViewById(R.id.location_name);
        // The pinned bar starts with the default labels, matching the "no filter" state of the
        // fields.
        equipmentType = (TextView) findViewById(R.id.equipment_type);

        apartmentName.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());
        floorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        locationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication
                .getLocationShowName());
        equipmentType.setText(getString(R.string.charge_type));

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // A child index is the list position minus firstVisibleItem, e.g. header at
                // position 1 with item 0 on top gives child 1. The first view found is kept for
                // later scroll events.
                if (firstChildView == null) {
                    firstChildView = listView.getRefreshableView().getChildAt(
                            headerIndex - firstVisibleItem);
                }

                if (firstChildView != null) {
                    // getTop is in pixels and is converted to dp before the zero test below.
                    headerSpace = DensityUtil.pxToDp(getApplicationContext(),
                            firstChildView.getTop());
                }

                // A header top of 0 dp or less shows the pinned bar, and anything above 0 hides it
                // again.
                isHeaderStuck = headerSpace <= 0;
                Log.d("space", "space:" + headerSpace);
                if (isHeaderStuck) {
                    if (!isQueryBarShown) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        isQueryBarShown = true;
                    }
                } else {
                    if (isQueryBarShown) {
                        queryConditionLayout.setVisibility(View.GONE);
                        isQueryBarShown = false;
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header views, so they are subtracted, e.g. with two
                // headers, position 2 is equipment 0.
                int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                // Taps on header rows give a negative pos and taps past the data give pos >=
                // getCount; neither opens the detail screen.
                if (pos > -1 && pos < equipmentAdapter.getCount()) {
                    Equipment equipment = equipmentAdapter.getEquipments().get(pos);
                    Intent intent = new Intent(ReadMeterEquipmentActivity.this,
                            MeterMonthReadingRecordDetailActivity.class);
                    intent.putExtra("equipment_id", equipment.getEquipmentId());
                    // The detail screen gets the equipment id, permission to edit, and the meter
                    // type under the key "ownCode".
                    intent.putExtra("is_can_modify", true);
                    intent.putExtra("ownCode", meterType);
                    PageNavigator.startActivitySlide(ReadMeterEquipmentActivity.this, intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // up
                pageIndex++;
                loadMoreEquipments();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        View headerView = createHeaderView();
        // The header is added before showEquipments sets any adapter.
        listView.getRefreshableView().addHeaderView(headerView);
        headerIndex = listView.getRefreshableView().getHeaderViewsCount() - 1;

        // The pinned bar's buttons behave the same as the header's buttons wired in
        // createHeaderView.
        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(createPopupWindow(createApartmentPopupView()), apartmentTypeCode);
            }
        });
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors are listed per apartment, so without one the toast fills
                // plz_select_format with the apartment level name instead of opening the popup.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                } else {
                    showPopupWindow(createPopupWindow(createFloorPopupView()), floorTypeCode);
                }
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locations are listed per floor, so both apartment and floor must be chosen; the
                // first missing level is the one named in the toast.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                } else if (floor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                } else {
                    showPopupWindow(createPopupWindow(createLocationPopupView()), locationTypeCode);
                }
            }
        });
        equipmentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(createPopupWindow(createChargeTypePopupView()), chargeTypeCode);
            }
        });
        // initialize data
        reloadEquipments();
    }

    /**
     * Returns the shared window with new content. Focusable together with a background drawable
     * lets the window close on an outside touch or the back key.
     */
    protected PopupWindow createPopupWindow(View view) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(view);
        }
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Replaces any earlier dismiss listener with one that does nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return popupWindow;
    }

    /**
     * Tapping the button of the popup already showing closes it; a different button closes it and
     * reopens it below the pinned bar, e.g. apartment (0) showing and floor (1) tapped. popupType
     * is updated in every branch.
     */
    private void showPopupWindow(PopupWindow popWindow, int type) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popupType == type) {
                popupWindow.dismiss();
            } else {
                popupWindow.dismiss();
                popupWindow = popWindow;
                popupWindow.showAsDropDown(queryConditionLayout);
            }
        } else {
            popupWindow = popWindow;
            popupWindow.showAsDropDown(queryConditionLayout);
        }
        popupType = type;
    }

    private View createApartmentPopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment,
                null);

        // Apartments come from the building in buildingId, and the current apartment is marked as
        // selected in the list.
        List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        final BuildingApartmentAdapter apartmentAdapter = new BuildingApartmentAdapter(getApplicationContext(),
                apartments);
        ListView apartmentListView = (ListView) view.findViewById(R.id.apartment_list);
        apartmentAdapter.setSelectedApartment(apartment);
        apartmentListView.setAdapter(apartmentAdapter);
        apartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A new apartment makes the old floor and location invalid, so both are cleared
                // and their labels reset in both bars.
                apartment = apartmentAdapter.getApartments().get(position);
                apartmentName.setText(apartment.getApartmentName());
                headerApartmentName.setText(apartment.getApartmentName());
                floor = null;
                location = null;
                floorName.setText(
                        StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                                .getFloorShowName());
                headerFloorName
                        .setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                                : EwinApplication.getFloorShowName());
                locationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                headerLocationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                // The page is reset before reloading, so the filtered list starts from its first
                // page.
                pageIndex = 0;
                popupWindow.dismiss();
                reloadEquipments();
            }
        });

        return view;
    }

    /**
     * Reuses the apartment popup layout and its apartment_list; apartment is non-null here because
     * both floor buttons check it first.
     */
    private View createFloorPopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment,
                null);

        List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(
                apartment.getApartmentId());
        final BuildingFloorAdapter floorAdapter = new BuildingFloorAdapter(getApplicationContext(), floors);
        ListView floorListView = (ListView) view.findViewById(R.id.apartment_list);
        floorAdapter.setSelectedFloor(floor);
        floorListView.setAdapter(floorAdapter);
        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                floor = floorAdapter.getFloors().get(position);
                floorName.setText(floor.getFloorName());
                headerFloorName.setText(floor.getFloorName());
                // Locations depend on the floor, so the old location is cleared and its labels
                // reset.
                location = null;
                locationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                headerLocationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                popupWindow.dismiss();
                pageIndex = 0;
                reloadEquipments();
            }
        });
        return view;
    }

    /**
     * Same layout again; floor is non-null here because both location buttons check it first.
     */
    private View createLocationPopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment,
                null);

        List<Location> locations = BuildingManager.getInstance()
                .getLocationsByFloorId(floor.getFloorId());
        final BuildingSelectAdapter locationAdapter = new BuildingSelectAdapter(getApplicationContext(),
                locations);
        // This local ListView hides the listView field within this method.
        ListView listView = (ListView) view.findViewById(R.id.apartment_list);
        locationAdapter.setSelectedLocation(location);
        listView.setAdapter(locationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                location = locationAdapter.getLocations().get(position);
                locationName.setText(location.getLocationName());
                headerLocationName.setText(location.getLocationName());
                popupWindow.dismiss();
                pageIndex = 0;
                reloadEquipments();
            }
        });
        return view;
    }

    private View createChargeTypePopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment,
                null);
        // Any meterType other than the three names checked below leaves this array empty.
        String[] types = new String[]{};
        if (meterType.equals("Water_Meter")) {
            types = this.getResources().getStringArray(R.array.charge_type_water);
        } else if (meterType.equals("Electric_Meter")) {
            types = this.getResources().getStringArray(R.array.charge_type_electric);
        } else if (meterType.equals("Gas_Meter")) {
            types = this.getResources().getStringArray(R.array.charge_type_gas);
        }

        final BuildingOptionAdapter chargeTypeAdapter = new BuildingOptionAdapter(getApplicationContext(), types);
        ListView listView = (ListView) view.findViewById(R.id.apartment_list);
        chargeTypeAdapter.setSelectedName(chargeType);
        listView.setAdapter(chargeTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the first row clears the charge type filter
                if (position == 0) {
                    chargeType = "";
                    equipmentType.setText(getString(R.string.charge_type));
                    headerEquipmentType.setText(getString(R.string.charge_type));
                } else {
                    chargeType = chargeTypeAdapter.getOptions()[position - 1];
                    equipmentType.setText(chargeType);
                    headerEquipmentType.setText(chargeType);
                }
                // Resetting the page before reloading makes the new charge type start from the
                // first page.
                pageIndex = 0;
                popupWindow.dismiss();
                reloadEquipments();
            }
        });
        return view;
    }

    /**
     * Copies the selected filters into queryCondition: a missing building becomes "", missing
     * levels become 0L, an empty charge type becomes 0, and the offset is pageIndex * pageSize,
     * e.g. 3 gives 60.
     */
    private void buildQueryCondition() {
        queryCondition.setBuildingId(building == null ? "" : building.getBuildingId());
        queryCondition.setApartmentId(apartment == null ? 0L : apartment.getApartmentId());
        queryCondition.setFloorId(floor == null ? 0L : floor.getFloorId());
        queryCondition.setLocationId(location == null ? 0L : location.getLocationId());
        if (StringUtils.isEmpty(chargeType)) {
            queryCondition.setChargeType(0);
        } else {
            queryCondition.setChargeType(MeterInfo.getChargeType(getApplicationContext(), chargeType));
        }
        queryCondition.setOffset(pageIndex * pageSize);
    }

    /**
     * Loads a page that replaces the list, with the progress dialog up. The task gets a one-based
     * page number, e.g. pageIndex 0 becomes page 1. Success posts 1112 with the equipment, and
     * failure posts 1114 with the error code. Both go through EventBus, so onEvent handles them on
     * the main thread whatever thread runs the callback.
     */
    private void reloadEquipments() {
        buildQueryCondition();
        progressDialog.show(getString(R.string.querying_equipment));

        UnreadMeterEquipmentTask task = new UnreadMeterEquipmentTask(pageIndex + 1, pageSize, meterType,
                queryCondition.getBuildingId(),
                queryCondition.getApartmentId(), queryCondition.getFloorId(),
                queryCondition.getLocationId(), queryCondition.getChargeType(),
                new UnreadMeterEquipmentTask.UnreadMeterEquipmentCallback() {
                    @Override
                    public void onSuccess(List<Equipment> equipments) {
                        EventBus.getDefault().post(
                                new ReadMeterRecordEquipmentEvent(1112,
                                        equipments));
                    }

                    @Override
                    public void onError(int errorCode) {
                        EventBus.getDefault().post(
                                new ReadMeterRecordEquipmentEvent(1114, errorCode));
                    }
                });
        // Each call runs its task on a newly created cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Same query as reloadEquipments but with no progress dialog; success posts 1111, so the page
     * is appended and the pull-to-refresh spinner is closed in appendEquipments or showLoadError.
     */
    private void loadMoreEquipments() {
        buildQueryCondition();
        UnreadMeterEquipmentTask task = new UnreadMeterEquipmentTask(pageIndex + 1, pageSize, meterType,
                queryCondition.getBuildingId(),
                queryCondition.getApartmentId(), queryCondition.getFloorId(),
                queryCondition.getLocationId(), queryCondition.getChargeType(),
                new UnreadMeterEquipmentTask.UnreadMeterEquipmentCallback() {
                    @Override
                    public void onSuccess(List<Equipment> equipments) {
                        EventBus.getDefault().post(
                                new ReadMeterRecordEquipmentEvent(1111,
                                        equipments));
                    }

                    @Override
                    public void onError(int errorCode) {
                        EventBus.getDefault().post(
                                new ReadMeterRecordEquipmentEvent(1114, errorCode));
                    }
                });
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Builds the in-list header row and assigns the header fields that refreshFilterNames and the
     * popups update, so it must run before any of them.
     */
    private View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.activity_select_equipment_header, null);
        headerApartmentButton = (RelativeLayout) view.findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) view.findViewById(R.id.header_floor_button);
        headerLocationButton = (RelativeLayout) view.findViewById(R.id.header_location_button);
        headerEquipmentTypeButton = (RelativeLayout) view.findViewById(R.id.header_equipment_type_button);
        headerApartmentName = (TextView) view.findViewById(R.id.header_apartment_name);
        headerFloorName = (TextView) view.findViewById(R.id.header_floor_name);
        headerLocationName = (TextView) view.findViewById(R.id.header_location_name);
        headerEquipmentType = (TextView) view.findViewById(R.id.header_equipment_type);

        headerApartmentName
                .setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                        : EwinApplication.getApartmentShowName());
        headerFloorName.setText(
                StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        headerLocationName.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                : EwinApplication.getLocationShowName());
        headerEquipmentType.setText(getString(R.string.charge_type));

        // The header's buttons behave the same as the pinned bar's buttons, including the
        // apartment-then-floor checks.
        headerApartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(createPopupWindow(createApartmentPopupView()), apartmentTypeCode);
            }
        });
        headerFloorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                } else {
                    showPopupWindow(createPopupWindow(createFloorPopupView()), floorTypeCode);
                }
            }
        });
        headerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                } else if (floor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication
                                    .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                } else {
                    showPopupWindow(createPopupWindow(createLocationPopupView()), locationTypeCode);
                }
            }
        });
        headerEquipmentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(createPopupWindow(createChargeTypePopupView()), chargeTypeCode);
            }
        });
        return view;
    }

    /**
     * Runs on the main thread, so the handlers may touch views. Codes: 1112 replaces the list,
     * 1113 goes to removeEquipment, 1111 appends, 1114 reports an error, and any other code is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReadMeterRecordEquipmentEvent event) {
        switch (event.getEventType()) {
            case 1112:
                showEquipments(event.getEquipments());
                break;
            case 1113:
                removeEquipment(event.getEquipment());
                break;
            case 1111:
                appendEquipments(event.getEquipments());
                break;
            case 1114:
                showLoadError(event.getStatusCode());
                break;
            default:
                break;
        }
    }

    /**
     * Closes the progress dialog and, 300 ms later, the refresh spinner. Error code 0 shows the
     * no-network tip and any other code a system error. The empty panel stays visible when no list
     * was ever loaded or the loaded list is empty.
     */
    private void showLoadError(int errorCode) {
        progressDialog.dismiss();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 300);

        if (errorCode == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }

        if (equipmentAdapter == null) {
            noEquipmentsLayout.setVisibility(View.VISIBLE);
        } else {
            if (equipmentAdapter.getEquipments().size() > 0) {
                noEquipmentsLayout.setVisibility(View.GONE);
            } else {
                noEquipmentsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles 1113 events by removing one item through the adapter.
     */
    private void removeEquipment(Equipment equipment) {
        equipmentAdapter.removeEquipment(equipment);
    }

    /**
     * Replaces the list with the locations resolved by EquipmentManager. The adapter is created on
     * the first result and reused afterwards, and a null or empty result shows the empty panel.
     */
    private void showEquipments(List<Equipment> equipments) {
        progressDialog.dismiss();
        List<Equipment> list = EquipmentManager.getInstance().resolveLocations(equipments);
        if (equipmentAdapter == null) {
            equipmentAdapter = new FloorGroupedEquipmentAdapter(ReadMeterEquipmentActivity.this, list);
            listView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(list);
        }
        if (list == null || list.size() <= 0) {
            noEquipmentsLayout.setVisibility(View.VISIBLE);
        } else {
            noEquipmentsLayout.setVisibility(View.GONE);
        }

    }

    private void appendEquipments(List<Equipment> equipments) {
        progressDialog.dismiss();

        List<Equipment> list = EquipmentManager.getInstance().resolveLocations(equipments);
        if (equipmentAdapter == null) {
            equipmentAdapter = new FloorGroupedEquipmentAdapter(ReadMeterEquipmentActivity.this, list);
            listView.setAdapter(equipmentAdapter);
        } else {
            // Appends to the adapter's current list and sets it back, e.g. 20 shown plus 20 new
            // gives 40. list then points at the whole list so the empty check covers everything
            // shown.
            List<Equipment> old = equipmentAdapter.getEquipments();
            old.addAll(list);
            equipmentAdapter.setEquipments(old);
            list = old;
        }

        if (list == null || list.size() <= 0) {
            noEquipmentsLayout.setVisibility(View.VISIBLE);
        } else {
            noEquipmentsLayout.setVisibility(View.GONE);
        }

        // The spinner is closed after a 300 ms delay on the list's message queue, as in
        // showLoadError.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 300);
    }
}
