/*
 * Collects a batch of new equipment records for one building, apartment, floor and location,
 * optionally tied to a qrcode id passed in the intent, and hands them to a preview screen. The
 * four site selectors cascade. A new building clears the apartment, floor and location, and so on
 * down the chain. Each choice is written into the site relation of every pending item and
 * remembered in SharedPreferences under the account-company key. Pending items live in
 * newEquipments and in per-type maps whose list positions must match child view positions.
 * EventBus events on the main thread bring in geolocation, floor and location updates, type
 * choices and a finish request.
 */
package com.welretor.activity.infoget;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.SelectEquipmentTypeActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.bean.KVItem;
import com.welretor.bean.MapLocation;
import com.welretor.dao.Apartment;
import com.welretor.dao.BindEquipment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.dao.EquipmentTemplateDetail;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.Qrcode;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.task.UploadFloorTask;
import com.welretor.task.UploadLocationTask;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.LocationHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.AddEquipmentGuideDialog;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.FloorInputDialog;
import com.welretor.view.dialog.LocationInputDialog;
import com.welretor.view.dialog.SelectApartmentDialog;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.welretor.view.dialog.SelectFloorDialog;
import com.welretor.view.dialog.SelectKVDialog;
import com.welretor.view.dialog.SelectLocationDialog;
import com.welretor.view.dialog.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddEquipmentActivity extends BaseFragmentActivity {

    /**
     * Used only by onLocationCreated, to log that an upload is deferred.
     */
    private static final Logger LOG = Logger.getLogger(AddEquipmentActivity.class);

    /**
     * Static, so a value read from preferences in onCreate carries over to later instances of this
     * screen. It is also the base that initViews subtracts existing qrcode equipment from.
     */
    public static int maxEquipmentCount = 500;
    /**
     * Cap checked by addEquipment against pending items plus existingCount. initViews lowers it by
     * the number of active items already on the qrcode. For example, a max of 500 with 20 existing
     * items gives 480. addEquipmentsFromTemplate also skips any detail whose quantity exceeds it.
     */
    private int equipmentLimit = 500;
    private LinearLayout rootLayout;
    private LinearLayout newEquipmentListLayout;
    private LinearLayout newEquipmentsTopContainer;
    private TextView equipmentTypeText;
    private EditText equipmentCountEdit;
    private Button plusButton;
    private Button templateButton;

    private TextView locationText;
    private TextView floorText;
    private TextView buildingText;
    private TextView apartmentText;
    private TextView qrcodeTypeText;
    private TextView equipmentCountText;

    private TextView qrcodeCountText;

    private RelativeLayout statisticsPanel;

    private Building building;
    private Apartment apartment;
    private Floor floor;
    private Location location;
    private EquipmentTemplate equipmentTemplate;

    /**
     * 待添加设备 list
     */
    private List<Equipment> newEquipments = new ArrayList<Equipment>();
    /**
     * Active equipment already bound to qrcodeId, loaded once in initViews. When it is non-empty,
     * addEquipment refuses every meter type.
     */
    private List<Equipment> existingEquipments ;
    private int existingCount = 0;
    /**
     * Incremented when a meter type is added and decremented when one is deleted. While it is
     * above zero, addEquipment refuses every further item, whatever its type.
     */
    private int meterCount = 0;

    /**
     * The id fields hold the current selection as plain values. Zero or empty means nothing is
     * chosen. They are saved in onSaveInstanceState and passed to other screens, while the object
     * fields hold the loaded records.
     */
    private long locationId;
    /**
     * Stays at {-1, -1} until a type-1 AddEquipmentEvent delivers a geolocation result. Index 0 is
     * stored as longitude and index 1 as latitude.
     */
    private double[] coordinates = {-1, -1};
    private String locationAddress = "";
    private String buildingId;
    private long apartmentId;
    private long floorId;
    private String qrcodeId;

    private TextView locationTitleText;
    private View qrcodeTypeView;
    /**
     * A fresh Qrcode that carries only the id from the intent. It collects location text,
     * coordinates and user type, while existingQrcode is the stored record looked up in onCreate.
     */
    private Qrcode qrcode;
    private Qrcode existingQrcode;

    /**
     * Its key is the decimal index of an entry in the qrcode_use_type array. saveAndPreview parses
     * it back to an int user type.
     */
    private KVItem selectedUserType;

    /**
     * Custom display names for the four site levels. When a name is empty, the labels, hints and
     * toasts fall back to fixed string resources.
     */
    private String buildingTitle;
    private String apartmentTitle;
    private String floorTitle;
    private String locationTitle;

    /**
     * Counts how many items addEquipment created per type id, and its value is shown in
     * equipmentCountEdit. Items reloaded by loadExistingEquipments or bindEquipmentsToLocation are
     * not counted here. removeEquipmentFromList decrements it but never below zero.
     */
    private Map<Long, Integer> countByType = new HashMap<>();
    /**
     * Per type id, the LinearLayout of item views. Index i of a type's list in equipmentsByType
     * matches child i here, because addEquipmentToList inserts both at position 0.
     * removeEquipmentFromList, updateEquipmentItem and both validators rely on that match.
     */
    private Map<Long, LinearLayout> typeLayouts = new HashMap<>();
    private Map<Long, List<Equipment>> equipmentsByType = new HashMap<>();
    /**
     * The header text showing each type's item count, refreshed whenever an item of that type is
     * added or removed.
     */
    private Map<Long, TextView> typeCountTexts = new HashMap<>();

    /**
     * The whole per-type block, so it can be detached from newEquipmentListLayout once its last
     * item is removed.
     */
    private Map<Long, View> typeContainers = new HashMap<>();

    private EquipmentType equipmentType;

    /**
     * Caches type lookups so that addEquipmentToList queries EquipmentTypeManager only once per
     * type id.
     */
    private Map<Long, EquipmentType> typesById = new HashMap<>();
    /**
     * A list with duplicates allowed: every pending item's own code appears once. isOwnCodeUnique
     * counts matches in it, so a code present twice counts as a duplicate.
     */
    private List<String> ownCodes = new ArrayList<>();

    /**
     * Created lazily and shared by the root, the top container and every per-type block.
     */
    private LayoutTransition layoutTransition;

    /**
     * Request codes that onActivityResult switches on, for the item editor and the template
     * picker.
     */
    private final int EDIT_EQUIPMENT_REQUEST = 0x38f;

    private final int SELECT_TEMPLATE_REQUEST = 0x390;

    /**
     * Last chosen system, subsystem and equipment type ids, loaded from preferences and passed as
     * extras each time the type picker opens.
     */
    private long lastSystemType = 0;
    private long lastSubSystemType = 0;
    private long lastEquipmentType = 0;

    /**
     * Preference keys written with the account-company key. The apartment key is further suffixed
     * with the building id, so each building remembers its own apartment.
     */
    private final String LAST_BUILDING_KEY = "lastSelectBuilding";
    private final String LAST_APARTMENT_KEY = "lastSelectApartment";
    private final String LAST_FLOOR_KEY = "lastSelectFloor";
    private final String LAST_LOCATION_KEY = "lastSelectLocation";

    /**
     * Reads limits and the last type ids from preferences, then restores ids from saved state or
     * the intent. It registers for EventBus and a geolocation callback before building the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equipment);
        EventBus.getDefault().register(this);

        // Only a positive stored value replaces the default of 500, so a missing or zero
        // preference keeps the built-in cap.
        int count = SharedPreferencesUtil.getInt(getApplicationContext(), "permission_qrcode_count");
        if (count > 0) {
            equipmentLimit = count;
            maxEquipmentCount = count;
        }

        lastSystemType = SharedPreferencesUtil.getLong(getApplicationContext(),
                "lastSystemType");
        lastSubSystemType = SharedPreferencesUtil.getLong(getApplicationContext(),
                "lastSubSystemType");
        lastEquipmentType = SharedPreferencesUtil.getLong(getApplicationContext(),
                "lastEquipmentType");

        buildingTitle = EwinApplication.getBuildingShowName();
        apartmentTitle = EwinApplication.getApartmentShowName();
        floorTitle = EwinApplication.getFloorShowName();
        locationTitle = EwinApplication.getLocationShowName();

        // Saved state wins over the intent, so a recreated activity keeps the ids the user chose,
        // not the ones it was launched with.
        if (savedInstanceState != null) {
            qrcodeId = savedInstanceState.getString("qrcode_id");
            buildingId = savedInstanceState.getString("building_id");
            apartmentId = savedInstanceState.getLong("apartment_id", 0L);
            floorId = savedInstanceState.getLong("floor_id", 0L);
            locationId = savedInstanceState.getLong("location_id", 0L);
        } else {
            qrcodeId = getIntent().getStringExtra("qrcode_id");
            buildingId = getIntent().getStringExtra("building_id");
            apartmentId = getIntent().getLongExtra("apartment_id", 0L);
            floorId = getIntent().getLongExtra("floor_id", 0L);
            locationId = getIntent().getLongExtra("location_id", 0L);
        }
        qrcode = new Qrcode();
        qrcode.setQrcodeId(qrcodeId);
        // A non-null stored record locks the building, apartment, floor and location selectors;
        // their click handlers show qrcode_can_not_modify instead.
        existingQrcode = QrcodeManager.getInstance().findQrcode(qrcodeId);

        // Callback results are re-posted as AddEquipmentEvent. Type 1 carries a MapLocation and
        // type 3 an error message. onEvent's main-thread subscription handles them, acting only on
        // type 1.
        LocationHelper.getInstance(getApplicationContext()).addCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(String addr, double[] coord) {
                MapLocation l = new MapLocation(addr,coord);
                EventBus.getDefault().post(new AddEquipmentEvent(1,l));
            }

            @Override
            public void onLocationFailed(int errorCode, String msg) {
                EventBus.getDefault().post(new AddEquipmentEvent(3,msg));
            }
        });

        // initViews must come after onCreate has set qrcodeId, the ids and existingQrcode, because
        // its selectors and loaders read all of them.
        initTitleBar();
        initViews();
        final ScrollView top = (ScrollView) findViewById(R.id.top);
        // Hides the soft keyboard on any touch in the scroll area. Returning false leaves the
        // touch to the ScrollView, so scrolling still works.
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) AddEquipmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(top.getWindowToken(),0);
                return false;
            }
        });
    }

    /**
     * Only ids are saved. On recreation the selectors reload the Building, Apartment, Floor and
     * Location objects from them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("building_id", buildingId);
        outState.putLong("apartment_id", apartmentId);
        outState.putLong("floor_id", floorId);
        outState.putLong("location_id", locationId);
        outState.putString("qrcode_id", qrcodeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed instance stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The left button goes through confirmExit, as the back key does. The right button runs
        // the validation and save path in onNextClicked.
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.add_equipment);

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        titleView.setRightText(R.string.next);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });
    }

    /**
     * Wires every view and click handler, then restores the site selection and reloads pending
     * items. The selector calls near the end must stay in their order.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        // May open the guide dialog on the first visit, before the views are wired.
        showGuideOnce();
        rootLayout = (LinearLayout) findViewById(R.id.root);
        newEquipmentsTopContainer = (LinearLayout) findViewById(R.id.new_equipments_top_container);
        newEquipmentListLayout = (LinearLayout) findViewById(R.id.new_equipment_list);
        equipmentTypeText = (TextView) findViewById(R.id.select_equipment_type);

        plusButton = (Button) findViewById(R.id.plus);
        equipmentCountEdit = (EditText) findViewById(R.id.new_equipment_count);

        buildingText = (TextView) findViewById(R.id.building);
        apartmentText = (TextView) findViewById(R.id.apartment);
        floorText = (TextView) findViewById(R.id.floor);
        locationText = (TextView) findViewById(R.id.location);

        templateButton = (Button) findViewById(R.id.select_equipment_template);
        qrcodeTypeText = (TextView) findViewById(R.id.qrcode_type);
        qrcodeTypeView = findViewById(R.id.select_qrcode_type);
        equipmentCountText = (TextView) findViewById(R.id.equipment_count);
        qrcodeCountText = (TextView) findViewById(R.id.qrcode_count);
        statisticsPanel = (RelativeLayout) findViewById(R.id.equipment_statistics_panel);
        // These two fields are read later by refreshStatistics. The local locationTitleText
        // declared below shadows the field only inside this method.
        scanQrcodeTipText = (TextView) findViewById(R.id.scan_qrcode_tip);
        locationTitleText = (TextView) findViewById(R.id.id1);
        // Opens the management screen for the currently selected building, apartment, floor and
        // location ids.
        statisticsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EquipmentsManageActivity.class);
                intent.putExtra("building_id", buildingId);
                intent.putExtra("apartment_id", apartmentId);
                intent.putExtra("floor_id", floorId);
                intent.putExtra("location_id", locationId);
                PageNavigator.startActivitySlide(AddEquipmentActivity.this, intent);
            }
        });

        setupLayoutTransitions();

        TextView buildingTitleText = (TextView) findViewById(R.id.building_title);
        TextView apartmentTitleText = (TextView) findViewById(R.id.apartment_title);
        TextView floorTitleText = (TextView) findViewById(R.id.floor_title);
        // A local view for the location label. It is separate from the locationTitleText field
        // (R.id.id1) used by the statistics panel.
        TextView locationTitleText = (TextView) findViewById(R.id.location_title);

        // Each label is replaced only when its custom title is non-empty; otherwise the layout's
        // own text stays.
        if (!StringUtils.isEmpty(buildingTitle)) {
            buildingTitleText.setText(buildingTitle);
        }

        if (!StringUtils.isEmpty(apartmentTitle)) {
            apartmentTitleText.setText(apartmentTitle);
        }

        if (!StringUtils.isEmpty(floorTitle)) {
            floorTitleText.setText(floorTitle);
        }

        if (!StringUtils.isEmpty(locationTitle)) {
            locationTitleText.setText(locationTitle);
        }

        ImageView faqImage = (ImageView) findViewById(R.id.faq);
        faqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGuide();
            }
        });

        // The limit is reduced only when the qrcode already has active items. Otherwise it stays
        // at the preference value or 500.
        existingEquipments = EquipmentManager.getInstance().listActiveByQrcode(qrcodeId);
        if (existingEquipments != null && existingEquipments.size() > 0) {
            // 扣除该二维码下已有的设备数
            equipmentLimit = maxEquipmentCount - existingEquipments.size();
        }

        // The picker is not started for a result. An EquipmentType reaches this screen through
        // onEvent's 8815 case, which calls applyEquipmentType.
        equipmentTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        SelectEquipmentTypeActivity.class);
                intent.putExtra("add_equipment_type", true);
                intent.putExtra("last_system_type", lastSystemType);
                intent.putExtra("last_subsystem_type", lastSubSystemType);
                intent.putExtra("last_equipment_type", lastEquipmentType);
                PageNavigator.startActivitySlide(AddEquipmentActivity.this, intent);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEquipment();
            }
        });

        // Requires a floor and a location first. The current template is passed so the picker can
        // show it. The chosen template returns under SELECT_TEMPLATE_REQUEST.
        templateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFloorAndLocationSelected()) {
                    Intent intent = new Intent(getApplicationContext(), SelectEquipmentTemplateActivity.class);
                    intent.putExtra("building_id", buildingId);
                    intent.putExtra("select_equipment_template", equipmentTemplate);
                    PageNavigator.startActivityForResultSlide(AddEquipmentActivity.this, intent, SELECT_TEMPLATE_REQUEST);
                }
            }
        });

        // The order matters. The building selector sets buildingId, which the apartment selector
        // uses for its preference key and apartment list. updateFloorView needs the apartment, and
        // updateLocationView needs the floor.
        initBuildingSelector();
        initApartmentSelector();
        initFloorSelector();
        initLocationSelector();

        // Runs after the location selector, because drafts without a qrcode are looked up by the
        // locationId it restored.
        loadExistingEquipments();
        updateQrcodeType();
    }
    /**
     * Runs on the main thread whatever thread posted the event. Types 0 and 2 and any unknown type
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddEquipmentEvent eventData){
        Object[] objs;
        switch (eventData.getEventType()){
            case 0:
            case 2:
                break;
            // Stores the geolocation on the working qrcode and saves it straight away, even before
            // the user presses next.
            case 1:
                MapLocation l = eventData.getMapLocation();
                coordinates = l.getCoord();
                locationAddress = l.getLocatinText();
                qrcode.setLongitude(coordinates[0]);
                qrcode.setLatitude(coordinates[1]);
                qrcode.setLocationText(locationAddress);
                QrcodeManager.getInstance().saveQrcode(qrcode);
                break;
            // For 8812 and 8813 the value is an Object[] holding the id (Long) at index 0 and the
            // new record at index 1. The handlers act only if that id is the current selection.
            case 8812:
                objs = (Object[]) eventData.getValue();
                onLocationUpdated((Long) objs[0], (Location) objs[1]);
                break;
            case 8813:
                objs = (Object[]) eventData.getValue();
                onFloorUpdated((Long) objs[0], (Floor) objs[1]);
                break;
            // Closes this screen in response to an event, without the discard prompt in
            // confirmExit.
            case 8814:
                PageNavigator.finishActivitySlide(AddEquipmentActivity.this);
                break;
            case 8815:
                applyEquipmentType((EquipmentType) eventData.getValue());
                break;
            default:
                break;

        }
    }

    /**
     * Remembers the chosen type for the next picker launch, makes it current, and adds one item of
     * it straight away. Clicking plus runs addEquipment, which then shows the per-type count.
     */
    private void applyEquipmentType(EquipmentType equipmentType) {
        lastEquipmentType = equipmentType.getEquipmentTypeId();
        lastSubSystemType = equipmentType.getSubSystemTypeId();
        lastSystemType = equipmentType.getSystemTypeId();

        SharedPreferencesUtil.putLong(getApplicationContext(), "lastSystemType",
                lastSystemType);
        SharedPreferencesUtil.putLong(getApplicationContext(), "lastSubSystemType",
                lastSubSystemType);
        SharedPreferencesUtil.putLong(getApplicationContext(), "lastEquipmentType",
                lastEquipmentType);

        this.equipmentType = equipmentType;
        equipmentTypeText.setText(equipmentType.getEquipmentTypeName());
        // Reset to 0 before the click. If addEquipment rejects the item, the field shows 0 rather
        // than the previous type's count.
        equipmentCountEdit.setText(String.valueOf(0));
        plusButton.performClick();
    }

    /**
     * 判断是否已选择楼层 和 位置
     *
     * @return 是否已正确选择楼层和位置
     */
    private boolean checkFloorAndLocationSelected() {
        // Only floor and location are checked here. Building and apartment are checked in
        // onNextClicked.
        if (floor == null) {
            if (!StringUtils.isEmpty(floorTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), floorTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_floor);
            }
            return false;
        }
        if (location == null) {
            if (!StringUtils.isEmpty(locationTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), locationTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(),
                        R.string.please_select_location);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds one draft item of the current type at the current site, after its guards pass. It is
     * called once per plus click, and repeatedly by addEquipmentsFromTemplate.
     */
    private void addEquipment() {
        if (checkFloorAndLocationSelected()) {
            // With no type chosen it opens the type picker instead. The item is then added through
            // applyEquipmentType once a type arrives.
            if (equipmentType == null) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_select_equipment_type);

                equipmentTypeText.performClick();

                return;
            }

            // Once a meter has been added, every further addition is refused until that meter is
            // deleted.
            if (meterCount > 0) {
                showTip(getString(R.string.only_one_meter_tip));
                return;
            }

            // Only counts items of the current session. It is taken before the meter check so that
            // check sees whether any item is pending.
            int size = newEquipments.size();

            // Meter types are accepted only as the sole item. Any pending item, or any active item
            // already on the qrcode, blocks them. For example, with 2 items pending, adding a gas
            // meter shows the one-meter tip.
            if ("Electric_Meter".equals(equipmentType.getOwnCode())
                    || "Water_Meter".equals(equipmentType.getOwnCode())
                    || "Gas_Meter".equals(equipmentType.getOwnCode())) {

                if (size > 0
                        || (existingEquipments != null && existingEquipments.size() > 0)) {
                    showTip(getString(R.string.only_one_meter_tip));
                    return;
                }

                meterCount++;
            }

            // With a limit of 480 and 480 pending items, 480 + 0 >= 480 refuses the 481st.
            if (size + existingCount >= equipmentLimit) {
                ToastHelper.showResourceToast(getApplicationContext(),
                        R.string.reach_max_equipment_count, 2000);
                return;
            }

            // Starts at 1 for a new type id; otherwise it increments the stored count.
            if (countByType.get(equipmentType.getEquipmentTypeId()) != null) {
                int count = countByType.get(equipmentType.getEquipmentTypeId());
                countByType.put(equipmentType.getEquipmentTypeId(), count + 1);
            } else {
                countByType.put(equipmentType.getEquipmentTypeId(), 1);
            }

            // The 8-character random string is the equipment id used as the key in every map and
            // query. The separate 16-character string is stored as the unique tag.
            Equipment equipment = new Equipment(StringUtils.randomString(8));
            equipment.setUniqueTag(StringUtils.randomString(16));
            equipment.setEquipmentName(equipmentType.getEquipmentTypeName());
            equipment.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
            // The suggested own code is derived from the type id (narrowed to int), the building
            // id and the current apartment and floor. The user can edit it in the item row.
            equipment.setOwnCode(EquipmentHelper.generateEquipmentCode((int) equipmentType.getEquipmentTypeId(),
                    buildingId, apartment, floor));
            // Model and manufacturer are prefilled from preferences, under keys that the equipment
            // object supplies.
            equipment.setModel(SharedPreferencesUtil.getString(getApplicationContext(), equipment.getModelKey()));
            equipment.setFactoryName(SharedPreferencesUtil.getString(getApplicationContext(), equipment.getManufacturerKey()));
            // Only the site levels already chosen are set. Later selector changes update these
            // relations through the apply and clear helpers.
            EquipmentSiteRelation equipmentSiteRelation = new EquipmentSiteRelation();
            if (building != null) {
                equipmentSiteRelation.setBuildingId(building.getBuildingId());
            }
            if (apartment != null) {
                equipmentSiteRelation.setApartmentId(apartment.getApartmentId());
            }
            if (floor != null) {
                equipmentSiteRelation.setFloorId(floor.getFloorId());
            }
            if (location != null) {
                equipmentSiteRelation.setLocationId(location.getLocationId());
            }

            // The relation ties the item to qrcodeId, which may be null or empty when the screen
            // was opened without a qrcode.
            equipmentSiteRelation.setQrcodeId(qrcodeId);
            equipmentSiteRelation.setEquipmentId(equipment.getEquipmentId());
            // Status -10 marks an unsaved draft. loadExistingEquipments reloads drafts by this
            // status, and deletion uses deleteEquipment rather than deleteBindEquipment for anything that is
            // not status 1.
            equipment.setStatus(-10);
            equipment.setQrcode(qrcode);
            equipment.setEquipmentLocationRel(equipmentSiteRelation);

            // addEquipmentToList saves the item, appends it to newEquipments and adds its row. The
            // edit then shows how many of this type were added.
            addEquipmentToList(equipment);
            equipmentCountEdit.setText(String.valueOf(countByType.get(equipmentType.getEquipmentTypeId())));
        }
    }

    /**
     * Only the root and the top container get the transition here; addEquipmentToList assigns it
     * to each per-type block.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupLayoutTransitions() {
        rootLayout.setLayoutTransition(createLayoutTransition());
        newEquipmentsTopContainer.setLayoutTransition(createLayoutTransition());
    }

    /**
     * Returns one shared LayoutTransition with every animator set to null. Children appear and
     * disappear without animation. Below Jelly Bean it stays null, which leaves layout changes
     * without a transition.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private LayoutTransition createLayoutTransition() {
        if (layoutTransition == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LayoutTransition transition = new LayoutTransition();
                // This transition doesn't do any animation for Add/Remove of items
                transition.setAnimator(LayoutTransition.APPEARING, null);
                transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
                transition.setAnimator(LayoutTransition.DISAPPEARING, null);
                transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
                transition.setAnimator(LayoutTransition.CHANGING, null);
                transition.setDuration(500);

                layoutTransition = transition;
            }
        }

        return layoutTransition;
    }

    /**
     * Counts stored items at the selected site, excluding status 1. It shows the statistics panel
     * only when a location is chosen and at least one item exists there.
     */
    private void refreshStatistics() {
        EquipmentQueryCondition condition = new EquipmentQueryCondition();
        condition.setLocationId(locationId);
        condition.setApartmentId(apartmentId);
        condition.setFloorId(floorId);
        condition.setBuildingId(buildingId);
        condition.setNeqStatus(1);

        // Two counts are taken with the same condition: countEquipmentsByCondition feeds the
        // equipment figure and countByCondition the qrcode figure.
        int equipmentCount = EquipmentManager.getInstance().countEquipmentsByCondition(condition);
        int qrcodeCount = EquipmentManager.getInstance().countByCondition(condition);
        // A location id of 0 hides the panel, so clearLocation's call always hides it.
        if (locationId != 0 && equipmentCount > 0) {
            locationTitleText.setText(String.format(getString(R.string.equipment_panel_location_title),
                    location != null ? location.getLocationName() : getString(R.string.equipment_panel_location_title_default)));
            statisticsPanel.setVisibility(View.VISIBLE);
            equipmentCountText.setText(String.valueOf(equipmentCount));
            qrcodeCountText.setText(String.valueOf(qrcodeCount));

            if (!StringUtils.isEmpty(qrcodeId)) {
                scanQrcodeTipText.setVisibility(View.VISIBLE);

                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // 40x40 pixels first.
                Drawable drawable = getResources().getDrawable(R.drawable.radio_checked);
                drawable.setBounds(0, 0, 40, 40);

                scanQrcodeTipText.setCompoundDrawables(drawable, null, null, null);
            } else {
                scanQrcodeTipText.setVisibility(View.GONE);
            }
        } else {
            statisticsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the name and remembers the building id for this account-company, which
     * initBuildingSelector reads on the next visit.
     */
    private void updateBuildingView() {
        if (building != null) {
            buildingText.setText(building.getBuildingName());
            SharedPreferencesUtil.putString(getApplicationContext(), LAST_BUILDING_KEY,
                    building.getBuildingId(), EwinApplication.getAccountCompanyKey());
        }
    }

    /**
     * Keeps the apartment only if it belongs to the current building. Otherwise it drops both
     * apartment and apartmentId, so a remembered apartment from another building is discarded.
     */
    private void updateApartmentView() {
        if (apartment != null && building != null
                && apartment.getBuildingId().equals(building.getBuildingId())) {
            apartmentText.setText(apartment.getApartmentName());

            // The key is per building. For building "B1" it is "lastSelectApartment_B1".
            if (!StringUtils.isEmpty(buildingId)) {
                SharedPreferencesUtil.putLong(getApplicationContext(),
                        LAST_APARTMENT_KEY + "_" + buildingId,
                        apartment.getApartmentId(), EwinApplication.getAccountCompanyKey());
            }
        } else {
            apartmentId = 0L;
            apartment = null;
        }
    }

    /**
     * Keeps the floor only if it belongs to the current apartment. Otherwise floor and floorId are
     * reset to nothing.
     */
    private void updateFloorView() {
        if (floor != null && apartment != null && floor.getApartmentId() == apartment.getApartmentId()) {
            floorText.setText(floor.getFloorName());
            SharedPreferencesUtil.putLong(getApplicationContext(), LAST_FLOOR_KEY,
                    floor.getFloorId(), EwinApplication.getAccountCompanyKey());
        } else {
            floor = null;
            floorId = 0L;
        }
    }

    /**
     * Keeps the location only if it lies on the current floor. Otherwise location and locationId
     * are reset.
     */
    private void updateLocationView() {
        if (location != null && floor != null && location.getFloorId() == floor.getFloorId()) {
            locationText.setText(location.getLocationName());
            SharedPreferencesUtil.putLong(getApplicationContext(), LAST_LOCATION_KEY,
                    location.getLocationId().longValue(), EwinApplication.getAccountCompanyKey());
        } else {
            locationId = 0L;
            location = null;
        }
    }

    /**
     * Used by event 8812. The replacement is taken only when it matches the current location id,
     * and it is then written to every pending item's relation.
     */
    public void onLocationUpdated(long locationId, Location location) {
        if (this.location != null && this.location.getLocationId().longValue() == locationId) {
            this.location = location;
            applyLocationToEquipments(this.location);
        }
    }

    /**
     * Used by event 8813, with the same id match as onLocationUpdated but for the floor.
     */
    public void onFloorUpdated(long floorId, Floor floor) {
        if (this.floor != null && this.floor.getFloorId() == floorId) {
            this.floor = floor;
            applyFloorToEquipments(this.floor);
        }
    }

    /**
     * Writes the apartment id into each pending item's site relation and saves each one. Items
     * without a relation are skipped. The building, floor and location variants below work the
     * same way.
     */
    private void applyApartmentToEquipments(Apartment apartment) {
        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setApartmentId(apartment.getApartmentId());
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    private void applyBuildingToEquipments(Building building) {
        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setBuildingId(building.getBuildingId());
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    private void applyFloorToEquipments(Floor floor) {
        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setFloorId(floor.getFloorId());
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    private void applyLocationToEquipments(Location location) {
        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setLocationId(location.getLocationId());

                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    /**
     * Clears the apartment, stores 0 as this building's remembered apartment, and re-runs the
     * selector. Because the remembered id is now 0, the selector picks the building's first
     * apartment if it has any, while the pending relations get apartment 0.
     */
    private void clearApartment() {
        apartment = null;
        apartmentId = 0L;
        if (!StringUtils.isEmpty(buildingId)) {
            SharedPreferencesUtil.putLong(getApplicationContext(),
                    LAST_APARTMENT_KEY + "_" + buildingId, 0L,
                    EwinApplication.getAccountCompanyKey());
        }

        initApartmentSelector();

        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setApartmentId(0L);
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    private void clearFloor() {
        floor = null;
        floorId = 0L;
        // Storing 0 means initFloorSelector restores nothing, since it only restores a remembered
        // floor id above 0.
        SharedPreferencesUtil.putLong(getApplicationContext(), LAST_FLOOR_KEY, 0L,
                EwinApplication.getAccountCompanyKey());
        initFloorSelector();

        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setFloorId(0L);
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    private void clearLocation() {
        locationId = 0L;
        location = null;
        SharedPreferencesUtil.putLong(getApplicationContext(), LAST_LOCATION_KEY, 0L, EwinApplication.getAccountCompanyKey());
        // Runs while locationId is 0, so the statistics panel is hidden before the selector
        // re-runs.
        refreshStatistics();

        initLocationSelector();

        if (newEquipments.size() > 0) {
            for (Equipment equipment : newEquipments) {
                if (equipment.getEquipmentSiteLocation() != null) {
                    equipment.getEquipmentSiteLocation().setLocationId(0L);
                    EquipmentManager.getInstance().saveSiteRelation(equipment.getEquipmentSiteLocation());
                }
            }
        }
    }

    /**
     * Sets the placeholder text and click handler, then restores a building: first the id from the
     * intent or saved state, else the remembered building if it still exists. If no id was
     * remembered, it takes the first building returned by getAllBuildings.
     */
    private void initBuildingSelector() {
        if (!StringUtils.isEmpty(buildingTitle)) {
            buildingText.setText(String.format(getString(R.string.plz_select_format), buildingTitle));
        } else {
            buildingText.setText(R.string.select_building);
        }
        buildingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building changes are allowed only while the qrcode has no stored record.
                if(existingQrcode == null){
                    SelectBuildingDialog dialog = new SelectBuildingDialog(AddEquipmentActivity.this,
                            R.style.listview_AlertDialog_style, BuildingManager.getInstance().getAllBuildings());

                    dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
                        @Override
                        public void onItemSelected(int position, Building item) {
                            // Re-picking the same building does nothing, so its apartment, floor
                            // and location survive.
                            if (building == null || !building.getBuildingId().equals(item.getBuildingId())) {
                                building = item;
                                buildingId = building.getBuildingId();

                                applyBuildingToEquipments(building);
                                updateBuildingView();

                                // Clearing runs top-down. clearApartment may auto-pick the
                                // building's first apartment, while clearFloor and clearLocation
                                // leave both unset.
                                clearApartment();
                                clearFloor();
                                clearLocation();
                                // clearApartment has just written apartment 0 into every relation.
                                // If it auto-picked an apartment, that choice is written back
                                // here.
                                if (apartment != null) {
                                    applyApartmentToEquipments(apartment);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    // Preselects the current building in the dialog.
                    if (building != null) {
                        dialog.setSelectedBuilding(building);
                    }

                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else{
                    //已绑定二维码不允许修改
                    showTip(getString(R.string.qrcode_can_not_modify));
                }

            }
        });

        // A building id given at launch is loaded and shown without checking that it still exists.
        if (!StringUtils.isEmpty(buildingId)) {
            building = BuildingManager.getInstance().getBuildingById(buildingId);
            updateBuildingView();
        } else {
            // If a remembered id no longer matches a building, nothing is selected and the
            // placeholder stays.
            String lastBuildingId = SharedPreferencesUtil.getString(getApplicationContext(),
                    LAST_BUILDING_KEY, EwinApplication.getAccountCompanyKey());

            if (!StringUtils.isEmpty(lastBuildingId)) {
                Building lastBuilding = BuildingManager.getInstance().getBuildingById(lastBuildingId);
                if (lastBuilding != null) {
                    building = lastBuilding;
                    buildingId = building.getBuildingId();
                    updateBuildingView();
                }
            } else {
                List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
                if (buildings != null && buildings.size() > 0) {
                    if (buildings.size() == 1) {
                        building = buildings.get(0);
                        buildingId = building.getBuildingId();
                    } else if (!StringUtils.isEmpty(buildingId)) {
                        building = BuildingManager.getInstance().getBuildingById(buildingId);
                    } else {
                        building = buildings.get(0);
                        buildingId = building.getBuildingId();
                    }

                    updateBuildingView();
                }
            }
        }
    }

    /**
     * 初始化房间选择器
     */
    private void initApartmentSelector() {
        // Same pattern as the building selector: placeholder text and click handler, then restore
        // the apartment from apartmentId or from this building's remembered value.
        if (!StringUtils.isEmpty(buildingTitle)) {
            apartmentText.setText(String.format(getString(R.string.plz_select_format), apartmentTitle));
        } else {
            apartmentText.setText(R.string.plz_select_apartment);
        }

        apartmentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs an unlocked qrcode and a chosen building. Otherwise a tip names what to
                // choose first.
                if(existingQrcode == null){
                    if (building != null) {
                        List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(building.getBuildingId());
                        SelectApartmentDialog dialog = new SelectApartmentDialog(AddEquipmentActivity.this,
                                R.style.listview_AlertDialog_style, apartments);

                        dialog.setListener(new SelectApartmentDialog.ApartmentSelectionListener() {
                            @Override
                            public void onItemSelected(int position, Apartment item) {
                                // Only a different apartment triggers the update. The floor and
                                // location are then cleared, since they belong to the old
                                // apartment.
                                if (apartment == null || apartment.getApartmentId() != item.getApartmentId()) {
                                    apartmentId = item.getApartmentId();
                                    apartment = item;

                                    applyApartmentToEquipments(apartment);
                                    updateApartmentView();
                                    clearFloor();
                                    clearLocation();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        if (apartment != null) {
                            dialog.setSelectedApartment(apartment);
                        }

                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } else if (!StringUtils.isEmpty(buildingTitle)) {
                        showTip(String.format(getString(R.string.plz_select_format), apartmentTitle));
                    } else {
                        showTip(getString(R.string.select_building));
                    }
                }else{
                    //已绑定二维码不允许修改
                    showTip(getString(R.string.qrcode_can_not_modify));
                }

            }
        });

        // An id from launch or saved state is loaded and then passed through updateApartmentView's
        // building check.
        if (apartmentId != 0L) {
            apartment = BuildingManager.getInstance().getApartment(apartmentId);
            updateApartmentView();
        } else {
            // Without a building id there is no per-building key, so the remembered id counts as
            // 0.
            long lastApartmentId;
            if (!StringUtils.isEmpty(buildingId)) {
                lastApartmentId = SharedPreferencesUtil.getLong(getApplicationContext(),
                        LAST_APARTMENT_KEY + "_" + buildingId, EwinApplication.getAccountCompanyKey());
            } else {
                lastApartmentId = 0L;
            }

            // A remembered apartment is accepted only while its status is 0. A stored 0 instead
            // falls through to the first apartment of the building.
            if (lastApartmentId != 0L) {
                Apartment lastApartment = BuildingManager.getInstance().getApartment(lastApartmentId);
                if (lastApartment != null && lastApartment.getStatus().intValue() == 0) {
                    apartment = lastApartment;
                    updateApartmentView();
                }
            } else {
                // 获取第一个房间
                List<Apartment> apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
                if (apartments != null && apartments.size() > 0) {
                    apartment = apartments.get(0);
                    updateApartmentView();
                }
            }
        }
    }

    /**
     * 初始化楼层选择器
     */
    private void initFloorSelector() {
        // Sets the placeholder and click handler, then restores a floor from floorId or from the
        // remembered id.
        if (!StringUtils.isEmpty(floorTitle)) {
            floorText.setText(String.format(getString(R.string.plz_select_format), floorTitle));
        } else {
            floorText.setText(R.string.select_floor);
        }
        floorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A floor needs an apartment. Without one, the tip names the floor title if set,
                // otherwise asks for an apartment.
                if (apartment == null) {
                    if (!StringUtils.isEmpty(floorTitle)) {
                        showTip(String.format(getString(R.string.plz_select_format), floorTitle));
                    } else {
                        showTip(getString(R.string.plz_select_apartment));
                    }
                } else {
                    if(existingQrcode == null){
                        // An empty Floor is put at index 0 of the list, so positions in the dialog
                        // are shifted by one. Position 0 always means create.
                        List<Floor> floors = BuildingManager.getInstance().getActiveFloorsByApartmentId(apartment.getApartmentId());
                        // 第一项为"新建楼层"
                        floors.add(0, new Floor());

                        // The dialog receives the list with the create placeholder at index 0.
                        SelectFloorDialog dialog = new SelectFloorDialog(AddEquipmentActivity.this,
                                R.style.listview_AlertDialog_style, floors);

                        dialog.setListener(new SelectFloorDialog.FloorSelectionListener() {
                            @Override
                            public void onItemSelected(int position, Floor item) {
                                // Position 0 opens the input dialog. The new floor is built from
                                // the typed values plus the fields set in onConfirm.
                                if (position == 0) {
                                    final FloorInputDialog inputDialog = new FloorInputDialog(AddEquipmentActivity.this,
                                            R.style.listview_AlertDialog_style);
                                    inputDialog.setListener(new FloorInputDialog.FloorInputListener() {
                                        @Override
                                        public void onConfirm(Floor floor) {
                                            // The new floor is attached to the current apartment,
                                            // timestamped, and given status 10. onLocationCreated
                                            // and the location input dialog test for status 10 or
                                            // 12.
                                            floor.setApartmentId(apartment.getApartmentId());
                                            floor.setCreateTime(new Date());
                                            // Its id is the negated current time in milliseconds.
                                            // Restoring a remembered floor requires an id above 0,
                                            // so a floor with such an id is never restored on the
                                            // next visit.
                                            floor.setStatus(10);
                                            // 新建楼层使用负数临时 id
                                            floor.setFloorId(0L - System.currentTimeMillis());
                                            // The selection is set before updateFloor and
                                            // onFloorCreated, because onFloorCreated reads it
                                            // through updateFloorView.
                                            AddEquipmentActivity.this.floor = floor;
                                            floorId = floor.getFloorId();

                                            // Persists the floor, then onFloorCreated refreshes
                                            // the view, clears the location, applies the floor to
                                            // pending items and starts UploadFloorTask.
                                            BuildingManager.getInstance().updateFloor(floor);
                                            onFloorCreated(floor);

                                            inputDialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                                    inputDialog.setCancelable(true);
                                    inputDialog.setCanceledOnTouchOutside(false);
                                    inputDialog.show();
                                } else {
                                    // Only a different floor is applied. clearLocation runs before
                                    // applyFloorToEquipments, so pending relations end with the
                                    // new floor and location 0.
                                    if (floor == null
                                            || floor.getFloorId() != item.getFloorId()) {
                                        floor = item;
                                        floorId = floor.getFloorId();
                                        updateFloorView();

                                        clearLocation();
                                        applyFloorToEquipments(floor);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        if (floor != null) {
                            dialog.setSelectedFloor(floor);
                        }

                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }else{
                        showTip(getString(R.string.qrcode_can_not_modify));
                    }

                }
            }
        });

        // An id from launch or saved state is loaded as is; updateFloorView drops it if it is not
        // on the current apartment.
        if (floorId != 0L) {
            floor = BuildingManager.getInstance().getFloor(floorId);
            updateFloorView();
        } else {
            long lastFloorId = SharedPreferencesUtil.getLong(getApplicationContext(),
                    LAST_FLOOR_KEY, EwinApplication.getAccountCompanyKey());

            // Only positive remembered ids with status 0 are restored. Negative ids of newly
            // created floors, and zero after clearFloor, are skipped.
            if (lastFloorId > 0L) {
                Floor lastFloor = BuildingManager.getInstance().getFloor(lastFloorId);
                if (lastFloor != null && lastFloor.getStatus().intValue() == 0) {
                    floor = lastFloor;
                    updateFloorView();
                }
            }
        }
    }

    /**
     * 初始化位置选择器
     */
    private void initLocationSelector() {
        // Sets the placeholder and click handler, then restores the location. Each restore path
        // also refreshes statistics and pulls in equipment bound to that location.
        if (!StringUtils.isEmpty(locationTitle)) {
            locationText.setText(String.format(getString(R.string.plz_select_format), locationTitle));
        } else {
            locationText.setText(R.string.please_select_location);
        }

        // Needs an unlocked qrcode and a chosen floor. The location list gets the same create
        // placeholder at index 0 as the floor list.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(existingQrcode == null){
                    if (floor == null) {
                        if (!StringUtils.isEmpty(floorTitle)) {
                            showTip(String.format(getString(R.string.plz_select_format), floorTitle));
                        } else {
                            showTip(getString(R.string.select_floor));
                        }
                    } else {
                        List<Location> locations = BuildingManager.getInstance().getActiveLocationsByFloorId(floor.getFloorId());
                        // 第一项为"新建位置"
                        locations.add(0, new Location());

                        SelectLocationDialog dialog = new SelectLocationDialog(AddEquipmentActivity.this,
                                R.style.listview_AlertDialog_style, locations);

                        dialog.setListener(new SelectLocationDialog.OnLocationSelectListener() {
                            @Override
                            public void onLocationSelected(int position, Location item) {
                                // Position 0 creates a location on the current floor through
                                // LocationInputDialog.
                                if (position == 0) {
                                    if (floor == null) {
                                        if (!StringUtils.isEmpty(floorTitle)) {
                                            ToastHelper.showToastDefault(getApplicationContext(),
                                                    String.format(getString(R.string.plz_select_format), floorTitle));
                                        } else {
                                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_floor);
                                        }
                                    } else {
                                        final LocationInputDialog inputDialog = new LocationInputDialog(AddEquipmentActivity.this,
                                                R.style.listview_AlertDialog_style);
                                        inputDialog.setListener(new LocationInputDialog.LocationInputListener() {
                                            @Override
                                            public void onConfirm(Location location) {
                                                // The new location inherits the floor id. If the
                                                // floor has status 10 or 12 it gets status 12,
                                                // otherwise 10. onLocationCreated uses the same
                                                // floor status test to decide whether to upload.
                                                location.setFloorId(floor.getFloorId());
                                                location.setCreateTime(new Date());

                                                if (floor != null) {
                                                    if (floor.getStatus().intValue() == 10
                                                            || floor.getStatus().intValue() == 12) {
                                                        location.setStatus(12);
                                                    } else {
                                                        location.setStatus(10);
                                                    }
                                                }

                                                // 新建位置使用负数临时 id
                                                location.setLocationId(0L - System.currentTimeMillis());
                                                // The id is set before updateLocation and
                                                // onLocationCreated, since updateLocationView checks
                                                // the location against the floor.
                                                AddEquipmentActivity.this.locationId = location.getLocationId();
                                                AddEquipmentActivity.this.location = location;

                                                // A new location has no bound equipment, so unlike
                                                // picking an existing one it skips
                                                // bindEquipmentsToLocation.
                                                BuildingManager.getInstance().updateLocation(location);
                                                onLocationCreated(location);
                                                refreshStatistics();

                                                inputDialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });

                                        inputDialog.setCancelable(true);
                                        inputDialog.setCanceledOnTouchOutside(false);
                                        inputDialog.show();
                                    }
                                } else {
                                    // Only a change of location acts. bindEquipmentsToLocation
                                    // runs first, dropping items pulled from the previous location
                                    // and pulling in this one's.
                                    if (location == null
                                            || location.getLocationId().longValue() != item.getLocationId().longValue()) {
                                        locationId = item.getLocationId();
                                        location = item;

                                        bindEquipmentsToLocation();

                                        updateLocationView();
                                        refreshStatistics();

                                        applyLocationToEquipments(location);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        if (location != null) {
                            dialog.setSelectedLocation(location);
                        }

                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }else{
                    showTip(getString(R.string.qrcode_can_not_modify));
                }

            }
        });

        // An id from launch or saved state is loaded and shown, and its equipment is pulled in, as
        // with a picked location.
        if (locationId != 0L) {
            location = BuildingManager.getInstance().getLocation(locationId);
            updateLocationView();
            refreshStatistics();

            bindEquipmentsToLocation();
        } else {
            long lastLocationId = SharedPreferencesUtil.getLong(getApplicationContext(),
                    LAST_LOCATION_KEY, EwinApplication.getAccountCompanyKey());
            // As with floors, only a positive remembered id whose location has status 0 is
            // restored.
            if (lastLocationId > 0L) {
                Location lastLocation = BuildingManager.getInstance().getLocation(lastLocationId);
                if (lastLocation != null && lastLocation.getStatus().intValue() == 0) {
                    location = lastLocation;
                    locationId = location.getLocationId();
                    updateLocationView();
                    refreshStatistics();

                    bindEquipmentsToLocation();
                }
            }
        }
    }

    /**
     * 如果之前已添加设备, 则加载
     */
    private void loadExistingEquipments() {
        // Reloads draft items (status -10) from a session that ended without saving or discarding,
        // and re-adds them to the list.
        List<Equipment> list = null;

        // Without a qrcode, drafts are found by the selected location. With one, they are found by
        // the qrcode.
        if (StringUtils.isEmpty(qrcodeId)) {
            EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 0);
            condition.setEqStatus(-10);
            condition.setLocationId(locationId);
            list = EquipmentManager.getInstance().listEquipmentsByCondition(condition);
        } else {
            list = EquipmentManager.getInstance().listByQrcodeStatus(qrcodeId, -10);
        }

        // Each draft goes through addEquipmentToList, which saves it again and builds its row.
        // countByType is not raised for these.
        if (list != null && list.size() > 0) {
            for (Equipment e : list) {
                addEquipmentToList(e);
            }
        }
    }

    /**
     * Swaps in the equipment already bound to the new location. First it removes pending status-1
     * items and deletes their bind records. Then, if there is a qrcode, it adds the location's
     * status-1 items and saves a BindEquipment row with status -10 for each.
     */
    private void bindEquipmentsToLocation() {
        if (location != null) {
            if (newEquipments.size() > 0) {
                // Iterates over a copy, because removeEquipmentFromList removes entries from
                // newEquipments during the loop.
                List<Equipment> temp = new ArrayList<>(newEquipments);
                for (Equipment equipment : temp) {
                    if (equipment.getStatus().intValue() == 1) {
                        removeEquipmentFromList(equipment.getEquipmentId(), equipment.getEquipmentTypeId().longValue());
                        EquipmentManager.getInstance().deleteBindEquipment(equipment.getEquipmentId());
                    }
                }

                temp.clear();
            }

            // Without a qrcode, no bound equipment is pulled in.
            if (!StringUtils.isEmpty(qrcodeId)) {
                List<Equipment> equipments = EquipmentManager.getInstance().listByLocationAndStatus(location.getLocationId().longValue(),
                        1);

                if (equipments != null && equipments.size() > 0) {
                    for (Equipment equipment : equipments) {
                        // building, apartment and floor are dereferenced here, so all three must
                        // be set whenever a qrcode is present and the location has status-1 items.
                        BindEquipment bind = new BindEquipment(building.getBuildingId(),
                                Long.valueOf(apartment.getApartmentId()), Long.valueOf(floor.getFloorId()),
                                location.getLocationId(), equipment.getEquipmentId(), qrcodeId,
                                Integer.valueOf(-10));

                        addEquipmentToList(equipment);
                        EquipmentManager.getInstance().saveBindEquipment(bind);
                    }
                }
            }
        }
    }

    /**
     * Saves the item, adds it to newEquipments and returns its row view. Every path that shows an
     * item therefore also persists and registers it, and callers must not add it to newEquipments
     * themselves.
     */
    private View createEquipmentItemView(final Equipment equipment) {
        EquipmentManager.getInstance().saveEquipment(equipment);
        newEquipments.add(equipment);

        View view = getLayoutInflater().inflate(R.layout.list_new_equipment_new_item, null);
        EditText equipmentNameText = (EditText) view.findViewById(R.id.equipment_name);

        // Keeps the equipment name in step with the text field, so validation and saving see typed
        // changes.
        equipmentNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                equipment.setEquipmentName(editable.toString());
            }
        });

        EditText ownCodeText = (EditText) view.findViewById(R.id.own_no);

        // Keeps ownCodes in step with edits. An empty field sets the code to null and leaves
        // ownCodes unchanged. Otherwise one occurrence of the old code is removed and the new code
        // is added.
        ownCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null or empty code also skips the ownCodes update, so the previous code stays
                // counted there.
                if(editable == null || StringUtils.isEmpty(editable.toString())){
                    equipment.setOwnCode(null);
                }else{
                    // Removes only the first match. With ownCodes [A, A], changing one item from A
                    // to B leaves [A, B].
                    for (int j = 0; j < ownCodes.size() ; j++) {
                        if (!StringUtils.isEmpty(ownCodes.get(j))) {
                            if (ownCodes.get(j).equals(equipment.getOwnCode())) {
                                ownCodes.remove(j);
                                break;
                            }
                        }
                    }
                    equipment.setOwnCode(editable.toString());
                    ownCodes.add(equipment.getOwnCode());
                }

            }
        });

        // Opens the detail editor with this item. The edited copy comes back under
        // EDIT_EQUIPMENT_REQUEST and is applied by updateEquipmentItem.
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddEquipmentActivity.this, InputEquipmentInfoActivity.class);
                intent.putExtra("equipment", equipment);

                PageNavigator.startActivityForResultSlide(AddEquipmentActivity.this, intent, EDIT_EQUIPMENT_REQUEST);
            }
        });

        /// delete equipment
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation, then lowers meterCount for meter types and removes the
                // item from the list and storage.
                ConfirmDialog confirmDialog = new ConfirmDialog(AddEquipmentActivity.this,
                        R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        // The type is looked up from the manager, not from typesById, before its
                        // own code is compared with the meter codes.
                        EquipmentType type =  EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());

                        if ("Electric_Meter".equals(type.getOwnCode())
                                || "Water_Meter".equals(type.getOwnCode())
                                || "Gas_Meter".equals(type.getOwnCode())) {
                            meterCount--;
                        }

                        deleteEquipment(equipment);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, getString(R.string.confirm), getString(R.string.cancel));

                confirmDialog.setTitle(R.string.plz_confirm);
                confirmDialog.setMessage(String.format(Locale.CHINA,
                        getString(R.string.delete_confirm_format), equipment.getEquipmentName()));
                confirmDialog.setCancelable(true);
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.show();
            }
        });

        // The watchers are attached before these calls, so they fire once with the initial values.
        // For the own code, the remove-then-add leaves ownCodes as addEquipmentToList left it.
        equipmentNameText.setText(equipment.getEquipmentName());
        ownCodeText.setText(equipment.getOwnCode());

        ImageView indicator = (ImageView) view.findViewById(R.id.image);

        // Pictures of type 11 are loaded onto the item before showEquipmentIcon draws the row's
        // image.
        equipment.setPictures(PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(),
                11));

        EquipmentHelper.showEquipmentIcon(this, equipment, indicator);
        return view;
    }

    /**
     * Registers an item under its type and puts its row at the top of that type's block, creating
     * the block when the type id has no layout yet. New blocks are inserted at the top of the
     * list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addEquipmentToList(Equipment equipment) {
        // Every listed item adds its code here, including null. isOwnCodeUnique ignores empty
        // entries.
        ownCodes.add(equipment.getOwnCode());
        EquipmentType type = null;
        if (typesById.get(equipment.getEquipmentTypeId()) != null) {
            type = typesById.get(equipment.getEquipmentTypeId());
        } else {
            type = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());
            if (type != null) {
                typesById.put(type.getEquipmentTypeId(), type);
            }
        }

        // Newer items go to index 0, matching the addView(..., 0) below, so list and view
        // positions stay aligned.
        if (equipmentsByType.get(equipment.getEquipmentTypeId()) != null) {
            equipmentsByType.get(equipment.getEquipmentTypeId()).add(0, equipment);
        } else {
            List<Equipment> list = new ArrayList<Equipment>();
            list.add(equipment);

            equipmentsByType.put(equipment.getEquipmentTypeId(), list);
        }

        // An existing block gets the row at position 0 and its count text updated. For example, a
        // third item of a type shows a count of 3.
        if (typeLayouts.get(equipment.getEquipmentTypeId()) != null) {
            typeLayouts.get(equipment.getEquipmentTypeId()).addView(createEquipmentItemView(equipment), 0);
            typeCountTexts.get(equipment.getEquipmentTypeId())
                    .setText(String.format(Locale.CHINA, getString(R.string.equipment_count_format1),
                            equipmentsByType.get(equipment.getEquipmentTypeId()).size()));
        } else {
            // A new block is inflated, gets the shared transition and a type name (or
            // unknown_equipment), and holds this first row.
            LinearLayout view = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.list_add_equipments_item, null);
            TextView textType = (TextView) view.findViewById(R.id.equipment_type);
            TextView textCount = (TextView) view.findViewById(R.id.equipment_type_count);
            LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.equipment_list_add);
            LinearLayout topItem = (LinearLayout) view.findViewById(R.id.item_top);

            topItem.setLayoutTransition(createLayoutTransition());
            view.setLayoutTransition(createLayoutTransition());

            if (type != null) {
                textType.setText(type.getEquipmentTypeName());
            } else {
                textType.setText(R.string.unknown_equipment);
            }

            textCount.setText(String.format(getString(R.string.equipment_count_format1),
                    equipmentsByType.get(equipment.getEquipmentTypeId()).size()));
            typeLayout.addView(createEquipmentItemView(equipment));

            // The count text is keyed by the equipment's type id. The layout and container are
            // registered only when the type lookup succeeded.
            typeCountTexts.put(equipment.getEquipmentTypeId(), textCount);
            if (type != null) {
                typeLayouts.put(type.getEquipmentTypeId(), typeLayout);
                typeContainers.put(type.getEquipmentTypeId(), view);
            }
            newEquipmentListLayout.addView(view, 0);
        }
    }

    /**
     * Removes one item from its type's list, view block and newEquipments, updates the counts, and
     * drops the whole block when it empties. It does not touch storage or ownCodes.
     */
    private void removeEquipmentFromList(String equipmentId, long equipmentTypeId) {
        List<Equipment> list = equipmentsByType.get(equipmentTypeId);

        if (list != null && list.size() > 0) {
            // The whole list is scanned and the last match wins. Since ids are random per item,
            // there is normally one match.
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                Equipment next = list.get(i);
                if (next.getEquipmentId().equals(equipmentId)) {
                    index = i;
                }
            }

            // An id not listed under this type leaves everything unchanged.
            if (index == -1) {
                return;
            }

            Equipment removed = list.remove(index);

            newEquipments.remove(removed);
            // Relies on list index and child index matching. For example, removing e2 from [e3,
            // e2, e1] removes child 1.
            typeLayouts.get(removed.getEquipmentTypeId()).removeViewAt(index);

            typeCountTexts.get(removed.getEquipmentTypeId())
                    .setText(String.format(Locale.CHINA, getString(R.string.equipment_count_format1),
                            list.size()));

            // When the type's last item goes, its layout and container entries are removed and the
            // block is detached.
            if (list.size() == 0) {
                typeLayouts.remove(equipmentTypeId);
                View view = typeContainers.remove(equipmentTypeId);
                newEquipmentListLayout.removeView(view);
            }

            // The count field shows the remaining items of this type. It is zeroed only when no
            // type remains, and is left as is when another type still has items.
            if (list.size() == 0) {
                equipmentsByType.remove(removed.getEquipmentTypeId());
                if (equipmentsByType.size() == 0) {
                    equipmentCountEdit.setText(String.valueOf(0));
                }
            } else {
                equipmentCountEdit.setText(String.valueOf(list.size()));
            }

            // The counter is lowered only if present and positive, so it never goes negative.
            if (countByType.get(equipmentTypeId) != null) {
                int count = countByType.get(equipmentTypeId);
                if (count > 0) {
                    countByType.put(equipmentTypeId, count - 1);
                }
            }
        }
    }

    /**
     * Removes the item from ownCodes, the list and storage, then appends its own code to a
     * per-type JSON list in preferences.
     */
    private void deleteEquipment(Equipment equipment) {
        // List.remove(Object) drops only the first equal entry, so a code shared with another
        // pending item stays counted once.
        ownCodes.remove(equipment.getOwnCode());
        removeEquipmentFromList(equipment.getEquipmentId(), equipment.getEquipmentTypeId().longValue());
        // Status-1 entries go through deleteBindEquipment, other entries through deleteEquipment. confirmExit
        // chooses between the two the same way.
        if(equipment.getStatus().intValue() == 1){
            // Status-1 items are handled through their bind record rather than deleted as
            // equipment.
            EquipmentManager.getInstance().deleteBindEquipment(equipment.getEquipmentId());
        }else {
            EquipmentManager.getInstance().deleteEquipment(equipment.getEquipmentId());
        }

        // 记录已删除的自编号
        String deletedCodes = SharedPreferencesUtil.getString(getApplicationContext(),
                "delete_own_code_" + equipment.getEquipmentTypeId());

        // The stored value is a JSON array of strings. Stored ["A01"] plus a deleted "A02" becomes
        // ["A01","A02"].
        List<String> deleted = null;
        if (!StringUtils.isEmpty(deletedCodes)) {
            deleted = JSON.parseArray(deletedCodes, String.class);
        } else {
            deleted = new ArrayList<>();
        }

        deleted.add(equipment.getOwnCode());

        SharedPreferencesUtil.putString(getApplicationContext(),
                "delete_own_code_" + equipment.getEquipmentTypeId(),
                JSON.toJSONString(deleted));

    }

    /**
     * Applies an edited copy from the detail editor. It saves the copy, refreshes the matching
     * row, and puts the copy into newEquipments at the old position.
     */
    private void updateEquipmentItem(Equipment equipment) {
        EquipmentManager.getInstance().saveEquipment(equipment);

        // The row is found by the item's position in its type list, which matches the child index
        // in typeLayouts.
        List<Equipment> list = equipmentsByType.get(equipment.getEquipmentTypeId());
        if (list != null && list.size() > 0) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                Equipment listed = list.get(i);
                if (listed.getEquipmentId().equals(equipment.getEquipmentId())) {
                    index = i;
                }
            }

            if (index == -1) {
                return;
            }

            View view = typeLayouts.get(equipment.getEquipmentTypeId()).getChildAt(index);

            if (view != null) {
                EditText equipmentNameText = (EditText) view.findViewById(R.id.equipment_name);
                EditText ownCodeText = (EditText) view.findViewById(R.id.own_no);
                View more = view.findViewById(R.id.more);

                // The row's watchers still hold the old instance. These setText calls push the new
                // name and code into it, and into ownCodes, which remains what equipmentsByType
                // holds.
                if (equipmentNameText != null) {
                    equipmentNameText.setText(equipment.getEquipmentName());
                }

                if (ownCodeText != null) {
                    ownCodeText.setText(equipment.getOwnCode());
                }

                // The listener is replaced so that the next edit opens with the returned copy
                // instead of the old instance.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AddEquipmentActivity.this, InputEquipmentInfoActivity.class);
                        intent.putExtra("equipment", equipment);

                        PageNavigator.startActivityForResultSlide(AddEquipmentActivity.this, intent, EDIT_EQUIPMENT_REQUEST);
                    }
                });

                ImageView equipmentPhotoImage = (ImageView) view.findViewById(R.id.image);
                if (equipmentPhotoImage != null) {
                    equipment.setPictures(PictureManager.getInstance().listPicturesOfType(
                            equipment.getEquipmentId(), 11));
                    EquipmentHelper.showEquipmentIcon(this, equipment, equipmentPhotoImage);
                }
            }

            // Replacing in place keeps the order of newEquipments, which saveAndPreview sends to
            // saveEquipmentsWithRelations.
            for (int i = 0; i < newEquipments.size(); i++) {
                Equipment listed = newEquipments.get(i);
                if(equipment.getEquipmentId().equals(listed.getEquipmentId())){
                    newEquipments.remove(listed);
                    newEquipments.add(i,equipment);
                    break;
                }
            }
        }
    }

    /**
     * 校验设备名称
     */
    private boolean validateEquipmentNames() {
        // Finds items without a name, marks the first such row in each type with a red frame,
        // focuses it, shows a toast and opens the keyboard. It returns false if any name is empty.
        boolean valid = true;

        for (long key : equipmentsByType.keySet()) {
            List<Equipment> list = equipmentsByType.get(key);

            for (int i = 0; i < list.size(); i++) {
                Equipment equipment = list.get(i);

                if (StringUtils.isEmpty(equipment.getEquipmentName())) {
                    LinearLayout view = typeLayouts.get(key);

                    if (view != null) {
                        View child = view.getChildAt(i);
                        if (child != null) {
                            TextView equipmentNameText = (TextView) child.findViewById(R.id.equipment_name);
                            equipmentNameText.setBackgroundResource(R.drawable.btn_red_radius_frame_selector);
                            equipmentNameText.requestFocus();
                            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_equipment_name);

                            showKeyboardFor(equipmentNameText);
                        }
                    }

                    valid = false;
                    // Leaves only the current type. The outer loop goes on, so the first empty
                    // name in each type is marked.
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * 校验自编号
     */
    private boolean validateOwnCodes() {
        // Marks every row whose own code is empty, already used in the building by stored
        // equipment, or repeated among pending items. It returns false only when a marked row was
        // found in the view.
        boolean valid = true;

        for (long key : equipmentsByType.keySet()) {
            List<Equipment> list = equipmentsByType.get(key);

            for (int i = 0; i < list.size(); i++) {
                Equipment equipment = list.get(i);

                // The stored-data check is passed the building, the code and this item's id. Any
                // count of 1 or more marks the row.
                if (StringUtils.isEmpty(equipment.getOwnCode())
                        || EquipmentManager.getInstance().countSameOwnCodeInBuilding(buildingId, equipment.getOwnCode(),
                        equipment.getEquipmentId()) >= 1
                        || !isOwnCodeUnique(equipment.getOwnCode())) {
                    LinearLayout view = typeLayouts.get(key);

                    if (view != null) {
                        View child = view.getChildAt(i);
                        if (child != null) {
                            TextView ownNoText = (TextView) child.findViewById(R.id.own_no);
                            ownNoText.setBackgroundResource(R.drawable.btn_red_radius_frame_selector);
                            ownNoText.requestFocus();

                            showKeyboardFor(ownNoText);
                            valid = false;
                        }
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Counts non-empty entries in ownCodes equal to the code. With [A01, A01, B02], A01 counts 2
     * and is not unique, while B02 counts 1.
     */
    private boolean isOwnCodeUnique(String ownCode) {
        int count = 0;
        for (String code : ownCodes) {
            if (!StringUtils.isEmpty(code) && code.equals(ownCode)) {
                count++;
            }
        }

        return count <= 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_EQUIPMENT_REQUEST:
                    if (data != null) {
                        Equipment equipment = (Equipment) data.getSerializableExtra("equipment");
                        if (equipment == null) {
                            return;
                        }

                        updateEquipmentItem(equipment);
                    }
                    break;
                // The chosen template is remembered and passed back to the picker next time. Its
                // details are expanded into items.
                case SELECT_TEMPLATE_REQUEST:
                    EquipmentTemplate template = (EquipmentTemplate) data
                            .getSerializableExtra("equipment_template");
                    equipmentTemplate = template;

                    if (template != null) {
                        addEquipmentsFromTemplate(template);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For each template detail with a known type, it makes that type current and calls
     * addEquipment as many times as the quantity. Each call runs every guard, so the loop can stop
     * partway on the limit or the meter rule.
     */
    private void addEquipmentsFromTemplate(EquipmentTemplate template) {
        List<EquipmentTemplateDetail> list = EquipmentManager.getInstance().listTemplateDetails(
                template.getTemplateId().longValue());

        if (list != null && list.size() > 0) {
            for (EquipmentTemplateDetail templateDetail : list) {
                EquipmentType type =  EquipmentTypeManager.getInstance().getEquipmentType(templateDetail
                        .getEquipmentTypeId());

                if (type != null) {
                    equipmentType = type;
                    equipmentTypeText.setText(equipmentType.getEquipmentTypeName());

                    if (templateDetail.getQuantity() != null) {
                        // A detail whose quantity exceeds the limit is skipped whole. With a limit
                        // of 10, a quantity of 12 adds nothing, while 4 makes four calls.
                        if (templateDetail.getQuantity() > equipmentLimit) {
                            ToastHelper.showResourceToast(getApplicationContext(),
                                    R.string.equipment_template_reach_max_count, 2000);
                            continue;
                        }
                        for (int j = 0; j < templateDetail.getQuantity(); j++) {
                            addEquipment();
                        }
                    }
                }
            }
        }
    }

    /**
     * After a floor is created, the location is cleared, the new floor goes into pending
     * relations, and floor upload starts.
     */
    private void onFloorCreated(Floor floor) {
        updateFloorView();

        clearLocation();

        applyFloorToEquipments(floor);

        new UploadFloorTask().execute();
    }

    /**
     * The location is applied to pending items. It is uploaded at once unless its floor still has
     * status 10 or 12, in which case the upload is only logged as deferred.
     */
    private void onLocationCreated(Location location) {
        updateLocationView();

        applyLocationToEquipments(location);

        if (floor != null && (floor.getStatus().intValue() == 10
                || floor.getStatus().intValue() == 12)) {
            LOG.debug("floor has not upload success,location status will be waiting");
        } else {
            UploadLocationTask task = new UploadLocationTask();

            task.execute();
        }
    }

    /**
     * Checks in order: at least one pending item, then building, apartment, floor, location, item
     * names and own codes. The first failure shows its message and stops.
     */
    private void onNextClicked() {
        if (newEquipments.size() == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.not_add_equipment);

            return;
        }

        if (building == null) {
            if (!StringUtils.isEmpty(buildingTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), buildingTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_building);
            }

            return;
        }

        if (apartment == null) {
            if (!StringUtils.isEmpty(apartmentTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), apartmentTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_select_apartment);
            }

            return;
        }

        if (floor == null) {
            if (!StringUtils.isEmpty(floorTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), floorTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_floor);
            }

            return;
        }

        if (location == null) {
            if (!StringUtils.isEmpty(locationTitle)) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(getString(R.string.plz_select_format), locationTitle));
            } else {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.please_select_location);
            }

            return;
        }

        // Missing names block saving outright.
        if (!validateEquipmentNames()) {
            return;
        }

        // Own code problems only warn. Continuing saves anyway, and going back leaves the marked
        // rows for editing.
        if (!validateOwnCodes()) {
            ConfirmDialog dialog = new ConfirmDialog(AddEquipmentActivity.this,
                    R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Object data) {
                    saveAndPreview();
                }

                @Override
                public void onCancel() {
                }
            }, getString(R.string.continues), getString(R.string.back));

            dialog.setTitle(R.string.plz_confirm);
            dialog.setMessage(getString(R.string.some_equipment_qrcode_invalid));

            dialog.show();
        } else {
            saveAndPreview();
        }
    }

    /**
     * save and go to preview activity
     */
    private void saveAndPreview() {
        // With a qrcode, it is bound with the chosen user type, or 0 when none is selected.
        if (!StringUtils.isEmpty(qrcodeId)) {
            if (selectedUserType != null) {
                // The key is the decimal index from buildQrcodeTypeOptions, so Integer.parseInt
                // restores it.
                qrcode.setUserType(Integer.parseInt(selectedUserType.getKey()));
            } else {
                qrcode.setUserType(0);
            }

            QrcodeManager.getInstance().bindQrcode(qrcodeId, qrcode.getUserType().intValue());
        }

        // Saves the items in newEquipments, including copies swapped in by updateEquipmentItem,
        // before the preview opens.
        EquipmentManager.getInstance().saveEquipmentsWithRelations(newEquipments);

        // The preview receives ids taken from the selected objects, which onNextClicked has
        // checked to be non-null.
        Intent intent = new Intent(getApplicationContext(), PreviewAddEquipmentActivity.class);
        intent.putExtra("qrcode_id", qrcodeId);
        intent.putExtra("building_id", building.getBuildingId());
        intent.putExtra("apartment_id", apartment.getApartmentId());
        intent.putExtra("floor_id", floor.getFloorId());
        intent.putExtra("location_id", location.getLocationId());
        PageNavigator.startActivitySlide(AddEquipmentActivity.this, intent);
    }

    /**
     * show tip dialog
     */
    private void showTip(String tips) {
        // A dismissible message dialog for blocking hints such as selection order or the one-meter
        // rule.
        TipDialog tipDialog = new TipDialog(AddEquipmentActivity.this, R.style.listview_AlertDialog_style);
        tipDialog.setContent(tips);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setCancelable(true);
        tipDialog.show();
    }

    /**
     * Back goes to confirmExit. The event is not passed to super, so leaving the screen is up to
     * confirmExit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        // Only when there are no drafts to ask about; with drafts, "give up" drops the qrcode and
        // "continue" keeps it.
        if ((newEquipments == null || newEquipments.size() == 0)
                && BuildingManager.getInstance().getApartmentByCode(qrcodeId) == null) {
            // With no pending items, the qrcode is deleted unless an apartment is found with
            // qrcodeId as its code.
            QrcodeManager.getInstance().deleteQrcode(qrcodeId);
        }

        // Pending items trigger the prompt. Its confirm button (continues) does nothing and keeps
        // the user here.
        if (newEquipments != null && newEquipments.size() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(AddEquipmentActivity.this,
                    R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Object data) {
                }

                // The give-up path deletes every pending item, handling status-1 items through
                // their bind record, as deleteEquipment does.
                @Override
                public void onCancel() {
                    if (newEquipments != null && newEquipments.size() > 0) {
                        for (Equipment e : newEquipments) {
                            if(e.getStatus().intValue() != 1){
                                EquipmentManager.getInstance().deleteEquipment(e.getEquipmentId());
                            }else {
                                EquipmentManager.getInstance().deleteBindEquipment(e.getEquipmentId());
                            }
                        }
                    }

                    // The qrcode is deleted only when no equipment remains under it after the
                    // cleanup.
                    if (!StringUtils.isEmpty(qrcodeId)
                            && EquipmentManager.getInstance().countByQrcodeId(qrcodeId) == 0L) {
                        QrcodeManager.getInstance().deleteQrcode(qrcodeId);
                    }
                    PageNavigator.finishActivitySlide(AddEquipmentActivity.this);
                }
            }, getString(R.string.continues), getString(R.string.give_up));

            dialog.setTitle(getString(R.string.plz_attention));
            dialog.setMessage(getString(R.string.give_up_add_equipment));
            dialog.show();
        } else {
            PageNavigator.finishActivitySlide(AddEquipmentActivity.this);
        }
    }

    /**
     * Shows the usage guide. The faq icon opens it, and showGuideOnce opens it on the first visit.
     */
    private void showGuide() {
        AddEquipmentGuideDialog dialog = new AddEquipmentGuideDialog(AddEquipmentActivity.this,
                R.style.listview_AlertDialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // The tip text embeds the numeric ids of the drawables the dialog shows in place of the
        // bracketed numbers: the plus icon and the help icon of the faq button.
        dialog.setTips("首先请选择位置,若没有请点击(新建层位置)," + "\n"
                + "然后点击(选择设备类型),选定一种设备类型,点击["+R.drawable.menu_plus+"]增加一个设备,您可以在设备列表里修改设备名·自编码·厂商编码,删除一个设备" + "\n"
                + "添加完成后请点击右上角[下一步].试试["+android.R.drawable.ic_menu_help+"]吧");
        dialog.show();
    }

    /**
     * The flag is keyed by the class's simple name and set once the guide has been shown, so later
     * visits skip it.
     */
    private void showGuideOnce() {
        boolean guideShown = SharedPreferencesUtil.getBoolean(
                getApplicationContext(), AddEquipmentActivity.class.getSimpleName());
        if (!guideShown) {
            showGuide();

            SharedPreferencesUtil.putBoolean(getApplicationContext(),
                    AddEquipmentActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Tip line in the statistics panel, shown by refreshStatistics only when a qrcode id is
     * present.
     */
    private TextView scanQrcodeTipText;

    /**
     * Asks for the soft keyboard on the given field after 200 ms, from the Timer's background
     * thread rather than straight away.
     */
    private void showKeyboardFor(final TextView text) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(text, 1);
            }
        }, 200);
    }

    /**
     * Sets up the qrcode type row. With no qrcode id it is hidden.
     */
    private void updateQrcodeType() {
        if (StringUtils.isEmpty(qrcodeId)) {
            qrcodeTypeView.setVisibility(View.GONE);
        } else {
            // A local copy that shadows the field. Only this.qrcode receives the user type.
            Qrcode qrcode = QrcodeManager.getInstance().findQrcode(qrcodeId);
            // A qrcode with no stored record starts at type 0 and can be changed through
            // SelectKVDialog. The choice is kept in selectedUserType until saveAndPreview.
            if (qrcode == null) {
                String qrcodeType = Qrcode.getQrcodeUseTypeString(getApplicationContext(), 0);
                this.qrcode.setUserType(0);
                qrcodeTypeText.setText(qrcodeType);
                selectedUserType =new KVItem(String.valueOf(0),qrcodeType);
                qrcodeTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelectKVDialog selectQrcodeTypeDialog = new SelectKVDialog(AddEquipmentActivity.this,
                                R.style.listview_AlertDialog_style, buildQrcodeTypeOptions(),
                                getString(R.string.plz_select_qrcode_type));

                        selectQrcodeTypeDialog.setSelectedItem(selectedUserType);
                        selectQrcodeTypeDialog.setListener(new SelectKVDialog.OnKVSelectListener() {
                            @Override
                            public void onItemSelected(KVItem item) {
                                AddEquipmentActivity.this.selectedUserType = item;
                                qrcodeTypeText.setText(item.getName());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        selectQrcodeTypeDialog.setCancelable(true);
                        selectQrcodeTypeDialog.setCanceledOnTouchOutside(true);
                        selectQrcodeTypeDialog.show();
                    }
                });
            } else {
                // 用户类型为空时按 0 处理
                if (qrcode.getUserType() == null) {
                    // A stored record is shown read-only. A missing user type is set to 0 before
                    // it is displayed and copied to the working qrcode.
                    qrcode.setUserType(0);
                }
                String qrcodeType = Qrcode.getQrcodeUseTypeString(getApplicationContext(), qrcode.getUserType());

                qrcodeTypeText.setText(qrcodeType);
                this.qrcode.setUserType(qrcode.getUserType());
                selectedUserType = new KVItem(String.valueOf(qrcode.getUserType()),qrcodeType);
                // Tapping a fixed type only shows a toast saying it cannot be changed.
                qrcodeTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.can_not_modify_qrcode_type);
                    }
                });
            }
        }
    }

    /**
     * Keys are array positions as strings. An array of three names yields keys "0", "1" and "2".
     */
    private List<KVItem> buildQrcodeTypeOptions() {
        List<KVItem> options = new ArrayList<>();
        String[] typeStrings = getResources().getStringArray(R.array.qrcode_use_type);

        for (int i = 0; i < typeStrings.length; i++) {
            options.add(new KVItem(String.valueOf(i), typeStrings[i]));
        }

        return options;
    }

    /**
     * The page start here pairs with the page end in onPause, so the analytics agent records the
     * time spent on this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AddEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AddEquipmentActivity.class.getSimpleName());
    }
}
