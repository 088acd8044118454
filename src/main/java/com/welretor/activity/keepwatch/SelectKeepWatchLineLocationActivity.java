/*
 * Lets the user choose patrol locations for a building by toggling rows in a paged list,
 * optionally narrowed to one apartment and then one floor. The building id and the locations
 * already on the line arrive as intent extras. Their ids seed selectedLocationIds, so those rows
 * start checked. Each toggle updates both selectedLocationIds and patrolLineLocations, and the
 * confirm button returns patrolLineLocations as the result. The apartment and floor pickers share
 * one PopupWindow, reachable from the list header or from a pinned query bar that appears once the
 * header scrolls away. Picking a filter resets paging and reloads; pulling up appends the next
 * page from BuildingManager.
 */
package com.welretor.activity.keepwatch;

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
import com.welretor.adapter.ApartmentMultiSelectAdapter;
import com.welretor.adapter.BuildingApartmentAdapter;
import com.welretor.adapter.BuildingFloorAdapter;
import com.welretor.dao.Apartment;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.manager.BuildingManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole screen state lives in this activity's fields and is changed only on the main thread by
 * view callbacks.
 */
public class SelectKeepWatchLineLocationActivity extends BaseActivity {

    /**
     * Rows requested per BuildingManager query; the offset is pageIndex * PAGE_SIZE, so pageIndex
     * 2 asks for rows 40 to 59, and a page of exactly 20 rows is taken as a sign that more may
     * follow.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Pinned bar holding the second apartment and floor buttons; it stays hidden until the header
     * scrolls off, and it is the anchor both popups drop down from.
     */
    private LinearLayout queryCondition;
    private RelativeLayout apartmentButton;
    private RelativeLayout floorButton;
    private RelativeLayout headerApartmentButton;
    private RelativeLayout headerFloorButton;
    private TextView floorName;
    private TextView apartmentName;
    private TextView headerFloorName;
    private TextView headerApartmentName;

    private String buildingId;
    /**
     * The list handed back on confirm; it is edited in place by selectLocation and
     * unselectLocation, so it must stay in step with selectedLocationIds.
     */
    private List<PatrolLineLocation> patrolLineLocations;

    /**
     * Header row as found among the list's visible children; it is looked up lazily in onScroll
     * and kept once found.
     */
    private View firstChildView;
    /**
     * One PopupWindow reused for both pickers; createPopupWindow swaps its content view rather
     * than building a new window.
     */
    private PopupWindow popupWindow;
    private ApartmentMultiSelectAdapter locationAdapter;
    private PullToRefreshListView listView;
    /**
     * Tags passed to showPopup and stored in popupType so a second tap on the same button closes
     * its popup instead of reopening it.
     */
    protected final int APARTMENT_POPUP_TYPE = 0;
    protected final int FLOOR_POPUP_TYPE = 1;

    /**
     * Adapter index of the header added in initViews, taken as the last header after it is added,
     * so headers the pull-to-refresh list adds itself are skipped.
     */
    private int headerPosition;
    /**
     * Distance in dp from the header's top to the list's top; zero or less means the header has
     * scrolled past.
     */
    private int spaceOffset;
    private boolean isScrolledPast = false;
    /**
     * Mirrors the query bar's visibility so onScroll only calls setVisibility when the state
     * actually flips.
     */
    private boolean isQueryBarVisible = false;
    protected int popupType = 0;
    /**
     * Filters for reloadLocations; a floor can only be chosen after an apartment, and choosing an
     * apartment clears the floor.
     */
    private Apartment selectedApartment;
    private Floor selectedFloor;
    /**
     * Ids of the chosen locations, given to the adapter to draw check marks; it holds the same ids
     * as patrolLineLocations.
     */
    private List<Long> selectedLocationIds = new ArrayList<>();

    /**
     * Rows currently shown; loadNextPage appends to this same list and hands it back to the
     * adapter.
     */
    private List<Location> locations = new ArrayList<>();
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_selet_keep_watch_line_location);
        buildingId = getIntent().getStringExtra("building_id");
        // The cast is unchecked; a missing extra yields null, which is then replaced by an empty
        // list so later add and remove calls always have a list.
        patrolLineLocations = (List<PatrolLineLocation>) getIntent().getSerializableExtra("patrol_line_locations");
        if (patrolLineLocations == null) {
            patrolLineLocations = new ArrayList<>();
        }
        if(patrolLineLocations != null && patrolLineLocations.size() > 0) {
            // Copying each existing id lets rows already on the line appear selected when the list
            // first loads.
            for(PatrolLineLocation patrolLineLocation : patrolLineLocations) {
                selectedLocationIds.add(patrolLineLocation.getLocationId());
            }
        }
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; onPageStart here is paired with onPageEnd in onPause under the same
        // class name.
        MobclickAgent.onPageStart(SelectKeepWatchLineLocationActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectKeepWatchLineLocationActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.select_keep_watch_location));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out sets no result, so the caller sees the activity default of
                // RESULT_CANCELED and keeps its own list.
                PageNavigator.finishActivitySlide(SelectKeepWatchLineLocationActivity.this);
            }
        });
        titleView.setRightText(getString(R.string.confirm));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putExtra needs a Serializable; the list is either the one read as a serializable
                // extra or a new ArrayList.
                intent.putExtra("patrol_line_locations", (Serializable) patrolLineLocations);
                setResult(RESULT_OK, intent);
                PageNavigator.finishActivitySlide(SelectKeepWatchLineLocationActivity.this);
            }
        });
    }

    private void initViews() {
        queryCondition = (LinearLayout) findViewById(R.id.query_condition);
        apartmentButton = (RelativeLayout) findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) findViewById(R.id.floor_button);
        apartmentName = (TextView) findViewById(R.id.apartment_name);
        floorName = (TextView) findViewById(R.id.floor_name);

        // An empty value from EwinApplication.getApartmentShowName() falls back to the default
        // apartment label; getFloorShowName() does the same for the floor label.
        apartmentName.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName());
        floorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Shows the pinned query bar once the list header has scrolled out of view
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible adapter position, so headerPosition - i is the header's
                // index among the visible children; with the header at 1 and row 0 at the top,
                // that is child 1. getChildAt gives null when the header is off screen, so the
                // lookup is retried on later scrolls.
                if (firstChildView == null) {
                    firstChildView = listView.getRefreshableView().getChildAt(headerPosition - i);
                }
                if (firstChildView != null) {
                    // getTop is in pixels; converting to dp keeps the comparison with zero the
                    // same on every screen density.
                    spaceOffset = DensityUtil.pxToDp(getApplicationContext(), firstChildView.getTop());
                }
                isScrolledPast = spaceOffset <= 0;
                Log.d("space", "space:" + spaceOffset);
                if (isScrolledPast) {
                    if (!isQueryBarVisible) {
                        queryCondition.setVisibility(View.VISIBLE);
                        isQueryBarVisible = true;
                    }
                } else {
                    if (isQueryBarVisible) {
                        queryCondition.setVisibility(View.GONE);
                        isQueryBarVisible = false;
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Click positions count header views too, so with two headers a click at position
                // 5 maps to row 3; the range check ignores clicks on headers and on any footer.
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                int pos = position - headerCount;
                if (pos > -1 && pos < locationAdapter.getCount()) {
                    Location location = locationAdapter.getLocations().get(pos);
                    // Tapping a row toggles it: an id already chosen is removed, any other is
                    // added.
                    if (selectedLocationIds.contains(location.getLocationId())) {
                        unselectLocation(location.getLocationId());
                    } else {
                        selectLocation(location.getLocationId());
                    }
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex must be advanced first because loadNextPage computes its offset from
                // it.
                pageIndex++;
                loadNextPage();
            }
        });

        // The header is added before reloadLocations sets the adapter; some platform versions
        // reject addHeaderView once an adapter is set.
        View headerView = createHeaderView();
        listView.getRefreshableView().addHeaderView(headerView);
        headerPosition = listView.getRefreshableView().getHeaderViewsCount() - 1;

        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = createApartmentView();
                PopupWindow popup = createPopupWindow(popupView);
                showPopup(popup, APARTMENT_POPUP_TYPE);
            }
        });
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors are listed per apartment, so without an apartment the user is asked to
                // pick one, using the configured apartment label or the default one.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                View popupView = createFloorView();
                PopupWindow popup = createPopupWindow(popupView);
                showPopup(popup, FLOOR_POPUP_TYPE);
            }
        });
        // First load runs with no apartment or floor chosen and pageIndex 0, so it shows the first
        // page of the whole building.
        reloadLocations();
    }

    private void unselectLocation(Long locationId) {
        // locationId is a Long, so this is remove(Object), which drops the matching value; passing
        // a primitive here would remove by index instead.
        selectedLocationIds.remove(locationId);
        locationAdapter.setSelectedLocationIds(selectedLocationIds);
        for(int i=0; i<patrolLineLocations.size(); i++) {
            PatrolLineLocation patrolLineLocation = patrolLineLocations.get(i);
            // Comparing longValue avoids testing Long objects for identity; only the first match
            // is removed, then the loop stops.
            if(patrolLineLocation.getLocationId().longValue() == locationId.longValue()) {
                patrolLineLocations.remove(i);
                break;
            }
        }
    }

    private void selectLocation(Long locationId) {
        selectedLocationIds.add(locationId);
        // The new entry carries only the location id and goes to the end, so the returned list
        // keeps the order in which rows were chosen.
        PatrolLineLocation patrolLineLocation = new PatrolLineLocation();
        patrolLineLocation.setLocationId(locationId);
        patrolLineLocations.add(patrolLineLocation);
        locationAdapter.setSelectedLocationIds(selectedLocationIds);
    }

    protected PopupWindow createPopupWindow(View popupView) {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(popupView);
        }
        // Being focusable with a background drawable lets a touch outside the popup or the back
        // key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        return popupWindow;
    }

    private void showPopup(PopupWindow popup, int type) {
        // popup is the same object as popupWindow, since createPopupWindow returns the shared
        // window. A second tap on the type already open closes it. Tapping the other type while
        // one is open dismisses and shows again with the new content, for example apartment open
        // and floor tapped. popupType records the last type tapped either way.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popupType == type) {
                popupWindow.dismiss();
            } else {
                popupWindow.dismiss();
                popupWindow = popup;
                popupWindow.showAsDropDown(queryCondition);
            }
        } else {
            popupWindow = popup;
            popupWindow.showAsDropDown(queryCondition);
        }
        popupType = type;
    }

    private View createApartmentView() {
        final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // The apartments come from BuildingManager for this building; the adapter is told the
        // current choice so it can mark it.
        final List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        final BuildingApartmentAdapter apartmentAdapter = new BuildingApartmentAdapter(getApplicationContext(), apartments);
        ListView apartmentList = (ListView) view.findViewById(R.id.apartment_list);
        apartmentAdapter.setSelectedApartment(selectedApartment);
        apartmentList.setAdapter(apartmentAdapter);
        apartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any earlier floor belongs to the old apartment, so the floor labels revert to
                // their default text and selectedFloor is cleared. Paging restarts before the
                // reload.
                selectedApartment = apartmentAdapter.getApartments().get(i);
                apartmentName.setText(selectedApartment.getApartmentName());
                // The header and the pinned bar each have their own labels, so every change is
                // written to both.
                headerApartmentName.setText(selectedApartment.getApartmentName());
                floorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                headerFloorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                selectedFloor = null;
                pageIndex = 0;
                popupWindow.dismiss();
                reloadLocations();
            }
        });
        return view;
    }

    private View createFloorView() {
        final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        // Reuses the apartment popup layout and its list id. The callers return early when no
        // apartment is chosen, so selectedApartment is never null here.
        final List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(selectedApartment.getApartmentId());
        final BuildingFloorAdapter floorAdapter = new BuildingFloorAdapter(getApplicationContext(), floors);
        ListView floorList = (ListView) view.findViewById(R.id.apartment_list);
        floorAdapter.setSelectedFloor(selectedFloor);
        floorList.setAdapter(floorAdapter);
        floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFloor = floorAdapter.getFloors().get(i);
                floorName.setText(selectedFloor.getFloorName());
                headerFloorName.setText(selectedFloor.getFloorName());
                // Changing the floor keeps the apartment, restarts paging at 0 and reloads.
                popupWindow.dismiss();
                pageIndex = 0;
                reloadLocations();
            }
        });
        return view;
    }

    private void reloadLocations() {
        // Callers reset pageIndex to 0 before calling this, so the offset here is 0 and the list
        // is replaced rather than extended.
        int offset = pageIndex * PAGE_SIZE;
        // The narrowest filter wins: floor first, then apartment, then the whole building.
        if (selectedFloor != null) {
            locations = BuildingManager.getInstance().getLocationPageByFloorId(selectedFloor.getFloorId(), offset, PAGE_SIZE);
        } else if (selectedApartment != null) {
            locations = BuildingManager.getInstance().getLocationPageByApartmentId(selectedApartment.getApartmentId(), offset, PAGE_SIZE);
        } else {
            locations = BuildingManager.getInstance().getLocationPageByBuildingId(buildingId, offset, PAGE_SIZE);
        }

        // A full page of 20 turns on pull-up paging; 13 rows, an empty page or a null result
        // disables it.
        if (locations != null && locations.size() >= PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The adapter is created once, with the selected ids. Later loads just swap in the new
        // rows, so the check marks come from the same selectedLocationIds list.
        if (locationAdapter == null) {
            locationAdapter = new ApartmentMultiSelectAdapter(this, locations);
            locationAdapter.setSelectedLocationIds(selectedLocationIds);
            listView.setAdapter(locationAdapter);
        } else {
            locationAdapter.setLocations(locations);
        }
    }

    private void loadNextPage() {
        // With pageIndex 1 the offset is 20, so the next 20 rows follow the first page under the
        // same filter used for the reload.
        int offset = pageIndex * PAGE_SIZE;
        final List<Location> pageResult;
        if (selectedFloor != null) {
            pageResult = BuildingManager.getInstance().getLocationPageByFloorId(selectedFloor.getFloorId(), offset, PAGE_SIZE);
        } else if (selectedApartment != null) {
            pageResult = BuildingManager.getInstance().getLocationPageByApartmentId(selectedApartment.getApartmentId(), offset, PAGE_SIZE);
        } else {
            pageResult = BuildingManager.getInstance().getLocationPageByBuildingId(buildingId, offset, PAGE_SIZE);
        }
        // Rows are appended to the list already shown, so earlier pages stay visible; an empty or
        // null page adds nothing.
        if (pageResult != null && pageResult.size() > 0) {
            locations.addAll(pageResult);
        }
        if (locationAdapter == null) {
            locationAdapter = new ApartmentMultiSelectAdapter(this, locations);
            listView.setAdapter(locationAdapter);
        } else {
            locationAdapter.setLocations(locations);
        }
        // onRefreshComplete is posted after 300 ms rather than called at once. A page shorter than
        // PAGE_SIZE turns off pull-up and shows the no-more-data toast, so the end is reported
        // once.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if (pageResult == null || pageResult.size() < PAGE_SIZE) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_more_data));
                }
            }
        }, 300);
    }

    private View createHeaderView() {
        // The header carries its own apartment and floor buttons and labels. They duplicate the
        // pinned bar, whose visibility onScroll switches on the header's position. Both sets open
        // the same popups through showPopup.
        View view = getLayoutInflater().inflate(R.layout.activity_select_location_header, null);
        headerApartmentButton = (RelativeLayout) view.findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) view.findViewById(R.id.header_floor_button);
        headerApartmentName = (TextView) view.findViewById(R.id.header_apartment_name);
        headerFloorName = (TextView) view.findViewById(R.id.header_floor_name);

        // Same fallback as the pinned bar: an empty configured label shows the default apartment
        // or floor text.
        headerApartmentName.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName());
        headerFloorName.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());

        headerApartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = createApartmentView();
                PopupWindow popup = createPopupWindow(popupView);
                showPopup(popup, APARTMENT_POPUP_TYPE);
            }
        });
        headerFloorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the pinned floor button: a floor needs a chosen apartment first.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format), StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                View popupView = createFloorView();
                PopupWindow popup = createPopupWindow(popupView);
                showPopup(popup, FLOOR_POPUP_TYPE);
            }
        });
        return view;
    }
}
