/*
 * Lets the user pick equipment from one building for an inspection and hands the picked list back
 * to the caller when they confirm. Equipment is listed page by page from EquipmentManager and can
 * be filtered by apartment, floor, location and equipment type. Each filter can be set from a
 * fixed bar or from a copy of that bar in the list header, and the fixed bar is shown only once
 * the header copy scrolls to the top. Queries run on worker threads, and their results come back
 * as EventBus events handled on the main thread. Tapping a row toggles it in two parallel lists:
 * the ids that drive the adapter's check marks, and the InspectionEquipment objects that are
 * returned.
 */
package com.welretor.activity.inspection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.welretor.activity.common.SelectEquipmentTypeActivity;
import com.welretor.adapter.BuildingApartmentAdapter;
import com.welretor.adapter.InspectionEquipmentAdapter;
import com.welretor.adapter.BuildingFloorAdapter;
import com.welretor.adapter.BuildingSelectAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.Location;
import com.welretor.event.SelectInspectionEquipmentEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.BuildingManager;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectInspectionEquipmentActivity extends BaseActivity {

    /**
     * Fixed filter bar. It stays hidden until the header copy scrolls to the top, and it is also
     * the anchor every filter popup drops down from.
     */
    private LinearLayout queryConditionLayout;
    private RelativeLayout apartmentButton;
    private RelativeLayout floorButton;
    private RelativeLayout locationButton;
    private RelativeLayout equipmentTypeButton;
    /**
     * Controls inside the list header built by createHeaderView. They open the same popups as the
     * fixed bar, and every selection updates the labels in both places.
     */
    private RelativeLayout headerApartmentButton;
    private RelativeLayout headerFloorButton;
    private RelativeLayout headerLocationButton;
    private RelativeLayout headerEquipmentTypeButton;

    private TextView apartmentNameText;
    private TextView floorNameText;
    private TextView locationNameText;
    private TextView equipmentTypeText;

    private TextView headerApartmentNameText;
    private TextView headerFloorNameText;
    private TextView headerLocationNameText;
    private TextView headerEquipmentTypeNameText;

    private LinearLayout noEquipmentsLayout;
    private TextView noEquipmentsText;

    /**
     * Identifies which filter popup is open, so showPopupWindow can tell whether a second tap on
     * the same button should just close it.
     */
    protected final int apartmentPopupType = 0;
    protected final int floorPopupType = 1;
    protected final int locationPopupType = 2;
    protected final int equipmentTypePopupType = 3;
    /**
     * Base id for this screen's events. The base value 1111 carries an appended page, 1112 signals
     * that a full reload finished, and 1113 carries a chosen EquipmentType.
     */
    private final int equipmentsLoadedEventType = 1111;

    private PullToRefreshListView equipmentListView;

    /**
     * One popup shared by all filters. createPopupWindow swaps its content view for each filter
     * instead of building a new window.
     */
    private PopupWindow popupWindow;

    private Apartment selectedApartment;
    private Floor selectedFloor;
    private Location selectedLocation;
    private EquipmentType selectedEquipmentType;

    /**
     * headerStuck is recomputed on every scroll. headerShown records what the fixed bar currently
     * shows, so its visibility changes only on a transition.
     */
    private boolean headerStuck = false;
    private boolean headerShown = false;
    protected int popupType = 0;

    /**
     * headerPosition is the adapter index of the filter header. spaceOffset is that header's top
     * edge in dp. firstItemView caches the header's child view once it has been found.
     */
    private int headerPosition;
    private int spaceOffset;
    private View firstItemView;

    private ProgressDialogUtil progressDialogUtil;

    private String buildingId;
    /**
     * Holds the same equipment ids as inspectionEquipments, in a form the adapter can check
     * against. Every toggle updates both lists together.
     */
    private List<String> selectedEquipmentIds = new ArrayList<String>();

    private InspectionEquipmentAdapter equipmentAdapter;
    private List<InspectionEquipment> inspectionEquipments;

    /**
     * Rows currently shown. A full reload replaces this list, and a page load appends to it.
     */
    private List<Equipment> equipments = new ArrayList<Equipment>();

    private EquipmentQueryCondition queryCondition;
    /**
     * The query offset is pageIndex * pageSize. For example, the third page (pageIndex 2) starts
     * at row 40.
     */
    private int pageIndex = 0;
    private final int pageSize = 20;

    /**
     * Type ids from the last applied equipment type, sent back to the type picker. Each stays 0
     * until a type has been applied.
     */
    private long lastEquipmentTypeId = 0;
    private long lastSubSystemTypeId = 0;
    private long lastSystemTypeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_inspection_equipment);

        // Must be registered before initViews, because initViews starts the first load, and that
        // load's completion arrives only as an event.
        EventBus.getDefault().register(this);

        buildingId = getIntent().getStringExtra("building_id");
        // Without the extra an empty selection is used, which addInspectionEquipment and
        // removeInspectionEquipment then change.
        inspectionEquipments = (List<InspectionEquipment>) getIntent().getSerializableExtra("inspection_equipments");
        if (inspectionEquipments == null) {
            inspectionEquipments = new ArrayList<InspectionEquipment>();
        }

        // The first query starts at offset 0 and asks for 20 rows. Only the building filter is set
        // at this point.
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
        queryCondition.setBuildingId(buildingId);

        // Seeds the id list from the incoming selection, so equipment chosen earlier appears
        // checked once rows load.
        if (inspectionEquipments != null && inspectionEquipments.size() > 0) {
            for (InspectionEquipment equipment : inspectionEquipments) {
                selectedEquipmentIds.add(equipment.getEquipmentId());
            }
        }

        progressDialogUtil = new ProgressDialogUtil(this);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing. onPageStart here pairs with onPageEnd in onPause, both keyed by
        // the class's simple name.
        MobclickAgent.onPageStart(SelectInspectionEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectInspectionEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate. After this, load results that finish on a worker
        // thread are no longer delivered to this instance.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView commonTitle = (CommonTitleView) findViewById(R.id.title);
        commonTitle.setTitleText(getString(R.string.please_select_inspection_equipment));
        commonTitle.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED and no list.
                PageNavigator.finishActivitySlide(SelectInspectionEquipmentActivity.this);
            }
        });
        commonTitle.setRightText(getString(R.string.confirm));
        commonTitle.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Returns the whole current selection. This includes entries that came in with the
                // intent and were not untoggled.
                data.putExtra("inspection_equipments", (Serializable) inspectionEquipments);
                setResult(RESULT_OK, data);
                PageNavigator.finishActivitySlide(SelectInspectionEquipmentActivity.this);
            }
        });
    }

    private void initViews() {
        noEquipmentsLayout = (LinearLayout) findViewById(R.id.no_equipments);
        noEquipmentsText = (TextView) findViewById(R.id.no_equipments_tv);

        queryConditionLayout = (LinearLayout) findViewById(R.id.query_condition);
        apartmentButton = (RelativeLayout) findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) findViewById(R.id.floor_button);
        locationButton = (RelativeLayout) findViewById(R.id.location_button);
        equipmentTypeButton = (RelativeLayout) findViewById(R.id.equipment_type_button);

        apartmentNameText = (TextView) findViewById(R.id.apartment_name);
        floorNameText = (TextView) findViewById(R.id.floor_name);
        locationNameText = (TextView) findViewById(R.id.location_name);
        equipmentTypeText = (TextView) findViewById(R.id.equipment_type);

        // Each filter label shows the application-configured display name when it is set, and
        // otherwise falls back to the default string resource.
        noEquipmentsText.setText(R.string.no_equipment_by_location);

        apartmentNameText.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());
        floorNameText.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                .getFloorShowName());
        locationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                : EwinApplication.getLocationShowName());
        equipmentTypeText.setText(getString(R.string.equipment_type));

        equipmentListView = (PullToRefreshListView) findViewById(R.id.list_view);

        equipmentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Looks up the header only until it is found. Its child index is headerPosition -
                // firstVisibleItem, which is negative (so no child) once the header has scrolled
                // past.
                if (firstItemView == null) {
                    firstItemView = equipmentListView.getRefreshableView().getChildAt(
                            headerPosition - firstVisibleItem);
                }

                if (firstItemView != null) {
                    // The header's top edge, converted from pixels to dp. It drops to 0 or below
                    // as the header reaches the top of the list.
                    spaceOffset = DensityUtil.pxToDp(getApplicationContext(), firstItemView.getTop());
                }

                // spaceOffset starts at 0, so the fixed bar counts as stuck until the header view
                // has first been measured.
                headerStuck = spaceOffset <= 0;

                Log.d("space", "space:" + spaceOffset);

                // Shows the fixed bar when the header copy reaches the top and hides it when the
                // copy comes back down. The headerShown check avoids setting the same visibility
                // on every scroll callback.
                if (headerStuck) {
                    if (!headerShown) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        headerShown = true;
                    }
                } else {
                    if (headerShown) {
                        queryConditionLayout.setVisibility(View.GONE);
                        headerShown = false;
                    }
                }
            }
        });

        equipmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include the list's header views. For example, with two headers,
                // position 2 is adapter row 0.
                int headerCount = equipmentListView.getRefreshableView().getHeaderViewsCount();
                int itemPositon = position - headerCount;

                // Ignores taps on header or footer views, which map to indexes outside the
                // adapter's rows.
                if (itemPositon > -1 && itemPositon < equipmentAdapter.getCount()) {
                    Equipment equipment = equipmentAdapter.getEquipments().get(itemPositon);
                    // Toggles the tapped equipment: an id already in the selection is removed,
                    // otherwise it is added.
                    if (selectedEquipmentIds.contains(equipment.getEquipmentId())) {
                        removeInspectionEquipment(equipment.getEquipmentId());
                    } else {
                        addInspectionEquipment(equipment.getEquipmentId());
                    }
                }
            }
        });

        equipmentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances one page before querying, so fillQueryCondition computes the next
                // offset (for example, pageIndex 1 gives offset 20).
                pageIndex++;
                loadMoreEquipments();
            }

            // Pull-down does nothing; a full reload happens only when a filter changes.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        View headerView = createHeaderView();
        equipmentListView.getRefreshableView().addHeaderView(headerView);
        // Index of the header just added, counted among all header views, which onScroll uses to
        // locate it.
        headerPosition = equipmentListView.getRefreshableView().getHeaderViewsCount() - 1;

        apartmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = createApartmentPopupView();
                PopupWindow window = createPopupWindow(view);
                showPopupWindow(window, apartmentPopupType);
            }
        });

        floorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filters cascade from apartment to floor to location. A floor cannot be picked
                // until an apartment is, and the toast names the missing level.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                                    : EwinApplication.getApartmentShowName()));
                } else {
                    View view = createFloorPopupView();
                    PopupWindow window = createPopupWindow(view);
                    showPopupWindow(window, floorPopupType);
                }
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A location needs both an apartment and a floor. The first missing level is the
                // one named in the toast.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                                    : EwinApplication.getApartmentShowName()));
                } else if (selectedFloor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                } else {
                    View view = createLocationPopupView();
                    PopupWindow window = createPopupWindow(view);
                    showPopupWindow(window, locationPopupType);
                }
            }
        });

        equipmentTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the type picker with startActivitySlide and no result request.
                // applyEquipmentType is reached only through the event with id base + 2, and the
                // last picked type ids are passed along with the request.
                Intent intent = new Intent(getApplicationContext(), SelectEquipmentTypeActivity.class);
                intent.putExtra("add_equipment_type", false);
                intent.putExtra("last_system_type", lastSystemTypeId);
                intent.putExtra("last_subsystem_type", lastSubSystemTypeId);
                intent.putExtra("last_equipment_type", lastEquipmentTypeId);
                PageNavigator.startActivitySlide(SelectInspectionEquipmentActivity.this, intent);
            }
        });

        loadEquipments();
    }

    /**
     * Saves the picked type's ids for the next picker launch and updates both labels. It then
     * reloads from the first page, because the old offset would not match the new filter.
     */
    private void applyEquipmentType(EquipmentType equipmentType) {
        lastEquipmentTypeId = equipmentType.getEquipmentTypeId();
        lastSubSystemTypeId = equipmentType.getSubSystemTypeId();
        lastSystemTypeId = equipmentType.getSystemTypeId();

        selectedEquipmentType = equipmentType;
        equipmentTypeText.setText(selectedEquipmentType.getEquipmentTypeName());
        headerEquipmentTypeNameText.setText(selectedEquipmentType.getEquipmentTypeName());

        pageIndex = 0;
        loadEquipments();
    }

    /**
     * Updates the adapter's ids first, then removes only the first InspectionEquipment whose id
     * matches.
     */
    private void removeInspectionEquipment(String equipmentId) {
        selectedEquipmentIds.remove(equipmentId);
        equipmentAdapter.setSelectedIds(selectedEquipmentIds);

        for (int i=0; i< inspectionEquipments.size(); i++) {
            if (inspectionEquipments.get(i).getEquipmentId().equals(equipmentId)) {
                inspectionEquipments.remove(i);
                break;
            }
        }
    }

    /**
     * The new InspectionEquipment carries only the equipment id; no other fields are set here.
     */
    private void addInspectionEquipment(String equipmentId) {
        selectedEquipmentIds.add(equipmentId);

        InspectionEquipment inspectionEquipment = new InspectionEquipment();
        inspectionEquipment.setEquipmentId(equipmentId);
        inspectionEquipments.add(inspectionEquipment);

        equipmentAdapter.setSelectedIds(selectedEquipmentIds);
    }

    /**
     * Reuses the single popup instance. Only its content view changes, and focus, background and
     * dismiss listener are set again on every call.
     */
    protected PopupWindow createPopupWindow(View view) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(view);
        }

        popupWindow.setFocusable(true);
        // A non-null background lets the focusable popup be closed by touching outside it or
        // pressing back on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        return popupWindow;
    }

    /**
     * A second tap on the button of the open popup closes it. A tap on another filter closes the
     * open popup and shows the new content under the fixed bar. If no popup is open, the new one
     * is shown.
     */
    private void showPopupWindow(PopupWindow window, int type) {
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

        // Recorded even when the popup was only closed, so the next tap on that button reopens it.
        popupType = type;
    }

    private View createApartmentPopupView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // Apartments come from the building this screen was opened for.
        List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);

        final BuildingApartmentAdapter adapter = new BuildingApartmentAdapter(getApplicationContext(), apartments);
        ListView listView = (ListView) view.findViewById(R.id.apartment_list);

        adapter.setSelectedApartment(selectedApartment);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Popup rows have no header views, so the click position indexes the adapter's
                // list directly.
                selectedApartment = adapter.getApartments().get(position);
                apartmentNameText.setText(selectedApartment.getApartmentName());
                headerApartmentNameText.setText(selectedApartment.getApartmentName());

                // Clears the lower levels and resets their labels, since a floor or location from
                // the old apartment no longer applies.
                selectedFloor = null;
                selectedLocation = null;

                floorNameText.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                        : EwinApplication.getFloorShowName());
                headerFloorNameText.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                        : EwinApplication.getFloorShowName());

                locationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                headerLocationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());

                // Resets to the first page before reloading, since the new filter has its own
                // result set.
                pageIndex = 0;

                popupWindow.dismiss();
                loadEquipments();
            }
        });

        return view;
    }

    private View createFloorPopupView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // The floor button's guard ensures selectedApartment is set before this view is built.
        List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(selectedApartment.getApartmentId());

        final BuildingFloorAdapter adapter = new BuildingFloorAdapter(getApplicationContext(), floors);
        ListView listView = (ListView) view.findViewById(R.id.apartment_list);

        adapter.setSelectedFloor(selectedFloor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a floor clears only the location; the apartment stays as it is.
                selectedFloor = adapter.getFloors().get(position);
                floorNameText.setText(selectedFloor.getFloorName());
                headerFloorNameText.setText(selectedFloor.getFloorName());

                selectedLocation = null;
                locationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                headerLocationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());

                popupWindow.dismiss();
                pageIndex = 0;
                loadEquipments();
            }
        });

        return view;
    }

    private View createLocationPopupView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // Reached only after the location button has confirmed that both an apartment and a floor
        // are chosen.
        List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(
                selectedFloor.getFloorId());

        final BuildingSelectAdapter adapter = new BuildingSelectAdapter(getApplicationContext(), locations);
        ListView listView = (ListView) view.findViewById(R.id.apartment_list);

        adapter.setSelectedLocation(selectedLocation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedLocation = adapter.getLocations().get(position);
                locationNameText.setText(selectedLocation.getLocationName());
                headerLocationNameText.setText(selectedLocation.getLocationName());

                popupWindow.dismiss();
                pageIndex = 0;
                loadEquipments();
            }
        });

        return view;
    }

    /**
     * Copies the current selections into the shared query. Any level not chosen is sent as 0, and
     * the offset is derived from pageIndex.
     */
    private void fillQueryCondition() {
        queryCondition.setApartmentId(selectedApartment == null ? 0L : selectedApartment.getApartmentId());
        queryCondition.setFloorId(selectedFloor == null ? 0L : selectedFloor.getFloorId());
        queryCondition.setLocationId(selectedLocation == null ? 0L : selectedLocation.getLocationId().longValue());
        queryCondition.setEquipmentTypeId(selectedEquipmentType == null ? 0L : selectedEquipmentType.getEquipmentTypeId());

        queryCondition.setOffset(pageIndex * pageSize);
        // Every query asks for both status values 0 and 1.
        queryCondition.setInStatus(new int[]{0, 1});
    }

    /**
     * Full reload. It shows the progress dialog, replaces the equipments field on a worker thread,
     * then posts the base + 1 event with no list; refreshEquipmentList reads the field on the main
     * thread.
     */
    private void loadEquipments() {
        fillQueryCondition();
        progressDialogUtil.show(getString(R.string.querying_equipment));
        new Thread(new Runnable() {
            @Override
            public void run() {
                equipments = EquipmentManager.getInstance().listEquipmentsByCondition(queryCondition);
                EventBus.getDefault().post(new SelectInspectionEquipmentEvent(equipmentsLoadedEventType + 1));
            }
        }).start();
    }

    /**
     * Next page. No progress dialog is shown, and the rows travel inside the base event to
     * showEquipments rather than through the field.
     */
    private void loadMoreEquipments() {
        fillQueryCondition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Equipment> equipments = EquipmentManager.getInstance().listEquipmentsByCondition(
                        queryCondition);
                EventBus.getDefault().post(new SelectInspectionEquipmentEvent(equipmentsLoadedEventType, equipments));
            }
        }).start();
    }

    /**
     * Appends a page to the shown rows. A null or empty page leaves the rows unchanged, but the
     * pull-up spinner is still stopped.
     */
    private void showEquipments(List<Equipment> equipments) {
        if (equipments != null && equipments.size() > 0) {
            this.equipments.addAll(equipments);
        }

        if (equipmentAdapter == null) {
            equipmentAdapter = new InspectionEquipmentAdapter(this, this.equipments);
            equipmentListView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(this.equipments);
        }

        // Stops the pull-up spinner 300 ms later rather than immediately.
        equipmentListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                equipmentListView.onRefreshComplete();
            }
        }, 300);
    }

    /**
     * Builds the in-list copy of the filter bar. It sets the header fields that the popup handlers
     * and applyEquipmentType update, so it must run before any of them.
     */
    private View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.activity_select_equipment_header, null);

        headerApartmentButton = (RelativeLayout) view.findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) view.findViewById(R.id.header_floor_button);
        headerLocationButton = (RelativeLayout) view.findViewById(R.id.header_location_button);
        headerEquipmentTypeButton = (RelativeLayout) view.findViewById(R.id.header_equipment_type_button);

        headerApartmentNameText = (TextView) view.findViewById(R.id.header_apartment_name);
        headerFloorNameText = (TextView) view.findViewById(R.id.header_floor_name);
        headerLocationNameText = (TextView) view.findViewById(R.id.header_location_name);
        headerEquipmentTypeNameText = (TextView) view.findViewById(R.id.header_equipment_type);

        headerApartmentNameText.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                : EwinApplication.getApartmentShowName());
        headerFloorNameText.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor)
                : EwinApplication.getFloorShowName());
        headerLocationNameText.setText(StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                : EwinApplication.getLocationShowName());
        headerEquipmentTypeNameText.setText(getString(R.string.equipment_type));

        headerApartmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = createApartmentPopupView();
                PopupWindow window = createPopupWindow(view);
                showPopupWindow(window, apartmentPopupType);
            }
        });

        headerFloorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                                    : EwinApplication.getApartmentShowName()));
                } else {
                    View view = createFloorPopupView();
                    PopupWindow window = createPopupWindow(view);
                    showPopupWindow(window, floorPopupType);
                }
            }
        });

        headerLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                                    : EwinApplication.getApartmentShowName()));
                } else if (selectedFloor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(
                            getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                } else {
                    View view = createLocationPopupView();
                    PopupWindow window = createPopupWindow(view);
                    showPopupWindow(window, locationPopupType);
                }
            }
        });

        headerEquipmentTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectEquipmentTypeActivity.class);
                intent.putExtra("add_equipment_type", false);
                intent.putExtra("last_system_type", lastSystemTypeId);
                intent.putExtra("last_subsystem_type", lastSubSystemTypeId);
                intent.putExtra("last_equipment_type", lastEquipmentTypeId);
                PageNavigator.startActivitySlide(SelectInspectionEquipmentActivity.this, intent);
            }
        });

        return view;
    }

    /**
     * Runs on the main thread whatever thread posted the event, so worker results can touch views
     * here. The base id appends a page, base + 1 finishes a reload, and base + 2 applies an
     * EquipmentType taken from the event value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectInspectionEquipmentEvent event) {
        switch (event.getEventType()) {
            case equipmentsLoadedEventType:
                showEquipments(event.getEquipments());
                break;
            case equipmentsLoadedEventType + 1:
                refreshEquipmentList();
                break;
            case equipmentsLoadedEventType + 2:
                applyEquipmentType((EquipmentType) event.getValue());
                break;
        }
    }

    /**
     * Closes the dialog opened by loadEquipments and shows the reloaded rows. When the result is
     * null or empty, it shows the no-equipment message instead.
     */
    private void refreshEquipmentList() {
        progressDialogUtil.dismiss();

        if (equipmentAdapter == null) {
            equipmentAdapter = new InspectionEquipmentAdapter(this, equipments);
            // Selected ids are given only when the adapter is first created. Later reloads reuse
            // it, and it keeps the ids set here or by the toggles.
            equipmentAdapter.setSelectedIds(selectedEquipmentIds);
            equipmentListView.setAdapter(equipmentAdapter);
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
