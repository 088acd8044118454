/*
 * Edits the current user's malfunction-report subscription, which is a set of buildings and
 * apartments plus a set of equipment system types. Each entry shows as a tappable chip in one of
 * two flow layouts. The selection is first restored from per-user, per-company shared preferences,
 * then replaced by the server's copy when queryFromServer succeeds. Picker activities add entries
 * through onActivityResult, and tapping a chip removes it. Each refresh of a chip row clears it,
 * so it must be followed by the matching add-button call to put the "+" chip back at the end.
 * Confirm sends both lists through TroubleSubscriptionHelper and, on success, writes them back to
 * preferences before closing.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.bean.BaseLocation;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.TroubleSubscriptionHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.FlowLayout;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReportSubscribeActivity extends BaseActivity {
  /**
   * Request codes that onActivityResult uses to tell the location picker's reply from the type
   * picker's.
   */
  private static final int REQUEST_CODE_LOCATION = 111;
  private static final int REQUEST_CODE_TYPE = 112;
  private FlowLayout locationFlow;
  private FlowLayout typeFlow;

  /**
   * Mixed list of Building (getType 1) and Apartment (getType 2) entries. Entries of any other
   * type are still shown as chips, but saveSubscriptions and the location picker skip them.
   */
  private List<BaseLocation> selectedLocations;
  /**
   * The type picker's result replaces this field wholesale, so after a pick it is the returned
   * list rather than the one created in onCreate.
   */
  private List<EquipmentSystemType> selectedEquipmentTypes;

  private ProgressDialogUtil progressDialog;
  private TipDialogHelper toastHelper;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report_subscribe);

    // Lists and dialogs are created before initViews because loadSubscriptions fills and renders
    // the lists straight away.
    selectedLocations = new ArrayList<>();
    selectedEquipmentTypes = new ArrayList<>();

    progressDialog = new ProgressDialogUtil(this);
    toastHelper = new TipDialogHelper(this);

    initTitleBar();
    initViews();
  }

  private void initTitleBar() {
    CommonTitleView titleView = findViewById(R.id.title);
    titleView.setTitleText(R.string.subscribe);
    titleView.setLeftOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PageNavigator.finishActivitySlide(ReportSubscribeActivity.this);
      }
    });

    titleView.setRightText(getString(R.string.confirm));
    titleView.setRightOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submit();
      }
    });
  }

  private void initViews() {
    locationFlow = findViewById(R.id.location_fl);
    typeFlow = findViewById(R.id.report_type_fl);

    //read the subscribes
    loadSubscriptions();

    //get the subscribe info from server
    queryFromServer();
  }

  /**
   * Rebuilds the selection from three comma-separated id strings kept in a preferences file named
   * subscribe_<user id>_<company code>. Ids with no matching local record are skipped: with
   * "12,99" stored and only building 12 known, one chip results. Building ids are looked up as
   * strings. Apartment and type ids go through Long.parseLong, so they must be numeric.
   */
  private void loadSubscriptions() {
    String buildingIds = SharedPreferencesUtil.getString(getApplicationContext(), "subscribe_building_ids",
        "subscribe_" + EwinApplication.getUserUniqueId()
            + "_" + EwinApplication.getCompanyCode());
    String apartmentIds = SharedPreferencesUtil.getString(getApplicationContext(), "subscribe_apartment_ids",
        "subscribe_" + EwinApplication.getUserUniqueId()
            + "_" + EwinApplication.getCompanyCode());
    // Equipment type ids are read from the key subscribe_buildingIds, the same key
    // saveSubscriptions writes them to.
    String typeIds = SharedPreferencesUtil.getString(getApplicationContext(), "subscribe_buildingIds",
        "subscribe_" + EwinApplication.getUserUniqueId()
            + "_" + EwinApplication.getCompanyCode());

    if (!StringUtils.isEmpty(buildingIds)) {
      String[] ids = buildingIds.split(",");
      for (String id: ids) {
        Building building = BuildingManager.getInstance().getBuildingById(id);
        if (building != null) {
          selectedLocations.add(building);
        }
      }
    }

    if (!StringUtils.isEmpty(apartmentIds)) {
      String[] ids = apartmentIds.split(",");
      for (String id: ids) {
        Apartment apartment = BuildingManager.getInstance().getApartment(Long.parseLong(id));
        if (apartment != null) {
          selectedLocations.add(apartment);
        }
      }
    }

    if (!StringUtils.isEmpty(typeIds)) {
      String[] ids = typeIds.split(",");
      for (String id: ids) {
        EquipmentSystemType equipmentSystemType = EquipmentTypeManager.getInstance().getEquipmentSystemTypeById(Long.parseLong(id));
        if ( equipmentSystemType != null) {
          selectedEquipmentTypes.add(equipmentSystemType);
        }
      }
    }

    // Runs before the server query answers, so the cached selection is on screen until
    // queryFromServer replaces it.
    refreshAll();
  }

  /**
   * Both refresh methods clear their rows, including the "+" chips, so the add-button calls come
   * after them to leave "+" as the last chip in each row.
   */
  private void refreshAll() {
    refreshLocationViews();
    refreshTypeViews();
    addLocationAddButton();
    addTypeAddButton();
  }

  /**
   * Any result other than RESULT_OK, such as a cancelled picker, leaves both selections untouched.
   * The location picker returns one location, which is appended. The type picker returns the whole
   * list, which replaces the current one.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }

    if (requestCode == REQUEST_CODE_LOCATION) {
      Serializable single = data.getSerializableExtra("base_location");
      if (single != null) {
        BaseLocation baseLocation = (BaseLocation) single;
        // The new location is added before the overlap pass. removeRelatedLocations only collects
        // entries of other types, so the newly added entry itself is never removed.
        selectedLocations.add(baseLocation);

        //remove selected locations that overlap the newly added one
        removeRelatedLocations(baseLocation);
        refreshLocationViews();
        addLocationAddButton();
      }
    } else if (requestCode == REQUEST_CODE_TYPE) {
      Serializable single = data.getSerializableExtra("equipment_system_types");
      if (single != null) {
        // Unchecked cast: the extra is taken to be a List of EquipmentSystemType, and later chip
        // removals act on this returned instance.
        selectedEquipmentTypes = (List<EquipmentSystemType>) single;
        refreshTypeViews();
        addTypeAddButton();
      }
    }
  }

  //region refresh views

  private void refreshLocationViews() {
    // Also removes the "+" chip, which is why every caller follows this with addLocationAddButton.
    locationFlow.removeAllViews();
    for (final BaseLocation location : selectedLocations) {
      ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // A 5dp margin on all sides spaces the chips inside the flow layout.
      marginParams.setMargins(DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));

      TextView locationTV = new TextView(ReportSubscribeActivity.this);
      locationTV.setBackgroundResource(R.drawable.bg_white_frame);
      locationTV.setPadding(DensityUtil.dpToPx(ReportSubscribeActivity.this, 15),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 15),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
      locationTV.setTextColor(getResources().getColor(R.color.content_text));
      locationTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      locationTV.setLines(1);
      locationTV.setText(location.getName());
      locationTV.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Removal matches the location captured for this chip. The row is then rebuilt from the
          // list and the "+" chip re-appended.
          selectedLocations.remove(location);
          refreshLocationViews();
          addLocationAddButton();
        }
      });
      locationFlow.addView(locationTV, marginParams);
    }
  }

  private void refreshTypeViews() {
    // Clears the type row, including its "+" chip, so callers follow this with addTypeAddButton.
    typeFlow.removeAllViews();
    for (final EquipmentSystemType type : selectedEquipmentTypes) {
      ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      marginParams.setMargins(DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
      TextView textView = new TextView(ReportSubscribeActivity.this);
      textView.setBackgroundResource(R.drawable.bg_white_frame);
      textView.setPadding(DensityUtil.dpToPx(ReportSubscribeActivity.this, 15),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 15),
          DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
      textView.setTextColor(getResources().getColor(R.color.content_text));
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      textView.setLines(1);
      textView.setText(type.getSystemTypeName());
      textView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Removes the type captured for this chip, then rebuilds the row so the "+" chip returns
          // at the end.
          selectedEquipmentTypes.remove(type);

          refreshTypeViews();
          addTypeAddButton();
        }
      });
      typeFlow.addView(textView, marginParams);
    }
  }

  /**
   * Appends the "+" chip to the type row. Tapping it opens SelectReportTypeActivity in
   * multi-select mode with the current types preselected, and the reply comes back under
   * REQUEST_CODE_TYPE.
   */
  private void addTypeAddButton() {
    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    marginParams.setMargins(DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
    TextView textView = new TextView(ReportSubscribeActivity.this);
    textView.setBackgroundResource(R.drawable.bg_white_frame);
    textView.setPadding(DensityUtil.dpToPx(ReportSubscribeActivity.this, 25),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 25),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
    textView.setTextColor(getResources().getColor(R.color.content_text));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    textView.setLines(1);
    textView.setText("+");
    textView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(ReportSubscribeActivity.this, SelectReportTypeActivity.class);
        // The cast requires the current list to be Serializable; the ArrayList made in onCreate
        // is.
        intent.putExtra("selected_equipment_system_types", (Serializable) selectedEquipmentTypes);
        intent.putExtra("is_sing_select", false);
        PageNavigator.startActivityForResultSlide(ReportSubscribeActivity.this, intent, REQUEST_CODE_TYPE);
      }
    });
    typeFlow.addView(textView, marginParams);
  }

  /**
   * Appends the "+" chip to the location row. Tapping it opens the location picker with the
   * current buildings and apartments preselected, and the reply comes back under
   * REQUEST_CODE_LOCATION.
   */
  private void addLocationAddButton() {
    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    marginParams.setMargins(DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
    TextView adderView = new TextView(this);
    adderView.setBackgroundResource(R.drawable.bg_white_frame);
    adderView.setPadding(DensityUtil.dpToPx(ReportSubscribeActivity.this, 25),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 25),
        DensityUtil.dpToPx(ReportSubscribeActivity.this, 5));
    adderView.setTextColor(getResources().getColor(R.color.content_text));
    adderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    adderView.setLines(1);
    adderView.setText("+");
    adderView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Building> buildings = new ArrayList<>();
        List<Apartment> apartments = new ArrayList<>();
        // Splits the mixed selection by type so the picker receives separate building and
        // apartment lists. Entries of other types are not passed to it.
        for (BaseLocation location: selectedLocations) {
          switch (location.getType()) {
            case 1: // building
              buildings.add((Building) location);
              break;
            case 2: // apartment
              apartments.add((Apartment)location);
              break;
            default:
              break;
          }
        }

        Intent intent = new Intent(ReportSubscribeActivity.this, SelectReportSubscribeLocationActivity.class);
        intent.putExtra("selected_buildings", (Serializable) buildings);
        intent.putExtra("selected_apartments", (Serializable) apartments);
        PageNavigator.startActivityForResultSlide(ReportSubscribeActivity.this, intent, REQUEST_CODE_LOCATION);
      }
    });
    locationFlow.addView(adderView, marginParams);
  }

  // location types: 1 building, 2 apartment, 3 floor, 4 location
  private void removeRelatedLocations(BaseLocation baseLocation) {
    List<BaseLocation> removeList = new ArrayList<>();
    switch (baseLocation.getType()) {
      case 1:
        Building building = (Building) baseLocation;
        for (BaseLocation iterate: selectedLocations) {
          switch (iterate.getType()) {
            case 2:
              Apartment apartment = (Apartment) iterate;
              if (apartment.getBuildingId().equals(building.getId())) {
                removeList.add(iterate);
              }
              break;
            case 3:
              Floor floor = (Floor) iterate;
              if (floor.getBuildingId().equals(building.getId())) {
                removeList.add(iterate);
              }
              break;
            case 4:
              Location location = (Location) iterate;
              if (location.getBuildingId().equals(building.getId())) {
                removeList.add(iterate);
              }
              break;
          }
        }
        break;
      case 2:
        Apartment apartment = (Apartment) baseLocation;

        for (BaseLocation iterate: selectedLocations) {
          switch (iterate.getType()) {
            case 1:
              building = (Building) iterate;
              if (building.getBuildingId().equals(apartment.getBuildingId())) {
                removeList.add(iterate);
              }
              break;
            case 3:
              Floor floor = (Floor) iterate;
              if (floor.getApartmentId() == apartment.getApartmentId()) {
                removeList.add(iterate);
              }
              break;
            case 4:
              Location location = (Location) iterate;
              if (location.getApartmentId() == apartment.getApartmentId()) {
                removeList.add(iterate);
              }
              break;
          }
        }
        break;
    }
    selectedLocations.removeAll(removeList);
  }
  //endregion

  //region post
  private void submit() {
    // Records an analytics event before the post starts.
    MobclickAgent.onEvent(getApplicationContext(), "SubscribeMalfunctionChannel");
    progressDialog.show(getString(R.string.posting));

    // Sends the in-memory selection. Local preferences are updated only in onSuccess, so a failed
    // post keeps the previous cached copy.
    TroubleSubscriptionHelper.updateSubscription(selectedLocations, selectedEquipmentTypes,
        new TroubleSubscriptionHelper.SubscriptionUpdateCallback() {
      @Override public void onSuccess() {
        saveSubscriptions();

        toastHelper.showCustomTip(getString(R.string.post_success));
        progressDialog.dismiss();

        // Leaves the success tip visible for one second, then dismisses it and closes the screen.
        new Timer().schedule(new TimerTask() {
          @Override public void run() {
            toastHelper.dismissCustomTip();

            ReportSubscribeActivity.this.finish();
          }
        },1000);
      }

      @Override public void onFailure(int errorCode) {
        // An error code of 0 is reported as a network problem, and any other code as a system
        // error.
        if (errorCode == 0) {
          ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
          ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }
        progressDialog.dismiss();
      }
    });
  }

  /**
   * Shows a progress dialog while the server copy is fetched. On success it replaces both
   * selections, caches them through saveSubscriptions and redraws. On failure the selection
   * restored by loadSubscriptions stays on screen.
   */
  private void queryFromServer() {
    progressDialog.show(getString(R.string.query_subscribe));
    TroubleSubscriptionHelper.queryPersonalSubscription(new TroubleSubscriptionHelper.SubscriptionQueryCallback() {
      @Override
      public void onSuccess(List<Building> subscribedBuildings, List<Apartment> subscribedApartments,
                            List<EquipmentSystemType> equipmentSystemTypes) {
        progressDialog.dismiss();
        // Clearing first makes the server's lists replace the cached selection instead of merging
        // with it.
        selectedLocations.clear();
        for (Building building: subscribedBuildings) {
          selectedLocations.add(building);
        }

        for (Apartment apartment: subscribedApartments) {
          selectedLocations.add(apartment);
        }
        selectedEquipmentTypes.clear();
        for (EquipmentSystemType type: equipmentSystemTypes) {
          selectedEquipmentTypes.add(type);
        }

        // The preferences are refreshed with the server copy before redrawing, so the next
        // loadSubscriptions starts from it.
        saveSubscriptions();
        refreshAll();
      }

      @Override
      public void onFailure(int errorCode) {
        if (errorCode == 0) {
          ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
          ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }
        progressDialog.dismiss();
      }
    });
  }

  /**
   * Writes each selection as a comma-separated id list, so buildings 3 and 7 become "3,7". The
   * trailing comma is cut with setLength. An empty list removes its key instead of storing an
   * empty string. Locations of types other than 1 and 2 are not stored.
   */
  private void saveSubscriptions() {
    StringBuilder buildingIdsSb = new StringBuilder();
    StringBuilder apartmentIdsSb = new StringBuilder();
    StringBuilder typeIdsSb = new StringBuilder();

    for (BaseLocation location: selectedLocations) {
      switch (location.getType()) {
        case 1: // building
          buildingIdsSb.append(location.getId()).append(",");
          break;
        case 2: // apartment
          apartmentIdsSb.append(location.getId()).append(",");
          break;
        default:
          break;
      }
    }

    for (EquipmentSystemType type: selectedEquipmentTypes) {
      // Stores getSystemTypeId values, which loadSubscriptions passes back to
      // getEquipmentSystemTypeById.
      typeIdsSb.append(type.getSystemTypeId()).append(",");
    }

    if (buildingIdsSb.length() > 0) {
      buildingIdsSb.setLength(buildingIdsSb.length() - 1);
      SharedPreferencesUtil.putString(getApplicationContext(), "subscribe_building_ids",
          buildingIdsSb.toString(), "subscribe_"
              + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode()
      );
    } else {
      SharedPreferencesUtil.remove(getApplicationContext(), "subscribe_building_ids",
          "subscribe_" + EwinApplication.getUserUniqueId()
              + "_" + EwinApplication.getCompanyCode());
    }

    if (apartmentIdsSb.length() > 0) {
      apartmentIdsSb.setLength(apartmentIdsSb.length() - 1);
      SharedPreferencesUtil.putString(getApplicationContext(), "subscribe_apartment_ids",
          apartmentIdsSb.toString(), "subscribe_"
              + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
    } else {
      SharedPreferencesUtil.remove(getApplicationContext(), "subscribe_apartment_ids",
          "subscribe_"
              + EwinApplication.getUserUniqueId() + "_" + EwinApplication.getCompanyCode());
    }

    if (typeIdsSb.length() > 0) {
      typeIdsSb.setLength(typeIdsSb.length() - 1);
      SharedPreferencesUtil.putString(getApplicationContext(), "subscribe_buildingIds",
          typeIdsSb.toString(), "subscribe_" + EwinApplication.getUserUniqueId()
              + "_" + EwinApplication.getCompanyCode());
    } else {
      SharedPreferencesUtil.remove(getApplicationContext(), "subscribe_buildingIds",
          "subscribe_" + EwinApplication.getUserUniqueId()
              + "_" + EwinApplication.getCompanyCode());
    }
  }
  //endregion
}
