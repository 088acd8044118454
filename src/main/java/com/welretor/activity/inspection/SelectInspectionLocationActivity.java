/*
 * Shows a building's locations as a paged multi-select list, optionally filtered by apartment and
 * then floor, and returns the chosen ones to the caller as inspection locations. onCreate reads
 * the building id and any preselected locations, then initViews wires the list, its header filter
 * bar and the pinned filter bar, and loads the first page. Picking an apartment or floor in the
 * shared popup resets pageIndex and reloads. Pulling up appends the next page. selectedLocations
 * and selectedLocationIds must be changed together so the result and the adapter's check marks
 * agree.
 */
package com.welretor.activity.inspection;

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
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择巡检点位
 */
public class SelectInspectionLocationActivity extends BaseActivity {
    /**
     * Filter bar kept outside the list; it is shown only while the header copy has scrolled off
     * the top, and it is the anchor every popup drops down from.
     */
    private LinearLayout queryConditionLayout;

    private RelativeLayout apartmentButton;
    private RelativeLayout floorButton;
    private RelativeLayout headerApartmentButton;
    private RelativeLayout headerFloorButton;

    private TextView apartmentNameView;
    private TextView floorNameView;
    private TextView headerApartmentNameView;
    private TextView headerFloorNameView;

    private PullToRefreshListView listView;

    /**
     * The header view whose top offset decides pinning, its top in dp, and its child position in
     * the ListView.
     */
    private View firstItemView;
    private int firstItemSpace;
    private int firstItemPosition;
    /**
     * One PopupWindow instance serves both the apartment and the floor menu; only its content view
     * is swapped.
     */
    private PopupWindow popupWindow;

    /**
     * Type tags that showPopupWindow compares against currentPopupType, so a second click on the
     * same button closes the open menu.
     */
    protected final int apartmentPopupType = 0;
    protected final int floorPopupType = 1;
    protected final int locationPopupType = 2;
    protected final int defaultPopupType = 3;

    /**
     * conditionBarPinned is recomputed on every scroll; conditionBarShown remembers the last
     * visibility so setVisibility runs only when the state flips.
     */
    private boolean conditionBarPinned = false;
    private boolean conditionBarShown = false;

    protected int currentPopupType = 0;

    private ApartmentMultiSelectAdapter locationAdapter;

    /**
     * selectedLocations is what the confirm button returns; selectedLocationIds is the parallel id
     * list used for the click toggle test and by the adapter to draw checks.
     */
    private List<InspectionLocation> selectedLocations;
    private List<Long> selectedLocationIds = new ArrayList<Long>();

    /**
     * selectedFloor is only chosen after an apartment, and it is cleared whenever the apartment
     * changes.
     */
    private Apartment selectedApartment;
    private Floor selectedFloor;

    private String buildingId;

    private ProgressDialogUtil progressDialog;

    /**
     * Rows currently in the adapter: loadLocations replaces this list, loadMoreLocations appends
     * to it.
     */
    private List<Location> locations = new ArrayList<Location>();

    /**
     * A page starts at pageIndex * PAGE_SIZE, so pageIndex 2 queries rows starting at offset 40.
     */
    private static final int PAGE_SIZE = 20;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_selet_keep_watch_line_location);
        buildingId = getIntent().getStringExtra("building_id");
        // A missing extra becomes an empty list so select and deselect can always add or remove
        // entries.
        selectedLocations = (List<InspectionLocation>) getIntent().getSerializableExtra("inspection_locations");
        if (selectedLocations == null) {
            selectedLocations = new ArrayList<InspectionLocation>();
        }
        // Collects each preselected location's id so those rows appear checked before any click.
        if (selectedLocations != null && selectedLocations.size() > 0) {
            for (InspectionLocation selectedLocation : selectedLocations) {
                selectedLocationIds.add(selectedLocation.getLocationId());
            }
        }
        progressDialog = new ProgressDialogUtil(this);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计页面打开
        MobclickAgent.onPageStart(SelectInspectionLocationActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计页面关闭
        MobclickAgent.onPageEnd(SelectInspectionLocationActivity.class.getSimpleName());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.select_inspection_location));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectInspectionLocationActivity.this);
            }
        });

        titleView.setRightText(getString(R.string.confirm));
        // Returns the list as edited on this screen; entries added here carry only a location id.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存选中的点位
                Intent intent = new Intent();
                intent.putExtra("inspection_locations", (Serializable) selectedLocations);
                setResult(RESULT_OK, intent);
                PageNavigator.finishActivitySlide(SelectInspectionLocationActivity.this);
            }
        });
    }

    private void initViews() {
        queryConditionLayout = (LinearLayout) findViewById(R.id.query_condition);
        apartmentButton = (RelativeLayout) findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) findViewById(R.id.floor_button);

        apartmentNameView = (TextView) findViewById(R.id.apartment_name);
        floorNameView = (TextView) findViewById(R.id.floor_name);
        // Both labels fall back to the generic apartment and floor strings when the application
        // supplies no display name.
        apartmentNameView.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) :
                EwinApplication.getApartmentShowName());
        floorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is looked up lazily: its child index is firstItemPosition -
                // firstVisibleItem, so with the header at position 1 and item 0 first visible it
                // is child 1. Once found it is cached. If it is not found, firstItemSpace keeps
                // its last value, which starts at 0 and counts as pinned.
                if (firstItemView == null) {
                    firstItemView = listView.getRefreshableView().getChildAt(firstItemPosition - firstVisibleItem);
                }
                if (firstItemView != null) {
                    firstItemSpace = DensityUtil.pxToDp(getApplicationContext(), firstItemView.getTop());
                }
                // Pinned once the header's top reaches or passes the list's top edge, for example
                // a top of -12 dp.
                conditionBarPinned = firstItemSpace <= 0;
                Log.d("space", "space:" + firstItemSpace);
                if (conditionBarPinned) {
                    if (!conditionBarShown) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        conditionBarShown = true;
                    }
                } else {
                    if (conditionBarShown) {
                        queryConditionLayout.setVisibility(View.GONE);
                        conditionBarShown = false;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, both the pull-to-refresh library's and
                // the one added here. They are subtracted, and the range check then drops taps on
                // headers or footers.
                position = position - listView.getRefreshableView().getHeaderViewsCount();
                if (position > -1 && position < locationAdapter.getCount()) {
                    Location location = locationAdapter.getLocations().get(position);
                    // Tapping a row toggles it: a checked id is removed, otherwise the id is
                    // added.
                    if (selectedLocationIds.contains(location.getLocationId())) {
                        deselectLocation(location.getLocationId());
                    } else {
                        selectLocation(location.getLocationId());
                    }
                }
            }
        });

        // Only pull-up is used, to fetch the next page; pull-down does nothing.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index is advanced before the fetch, so the query starts at the next
                // offset.
                pageIndex = pageIndex + 1;
                loadMoreLocations();
            }
        });

        // The header is added before loadLocations sets the adapter. Because it is the last header
        // added, its position is the header count minus one.
        View headerView = createHeaderView();
        listView.getRefreshableView().addHeaderView(headerView);
        firstItemPosition = listView.getRefreshableView().getHeaderViewsCount() - 1;

        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(createPopupWindow(buildApartmentPopupView()), apartmentPopupType);
            }
        });
        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A floor list needs an apartment, so without one the user is asked to pick the
                // apartment first, using its display name.
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                showPopupWindow(createPopupWindow(buildFloorPopupView()), floorPopupType);
            }
        });
        loadLocations();
    }

    /**
     * Removal works by value on the Long id. The InspectionLocation is matched by its primitive id
     * rather than by Long identity, and only the first match is removed.
     */
    private void deselectLocation(Long locationId) {
        selectedLocationIds.remove(locationId);
        locationAdapter.setSelectedLocationIds(selectedLocationIds);
        for (int i = 0; i < selectedLocations.size(); i++) {
            if (selectedLocations.get(i).getLocationId().longValue() == locationId.longValue()) {
                selectedLocations.remove(i);
                return;
            }
        }
    }

    /**
     * Adds a minimal InspectionLocation holding only the id, then refreshes the adapter so the row
     * shows as checked.
     */
    private void selectLocation(Long locationId) {
        selectedLocationIds.add(locationId);
        InspectionLocation inspectionLocation = new InspectionLocation();
        inspectionLocation.setLocationId(locationId);
        selectedLocations.add(inspectionLocation);
        locationAdapter.setSelectedLocationIds(selectedLocationIds);
    }

    /**
     * The popup is built once and reused by swapping its content. Setting it focusable with a
     * background drawable lets outside touches and the back key dismiss it.
     */
    protected PopupWindow createPopupWindow(View popupView) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(popupView);
        }
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return popupWindow;
    }

    /**
     * createPopupWindow returns the shared instance, so the argument is normally the same object
     * already held. If it is showing and the same type is requested, it is closed. If a different
     * type is requested, it is closed and reopened with the new content. Otherwise it opens under
     * the filter bar.
     */
    protected void showPopupWindow(PopupWindow popupWindow, int popupType) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (this.currentPopupType == popupType) {
                this.popupWindow.dismiss();
            } else {
                this.popupWindow.dismiss();
                this.popupWindow = popupWindow;
                this.popupWindow.showAsDropDown(queryConditionLayout);
            }
        } else {
            this.popupWindow = popupWindow;
            this.popupWindow.showAsDropDown(queryConditionLayout);
        }
        this.currentPopupType = popupType;
    }

    /**
     * Lists the building's apartments with the current one marked. A pick updates both the bar and
     * the header labels, resets the floor label and selection, returns to page 0 and reloads, so
     * the filter drops to apartment level.
     */
    private View buildApartmentPopupView() {
        View apartmentPopupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        final BuildingApartmentAdapter apartmentAdapter = new BuildingApartmentAdapter(getApplicationContext(), apartments);
        ListView apartmentListView = (ListView) apartmentPopupView.findViewById(R.id.apartment_list);
        apartmentAdapter.setSelectedApartment(selectedApartment);
        apartmentListView.setAdapter(apartmentAdapter);
        apartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedApartment = apartmentAdapter.getApartments().get(position);
                apartmentNameView.setText(selectedApartment.getApartmentName());
                headerApartmentNameView.setText(selectedApartment.getApartmentName());

                floorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                headerFloorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
                selectedFloor = null;
                pageIndex = 0;
                popupWindow.dismiss();
                loadLocations();
            }
        });
        return apartmentPopupView;
    }

    /**
     * Reuses the apartment popup layout and its list id for floors. The caller must ensure
     * selectedApartment is set, because its id is dereferenced here.
     */
    private View buildFloorPopupView() {
        View floorPopupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popview_select_apartment, null);
        List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(selectedApartment.getApartmentId());
        final BuildingFloorAdapter floorAdapter = new BuildingFloorAdapter(getApplicationContext(), floors);
        ListView floorListView = (ListView) floorPopupView.findViewById(R.id.apartment_list);
        floorAdapter.setSelectedFloor(selectedFloor);
        floorListView.setAdapter(floorAdapter);
        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a floor narrows the filter below the apartment and restarts paging from
                // the first page.
                selectedFloor = floorAdapter.getFloors().get(position);
                floorNameView.setText(selectedFloor.getFloorName());
                headerFloorNameView.setText(selectedFloor.getFloorName());
                popupWindow.dismiss();
                pageIndex = 0;
                loadLocations();
            }
        });
        return floorPopupView;
    }

    /**
     * The filter applies the narrowest choice present: floor, then apartment, then the whole
     * building. A full page of 20 or more rows enables pull-up, because more rows may follow. A
     * shorter page means this is the last page and pull-up is turned off. The adapter is created
     * once with the selected ids; after that only its rows are replaced.
     */
    private void loadLocations() {
        int startPosition = pageIndex * PAGE_SIZE;
        if (selectedFloor != null) {
            locations = BuildingManager.getInstance().getLocationPageByFloorId(selectedFloor.getFloorId(), startPosition, PAGE_SIZE);
        } else if (selectedApartment != null) {
            locations = BuildingManager.getInstance().getLocationPageByApartmentId(selectedApartment.getApartmentId(), startPosition, PAGE_SIZE);
        } else {
            locations = BuildingManager.getInstance().getLocationPageByBuildingId(buildingId, startPosition, PAGE_SIZE);
        }
        if (locations != null && locations.size() >= PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (locationAdapter == null) {
            locationAdapter = new ApartmentMultiSelectAdapter(SelectInspectionLocationActivity.this, locations);
            locationAdapter.setSelectedLocationIds(selectedLocationIds);
            listView.setAdapter(locationAdapter);
        } else {
            locationAdapter.setLocations(locations);
        }
    }

    /**
     * Runs the same narrowest-filter query at the advanced offset and appends any rows to the
     * current list before handing it back to the adapter.
     */
    private void loadMoreLocations() {
        int startPosition = pageIndex * PAGE_SIZE;
        List<Location> moreLocations;
        if (selectedFloor != null) {
            moreLocations = BuildingManager.getInstance().getLocationPageByFloorId(selectedFloor.getFloorId(), startPosition, PAGE_SIZE);
        } else if (selectedApartment != null) {
            moreLocations = BuildingManager.getInstance().getLocationPageByApartmentId(selectedApartment.getApartmentId(), startPosition, PAGE_SIZE);
        } else {
            moreLocations = BuildingManager.getInstance().getLocationPageByBuildingId(buildingId, startPosition, PAGE_SIZE);
        }
        if (moreLocations != null && moreLocations.size() > 0) {
            locations.addAll(moreLocations);
        }
        if (locationAdapter == null) {
            locationAdapter = new ApartmentMultiSelectAdapter(SelectInspectionLocationActivity.this, locations);
            listView.setAdapter(locationAdapter);
        } else {
            locationAdapter.setLocations(locations);
        }
        // The fetched page is copied to a final local so the delayed task can check whether it was
        // the last page.
        final List<Location> result = moreLocations;
        // Completion is deferred by 300 ms, after the refresh callback has returned. A short or
        // null page then disables pull-up and shows a no-more-data toast. For example, 47 rows
        // load as 20, 20 and 7, and the toast appears after the third pull.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if (result == null || result.size() < PAGE_SIZE) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_more_data));
                }
            }
        }, 300);

    }

    /**
     * Builds the in-list copy of the filter bar. Its buttons open the same popups as the pinned
     * bar, with the same apartment-first check, and the popup handlers update its labels together
     * with the pinned bar's.
     */
    private View createHeaderView() {
        View headerView = this.getLayoutInflater().inflate(R.layout.activity_select_location_header, null);
        headerApartmentButton = (RelativeLayout) headerView.findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) headerView.findViewById(R.id.header_floor_button);
        headerApartmentNameView = (TextView) headerView.findViewById(R.id.header_apartment_name);
        headerFloorNameView = (TextView) headerView.findViewById(R.id.header_floor_name);

        headerApartmentNameView.setText(StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) :
                EwinApplication.getApartmentShowName());
        headerFloorNameView.setText(StringUtils.isEmpty(EwinApplication.getFloorShowName()) ? getString(R.string.floor) :
                EwinApplication.getFloorShowName());
        headerApartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(createPopupWindow(buildApartmentPopupView()), apartmentPopupType);
            }
        });
        headerFloorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedApartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                    return;
                }
                showPopupWindow(createPopupWindow(buildFloorPopupView()), floorPopupType);
            }
        });
        return headerView;
    }
}
