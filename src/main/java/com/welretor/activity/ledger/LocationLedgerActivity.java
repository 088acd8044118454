/*
 * Shows a paged list of locations with their counts, filtered by a building chosen in the title
 * bar and by an apartment, floor and location chosen from one reusable drop-down popup. Every
 * selection change is written into a single EquipmentQueryCondition, and reloads and next-page
 * loads run that query on a new thread. Each load posts a LocationLedgerEvent, which the
 * main-thread handler applies to the adapter. Selections cascade downward: a floor needs an
 * apartment, a location needs a floor, and changing a higher level drops lower picks that no
 * longer belong to it. The nested activity lists keep-watch records for one location, fetching
 * pages through RecordDownloader and routing the results back through
 * KeepWatchLocationRecordEvent.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.keepwatch.KeepWatchRecordDetailActivity;
import com.welretor.adapter.ApartmentFilterAdapter;
import com.welretor.adapter.ApartmentSingleSelectAdapter;
import com.welretor.adapter.FloorFilterAdapter;
import com.welretor.adapter.KeepWatchRecordAdapter;
import com.welretor.adapter.LocationLedgerAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Floor;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.Location;
import com.welretor.event.KeepWatchLocationRecordEvent;
import com.welretor.event.LocationLedgerEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.RecordDownloader;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationLedgerActivity extends BaseActivity {
  /**
   * Read from the "location_id" extra; 0 means no id was passed, in which case the serializable
   * building, apartment, floor and location extras are used as they are.
   */
  private long locationId;
  private PullToRefreshListView listView;
  private Building building;
  private LocationLedgerAdapter locationAdapter;
  /**
   * Shared filter and paging state for every location query; unselected levels are written as 0L,
   * and the offset is pageOffset * pageSize.
   */
  private EquipmentQueryCondition queryCondition;
  private int pageSize = 10;
  /**
   * Zero-based page index; for example, the second pull-up sets it to 2, giving offset 2 * 10 = 20
   * with limit 10.
   */
  private int pageOffset = 0;
  private String buildingLabel;
  private String apartmentLabel;
  private String floorLabel;
  private String locationLabel;
  /**
   * Format string filled with a level label when a lower selector is tapped before its parent is
   * chosen.
   */
  private String selectFormat;
  private TextView apartmentNameView;
  private TextView floorNameView;
  private TextView locationNameView;
  /**
   * Current apartment, floor and location selection; null means that level is not chosen.
   */
  private Apartment apartment;
  private Floor floor;
  private Location location;
  /**
   * One PopupWindow reused for all three selector lists; getOrCreatePopup swaps its content view.
   */
  private PopupWindow selectorPopup;
  private final int SELECTOR_APARTMENT = 0;
  private final int SELECTOR_FLOOR = 1;
  private final int SELECTOR_LOCATION = 2;
  private final int SELECTOR_NONE = 3;
  private  View apartmentButton;
  private  View floorButton;
  private View locationButton;
  /**
   * Which selector the popup last showed, so that tapping the same button again closes it instead
   * of reopening it.
   */
  private int popupType = SELECTOR_APARTMENT;
  /**
   * Set while a next-page thread is running so that repeated pull-ups start only one; cleared by
   * onLocationsLoaded or onLoadDone.
   */
  private boolean loading = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectFormat = getString(R.string.plz_select_format);
    setContentView(R.layout.activity_location_ledger);
    // Registered before loadInitialData so that events posted by the load threads reach onEvent;
    // onDestroy unregisters it.
    EventBus.getDefault().register(this);
    locationId = getIntent().getLongExtra("location_id",0);
    // Starts at offset 0 * 10 = 0 with limit 10.
    queryCondition = new EquipmentQueryCondition(pageOffset * pageSize, pageSize);
    queryCondition.setInStatus(new int[]{0, 1});
    // These extras are only fallbacks; loadInitialData replaces all four when a nonzero locationId
    // was passed.
    location = (Location) getIntent().getSerializableExtra("location");
    floor = (Floor) getIntent().getSerializableExtra("floor");
    apartment = (Apartment) getIntent().getSerializableExtra("apartment");
    building = (Building) getIntent().getSerializableExtra("building");
    buildingLabel = EwinApplication.getBuildingShowName();
    apartmentLabel = EwinApplication.getApartmentShowName();
    floorLabel = EwinApplication.getFloorShowName();
    locationLabel = EwinApplication.getLocationShowName();
    loadInitialData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(LocationLedgerActivity.class.getSimpleName());
  }

  private void initTitleBar() {
    final CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
    titleView.setLeftOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PageNavigator.finishActivitySlide(LocationLedgerActivity.this);
      }
    });
    titleView.setTitleText(R.string.location_ledger);
    // The building switcher appears only when a building is known; loadInitialData calls initViews
    // only in that case.
    if (building != null) {
      titleView.setRightText(building.getBuildingName());
      titleView.setRightTextIconRight(R.drawable.icon_arrow_bottom);
      titleView.setRightOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
          // With no buildings the tap does nothing.
          if (buildings.size() > 0) {
            final SelectBuildingDialog selectBuildingDialog = new SelectBuildingDialog(LocationLedgerActivity.this, R.style.listview_AlertDialog_style, buildings);
            selectBuildingDialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
              @Override
              public void onItemSelected(int selectedIndex, Building selectedBuilding) {
                // Choosing the building that is already current does nothing and leaves the dialog
                // open.
                if (building == null || !building.getBuildingId().equals(selectedBuilding.getBuildingId())) {
                  building = selectedBuilding;
                  location = null;
                  floor = null;
                  apartment = null;
                  titleView.setRightText(selectedBuilding.getBuildingName());
                  // Clears the lower selections in the query, starts a reload for the new
                  // building, then refreshes the labels to their defaults.
                  resetSelectionAndQuery();
                  applySelectionToQuery();
                  selectBuildingDialog.dismiss();
                }
              }

              @Override
              public void onCancel() {
              }
            });

            selectBuildingDialog.setSelectedBuilding(building);
            selectBuildingDialog.setCanceledOnTouchOutside(true);
            selectBuildingDialog.setCancelable(true);
            selectBuildingDialog.show();
          }
        }
      });
    }
  }

  private void loadInitialData() {
    // A passed location id takes precedence: all four levels are resolved from it, and if any of
    // them is missing the screen closes with a "no data" toast.
    if (locationId != 0) {
      building = BuildingManager.getInstance().getBuildingOfLocation(locationId);
      location = BuildingManager.getInstance().getLocation(locationId);
      floor = BuildingManager.getInstance().getFloorOfLocation(locationId);
      apartment = BuildingManager.getInstance().getApartmentOfLocation(locationId);
      if (building == null || apartment == null || floor == null || location == null) {
        ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_data));
        finish();
        return;
      }
    }
    // Without a building nothing can be queried, so an error naming the building label (or its
    // default) is shown and the screen closes.
    if (building == null) {
      ToastHelper.showToastDefault(getApplicationContext(), String.format(getString(R.string.query_data_info_error_format),
              StringUtils.isEmpty(buildingLabel) ? getString(R.string.building) : buildingLabel));
      PageNavigator.finishActivitySlide(this);
    } else {
      queryCondition.setBuildingId(building.getBuildingId());
      initViews();
    }
  }

  private void initViews() {
    initTitleBar();
    initListView();
  }

  private void initListView() {
    listView = (PullToRefreshListView) findViewById(R.id.equipment_list);
    // Must run before the first query because bindSelectorClicks writes the preselected apartment,
    // floor and location ids into queryCondition.
    bindSelectorViews();
    long begin = System.currentTimeMillis();
    // The first page is queried synchronously on the main thread; later reloads use background
    // threads.
    List<Location> locations = BuildingManager.getInstance().getLocationsWithCounts(queryCondition);
    // An empty result is given one blank Location so the adapter still has a row; reloadLocations
    // does the same.
    if (locations.size() == 0) {
      locations.add(new Location());
    }
    long end = System.currentTimeMillis();
    Log.d("locationQuery","init location,consume time:"+(end-begin));
    locationAdapter = new LocationLedgerAdapter(this,locations);
    listView.setAdapter(locationAdapter);
    // Pull-down does nothing here; only pull-up pages forward.
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //加载下一页
        loadNextPage();
      }
    });
  }
  private void bindSelectorViews() {
    apartmentNameView = (TextView) findViewById(R.id.apartment_name);
    floorNameView = (TextView) findViewById(R.id.floor_name);
    locationNameView = (TextView) findViewById(R.id.location_name);
    apartmentButton = findViewById(R.id.apartment_button);
    floorButton = findViewById(R.id.floor_button);
    locationButton = findViewById(R.id.location_button);
    // Each selector shows its configured level name, falling back to a built-in string when that
    // name is empty.
    apartmentNameView.setText(StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel);
    floorNameView.setText(StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel);
    locationNameView.setText(StringUtils.isEmpty(locationLabel) ? getString(R.string.location) : locationLabel);

    bindSelectorClicks();
  }
  private void bindSelectorClicks() {
    // Preselected levels from the intent show their own names instead of the level labels.
    if (location != null) {
      locationNameView.setText(location.getLocationName());
    }
    if (apartment != null) {
      apartmentNameView.setText(apartment.getApartmentName());
    }
    if (floor != null) {
      floorNameView.setText(floor.getFloorName());
    }

    apartmentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSelectorPopup(getOrCreatePopup(buildApartmentPopup()), apartmentButton, SELECTOR_APARTMENT);
      }
    });

    floorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A floor list needs a parent apartment, so the user is told to pick the apartment first.
        if (apartment == null) {
          ToastHelper.showToastDefault(getApplicationContext(), String.format(selectFormat,
                  StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel));
          return;
        }
        showSelectorPopup(getOrCreatePopup(buildFloorPopup()), floorButton, SELECTOR_FLOOR);
      }
    });

    locationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Likewise, locations are listed per floor, so a floor must be chosen first.
        if (floor == null) {
          ToastHelper.showToastDefault(getApplicationContext(), String.format(selectFormat,
                  StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel));
          return;
        }
        showSelectorPopup(getOrCreatePopup(buildLocationPopup()), locationButton, SELECTOR_LOCATION);
      }
    });

    // Writes the preselected ids into the query and settles the labels before initListView runs
    // its first query.
    applySelectionToQuery();
  }
  /**
   * For each level, shows the selected name, otherwise the configured label, otherwise the default
   * string.
   */
  private void refreshSelectorLabels() {
    if (apartment != null) {
      apartmentNameView.setText(apartment.getApartmentName());
    } else {
      apartmentNameView.setText(StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel);
    }

    if (floor != null) {
      floorNameView.setText(floor.getFloorName());
    } else {
      floorNameView.setText(StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel);
    }

    if (location != null) {
      locationNameView.setText(location.getLocationName());
    } else {
      locationNameView.setText(StringUtils.isEmpty(locationLabel) ? getString(R.string.location) : locationLabel);
    }
  }
  /**
   * Maps each unselected level to 0L, then keeps the labels in step with the query.
   */
  private void applySelectionToQuery() {
    queryCondition.setApartmentId(apartment == null ? 0L : apartment.getApartmentId());
    queryCondition.setFloorId(floor == null ? 0L : floor.getFloorId());
    queryCondition.setLocationId(location == null ? 0L : location.getLocationId());
    refreshSelectorLabels();
  }
  /**
   * Zeroes the lower filters and starts a background reload; the final applySelectionToQuery
   * rewrites the ids from the fields, which the building switch has already nulled.
   */
  private void resetSelectionAndQuery() {
    if (building != null) {
      queryCondition.setBuildingId(building.getBuildingId());
    }
    queryCondition.setApartmentId(0L);
    queryCondition.setFloorId(0L);
    queryCondition.setLocationId(0L);
    reloadLocations();
    applySelectionToQuery();
  }
  /**
   * If the popup is showing, tapping the same selector closes it. Because getOrCreatePopup returns
   * the same window once it exists, a different selector dismisses that window and shows it again
   * under the new anchor. Otherwise the window is shown fresh.
   */
  private void showSelectorPopup(PopupWindow popupWindow, View anchor, int type) {
    if (selectorPopup != null && selectorPopup.isShowing()) {
      if (popupType == type) {
        selectorPopup.dismiss();
      } else {
        selectorPopup.setAnimationStyle(R.style.EquipmentManagePopAnim);
        selectorPopup.dismiss();
        selectorPopup = popupWindow;
        selectorPopup.showAsDropDown(anchor);
      }
    } else {
      selectorPopup = popupWindow;
      selectorPopup.setAnimationStyle(R.style.EquipmentManagePopAnim);
      selectorPopup.showAsDropDown(anchor);
    }
    // Recorded even when the tap only closed the popup; isShowing is then false, so the next tap
    // opens it again.
    popupType = type;
  }
  private View buildApartmentPopup() {
    View popView = inflatePopupLayout();
    // Lists only the apartments of the current building.
    final List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(building.getBuildingId());
    ApartmentSingleSelectAdapter adapter = new ApartmentSingleSelectAdapter(this, apartments);
    adapter.setSelectedApartment(apartment);
    ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is not backed by the list, since items sit at position - 1. Tapping it clears the
        // apartment and every level below it.
        if (position == 0) {
          apartment = null;
          floor = null;
          location = null;
          // The QR code filter is cleared whenever the apartment is cleared or changes to a
          // different one.
          queryCondition.setQrcodeId(null);
        } else {
          Apartment selected = apartments.get(position - 1);
          if (apartment == null || apartment.getApartmentId() != selected.getApartmentId()) {
            queryCondition.setQrcodeId(null);
          }
          apartment = selected;
          // The current floor is kept only if it belongs to the new apartment; otherwise the floor
          // and its location are both dropped.
          if (floor != null && floor.getApartmentId() != apartment.getApartmentId()) {
            floor = null;
            if (location != null) {
              location = null;
            }
          }
        }
        // Dismiss first, then push the new ids into the query and labels, then reload page one
        // with the new filter.
        selectorPopup.dismiss();
        applySelectionToQuery();
        reloadLocations();
      }
    });
    return popView;
  }

  private View buildFloorPopup() {
    View popView = inflatePopupLayout();
    // The apartment is non-null here because floorButton refuses to open this popup without one.
    final List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(apartment.getApartmentId());
    FloorFilterAdapter adapter = new FloorFilterAdapter(this, floors);
    adapter.setSelectedFloor(floor);
    ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 clears the floor and the location under it.
        if (position == 0) {
          floor = null;
          location = null;
          queryCondition.setQrcodeId(null);
        } else {
          Floor selected = floors.get(position - 1);
          if (floor == null || floor.getFloorId() != selected.getFloorId()) {
            queryCondition.setQrcodeId(null);
          }
          floor = selected;
          // The current location survives only if it lies on the newly chosen floor.
          if (location != null && location.getFloorId() != floor.getFloorId()) {
            location = null;
          }
        }
        selectorPopup.dismiss();
        applySelectionToQuery();
        reloadLocations();
      }
    });
    return popView;
  }

  private View buildLocationPopup() {
    View popView = inflatePopupLayout();
    // The floor is non-null here because locationButton checks it before building this popup.
    final List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(floor.getFloorId());
    ApartmentFilterAdapter adapter = new ApartmentFilterAdapter(this, locations);
    adapter.setSelectedLocation(location);
    ListView listView = (ListView) popView.findViewById(R.id.apartment_list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
          location = null;
          queryCondition.setQrcodeId(null);
        } else {
          Location selected = locations.get(position - 1);
          // The ids are compared through longValue, so equal ids in different Long objects count
          // as the same location.
          if (location == null || location.getLocationId().longValue() != selected.getLocationId().longValue()) {
            queryCondition.setQrcodeId(null);
          }
          location = selected;
        }
        selectorPopup.dismiss();
        applySelectionToQuery();
        reloadLocations();
      }
    });
    return popView;
  }
  private View inflatePopupLayout() {
    // All three selectors inflate this same layout and use its apartment_list ListView.
    return getLayoutInflater().inflate(R.layout.popview_select_apartment, null);
  }

  /**
   * The first call creates the window from the given view; later calls only replace the content of
   * the existing window.
   */
  private PopupWindow getOrCreatePopup(View popView) {
    if (selectorPopup == null) {
      selectorPopup = PictureViewUtil.createPopupWindow(popView);
    } else {
      selectorPopup.setContentView(popView);
    }
    return selectorPopup;
  }
  private void loadNextPage() {
    // Drops pull-ups that arrive while a page is still loading.
    if(loading) {
      return;
    }
    loading = true;
    new Thread(){
      @Override
      public void run() {
        // Advances the page before querying; for example, the first pull-up reads offset 1 * 10 =
        // 10 with limit 10.
        pageOffset++;
        queryCondition.setOffset(pageOffset * pageSize);
        queryCondition.setLimit(pageSize);
        List<Location> locations = BuildingManager.getInstance().getLocationsWithCounts(queryCondition);
        // An empty page means everything has been loaded (code 110); otherwise the rows are sent
        // with code 111 to be appended.
        if(locations.size() == 0){
          EventBus.getDefault().post(new LocationLedgerEvent(110));
        } else {
          EventBus.getDefault().post(new LocationLedgerEvent(111, locations));
        }
      }
    }.start();
  }

  /**
   * Runs on the main thread so that adapter and list updates from the worker threads happen on the
   * UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(LocationLedgerEvent event) {
    switch (event.getEventType()) {
      case 111:
        onLocationsLoaded((List<Location>) event.getValue());
        break;
      case 110:
        onLoadDone();
        break;
      case 112:
        showReloadedLocations((List<Location>) event.getValue());
        break;
      default:
        break;
    }
  }

  /**
   * 追加下一页数据
   */
  public void onLocationsLoaded(List<Location> locations) {
    // Clearing the flag lets the next pull-up start another page.
    loading = false;
    locationAdapter.addLocations(locations);
    // Stops the pull-up indicator that started the load.
    listView.onRefreshComplete();
  }

  /**
   * 已加载全部
   */
  public void onLoadDone() {
    // Resets the same guard when the last page has been passed, so pulling again queries once
    // more.
    loading = false;
    ToastHelper.showToastDefault(getApplication(), getString(R.string.load_done));
    listView.onRefreshComplete();
  }

  /**
   * 显示重新加载的数据
   */
  private void showReloadedLocations(List<Location> locations){
    // Replaces the whole list with page one of the current query.
    locationAdapter.setLocations(locations);
  }

  /**
   * 重新加载
   */
  public void reloadLocations(){
    new Thread(){
      @Override
      public void run() {
        long begin = System.currentTimeMillis();
        // A reload always restarts from page one, offset 0; the limit set earlier is left as it
        // is.
        pageOffset = 0;
        queryCondition.setOffset(pageOffset * pageSize);
        List<Location> locations = BuildingManager.getInstance().getLocationsWithCounts(queryCondition);
        Log.d("LocationQuery","query Location :"+(System.currentTimeMillis()-begin));
        if(locations.size() == 0){
          locations.add(new Location());
        }
        // Code 112 makes onEvent replace the adapter contents instead of appending.
        EventBus.getDefault().post(new LocationLedgerEvent(112,locations));
      }
    }.start();
  }

  /**
   * 巡更记录
   */
  public static class LocationKeepWatchRecordActivity extends BaseLocationRecordActivity {
    /**
     * Page size for remote record requests.
     */
    private static final int PAGE_SIZE = 10;
    private KeepWatchRecordAdapter adapter;
    /**
     * One-based page number for RecordDownloader; a refresh resets it to 1 and each load-more
     * advances it before the request.
     */
    private int pageIndex = 1;

    @Override
    protected String getTitleText() {
      return getString(R.string.location_keep_watch_record);
    }

    @Override
    protected void loadData() {
      // The first list comes from KeepWatchService for this location, with 0 as its second
      // argument.
      List<KeepWatchRecord> records = KeepWatchService.getInstance().getRecordPageWithExecutor(locationId, 0);
      adapter = new KeepWatchRecordAdapter(records, this);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The pull-to-refresh list has header views ahead of the data, so they are subtracted;
          // the range check ignores taps on headers and footers.
          int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
          if (realPosition > -1 && realPosition < adapter.getCount()) {
            KeepWatchRecord record = (KeepWatchRecord) adapter.getItem(realPosition);
            Intent detail = new Intent(getApplicationContext(), KeepWatchRecordDetailActivity.class);
            // The tapped record is handed to the detail screen under "keep_watch_record".
            detail.putExtra("keep_watch_record", record);
            PageNavigator.startActivitySlide(LocationKeepWatchRecordActivity.this, detail);
          }
        }
      });
      listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
          refreshRecords();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          loadMoreRecords();
        }
      });
    }

    @Override
    protected void registerEvents() {
      EventBus.getDefault().register(this);
    }

    @Override
    protected void unregisterEvents() {
      EventBus.getDefault().unregister(this);
    }

    /**
     * Pull-down refetches page 1; success posts code 114 and failure posts code 113.
     */
    private void refreshRecords() {
      pageIndex = 1;
      RecordDownloader.getKeepWatchRecordsByLocation(locationId, pageIndex, PAGE_SIZE, new RecordDownloader.KeepWatchRecordCallback() {
        @Override
        public void onSuccess(List<KeepWatchRecord> records) {
          EventBus.getDefault().post(new KeepWatchLocationRecordEvent(114, records));
        }

        @Override
        public void onFailure(int retCode, String msg) {
          EventBus.getDefault().post(new KeepWatchLocationRecordEvent(113));
        }
      });
    }

    /**
     * Pull-up asks for the next page; success posts code 111 and failure posts code 112.
     */
    private void loadMoreRecords() {
      pageIndex++;
      RecordDownloader.getKeepWatchRecordsByLocation(locationId, pageIndex, PAGE_SIZE, new RecordDownloader.KeepWatchRecordCallback() {
        @Override
        public void onSuccess(List<KeepWatchRecord> records) {
          EventBus.getDefault().post(new KeepWatchLocationRecordEvent(111, records));
        }

        @Override
        public void onFailure(int retCode, String msg) {
          EventBus.getDefault().post(new KeepWatchLocationRecordEvent(112));
        }
      });
    }

    /**
     * Reached on code 111, the load-more success, and appends the page to the list.
     */
    public void onRecordsLoaded(List<KeepWatchRecord> records) {
      adapter.addRecords(records);
      listView.onRefreshComplete();
    }

    /**
     * Reached on code 112, a failed load-more; shows the network tip and stops the spinner.
     */
    public void onRecordsError() {
      ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
      listView.onRefreshComplete();
    }

    /**
     * Reached on code 114, the refresh success, and replaces the list with page 1.
     */
    public void onMoreRecordsLoaded(List<KeepWatchRecord> records) {
      adapter.setRecords(records);
      listView.onRefreshComplete();
    }

    /**
     * Reached on code 113, a failed refresh, with the same tip and spinner stop.
     */
    public void onMoreRecordsError() {
      ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
      listView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
      super.onResume();
      // Paired with onPageEnd in onPause so the analytics page time covers only the visible
      // period.
      MobclickAgent.onPageStart(LocationKeepWatchRecordActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(LocationKeepWatchRecordActivity.class.getSimpleName());
    }

    /**
     * Delivered on the main thread because the RecordDownloader callbacks post these events and
     * the handlers update the adapter and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepWatchLocationRecordEvent event) {
      switch (event.getEventType()) {
        case 111:
          onRecordsLoaded(event.getRecords());
          break;
        case 112:
          onRecordsError();
          break;
        case 113:
          onMoreRecordsError();
          break;
        case 114:
          onMoreRecordsLoaded(event.getRecords());
          break;
        default:
          break;
      }
    }
  }
}
