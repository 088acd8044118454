/*
 * Lists a building's equipment in a paged, pull-to-refresh list, filtered by a cascading apartment
 * → floor → location selection and an optional set of equipment types. Each filter button opens
 * the same shared PopupWindow with different content. A pick there updates the selected objects,
 * copies them into the shared EquipmentQueryCondition and posts a reload event. EventBus events
 * handled on the main thread drive list reloads, appended pages, end-of-data notices, QR-code
 * edits, removals and the title bar's building-refresh indicator. Paging is driven by pageIndex,
 * pageSize and the condition's offset, which reloads reset to the first page.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.adapter.ApartmentFilterAdapter;
import com.welretor.adapter.ApartmentSingleSelectAdapter;
import com.welretor.adapter.EquipmentManageAdapter;
import com.welretor.adapter.EquipmentTypeGridAdapter;
import com.welretor.adapter.FloorFilterAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.EquipmentManageEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.task.BuildingDetailTask;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentsManageActivity extends BaseActivity {

    private TextView apartmentNameText;
    private TextView floorNameText;
    private TextView locationNameText;
    private TextView searchNameText;
    private View apartmentButton;
    private View floorButton;
    private View locationButton;
    private View searchButton;
    private PopupWindow popupWindow;
    private CommonTitleView titleView;
    private RelativeLayout backgroundLayout;
    private EquipmentManageAdapter equipmentAdapter;
    private Apartment apartment;
    private Floor floor;
    private Location location;
    private EquipmentTypeGridAdapter equipmentTypeAdapter;
    private PullToRefreshListView equipmentListView;
    private String apartmentDefaultName;
    private String floorDefaultName;
    private String locationDefaultName;
    private SparseArray<EquipmentType> selectedEquipmentTypes;

    /**
     * Single query object shared by every filter and paging path; the list is always queried with
     * its current state, so each filter change must update it before a reload is posted.
     */
    private EquipmentQueryCondition queryCondition;
    /**
     * Zero-based page counter; offset is pageIndex * pageSize, so page 2 (pageIndex 1) starts at
     * offset 10.
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    private String buildingId;

    /**
     * Initial selection ids read from the launching intent, 0 when absent; later selections live
     * in apartment, floor and location and are copied into queryCondition rather than back here.
     */
    private long apartmentId;
    private long floorId;
    private long locationId;

    /**
     * Popup kinds compared in togglePopup to tell a second tap on the same button from a switch to
     * another filter.
     */
    private final int apartmentPopupType = 0;
    private final int floorPopupType = 1;
    private final int locationPopupType = 2;
    private final int searchPopupType = 3;

    /**
     * Kind of popup most recently opened through togglePopup; starts as the apartment kind.
     */
    private int selectedPopupType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_of_apartment);
        // Registered here and unregistered in onDestroy so the handlers below receive events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        // Display names must be loaded before initViews, whose filter setup falls back to them
        // when nothing is selected.
        apartmentDefaultName = EwinApplication.getApartmentShowName();
        floorDefaultName = EwinApplication.getFloorShowName();
        locationDefaultName = EwinApplication.getLocationShowName();
        buildingId = getIntent().getStringExtra("building_id");
        locationId = getIntent().getLongExtra("location_id", 0);
        apartmentId = getIntent().getLongExtra("apartment_id", 0);
        floorId = getIntent().getLongExtra("floor_id", 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must run before initViews: the first list query in initViews reads queryCondition, and
        // the filter labels read apartment, floor and location.
        initQueryCondition();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired in onResume and onPause under the same simple class
        // name as the page key.
        MobclickAgent.onPageStart(EquipmentsManageActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentsManageActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initQueryCondition() {
        selectedEquipmentTypes = new SparseArray<>();
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
        queryCondition.setBuildingId(buildingId);
        queryCondition.setApartmentId(apartmentId);
        queryCondition.setFloorId(floorId);
        queryCondition.setLocationId(locationId);
        // The status exclusion is set once here and never changed by any filter below.
        queryCondition.setNeqStatus(-10);
        // Lookups for ids that default to 0 may find nothing; every later use of these three
        // fields checks for null first.
        location = BuildingManager.getInstance().getLocation(locationId);
        floor = BuildingManager.getInstance().getFloor(floorId);
        apartment = BuildingManager.getInstance().getApartment(apartmentId);
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentsManageActivity.this);
            }
        });
        titleView.setTitleText(R.string.equipment_manage);
        titleView.setRightText(R.string.update_building);
        // Starts a refresh of the building's data; cases 112, 110 and 111 in onEvent show the
        // title loading indicator, hide it and toast the result.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BuildingDetailTask(buildingId).execute();
            }
        });
    }

    /**
     * Runs on the main thread, so views and the adapter can be changed even when the event is
     * posted elsewhere; each case casts getValue() unchecked, so the value's type must match the
     * event type or a ClassCastException follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentManageEvent event) {
        switch (event.getEventType()) {
            // Carries one more page of results, appended to the list by showEquipments.
            case 114:
                showEquipments((List<Equipment>) event.getValue());
                break;
            // Posted after every filter change; reloads from page 0 with the current condition.
            case 115:
                reloadEquipments();
                break;
            case 113:
                showLoadDone();
                break;
            // Value is a two-element array ordered as new id, then old id.
            case 117:
                String[] ids = (String[]) event.getValue();
                String newId = ids[0];
                String oldId = ids[1];
                equipmentAdapter.replaceQrcodeId(newId, oldId);
                break;
            case 116:
                Equipment equipment = (Equipment) event.getValue();
                equipmentAdapter.removeEquipment(equipment);
                break;
            // Value is a two-element array ordered as equipment key, then QR code.
            case 118:
                String[] keyId = (String[]) event.getValue();
                String equipmentKey = keyId[0];
                String qrcode = keyId[1];
                equipmentAdapter.setQrcodeForEquipment(equipmentKey, qrcode);
                break;
            case 112:
                titleView.showLoading();
                break;
            case 110:
                titleView.hideLoading();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.update_building_success);
                break;
            case 111:
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.update_building_failed);
                titleView.hideLoading();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background);
        ImageButton scanQrcode = (ImageButton) findViewById(R.id.scan);
        apartmentNameText = (TextView) findViewById(R.id.apartment_name);
        floorNameText = (TextView) findViewById(R.id.floor_name);
        locationNameText = (TextView) findViewById(R.id.location_name);
        searchNameText = (TextView) findViewById(R.id.search_name);
        apartmentButton = findViewById(R.id.apartment_button);
        floorButton = findViewById(R.id.floor_button);
        locationButton = findViewById(R.id.location_button);
        searchButton = findViewById(R.id.search);
        equipmentListView = (PullToRefreshListView) findViewById(R.id.equipment_list);
        initApartmentFilter();
        initFloorFilter();
        initLocationFilter();
        initSearchFilter();
        // First query uses offset 0 and limit 10 from initQueryCondition.
        equipmentAdapter = new EquipmentManageAdapter(this, queryEquipments());
        equipmentListView.setAdapter(equipmentAdapter);
        // Pull-down does nothing; only pulling up, and reaching the last row, load another page.
        equipmentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreEquipments();
            }
        });
        equipmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include list header views, so they are subtracted first; with one
                // header, tapping the first equipment row gives 1 - 1 = 0. Taps on headers or
                // footers fall outside 0..count-1 and are ignored.
                position = position - equipmentListView.getRefreshableView().getHeaderViewsCount();
                if (position > -1 && position < equipmentAdapter.getCount()) {
                    Intent intent = new Intent(EquipmentsManageActivity.this, InfogetEquipmentDetailActivity.class);
                    intent.putExtra("equipment_id", ((Equipment) equipmentAdapter.getItem(position)).getEquipmentId());
                    PageNavigator.startActivityForResultSlide(EquipmentsManageActivity.this, intent, 0x00006F);
                }
            }
        });
        // Loads the next page when the last row scrolls into view, in addition to the pull-up
        // gesture.
        equipmentListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMoreEquipments();
            }
        });

        // 扫码新增Equipment的扫码
        scanQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                // Only the levels actually selected are passed on, so the scan screen sees absent
                // extras for unselected ones.
                intent.putExtra("type", 4);
                intent.putExtra("building_id", buildingId);
                if (apartment!=null){
                    intent.putExtra("apartment_id", apartment.getApartmentId());
                }
                if (floor != null) {
                    intent.putExtra("floor_id", floor.getFloorId());
                }
                if (location != null) {
                    intent.putExtra("location_id", location.getLocationId());
                }
                PageNavigator.startActivitySlide(EquipmentsManageActivity.this, intent);
            }
        });
    }

    /**
     * The label shows the selected apartment, else the configured display name; if both are
     * missing the layout's own text stays.
     */
    private void initApartmentFilter() {
        if (apartment != null) {
            apartmentNameText.setText(apartment.getApartmentName());
        } else if (!StringUtils.isEmpty(apartmentDefaultName)){
            apartmentNameText.setText(apartmentDefaultName);
        }
        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePopup(createApartmentPopup(), apartmentButton, apartmentPopupType);
            }
        });
    }

    private void initFloorFilter() {
        if (floor != null) {
            floorNameText.setText(floor.getFloorName());
        } else if(!StringUtils.isEmpty(floorDefaultName)){
            floorNameText.setText(floorDefaultName);
        }
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A floor list needs an apartment to query by, so without one the user is told to
                // pick an apartment and the apartment popup is opened instead.
                if (apartment == null) {
                    String apartmentName = StringUtils.isEmpty(apartmentDefaultName) ?
                            getString(R.string.apartment) : apartmentDefaultName;
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format), apartmentName));
                    apartmentButton.performClick();
                    return;
                }
                togglePopup(createFloorPopup(), floorButton, floorPopupType);
            }
        });
    }

    private void initLocationFilter() {
        if (location != null) {
            locationNameText.setText(location.getLocationName());
        } else if(!StringUtils.isEmpty(locationDefaultName)){
            locationNameText.setText(locationDefaultName);
        }
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule one level down: without a floor, the floor button is clicked, which
                // may itself redirect to the apartment popup.
                if (floor == null) {
                    String floorName = StringUtils.isEmpty(floorDefaultName) ? getString(R.string.floor) : floorDefaultName;
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), floorName));
                    floorButton.performClick();
                    return;
                }
                togglePopup(createLocationPopup(), locationButton, locationPopupType);
            }
        });
    }

    private void initSearchFilter() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在查询之前，选择是否有筛选的条件，如果有的话，讲选择框显示成已选择的状态
                togglePopup(createSearchPopup(), searchButton, searchPopupType);
            }
        });
    }

    /**
     * Tapping the filter that is already open closes it; tapping another while one is open swaps
     * content and re-shows the popup; otherwise it simply opens. The createXPopup argument is
     * built before this runs, so the field is never null here.
     */
    private void togglePopup(PopupWindow popupWindow, View anchor, int popupType) {
        // The parameter and the field point to the same instance, because createPopupWindow reuses one
        // PopupWindow. Reassigning the field only keeps them in step.
        if (this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                // 在得到同样的内容时，直接执行Dismiss
                if (selectedPopupType == popupType) {
                    this.popupWindow.dismiss();
                } else {
                    // dismiss() fires the dismiss listener and hides the mask, so the mask is
                    // switched back on after the popup is shown again.
                    this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
                    this.popupWindow.dismiss();
                    this.popupWindow = popupWindow;
                    this.popupWindow.showAsDropDown(anchor);
                    setMaskVisible(127);
                }
            } else {
                this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
                this.popupWindow = popupWindow;
                this.popupWindow.showAsDropDown(anchor);
                setMaskVisible(127);
            }
            // Recorded even when the popup was just closed, so the next tap on the same button
            // counts as a repeat while it stays closed, and opens it.
            selectedPopupType = popupType;
        }
    }

    /**
     * 进行选择住户的操作，下拉的单选列表，前台界面不进行即时刷新，在点击列表进行刷新数据
     */
    private PopupWindow createApartmentPopup() {
        View apartmentSelectView = buildApartmentView();
        return createPopupWindow(apartmentSelectView);
    }

    private PopupWindow createFloorPopup() {
        View floorSelectView = buildFloorView();
        return createPopupWindow(floorSelectView);
    }

    private PopupWindow createLocationPopup() {
        View locationSelectView = buildLocationView();
        return createPopupWindow(locationSelectView);
    }

    private PopupWindow createSearchPopup() {
        View searchConditionView = buildSearchView();
        return createPopupWindow(searchConditionView);
    }

    /**
     * One PopupWindow is created lazily and reused; later calls only swap its content. The
     * listener is re-set on each call and hides the mask whenever the popup closes, whether by a
     * pick, a repeat tap or an outside touch.
     */
    private PopupWindow createPopupWindow(View popupContent) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(popupContent);
        }
        // Focusable with a background drawable so the popup takes focus, for example the back key,
        // instead of the activity.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(0);
            }
        });
        return popupWindow;
    }

    /**
     * Only zero versus nonzero matters: 0 hides the dimming layer and any other value, such as
     * 127, shows it.
     */
    private void setMaskVisible(int alpha) {
        if (alpha == 0) {
            backgroundLayout.setVisibility(View.GONE);
        } else {
            backgroundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row 0 of this list is treated as 'no apartment filter'; rows 1..n map to apartments[position
     * - 1], so row 3 selects apartments.get(2).
     */
    private View buildApartmentView() {
        View view = inflateSelectApartmentView();
        final List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        final ApartmentSingleSelectAdapter selectAdapter = new ApartmentSingleSelectAdapter(this, apartments);
        selectAdapter.setSelectedApartment(apartment);
        ListView apartmentListView = (ListView) view.findViewById(R.id.apartment_list);
        apartmentListView.setAdapter(selectAdapter);
        apartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Clearing the apartment also clears the floor and location beneath it and the
                    // type filter, and resets all three labels.
                    resetConditionFilter();
                    apartment = null;
                    floor = null;
                    location = null;
                    if(!StringUtils.isEmpty(apartmentDefaultName)){
                        apartmentNameText.setText(apartmentDefaultName);
                    }else{
                        apartmentNameText.setText(R.string.apartment);
                    }
                    if(!StringUtils.isEmpty(floorDefaultName)){
                        floorNameText.setText(floorDefaultName);
                    }else{
                        floorNameText.setText(R.string.floor);
                    }
                    if(!StringUtils.isEmpty(locationDefaultName)){
                        locationNameText.setText(locationDefaultName);
                    }else {
                        locationNameText.setText(R.string.location);
                    }
                } else {
                    // Re-picking the same apartment keeps the chosen equipment types; any other
                    // pick clears them, since types are listed per place.
                    if (apartment==null || apartment.getApartmentId()!=apartments.get(position-1).getApartmentId()){
                        // 与原有选择的住户不同或者是直接全部选择的状态,都需要把原有的选择清空掉
                        resetConditionFilter();
                    }
                    apartment = apartments.get(position - 1);
                    // A floor belonging to another apartment no longer fits the hierarchy, so it
                    // and any location under it are dropped; a floor under the newly picked
                    // apartment is kept.
                    if (floor != null && floor.getApartmentId() != apartment.getApartmentId()) {
                        floor = null;
                        if(!StringUtils.isEmpty(floorDefaultName)){
                            floorNameText.setText(floorDefaultName);
                        }else{
                            floorNameText.setText(R.string.floor);
                        }
                        if (location != null) {
                            location = null;
                        }
                        if(!StringUtils.isEmpty(locationDefaultName)){
                            locationNameText.setText(locationDefaultName);
                        } else {
                            locationNameText.setText(R.string.location);
                        }
                    }
                    apartmentNameText.setText(apartment.getApartmentName());
                }
                // Order matters: the popup closes, the new selection is copied into
                // queryCondition, and only then is the reload event posted, since the reload
                // queries with whatever the condition holds.
                popupWindow.dismiss();
                syncConditionFromSelection();
                EventBus.getDefault().post(new EquipmentManageEvent(115));
            }
        });
        return view;
    }

    /**
     * Requires a selected apartment; the floor button's click handler enforces this before calling
     * here.
     */
    private View buildFloorView() {
        View view = inflateSelectApartmentView();
        final List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(apartment.getApartmentId());
        final FloorFilterAdapter selectAdapter = new FloorFilterAdapter(this, floors);
        selectAdapter.setSelectedFloor(floor);
        ListView floorListView = (ListView) view.findViewById(R.id.apartment_list);
        floorListView.setAdapter(selectAdapter);
        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 clears the floor and the location under it; rows 1..n map to
                // floors[position - 1].
                if (position == 0) {
                    resetConditionFilter();
                    floor = null;
                    location = null;
                    if(!StringUtils.isEmpty(floorDefaultName)){
                        floorNameText.setText(floorDefaultName);
                    }else{
                        floorNameText.setText(R.string.floor);
                    }
                    if(!StringUtils.isEmpty(locationDefaultName)){
                        locationNameText.setText(locationDefaultName);
                    }else {
                        locationNameText.setText(R.string.location);
                    }
                } else {
                    if (floor==null || floor.getFloorId()!=floors.get(position-1).getFloorId()){
                        // 原先未选择楼层，或者重新选择了不同的楼层，都需要把原有选择的筛选条件给清除掉
                        resetConditionFilter();
                    }
                    floor = floors.get(position - 1);
                    // A location kept from before is dropped only if it lies on a different floor
                    // than the one just picked.
                    if (location != null && location.getFloorId() != floor.getFloorId()) {
                        location = null;
                        if(!StringUtils.isEmpty(locationDefaultName)){
                            locationNameText.setText(locationDefaultName);
                        }else {
                            locationNameText.setText(R.string.location);
                        }
                    }
                    floorNameText.setText(floor.getFloorName());
                }
                popupWindow.dismiss();
                syncConditionFromSelection();
                EventBus.getDefault().post(new EquipmentManageEvent(115));
            }
        });
        return view;
    }

    /**
     * Requires a selected floor, enforced by the location button's click handler; row 0 clears the
     * location and rows 1..n map to locations[position - 1].
     */
    private View buildLocationView() {
        View view = inflateSelectApartmentView();
        final List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(floor.getFloorId());
        final ApartmentFilterAdapter selectAdapter = new ApartmentFilterAdapter(this, locations);
        selectAdapter.setSelectedLocation(location);
        ListView locationListView = (ListView) view.findViewById(R.id.apartment_list);
        locationListView.setAdapter(selectAdapter);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    resetConditionFilter();
                    location = null;
                    if(!StringUtils.isEmpty(locationDefaultName)){
                        locationNameText.setText(locationDefaultName);
                    }else {
                        locationNameText.setText(R.string.location);
                    }
                } else {
                    // Ids are compared as long values; a differing or new location clears the
                    // equipment-type filter.
                    if (location==null || location.getLocationId().longValue()!= locations.get(position-1).getLocationId().longValue()){
                        resetConditionFilter();
                    }
                    location = locations.get(position - 1);
                    locationNameText.setText(location.getLocationName());
                }
                // 设置查询条件
                popupWindow.dismiss();
                syncConditionFromSelection();
                EventBus.getDefault().post(new EquipmentManageEvent(115));
            }
        });
        return view;
    }

    private View buildSearchView() {
        View view = getLayoutInflater().inflate(R.layout.popview_search_equipment_condition, null);
        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.top_container);
        // Types offered depend on the current place, with 0 passed for each level not selected.
        final List<EquipmentType> types = EquipmentTypeManager.getInstance().getEquipmentTypesByPlace(buildingId,
                apartment == null ? 0 : apartment.getApartmentId(),
                floor == null ? 0 : floor.getFloorId(),
                location == null ? 0 : location.getLocationId().longValue());
        // Fixes the grid area at 250dp, converted to pixels for the current screen density.
        int height = DensityUtil.dpToPx(getApplicationContext(), 250.0F);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        equipmentTypeAdapter = new EquipmentTypeGridAdapter(this, types);
        // Preselects the types chosen at the last confirm, so reopening the popup shows the active
        // filter.
        equipmentTypeAdapter.setSelectedTypes(selectedEquipmentTypes);
        GridView equipmentTypeGrid = (GridView) view.findViewById(R.id.equipment_types);
        equipmentTypeGrid.setAdapter(equipmentTypeAdapter);
        equipmentTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EquipmentType type = types.get(position);
                equipmentTypeAdapter.toggleSelection(type);
            }
        });
        // Only confirm applies the chosen types to queryCondition and reloads; the place ids were
        // already synced when the place was chosen.
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了确定，直接进行查询
                selectedEquipmentTypes = equipmentTypeAdapter.getSelectedTypes();
                // Label shows how many types are selected, or the unlimited text when none are.
                if (selectedEquipmentTypes.size() >0){
                    searchNameText.setText(String.format(getString(R.string.equipment_type_count_format), selectedEquipmentTypes.size()));
                } else {
                    searchNameText.setText(R.string.unlimited_equipment_type);
                }
                queryCondition.setEquipmentTypes(selectedEquipmentTypes);
                popupWindow.dismiss();
                EventBus.getDefault().post(new EquipmentManageEvent(115));
            }
        });
        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the grid's selection; the query keeps its old types until confirm is
                // pressed.
                equipmentTypeAdapter.clearSelection();
            }
        });
        return view;
    }

    /**
     * Moves to the next page before querying: from page 0 the first call reads offset 10, the next
     * offset 20. Results are handed back through events rather than applied directly.
     */
    private void loadMoreEquipments() {
        pageIndex++;
        queryCondition.setOffset(pageIndex * pageSize);
        queryCondition.setLimit(10);
        List<Equipment> apartmentEquipments = queryEquipments();
        if (apartmentEquipments.size() == 0) {
            // An empty page posts the end-of-data event after 300 ms instead of at once.
            equipmentListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EquipmentManageEvent(113));
                }
            }, 300);
        } else {
            EventBus.getDefault().post(new EquipmentManageEvent(114, apartmentEquipments));
        }
    }

    /**
     * Drops the type filter from the query and relabels the search button; the grid adapter exists
     * only after the search popup has been built once, hence the null check.
     */
    private void resetConditionFilter() {
        queryCondition.setEquipmentTypes(null);
        searchNameText.setText(R.string.no_condition);
        if (equipmentTypeAdapter != null) {
            // 这里进行清空选择的操作
            equipmentTypeAdapter.clearSelection();
        }
    }

    /**
     * Copies the selection into the query, using 0 for any level left unselected, the same default
     * the intent extras use.
     */
    private void syncConditionFromSelection() {
        queryCondition.setApartmentId(apartment == null ? 0 : apartment.getApartmentId());
        queryCondition.setFloorId(floor == null ? 0 : floor.getFloorId());
        queryCondition.setLocationId(location == null ? 0 : location.getLocationId().longValue());
    }

    private void showEquipments(List<Equipment> equipments) {
        equipmentAdapter.appendEquipments(equipments);
        // Ends the pull-up refresh state once the new page is appended.
        equipmentListView.onRefreshComplete();
    }

    private void showLoadDone() {
        equipmentListView.onRefreshComplete();
        ToastHelper.showToastDefault(getApplication(), getString(R.string.load_done));
    }

    /**
     * Restarts paging at offset 0 and replaces the whole list, so after a filter change no rows
     * from the previous condition remain.
     */
    private void reloadEquipments() {
        pageIndex = 0;
        queryCondition.setOffset(pageIndex * pageSize);
        equipmentAdapter.replaceEquipments(queryEquipments());
    }

    /**
     * Apartment, floor and location popups all share this single-list layout and its
     * R.id.apartment_list view.
     */
    private View inflateSelectApartmentView() {
        return getLayoutInflater().inflate(R.layout.popview_select_apartment, null);
    }

    /**
     * Synchronous query against the current queryCondition, called from initViews,
     * loadMoreEquipments and reloadEquipments.
     */
    private List<Equipment> queryEquipments() {
        return EquipmentManager.getInstance().listEquipmentDetailsByCondition(queryCondition);
    }

}
