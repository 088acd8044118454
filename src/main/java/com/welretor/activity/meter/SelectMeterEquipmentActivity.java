/*
 * Lets the user pick an equipment item for meter reading from a paged list, filtered by building,
 * apartment, floor, location and equipment type. Filter choices come from drop-down popups opened
 * from two sets of buttons: one in the activity layout and one in a header row added to the list.
 * Both label sets are kept in step. Every filter change resets paging and calls queryEquipments,
 * and a pull-up calls loadMoreEquipments. Both run on one worker thread and post a
 * SelectMeterEquipmentEvent, which onEvent handles on the main thread by replacing or appending to
 * the shared equipments list. Tapping a row opens MeterReadingActivity for that equipment.
 */
package com.welretor.activity.meter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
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
import com.welretor.adapter.EquipmentLocationAdapter;
import com.welretor.adapter.EquipmentTypeSelectAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.SelectMeterEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMeterEquipmentActivity extends BaseActivity {
    /**
     * The header-prefixed views are looked up in the inflated list header, while the unprefixed
     * buttons and labels are looked up in the activity layout. Every selection writes its text to
     * both sets so they show the same filter.
     */
    private TextView headerApartmentNameView, headerFloorNameView, headerLocationNameView, headerEquipmentTypeNameView;
    /**
     * Shown only while the list header is scrolled out of view. It is also the anchor every popup
     * drops down from.
     */
    private LinearLayout queryConditionLayout;
    private Building selectedBuilding;
    private Apartment selectedApartment;
    private Floor selectedFloor;

    private Location selectedLocation;
    private EquipmentType selectedEquipmentType;
    private PopupWindow popupWindow;
    private EquipmentLocationAdapter equipmentAdapter;
    private EquipmentQueryCondition queryCondition;
    private LinearLayout noEquipmentsLayout;
    /**
     * The list header row, cached by the scroll listener the first time it is found among the
     * visible children.
     */
    private View headerItemView;
    /**
     * Adapter position of the header row. It is the header count minus one because this header is
     * the last one added.
     */
    private int headerPosition;
    /**
     * Top edge of the header row in dp, relative to the list. Zero or less means the header has
     * reached or passed the top of the list.
     */
    private int pinnedSpace;
    private ProgressDialogUtil progressDialog;
    /**
     * Building used for the apartment list and the query. It comes from the intent extra,
     * otherwise from the first known building, and is replaced when another building is picked in
     * the title bar.
     */
    private String buildingId;
    private PullToRefreshListView listView;
    private RelativeLayout apartmentButton, floorButton, locationButton, equipmentTypeButton;
    private RelativeLayout headerApartmentButton, headerFloorButton, headerLocationButton, headerEquipmentTypeButton;
    private TextView apartmentNameView, floorNameView, locationNameView, equipmentTypeNameView;
    /**
     * Stored in popupType so togglePopupWindow can tell whether a tap repeats the popup that is
     * already showing.
     */
    protected final int apartmentPopupType = 0, floorPopupType = 1, locationPopupType = 2, equipmentTypePopupType = 3;
    /**
     * Codes carried by SelectMeterEquipmentEvent. onEvent switches on them to append a page or to
     * replace the whole list.
     */
    private final int equipmentsLoadedEventType = 1111, queryFinishedEventType = 1112;
    //判断是否需要设置
    private boolean isHeaderScrolledOff = false, isQueryConditionPinned = false;
    /**
     * Code of the popup last opened or closed. It starts as the apartment code.
     */
    private int popupType = 0;
    /**
     * Rows bound to the adapter. Each query result replaces this list, and each page load appends
     * to it.
     */
    private List<Equipment> equipments = new ArrayList<>();
    /**
     * Zero-based page number. It is reset to 0 on every filter change and incremented before each
     * page load.
     */
    private int pageIndex = 0;
    private final int pageSize = 20;
    // One worker runs queries and page loads in the order asked, so their events arrive in that order.
    private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_inspection_equipment);
        EventBus.getDefault().register(this);

        // With no building id in the intent, the first known building is used and kept as
        // selectedBuilding. This is what enables the building switcher in initTitleBar. With no
        // buildings at all, a toast is shown and the finish call is made.
        buildingId = getIntent().getStringExtra("building_id");
        if (StringUtils.isEmpty(buildingId)) {
            List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
            if (buildings.size() > 0) {
                selectedBuilding = buildings.get(0);
                buildingId = buildings.get(0).getBuildingId();
            } else {
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.location_info_error));
                PageNavigator.finishActivitySlide(this);
            }

        }
        // The dialog must exist before initViews runs, because its last step, queryEquipments,
        // shows it.
        progressDialog = new ProgressDialogUtil(this);
        initTitleBar();
        initViews();

        // When the boolean preference keyed by MeterReadingActivity's simple class name is true,
        // MeterReadingActivity is opened straight away on top of this screen.
        if (SharedPreferencesUtil.getBoolean(getApplicationContext(), MeterReadingActivity.class.getSimpleName())) {
            PageNavigator.startActivitySlide(this, new Intent(getApplicationContext(), MeterReadingActivity.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page view covers only the time the
        // screen is in front.
        MobclickAgent.onPageStart(SelectMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events posted after destruction from reaching this activity.
        // shutdown lets tasks already queued run but accepts no new ones.
        EventBus.getDefault().unregister(this);
        queryExecutor.shutdown();
    }


    private void initTitleBar() {
        final CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(getString(R.string.select_equipment));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectMeterEquipmentActivity.this);
            }
        });
        // The building switcher appears only when selectedBuilding is set, which happens only in
        // onCreate when the intent carried no building id.
        if (selectedBuilding != null) {
            titleBar.setRightText(selectedBuilding.getBuildingName());
            titleBar.setRightTextIconRight(R.drawable.icon_arrow_bottom);
            titleBar.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
                    if (buildings.size() > 0) {
                        final SelectBuildingDialog dialog = new SelectBuildingDialog(SelectMeterEquipmentActivity.this, R.style.listview_AlertDialog_style, buildings);
                        dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
                            @Override
                            public void onItemSelected(int position, Building building) {
                                // The check compares references, so picking the building already
                                // held does nothing and starts no query.
                                if (selectedBuilding == building)
                                    return;

                                selectedBuilding = building;
                                buildingId = building.getBuildingId();
                                // Apartment, floor and location belong to the old building, so
                                // they are cleared. The equipment type does not depend on the
                                // building and is kept.
                                selectedLocation = null;
                                selectedFloor = null;
                                selectedApartment = null;
                                titleBar.setRightText(building.getBuildingName());

                                // A new building restarts paging, so the query asks for offset 0.
                                pageIndex = 0;
                                queryEquipments();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        // Lets the dialog mark the building currently in use.
                        dialog.setSelectedBuilding(selectedBuilding);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                    }

                }
            });
        }
    }

    private void initViews() {
        this.noEquipmentsLayout = (LinearLayout) findViewById(R.id.no_equipments);
        this.queryConditionLayout = (LinearLayout) findViewById(R.id.query_condition);
        apartmentButton = (RelativeLayout) findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) findViewById(R.id.floor_button);
        locationButton = (RelativeLayout) findViewById(R.id.location_button);
        equipmentTypeButton = (RelativeLayout) findViewById(R.id.equipment_type_button);

        apartmentNameView = (TextView) findViewById(R.id.apartment_name);
        floorNameView = (TextView) findViewById(R.id.floor_name);
        locationNameView = (TextView) findViewById(R.id.location_name);
        equipmentTypeNameView = (TextView) findViewById(R.id.equipment_type);

        apartmentNameView.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName());
        floorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        locationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
        equipmentTypeNameView.setText(getString(R.string.equipment_type));

        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getChildAt counts only visible children, so the header's child index is its
                // adapter position minus the first visible item. For example, header position 1
                // with first visible item 0 gives child 1. Once found, the view is kept for later
                // scrolls.
                if (headerItemView == null)
                    headerItemView = listView.getRefreshableView().getChildAt(headerPosition - firstVisibleItem);
                // pxToDp turns the top in pixels into dp. A header still 12 px below the list top
                // gives a positive value, which keeps the pinned bar hidden.
                if (headerItemView != null)
                    pinnedSpace = DensityUtil.pxToDp(getApplicationContext(), headerItemView.getTop());

                isHeaderScrolledOff = pinnedSpace <= 0;

                Log.d("space", "space:" + pinnedSpace);

                // Pin the query condition bar once the header has scrolled out of view
                if (isHeaderScrolledOff) {
                    // The flag makes visibility change only when the state flips, not on every
                    // scroll callback.
                    if (!isQueryConditionPinned) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        isQueryConditionPinned = true;
                    }
                } else {
                    if (isQueryConditionPinned) {
                        queryConditionLayout.setVisibility(View.GONE);
                        isQueryConditionPinned = false;
                    }

                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions passed here count the list's header views, so these are subtracted.
                // With two header views, position 2 maps to the first equipment. Taps that map
                // outside the adapter, such as on a header, are ignored.
                int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
                if (realPosition > -1 && realPosition < equipmentAdapter.getCount()) {
                    Equipment equipment = equipmentAdapter.getEquipments().get(realPosition);
                    Intent intent = new Intent(SelectMeterEquipmentActivity.this, MeterReadingActivity.class);
                    intent.putExtra("equipment", equipment);
                    // Passes the equipment type id as an int for the meter reading screen.
                    intent.putExtra("meter_type", equipment.getEquipmentTypeId().intValue());
                    intent.putExtra("is_scan", false);
                    PageNavigator.startActivitySlide(SelectMeterEquipmentActivity.this, intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the load so fillQueryCondition asks for the next page. After
                // page 0 it becomes 1, which gives offset 20.
                pageIndex++;
                loadMoreEquipments();
            }
        });

        View headerView = createHeaderView();
        // headerPosition below is read right after this add, so this header is the last one
        // counted.
        listView.getRefreshableView().addHeaderView(headerView);
        headerPosition = listView.getRefreshableView().getHeaderViewsCount() - 1;

        // These buttons and the header buttons built in createHeaderView open the same popups
        // through the same calls.
        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupWindow(createPopupWindow(createApartmentPopupView()), apartmentPopupType);
            }
        });

        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor list is looked up by the selected apartment's id, so an apartment must
                // be chosen first. Otherwise a toast names the apartment level.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                togglePopupWindow(createPopupWindow(createFloorPopupView()), floorPopupType);
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location list needs a floor id, so both apartment and floor must be chosen.
                // The toast names the first missing level.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                } else if (selectedFloor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                    return;
                }

                togglePopupWindow(createPopupWindow(createLocationPopupView()), locationPopupType);
            }
        });
        equipmentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupWindow(createPopupWindow(createEquipmentTypePopupView()), equipmentTypePopupType);
            }
        });

        // First query: no selections, page 0, whole building.
        queryEquipments();
    }

    /**
     * A single PopupWindow is reused and only its content is swapped. Each content view is freshly
     * built, so its list reflects the current selections.
     */
    protected PopupWindow createPopupWindow(final View popupView) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(popupView);
        }
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        return popupWindow;
    }

    private void togglePopupWindow(PopupWindow window, int type) {
        // Tapping the popup that is showing closes it. Tapping a different one closes the shown
        // one and opens the new content. When nothing is showing, the new content opens. popupType
        // is updated in every case, so after a close the same button opens its popup again because
        // isShowing is false.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popupType == type) {
                popupWindow.dismiss();
            } else {
                popupWindow.dismiss();
                popupWindow = window;
                popupWindow.showAsDropDown(queryConditionLayout);
            }
        } else {
            popupWindow = window;
            popupWindow.showAsDropDown(queryConditionLayout);
        }
        popupType = type;
    }

    private View createApartmentPopupView() {
        // Lists the apartments of the current buildingId, and the adapter marks the current
        // apartment.
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        final BuildingApartmentAdapter apartmentAdapter = new BuildingApartmentAdapter(getApplicationContext(), apartments);
        ListView listView = (ListView) popupView.findViewById(R.id.apartment_list);
        apartmentAdapter.setSelectedApartment(selectedApartment);
        listView.setAdapter(apartmentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup list has no header views, so the position indexes the adapter's list
                // directly.
                selectedApartment = apartmentAdapter.getApartments().get(position);
                apartmentNameView.setText(selectedApartment.getApartmentName());
                headerApartmentNameView.setText(selectedApartment.getApartmentName());
                // Floor and location depend on the apartment, so they are cleared and both label
                // sets fall back to the configured display name or the default string.
                selectedFloor = null;
                selectedLocation = null;
                floorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                headerFloorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                locationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
                headerLocationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());

                // Paging restarts before the query so it asks for offset 0.
                pageIndex = 0;

                popupWindow.dismiss();
                queryEquipments();
            }
        });
        return popupView;
    }

    private View createFloorPopupView() {
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // Relies on selectedApartment being non-null, which both floor button handlers check
        // before building this view.
        List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(selectedApartment.getApartmentId());

        final BuildingFloorAdapter floorAdapter = new BuildingFloorAdapter(getApplicationContext(), floors);
        ListView listView = (ListView) popupView.findViewById(R.id.apartment_list);
        floorAdapter.setSelectedFloor(selectedFloor);
        listView.setAdapter(floorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFloor = floorAdapter.getFloors().get(position);
                floorNameView.setText(selectedFloor.getFloorName());
                headerFloorNameView.setText(selectedFloor.getFloorName());
                // The location belongs to the floor, so it is cleared. The apartment stays.
                selectedLocation = null;
                locationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
                headerLocationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());

                popupWindow.dismiss();

                pageIndex = 0;
                queryEquipments();

            }
        });
        return popupView;
    }

    private View createLocationPopupView() {
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // Relies on selectedFloor being non-null, which both location button handlers check first.
        List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(selectedFloor.getFloorId());

        final BuildingSelectAdapter locationAdapter = new BuildingSelectAdapter(getApplicationContext(), locations);
        ListView listView = (ListView) popupView.findViewById(R.id.apartment_list);
        locationAdapter.setSelectedLocation(selectedLocation);
        listView.setAdapter(locationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Location is the deepest level, so nothing below it needs clearing.
                selectedLocation = locationAdapter.getLocations().get(position);

                locationNameView.setText(selectedLocation.getLocationName());
                headerLocationNameView.setText(selectedLocation.getLocationName());

                popupWindow.dismiss();
                pageIndex = 0;
                queryEquipments();
            }
        });
        return popupView;
    }

    private View createEquipmentTypePopupView() {
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);

        // Only meter types are offered. It is the same list fillQueryCondition uses when no type
        // is chosen.
        List<EquipmentType> equipmentTypes = EquipmentTypeManager.getInstance().getMeterEquipmentTypes();

        final EquipmentTypeSelectAdapter typeAdapter = new EquipmentTypeSelectAdapter(getApplicationContext(), equipmentTypes);
        ListView listView = (ListView) popupView.findViewById(R.id.apartment_list);
        typeAdapter.setSelectedType(selectedEquipmentType);
        listView.setAdapter(typeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type is independent of the building hierarchy, so the other selections are
                // kept.
                selectedEquipmentType = typeAdapter.getTypes().get(position);
                equipmentTypeNameView.setText(selectedEquipmentType.getEquipmentTypeName());
                headerEquipmentTypeNameView.setText(selectedEquipmentType.getEquipmentTypeName());

                pageIndex = 0;

                popupWindow.dismiss();
                queryEquipments();
            }
        });
        return popupView;
    }

    /**
     * A new condition is built from the current selections before every query, so a worker keeps
     * its own. Its offset is the number of rows to skip: pageIndex * pageSize, so page 2 starts at
     * 40. A level with no selection is sent as 0L; with no building object held, the building id
     * given in the intent is sent.
     */
    private void fillQueryCondition() {
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
        queryCondition.setBuildingId(selectedBuilding == null ? buildingId : selectedBuilding.getBuildingId());
        queryCondition.setApartmentId(selectedApartment == null ? 0L : selectedApartment.getApartmentId());
        queryCondition.setFloorId(selectedFloor == null ? 0L : selectedFloor.getFloorId());
        queryCondition.setLocationId(selectedLocation == null ? 0L : selectedLocation.getLocationId().longValue());
        // With no type chosen, the condition gets id 0 plus a SparseArray of every meter type from
        // EquipmentTypeManager.
        if (selectedEquipmentType != null) {
            queryCondition.setEquipmentTypeId(selectedEquipmentType.getEquipmentTypeId());
        } else {
            queryCondition.setEquipmentTypeId(0L);
            SparseArray<EquipmentType> types = new SparseArray<>();
            for (EquipmentType equipmentType : EquipmentTypeManager.getInstance().getMeterEquipmentTypes()) {
                // SparseArray keys are int, so each type id is cast to int.
                types.put((int) equipmentType.getEquipmentTypeId(), equipmentType);
            }
            queryCondition.setEquipmentTypes(types);
        }
    }

    private void queryEquipments() {
        fillQueryCondition();
        // The condition is captured in a final local so the worker uses this one, even if a later
        // call replaces the field before the task runs.
        final EquipmentQueryCondition condition = queryCondition;

        // Dismissed in refreshEquipmentList when the matching queryFinished event arrives.
        progressDialog.show(getString(R.string.querying_equipment));
        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The new list travels in the event; onEvent assigns it to the field on the main
                // thread, and later pages are appended to it there.
                ArrayList<Equipment> equipments = EquipmentManager.getInstance().listEquipmentsByCondition(condition);
                EventBus.getDefault().post(new SelectMeterEquipmentEvent(queryFinishedEventType, equipments));
            }
        });
    }

    /**
     * Fetches the page at pageIndex with the current filters. No progress dialog is shown because
     * the pull-up indicator shows progress, and onEquipmentsLoaded ends it.
     */
    private void loadMoreEquipments() {
        fillQueryCondition();
        final EquipmentQueryCondition condition = queryCondition;

        queryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Equipment> equipments = EquipmentManager.getInstance().listEquipmentsByCondition(condition);
                // Posted with the load code so onEvent appends instead of replacing.
                EventBus.getDefault().post(new SelectMeterEquipmentEvent(equipmentsLoadedEventType, equipments));
            }
        });
    }

    private void onEquipmentsLoaded(List<Equipment> loadedEquipments) {
        // A null or empty page leaves the list unchanged, but the adapter, the empty view and the
        // refresh indicator are still updated.
        if (loadedEquipments != null && loadedEquipments.size() > 0){
            equipments.addAll(loadedEquipments);
        }
        // The adapter is created by whichever result arrives first. Afterwards it is given the
        // list again so it shows the appended rows.
        if (equipmentAdapter == null) {
            equipmentAdapter = new EquipmentLocationAdapter(this, equipments);
            listView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(equipments);
        }
        // The no-equipment layout is shown only when there are no rows.
        if (equipments != null && equipments.size() > 0) {
            noEquipmentsLayout.setVisibility(View.GONE);
        } else {
            noEquipmentsLayout.setVisibility(View.VISIBLE);
        }

        // onRefreshComplete runs 300 ms after the page is bound, ending the pull-up indicator.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 300);
    }

    /**
     * Builds the list header with a second copy of the filter buttons. It uses the same popups and
     * the same missing-level guards, and its labels start from the application's configured
     * display names or the default strings.
     */
    private View createHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.activity_select_equipment_header, null);
        headerApartmentButton = (RelativeLayout) headerView.findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) headerView.findViewById(R.id.header_floor_button);
        headerLocationButton = (RelativeLayout) headerView.findViewById(R.id.header_location_button);
        headerEquipmentTypeButton = (RelativeLayout) headerView.findViewById(R.id.header_equipment_type_button);
        headerApartmentNameView = (TextView) headerView.findViewById(R.id.header_apartment_name);
        headerFloorNameView = (TextView) headerView.findViewById(R.id.header_floor_name);
        headerLocationNameView = (TextView) headerView.findViewById(R.id.header_location_name);
        headerEquipmentTypeNameView = (TextView) headerView.findViewById(R.id.header_equipment_type);

        headerApartmentNameView.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName());
        headerFloorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        headerLocationNameView.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
        headerEquipmentTypeNameView.setText(getString(R.string.equipment_type));


        headerApartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupWindow(createPopupWindow(createApartmentPopupView()), apartmentPopupType);
            }
        });
        headerFloorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                togglePopupWindow(createPopupWindow(createFloorPopupView()), floorPopupType);
            }
        });
        headerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                } else if (selectedFloor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                    return;
                }

                togglePopupWindow(createPopupWindow(createLocationPopupView()), locationPopupType);
            }
        });
        headerEquipmentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopupWindow(createPopupWindow(createEquipmentTypePopupView()), equipmentTypePopupType);
            }
        });
        return headerView;
    }

    /**
     * ThreadMode.MAIN delivers this on the UI thread, so the list and views are touched only
     * there. The single worker posts results in the order they were requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMeterEquipmentEvent event) {
        switch (event.getEventType()) {
            case equipmentsLoadedEventType:
                onEquipmentsLoaded(event.getEquipments());
                break;
            case queryFinishedEventType:
                // The result list becomes the field itself, so later page loads append to it.
                equipments = event.getEquipments();
                refreshEquipmentList();
                break;
        }
    }

    /**
     * Handles query results. It dismisses the dialog shown by queryEquipments, binds the list to
     * the adapter (creating the adapter if needed) and toggles the empty view. Unlike
     * onEquipmentsLoaded, it does not end the pull-up indicator.
     */
    private void refreshEquipmentList() {
        progressDialog.dismiss();
        if (equipmentAdapter == null) {
            equipmentAdapter = new EquipmentLocationAdapter(this, equipments);
            listView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(equipments);
        }
        if (equipments != null && equipments.size() > 0) {
            noEquipmentsLayout.setVisibility(View.GONE);
        } else {
            noEquipmentsLayout.setVisibility(View.VISIBLE);
        }
    }

}
