/*
 * Shows an equipment ledger for one building: a header with location text and counts, filter tabs
 * for apartment, floor, location and equipment type, and a paged list of equipment types. The
 * starting scope comes from a qrcode id extra, a location id extra, or the first known building,
 * in that order of priority. One shared EquipmentQueryCondition holds every filter. Each filter
 * change writes it through updateLocationCondition, which recounts the header, and then
 * reloadEquipmentTypes queries the first page on a worker thread. List pages and the mission count
 * come back as EquipmentLedgerEvent posts that onEvent handles on the main thread, so the activity
 * must be registered on the EventBus before any query starts.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.MatchMissionListActivity;
import com.welretor.adapter.ApartmentFilterAdapter;
import com.welretor.adapter.ApartmentSingleSelectAdapter;
import com.welretor.adapter.EquipmentTypeAdapter;
import com.welretor.adapter.EquipmentTypeGridAdapter;
import com.welretor.adapter.FloorFilterAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.callback.EquipmentListCallback;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.EquipmentLedgerEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.GlideUtil;
import com.welretor.util.MissionLoader;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentLedgerActivity extends BaseActivity {
   private static String TAG = EquipmentLedgerActivity.class.getSimpleName();
   /**
    * Event id reported to the analytics agent each time the screen is created.
    */
   private static String PAGE_EVENT_ID = "EquipmentLedger";
   private static org.apache.log4j.Logger LOGGER = Logger.getLogger(TAG);

   private CommonTitleView titleView;
   private View apartmentButton;
   private View floorButton;
   private View locationButton;
   private View equipmentTypesButton;
   private View locationInfoView;
   private TextView apartmentNameView;
   private TextView floorNameView;
   private TextView locationNameView;
   private TextView equipmentTypeView;
   private ImageView buildingImageView;
   private TextView buildingNameView;
   private TextView apartmentCountView;
   private TextView floorCountView;
   private TextView locationCountView;
   private TextView equipmentCountView;
   private TextView qrcodeCountView;
   private TextView equipmentLocationView;
   private View newMissionTips;
   private TextView missionCountText;
   private TextView scanQrcodeTip;

   private PullToRefreshListView pullRefreshList;
   private PopupWindow popupWindow;
   private EquipmentTypeAdapter equipmentTypeListAdapter;
   private EquipmentTypeGridAdapter equipmentTypeSelectAdapter;

   /**
    * The current scope, from the top level down. A null level means no limit at that level, and
    * updateLocationCondition turns it into id 0 in the query condition.
    */
   private Building building;
   private Apartment apartment;
   private Floor floor;
   private Location location;

   /**
    * Display names for each level, read from the application. Wherever one is empty, the code
    * falls back to a string resource.
    */
   private String buildingLabel;
   private String apartmentLabel;
   private String floorLabel;
   private String locationLabel;

   private ProgressDialogUtil progressDialog;

   /**
    * Zero means no location was passed, because 0L is the default given to getLongExtra.
    */
   private long initialLocationId;
   /**
    * When not empty, this takes priority over the location filters for the list, the counts and
    * the mission lookup. Each filter pick that changes the scope clears it.
    */
   private String qrcodeId;


   /**
    * The selected equipment types, keyed by int. The grid adapter receives this array, and on
    * confirm it is replaced by the adapter's own selection.
    */
   private SparseArray<EquipmentType> selectedEquipmentTypes;
   private EquipmentQueryCondition queryCondition;

   /**
    * The offset is pageIndex * pageSize. For example, page 2 gives offset 20 with the size of 10.
    */
   private int pageIndex = 0;
   private int retryCount = 0;
   private int pageSize = 10;

   /**
    * Tab ids let showPopupWindow tell a second tap on the same button, which closes the popup,
    * from a tap on another button, which swaps it.
    */
   private final int TAB_APARTMENT = 0;
   private final int TAB_FLOOR = 1;
   private final int TAB_LOCATION = 2;
   private final int TAB_EQUIPMENT_TYPE = 3;
   private int currentPopupTab = TAB_APARTMENT;

   /**
    * Set while a pull-up load is running, so overlapping pull-ups are ignored.
    * appendEquipmentTypes and onLoadEmpty clear it again.
    */
   private boolean loadingMore;
   /**
    * Format with one placeholder for a level name, used for the hint shown when a parent level has
    * not been picked yet.
    */
   private String selectFormat;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_equipment_ledger);
      MobclickAgent.onEvent(getApplicationContext(), PAGE_EVENT_ID);
      selectFormat = getString(R.string.plz_select_format);
      EventBus.getDefault().register(this);
      // Allows up to three remote qrcode lookups before resolveTargetLocation gives up.
      retryCount = 3;
      qrcodeId = getIntent().getStringExtra("qrcode_id");
      initialLocationId = getIntent().getLongExtra("location_id", 0L);
      // The condition starts at offset 0 with a limit of pageSize, which is the first page.
      queryCondition = new EquipmentQueryCondition(pageIndex * pageSize, pageSize);
      // Every query on this screen is limited to in-status values 0 and 1.
      queryCondition.setInStatus(new int[]{0, 1});
      progressDialog = new ProgressDialogUtil(this);
      selectedEquipmentTypes = new SparseArray<>();
      loadingMore = false;
      buildingLabel = EwinApplication.getBuildingShowName();
      apartmentLabel = EwinApplication.getApartmentShowName();
      floorLabel = EwinApplication.getFloorShowName();
      locationLabel = EwinApplication.getLocationShowName();
      // Resolves the building and lower levels and builds the views. If resolution fails, the
      // activity finishes and no views are built.
      resolveTargetLocation();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Unregisters so that events from worker threads still running are not delivered to a
      // destroyed activity.
      EventBus.getDefault().unregister(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The mission count is reloaded every time the screen returns to the front, for example
      // after coming back from the mission list.
      refreshMissionCount();
   }

   @Override
   public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(EquipmentLedgerActivity.class.getSimpleName());

   }

   private void initTitleView() {
      titleView = (CommonTitleView) findViewById(R.id.title);
      titleView.setLeftOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            PageNavigator.finishActivitySlide(EquipmentLedgerActivity.this);
         }
      });
      titleView.setTitleText(R.string.equipment_ledger);
      // resolveTargetLocation calls initViews only when building is set, so the building picker is
      // always wired up once views exist.
      if (building != null) {
         titleView.setRightText(building.getBuildingName());
         titleView.setRightTextIconRight(R.drawable.icon_arrow_bottom);
         titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The building list is fetched again on each tap. If it is empty, nothing is shown.
               final List<Building> mBuildings = BuildingManager.getInstance().getAllBuildings();
               if (mBuildings.size() > 0) {
                  final SelectBuildingDialog dialog =
                        new SelectBuildingDialog(EquipmentLedgerActivity.this,R.style.listview_AlertDialog_style,mBuildings);
                  dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
                     @Override
                     public void onCancel() {

                     }

                     @Override
                     public void onItemSelected(int position, Building building) {
                        // Picking the building already shown returns early and leaves the dialog
                        // open.
                        if (EquipmentLedgerActivity.this.building != null
                              && EquipmentLedgerActivity.this.building.getBuildingId().equals(building.getBuildingId())) {
                           return;
                        } else {
                           // A new building makes every lower level and the qrcode invalid,
                           // because they belong to the old building.
                           EquipmentLedgerActivity.this.building = building;
                           location = null;
                           floor = null;
                           apartment = null;
                           qrcodeId = null;
                           queryCondition.setQrcodeId(null);
                           titleView.setRightText(building.getBuildingName());
                           // This sets the new building id, zeroes the lower ids, clears the type
                           // selection and reloads the list. updateLocationCondition then
                           // refreshes the header counts for the whole building.
                           resetConditionBelowBuilding();
                           updateLocationCondition();
                           updateBuildingImage();
                           // With no qrcode and location id 0, the worker posts a count of 0,
                           // which hides the mission tip.
                           refreshMissionCount();
                           dialog.dismiss();
                        }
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
    * Picks the scope from the qrcode, then the location id, then the first building. Any path that
    * cannot resolve a building shows a toast and finishes the activity.
    */
   private void resolveTargetLocation() {
      if (!StringUtils.isEmpty(qrcodeId)) {
         // The lookup uses local data first. A miss triggers a server fetch below.
         Location location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
         if (location == null) {
            // the qrcode is not known locally yet: fetch it from the server and try again
            if (retryCount > 0) {
               // queryQrcodeThenRetry calls back into this method after a successful fetch.
               // Starting from 3, this allows three fetches, and the fourth local miss reaches the
               // toast branch.
               retryCount--;
               queryQrcodeThenRetry();
               return;
            } else {
               ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_equipment_info_error));
               PageNavigator.finishActivitySlide(this);
               return;
            }
         } else {
            // The whole level chain is derived from the id of the matched location. The qrcode is
            // also set in the condition so that counts and the list are scoped to it.
            building = BuildingManager.getInstance().getBuildingByLocationId(location.getLocationId().longValue());
            this.location = BuildingManager.getInstance().getLocation(location.getLocationId());
            floor = BuildingManager.getInstance().getFloorByLocationId(location.getLocationId().longValue());
            apartment = BuildingManager.getInstance().getApartmentByLocationId(location.getLocationId().longValue());
            queryCondition.setQrcodeId(qrcodeId);
         }
      } else {
         // A location id passed in must resolve all four levels. If any one is missing, the screen
         // shows no-data and closes.
         if (initialLocationId != 0L) {
            building = BuildingManager.getInstance().getBuildingByLocationId(initialLocationId);
            location = BuildingManager.getInstance().getLocation(Long.valueOf(initialLocationId));
            floor = BuildingManager.getInstance().getFloorByLocationId(initialLocationId);
            apartment = BuildingManager.getInstance().getApartmentByLocationId(initialLocationId);
            if (building == null || apartment == null || floor == null || location == null) {
               ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_data));
               finish();
               return;
            }
         } else {
            // The default is the first building, with every lower level left null, meaning the
            // whole building.
            List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
            if (buildings.size() > 0) {
               building = buildings.get(0);
            } else {
               ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_data));
               finish();
               return;
            }
         }
      }
      // Only reachable as null on the qrcode path, when no building is found for the matched
      // location.
      if (building == null) {
         ToastHelper.showToastDefault(getApplicationContext(),
               String.format(getString(R.string.query_data_info_error_format),
                     StringUtils.isEmpty(buildingLabel) ? getString(R.string.building) : buildingLabel));
         PageNavigator.finishActivitySlide(this);
      } else {
         // The building id must be in the condition before initViews, because initListView runs
         // its first query straight away.
         queryCondition.setBuildingId(building.getBuildingId());
         initViews();
      }
   }

   private void initViews() {
      initTitleView();
      initListView();
   }


   private void initListView() {
      pullRefreshList = (PullToRefreshListView) findViewById(R.id.equipment_list);
      initHeaderView();
      long start = System.currentTimeMillis();
      // The first page is queried on the main thread here. Later reloads and pages run on worker
      // threads.
      List<EquipmentType> equipmentTypes = EquipmentManager.getInstance().listTypesByCondition(queryCondition);
      long finish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "init equipment,consume time:" + (finish - start));
      equipmentTypeListAdapter = new EquipmentTypeAdapter(this, equipmentTypes);
      pullRefreshList.setAdapter(equipmentTypeListAdapter);
      // Pull-down does nothing. Only pull-up loads more.
      pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
         @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
         }


         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMoreEquipment();
         }
      });
      pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count the header views. With the one header, a tap at position 1 maps
            // to adapter index 0.
            int adapterPosition = position - pullRefreshList.getRefreshableView().getHeaderViewsCount();
            // A tap on the header, or past the end of the list, gives an out-of-range index and is
            // ignored.
            if (adapterPosition < 0 || adapterPosition >= equipmentTypeListAdapter.getEquipmentTypes().size()) {
               return;
            } else {
               EquipmentType equipmentType = equipmentTypeListAdapter.getEquipmentTypes().get(adapterPosition);
               // the placeholder item of an empty result has no type id
               if (equipmentType.getEquipmentTypeId() == 0) {
                  return;
               } else {
                  // Only the levels that are set are passed on, so the next screen receives the
                  // same scope as this one. The tapped type is always passed.
                  Intent intent = new Intent(EquipmentLedgerActivity.this, EquipmentTypeLedgerGroupByLocationActivity.class);
                  if (EquipmentLedgerActivity.this.building != null) {
                     intent.putExtra("building", EquipmentLedgerActivity.this.building);
                  }
                  if (EquipmentLedgerActivity.this.apartment != null) {
                     intent.putExtra("apartment", EquipmentLedgerActivity.this.apartment);
                  }
                  if (EquipmentLedgerActivity.this.floor != null) {
                     intent.putExtra("floor", EquipmentLedgerActivity.this.floor);
                  }
                  if (EquipmentLedgerActivity.this.location != null) {
                     intent.putExtra("location", EquipmentLedgerActivity.this.location);
                  }
                  if (!StringUtils.isEmpty(qrcodeId)) {
                     intent.putExtra("qrcode_id", qrcodeId);
                  }
                  intent.putExtra("equipment_type", equipmentType);
                  PageNavigator.startActivitySlide(EquipmentLedgerActivity.this, intent);
               }
            }
         }
      });
   }

   private void initHeaderView() {
      // The header is inflated without a parent and added to the list below. Its count and title
      // views come from contentView. The filter bar views come from the activity layout through
      // the activity's findViewById.
      View contentView = getLayoutInflater().inflate(R.layout.activity_equipment_ledger_header, null);
      locationInfoView = contentView.findViewById(R.id.location_info);
      buildingImageView = (ImageView) contentView.findViewById(R.id.image);
      apartmentNameView = (TextView) findViewById(R.id.apartment_name);
      floorNameView = (TextView) findViewById(R.id.floor_name);
      locationNameView = (TextView) findViewById(R.id.location_name);
      equipmentTypeView = (TextView) findViewById(R.id.equipment_type);
      apartmentButton = findViewById(R.id.apartment_button);
      floorButton = findViewById(R.id.floor_button);
      locationButton = findViewById(R.id.location_button);
      equipmentTypesButton = findViewById(R.id.equipment_types);
      apartmentCountView = (TextView) contentView.findViewById(R.id.apartment_count);
      floorCountView = (TextView) contentView.findViewById(R.id.floor_count);
      locationCountView = (TextView) contentView.findViewById(R.id.location_count);
      equipmentCountView = (TextView) contentView.findViewById(R.id.equipment_count);
      qrcodeCountView = (TextView) contentView.findViewById(R.id.qrcode_count);
      buildingNameView = (TextView) contentView.findViewById(R.id.building_name);
      equipmentLocationView = (TextView) contentView.findViewById(R.id.equipment_location);
      newMissionTips = contentView.findViewById(R.id.new_mission_tips);
      missionCountText = (TextView) contentView.findViewById(R.id.mission_count_text);
      scanQrcodeTip = (TextView) contentView.findViewById(R.id.scan_qrcode_tip);
      pullRefreshList.getRefreshableView().addHeaderView(contentView);

      // Level names start as labels and are replaced with the names of preselected levels in
      // bindHeaderClicks.
      apartmentNameView.setText(StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel);
      floorNameView.setText(StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel);
      locationNameView.setText(StringUtils.isEmpty(locationLabel) ? getString(R.string.location) : locationLabel);

      newMissionTips.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(EquipmentLedgerActivity.this, MatchMissionListActivity.class);
            // The location id is 0 when no location is selected.
            intent.putExtra("qrcode_id", qrcodeId);
            intent.putExtra("location_id", queryCondition.getLocationId());
            PageNavigator.startActivitySlide(EquipmentLedgerActivity.this, intent);
         }
      });
      locationInfoView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens the location ledger with whichever levels are currently set.
            Intent intent = new Intent(EquipmentLedgerActivity.this, LocationLedgerActivity.class);
            if (EquipmentLedgerActivity.this.building != null) {
               intent.putExtra("building", EquipmentLedgerActivity.this.building);
            }
            if (EquipmentLedgerActivity.this.apartment != null) {
               intent.putExtra("apartment", EquipmentLedgerActivity.this.apartment);
            }
            if (EquipmentLedgerActivity.this.floor != null) {
               intent.putExtra("floor", EquipmentLedgerActivity.this.floor);
            }
            if (EquipmentLedgerActivity.this.location != null) {
               intent.putExtra("location", EquipmentLedgerActivity.this.location);
            }
            PageNavigator.startActivitySlide(EquipmentLedgerActivity.this, intent);
         }
      });

      bindHeaderClicks();
      refreshBuildingHeader();
   }

   private void bindHeaderClicks() {
      // Shows the names of levels that resolveTargetLocation already set.
      if (location != null) {
         locationNameView.setText(location.getLocationName());
      }
      if (this.apartment != null) {
         apartmentNameView.setText(apartment.getApartmentName());
      }
      if (this.floor != null) {
         floorNameView.setText(floor.getFloorName());
      }

      apartmentButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPopupWindow(createPopupWindow(buildApartmentPopup()), apartmentButton, TAB_APARTMENT);
         }
      });
      floorButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The floor popup lists the floors of the selected apartment, so it needs an apartment
            // first. Otherwise a hint naming the apartment level is shown.
            if (apartment == null) {
               ToastHelper.showToastDefault(getApplicationContext(),
                     String.format(selectFormat, StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel));
            } else {
               showPopupWindow(createPopupWindow(buildFloorPopup()), floorButton, TAB_FLOOR);
            }
         }
      });
      locationButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // In the same way, the location popup lists the locations of the selected floor and
            // needs a floor.
            if (floor == null) {
               ToastHelper.showToastDefault(getApplicationContext(),
                     String.format(selectFormat, StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel));
            } else {
               showPopupWindow(createPopupWindow(buildLocationPopup()), locationButton, TAB_LOCATION);
            }
         }
      });
      equipmentTypesButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showPopupWindow(createPopupWindow(buildEquipmentTypePopup()), equipmentTypesButton, TAB_EQUIPMENT_TYPE);
         }
      });
      // Copies the starting selection into the condition and fills the header counts for the first
      // time.
      updateLocationCondition();
   }

   private void updateLocationCondition() {
      // Zero is the no-limit value for each level, matching what resetConditionBelowBuilding
      // writes.
      queryCondition.setApartmentId(apartment == null ? 0L : apartment.getApartmentId());
      queryCondition.setFloorId(floor == null ? 0L : floor.getFloorId());
      queryCondition.setLocationId(location == null ? 0L : location.getLocationId().longValue());
      // Must run after the ids are set, because the counts read the updated condition.
      refreshHeaderCounts();
   }

   private void refreshHeaderCounts() {
      long startTime = System.currentTimeMillis();

      // The scan tip shows only while a qrcode scopes the screen. Its icon is given fixed 35-pixel
      // square bounds, which setCompoundDrawables needs.
      if (StringUtils.isEmpty(qrcodeId)) {
         scanQrcodeTip.setVisibility(View.GONE);
      } else {
         Drawable drawable = getResources().getDrawable(R.drawable.radio_checked);
         drawable.setBounds( 0,  0, 35, 35);
         scanQrcodeTip.setCompoundDrawables(drawable, null, null, null);
         scanQrcodeTip.setVisibility(View.VISIBLE);
      }

      // Names are joined with no separator. For example, building "A", apartment "B" and floor "C"
      // give "ABC".
      StringBuilder locationTextBuilder = new StringBuilder();
      if (building != null) {
         locationTextBuilder.append(building.getBuildingName());
      }
      if (apartment != null) {
         locationTextBuilder.append(apartment.getApartmentName());
         apartmentNameView.setText(apartment.getApartmentName());
      } else {
         apartmentNameView.setText(StringUtils.isEmpty(apartmentLabel) ? getString(R.string.apartment) : apartmentLabel);
      }
      if (floor != null) {
         locationTextBuilder.append(floor.getFloorName());
         floorNameView.setText(floor.getFloorName());
      } else {
         floorNameView.setText(StringUtils.isEmpty(floorLabel) ? getString(R.string.floor) : floorLabel);
      }
      if (location != null) {
         locationTextBuilder.append(location.getLocationName());
         locationNameView.setText(location.getLocationName());
      } else {
         locationNameView.setText(StringUtils.isEmpty(locationLabel) ? getString(R.string.location) : locationLabel);
      }
      equipmentLocationView.setText(locationTextBuilder.toString());

      long start = System.currentTimeMillis();
      // The five header counts are queried one after another on the main thread with the same
      // condition. Each step is timed in the debug log.
      int equipmentCount = EquipmentManager.getInstance().countEquipmentsByCondition(queryCondition);
      long finish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "query equipment count,consume time:" + (finish - start));
      equipmentCountView.setText(String.valueOf(equipmentCount));

      start = System.currentTimeMillis();
      long qrcodeCount = EquipmentManager.getInstance().countByCondition(queryCondition);
      finish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "query qrcode count,consume time:" + (finish - start));
      qrcodeCountView.setText(String.valueOf(qrcodeCount));

      start = System.currentTimeMillis();
      int locationCount = BuildingManager.getInstance().countLocationsByCondition(queryCondition);
      int floorCount = BuildingManager.getInstance().countFloorsByCondition(queryCondition);
      int apartmentCount = BuildingManager.getInstance().countApartmentsByCondition(queryCondition);
      finish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "query locationCountArray ,consume time:" + (finish - start));
      apartmentCountView.setText(String.valueOf(apartmentCount));
      floorCountView.setText(String.valueOf(floorCount));
      locationCountView.setText(String.valueOf(locationCount));
      long mStart = System.currentTimeMillis();
      long mFinish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "refreshMissionTip,consume time:" + (mFinish - mStart));

      long endTime = System.currentTimeMillis();
      Log.d("EquipmentQuery", "initQueryCondition,consume time:" + (endTime - startTime));

   }

   private void refreshMissionCount() {
      long mStart = System.currentTimeMillis();
      // The missions are loaded on a worker thread. The count comes back as event 114, and onEvent
      // applies it on the main thread.
      new Thread() {
         @Override
         public void run() {
            List<?> missions;

            // A qrcode takes priority over a location. With neither, the count is 0 and the tip is
            // hidden.
            if (!StringUtils.isEmpty(EquipmentLedgerActivity.this.queryCondition.getQrcodeId())) {
               missions = MissionLoader.getMissions(0, EquipmentLedgerActivity.this.queryCondition.getQrcodeId());
            } else if (EquipmentLedgerActivity.this.queryCondition.getLocationId() != 0L) {
               missions = MissionLoader.getMissionsAt(0, EquipmentLedgerActivity.this.queryCondition.getLocationId());
            } else {
               missions = new ArrayList<>();
            }
            EventBus.getDefault().post(new EquipmentLedgerEvent(114, Integer.valueOf(missions.size())));
         }
      }.start();

      // The logged time covers starting the thread, not loading the missions.
      long mFinish = System.currentTimeMillis();
      Log.d("EquipmentQuery", "query mission count,consume time:" + (mFinish - mStart));
   }

   private void showMissionTip(int missionCount) {
      // The view is null until initHeaderView runs, so a count that arrives earlier is dropped.
      if (newMissionTips != null) {
         if (missionCount == 0) {
            newMissionTips.setVisibility(View.GONE);
         } else {
            newMissionTips.setVisibility(View.VISIBLE);
            missionCountText.setText(String.format(getString(R.string.mission_by_location_format), Integer.valueOf(missionCount)));
         }
      }
   }

   private void resetConditionBelowBuilding() {
      if (building != null) {
         queryCondition.setBuildingId(building.getBuildingId());
      }
      queryCondition.setApartmentId(0L);
      queryCondition.setFloorId(0L);
      queryCondition.setLocationId(0L);
      // Empties the same array the grid adapter holds and sets it on the condition as an empty
      // selection.
      selectedEquipmentTypes.clear();
      queryCondition.setEquipmentTypes(selectedEquipmentTypes);
      reloadEquipmentTypes();
      updateLocationCondition();
   }

   private void refreshBuildingHeader() {
      updateBuildingImage();
   }

   private void updateBuildingImage() {
      if (building != null) {
         buildingNameView.setText(building.getBuildingName());
         // An empty picture path shows the bundled building image. Otherwise the picture path is
         // loaded remotely into the header image.
         if (StringUtils.isEmpty(building.getSurfacePicture())) {
            buildingImageView.setImageResource(R.drawable.building);
         } else {
            GlideUtil.loadImage(this, "https://storage.example/" + building.getSurfacePicture(), buildingImageView);
         }
      } else {
         buildingNameView.setText(R.string.unknown_building);
         buildingImageView.setImageResource(R.drawable.building);
      }
   }

   private void showPopupWindow(PopupWindow popupWindow, View under, int tab) {
      // There are three cases. If the same tab is tapped while showing, the popup just closes. If
      // another tab is tapped while showing, the old popup closes and the new one is shown under
      // its button. If nothing is showing, the given window opens with the drop animation.
      if (this.popupWindow != null && this.popupWindow.isShowing()) {
         if (currentPopupTab == tab) {
            this.popupWindow.dismiss();
         } else {
            this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
            this.popupWindow.dismiss();
            this.popupWindow = popupWindow;
            this.popupWindow.showAsDropDown(under);
         }
      } else {
         this.popupWindow = popupWindow;
         this.popupWindow.setAnimationStyle(R.style.EquipmentManagePopAnim);
         this.popupWindow.showAsDropDown(under);
      }
      // The tab is recorded in every case, including a close, so the next tap on any button
      // compares against it.
      currentPopupTab = tab;
   }

   private View buildApartmentPopup() {
      View contentView = inflatePopupLayout();
      // building is non-null here, because the filter bar exists only after a building resolved.
      final List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(building.getBuildingId());
      ApartmentSingleSelectAdapter popupListAdapter = new ApartmentSingleSelectAdapter(this, apartments);
      popupListAdapter.setSelectedApartment(this.apartment);
      ListView listView = (ListView) contentView.findViewById(R.id.apartment_list);
      listView.setAdapter(popupListAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the "no limit" entry
            if (position == 0) {
               clearEquipmentTypeCondition();
               qrcodeId = null;
               apartment = null;
               floor = null;
               location = null;
               queryCondition.setQrcodeId(null);
            } else {
               Apartment item = apartments.get(position - 1);
               // Moving to a different apartment drops the type filter and the qrcode. Picking the
               // current apartment again keeps them.
               if (apartment == null || apartment.getApartmentId() != item.getApartmentId()) {
                  clearEquipmentTypeCondition();
                  qrcodeId = null;
                  queryCondition.setQrcodeId(null);
               }
               apartment = item;
               // The floor is kept only if it belongs to the newly chosen apartment. The location
               // goes together with the floor.
               if (floor != null && floor.getApartmentId() != apartment.getApartmentId()) {
                  floor = null;
                  if (location != null) {
                     location = null;
                  }
               }
            }
            // The popup is dismissed first, then the condition and header counts are updated, and
            // then the list is reloaded.
            popupWindow.dismiss();
            updateLocationCondition();
            reloadEquipmentTypes();
         }
      });
      return contentView;
   }

   private View buildFloorPopup() {
      View contentView = inflatePopupLayout();
      // apartment is non-null here because the floor button checks it before building this popup.
      final List<Floor> floors = BuildingManager.getInstance().getFloorsByApartmentId(apartment.getApartmentId());
      FloorFilterAdapter popupListAdapter = new FloorFilterAdapter(this, floors);
      popupListAdapter.setSelectedFloor(floor);
      ListView listView = (ListView) contentView.findViewById(R.id.apartment_list);
      listView.setAdapter(popupListAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
               clearEquipmentTypeCondition();
               qrcodeId = null;
               floor = null;
               location = null;
               queryCondition.setQrcodeId(null);
            } else {
               Floor item = floors.get(position - 1);
               // Moving to a different floor drops the type filter and the qrcode. Picking the
               // current floor again keeps them.
               if (floor == null || floor.getFloorId() != item.getFloorId()) {
                  clearEquipmentTypeCondition();
                  qrcodeId = null;
                  queryCondition.setQrcodeId(null);
               }
               floor = item;
               // The location is kept only if it lies on the newly chosen floor.
               if (location != null && location.getFloorId() != floor.getFloorId()) {
                  location = null;
               }
            }
            popupWindow.dismiss();
            updateLocationCondition();
            reloadEquipmentTypes();
         }
      });
      return contentView;
   }

   private View buildLocationPopup() {
      View contentView = inflatePopupLayout();
      // floor is non-null here because the location button checks it first.
      final List<Location> locations = BuildingManager.getInstance().getLocationsByFloorId(floor.getFloorId());
      ApartmentFilterAdapter popupListAdapter = new ApartmentFilterAdapter(this, locations);
      popupListAdapter.setSelectedLocation(location);
      ListView listView = (ListView) contentView.findViewById(R.id.apartment_list);
      listView.setAdapter(popupListAdapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
               clearEquipmentTypeCondition();
               qrcodeId = null;
               location = null;
               queryCondition.setQrcodeId(null);
            } else {
               Location item = locations.get(position - 1);
               // Ids are compared as long values. Choosing a different location clears the type
               // filter and the qrcode.
               if (location == null || location.getLocationId().longValue() != item.getLocationId().longValue()) {
                  clearEquipmentTypeCondition();
                  qrcodeId = null;
                  queryCondition.setQrcodeId(null);
               }
               location = item;
            }
            popupWindow.dismiss();
            updateLocationCondition();
            // The mission query depends on the location id, so the count is refreshed after the
            // location changes.
            refreshMissionCount();
            reloadEquipmentTypes();
         }
      });
      return contentView;

   }

   private View buildEquipmentTypePopup() {
      View contentView = getLayoutInflater().inflate(R.layout.popview_search_equipment_condition, null);
      RelativeLayout topContainer = (RelativeLayout) contentView.findViewById(R.id.top_container);
      // Only the types present in the current scope are offered. An unselected level is passed as
      // 0.
      final List<EquipmentType> equipmentTypes = EquipmentTypeManager.getInstance().getEquipmentTypes(building.getBuildingId(), apartment == null ? 0L : apartment.getApartmentId(), floor == null ? 0L : floor.getFloorId(), location == null ? 0L : location.getLocationId().longValue());
      int h = DensityUtil.dpToPx(getApplicationContext(), 250.0F);
      // The grid area gets full width and a fixed height of 250dp, converted to pixels for the
      // screen density.
      topContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, h));
      equipmentTypeSelectAdapter = new EquipmentTypeGridAdapter(this, equipmentTypes);
      // The grid starts from the current selection, so types chosen earlier appear checked.
      equipmentTypeSelectAdapter.setSelectedTypes(selectedEquipmentTypes);

      GridView gridView = (GridView) contentView.findViewById(R.id.equipment_types);
      gridView.setAdapter(equipmentTypeSelectAdapter);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping only toggles the type in the adapter. The query changes only when the user
            // confirms.
            equipmentTypeSelectAdapter.toggleSelection(equipmentTypes.get(position));
         }
      });

      contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The confirmed selection replaces the field and is shown as a count, or as unlimited
            // when it is empty.
            selectedEquipmentTypes = equipmentTypeSelectAdapter.getSelectedTypes();
            if (selectedEquipmentTypes.size() > 0) {
               equipmentTypeView.setText(String.format(getString(R.string.equipment_type_count_format), Integer.valueOf(selectedEquipmentTypes.size())));
            } else {
               equipmentTypeView.setText(R.string.unlimited_equipment_type);
            }
            queryCondition.setEquipmentTypes(selectedEquipmentTypes);
            popupWindow.dismiss();
            updateLocationCondition();
            reloadEquipmentTypes();
         }
      });
      contentView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Reset clears only the grid. The popup stays open, and the condition keeps its old
            // types until confirm.
            equipmentTypeSelectAdapter.clearSelection();
         }
      });
      return contentView;
   }

   private void clearEquipmentTypeCondition() {
      // A null type set removes the type filter from the condition.
      queryCondition.setEquipmentTypes(null);
      equipmentTypeView.setText(R.string.no_condition);
      // The grid adapter exists only after the type popup has been opened once.
      if (equipmentTypeSelectAdapter != null) {
         equipmentTypeSelectAdapter.clearSelection();
      }
   }

   private View inflatePopupLayout() {
      View contentView = getLayoutInflater().inflate(R.layout.popview_select_apartment, null);
      return contentView;
   }

   /**
    * One PopupWindow is reused for every tab while it is not showing. Only its content view is
    * replaced then. A showing window cannot take new content, so a separate window is returned.
    */
   private PopupWindow createPopupWindow(View contentView) {
      if (popupWindow == null) {
         popupWindow = PictureViewUtil.createPopupWindow(contentView);
      } else if (popupWindow.isShowing()) {
         return PictureViewUtil.createPopupWindow(contentView);
      } else {
         popupWindow.setContentView(contentView);
      }
      return popupWindow;
   }


   private void loadMoreEquipment() {
      // A pull-up that arrives while a load is running returns at once.
      if (loadingMore) {
         return;
      }
      loadingMore = true;

      new Thread() {
         @Override
         public void run() {
            // The index moves forward before the query, so the first pull-up after a reload asks
            // for page 1, at offset 10.
            pageIndex++;
            queryCondition.setOffset(pageIndex * pageSize);
            queryCondition.setLimit(10);
            List<EquipmentType> equipmentTypes = EquipmentManager.getInstance().listTypesByCondition(queryCondition);
            // An empty page posts 110, meaning no more data. Otherwise the types are posted as 111
            // for appending on the main thread.
            if (equipmentTypes.size() == 0) {
               EventBus.getDefault().post(new EquipmentLedgerEvent(110));
            } else {
               EventBus.getDefault().post(new EquipmentLedgerEvent(111, equipmentTypes));
            }
         }
      }.start();

   }

   // 110: no more pages, 111: next page loaded, 112: first page reloaded, 114: mission count found
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEvent(EquipmentLedgerEvent event) {
      switch (event.getEventType()) {
         case 110: {
            // Clears the loading flag, tells the user everything is loaded, and stops the spinner.
            onLoadEmpty();
            break;
         }
         case 111: {
            appendEquipmentTypes((List<EquipmentType>) event.getValue());
            // Event 111 carries a later page, which appendEquipmentTypes adds to the end of the
            // list. It also clears loadingMore and stops the pull-up spinner.
            break;
         }
         case 112: {
            // Event 112 carries the first page from reloadEquipmentTypes. refreshEquipmentTypes
            // swaps out the whole list, so older pages are dropped.
            refreshEquipmentTypes((List<EquipmentType>) event.getValue());
            break;
         }
         case 114: {
            // The value is the boxed mission count posted by refreshMissionCount.
            int missionCount = ((Integer) event.getValue()).intValue();
            showMissionTip(missionCount);
            break;
         }
         default:
            break;
      }
   }

   public void appendEquipmentTypes(List<EquipmentType> types) {
      loadingMore = false;
      equipmentTypeListAdapter.appendTypes(types);
      pullRefreshList.onRefreshComplete();
   }

   public void onLoadEmpty() {
      // pageIndex keeps the value it reached, so the next pull-up asks for the page after the
      // empty one.
      loadingMore = false;
      ToastHelper.showToastDefault(getApplication(), getString(R.string.load_done));
      pullRefreshList.onRefreshComplete();
   }

   private void refreshEquipmentTypes(List<EquipmentType> types) {
      // Unlike the append path, this leaves loadingMore and the pull-up spinner unchanged.
      equipmentTypeListAdapter.replaceTypes(types);
   }

   public void reloadEquipmentTypes() {
      new Thread() {
         @Override
         public void run() {
            long start = System.currentTimeMillis();
            // Resetting the page index to 0 makes the next pull-up continue from page 1 under the
            // new filters.
            pageIndex = 0;
            queryCondition.setOffset(pageIndex * pageSize);
            List<EquipmentType> equipmentTypes = EquipmentManager.getInstance().listTypesByCondition(queryCondition);
            // An empty result becomes one blank type, so the list shows a single placeholder row,
            // and onItemClick ignores taps on it.
            if (equipmentTypes.size() == 0) {
               equipmentTypes.add(new EquipmentType());
            }
            long finish = System.currentTimeMillis();
            Log.d("EquipmentQuery", "query equipment :" + (finish - start));
            EventBus.getDefault().post(new EquipmentLedgerEvent(112, equipmentTypes));
         }
      }.start();
   }


   private void queryQrcodeThenRetry() {
      // The dialog stays up until the remote lookup answers through the callback.
      progressDialog.show(R.string.querying);
      EquipmentHelper.queryEquipmentByQrcode(qrcodeId, new EquipmentListCallback() {
         @Override
         public void onEquipmentsLoaded(List<Equipment> equipments) {
            // The returned equipment list is not read. The lookup only has to make the qrcode
            // known locally before resolution runs again, using the remaining retries.
            resolveTargetLocation();
            progressDialog.dismiss();
         }

         @Override
         public void onError(int errorCode, String errorMessage) {
            progressDialog.dismiss();
            // 204: the qrcode is not bound to any equipment
            if (errorCode == 204) {
               ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.empty_qrcode);
               // The activity closes one second later on a timer thread, so the toast can be seen
               // before the screen goes.
               Timer timer = new Timer();
               timer.schedule(new TimerTask() {
                  @Override
                  public void run() {
                     PageNavigator.finishActivitySlide(EquipmentLedgerActivity.this);
                  }
               }, 1000L);
            } else {
               // Other errors only show a toast. The activity stays open, and resolution is not
               // retried.
               ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_qrcode_failed);
            }
         }
      });
   }

}
