/*
 * Lets the user pick equipment from a paged list of one building's equipment, filtered by
 * apartment, floor, location and equipment type, and returns the picks as the activity result.
 * Intent extras can fix any filter level in advance. onCreate checks that each fixed level exists
 * and that its parent levels are fixed too, and otherwise finishes. The filters appear twice: once
 * in a header inside the list, and once in a pinned bar shown after that header scrolls to the
 * top; both open one shared PopupWindow, or a type picker whose answer arrives through EventBus.
 * Each filter change resets the page to 0 and reruns the query on a worker thread,
 * EquipmentHandler brings results back to the main thread to fill the adapter, and pulling up
 * fetches the next 20 rows.
 */
package com.welretor.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.welretor.adapter.BuildingApartmentAdapter;
import com.welretor.adapter.BuildingFloorAdapter;
import com.welretor.adapter.BuildingSelectAdapter;
import com.welretor.adapter.InspectionEquipmentAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.event.SelectInspectionEquipmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectEquipmentActivity extends BaseActivity {
    // 设备列表
    private PullToRefreshListView listView;

    // 定位条件选择
    private LinearLayout queryConditionLayout;
    /**
     * Buttons of the pinned bar. Each ignores clicks while its level is fixed through the intent,
     * and the floor and location buttons also require their parent levels to be chosen first.
     */
    private RelativeLayout apartmentButton;
    private RelativeLayout floorButton;
    private RelativeLayout locationButton;
    private RelativeLayout equipmentTypeButton;
    private TextView apartmentNameView;
    private TextView floorNameView;
    private TextView locationNameView;
    private TextView equipmentTypeView;
    /**
     * Recomputed on every scroll event from scrollSpace; true once the list header's top edge
     * reaches or passes the top of the list.
     */
    private boolean isHeaderAtTop = false;// 列表头部是否已滚到顶部
    /**
     * Tracks the pinned bar's visibility so setVisibility is called only when the state actually
     * flips.
     */
    private boolean isQueryConditionShown = false;// 顶部条件选择条是否可见

    /**
     * Copies of the four filter buttons and labels inside the list header. Every selection writes
     * both the pinned label and its header twin, so the two bars show the same choices.
     */
    private RelativeLayout headerApartmentButton;
    private RelativeLayout headerFloorButton;
    private RelativeLayout headerLocationButton;
    private RelativeLayout headerEquipmentTypeButton;
    private TextView headerApartmentNameView;
    private TextView headerFloorNameView;
    private TextView headerLocationNameView;
    private TextView headerEquipmentTypeView;

    // 动态popupwindow
    private PopupWindow popupWindow;
    /**
     * Popup kinds that showPopup compares, to tell a second tap on the same button from a tap on a
     * different one.
     */
    protected final int apartmentPopupType = 0;
    protected final int floorPopupType = 1;
    protected final int locationPopupType = 2;
    protected final int equipmentTypePopupType = 3;

    /**
     * Kind of the popup handled last; showPopup updates it on every call, whether the call opened
     * or closed the window.
     */
    protected int currentPopupType = apartmentPopupType;

    /**
     * Current filter choices. applyQueryCondition turns a null choice into id 0 for the query.
     * Choosing an apartment clears floor and location, and choosing a floor clears location.
     */
    private Apartment apartment;// 当前选择的属地
    private Floor floor;// 当前选择楼层
    private Location location;// 当前选择的位置
    private EquipmentType equipmentType;// 当前选择设备类型

    /**
     * Levels fixed by the caller through intent extras, where 0 means not fixed. A non-zero value
     * makes the matching pinned-bar button and the header apartment button ignore clicks, and a
     * fixed type also makes onEvent ignore picker results.
     */
    private long apartmentId = 0;
    private long floorId = 0;
    private long locationId = 0;
    private long equipmentTypeId = 0;

    /**
     * Ids of the picked equipment, kept in step with selectedEquipments. The adapter receives this
     * list to mark picked rows, and item clicks test membership in it to decide whether to pick or
     * unpick.
     */
    private List<String> selectedEquipmentIds = new ArrayList<String>();// 当前选中的设备id
    /**
     * Rows currently listed. reloadEquipments replaces the whole list, while showEquipments
     * appends a further page to it.
     */
    private List<Equipment> queriedEquipments = new ArrayList<Equipment>();// 当前查询到的设备列表

    /**
     * One condition object is reused for every query. applyQueryCondition rewrites its filters and
     * offset before each run, and the building id set in onCreate stays in place.
     */
    private EquipmentQueryCondition queryCondition;// 查询条件
    /**
     * Page of the last request: reset to 0 on each filter change and raised by one on each
     * pull-up. The offset sent is pageIndex * pageSize, so page 3 starts at row 60.
     */
    private int pageIndex = 0;// 当前列表页码
    private final int pageSize = 20;// 每页设备個数

    private InspectionEquipmentAdapter equipmentAdapter;// 设备适配器

    /**
     * Message codes that EquipmentHandler dispatches on. MSG_LOAD_MORE carries the fetched page in
     * msg.obj. MSG_QUERY_DONE carries nothing, because the worker has already stored its result in
     * queriedEquipments.
     */
    private static final int MSG_LOAD_MORE = 1111;
    private static final int MSG_QUERY_DONE = 1112;
    private ProgressDialogUtil progressDialog;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; the worker
     * threads hand their results to the UI through it.
     */
    private EquipmentHandler handler;
    private String buildingId;

    /**
     * The list passed in as the "equipments" extra. Picks are added to and removed from it
     * directly, and the confirm button returns this same list.
     */
    private List<Equipment> selectedEquipments;

    /**
     * The condition header's view, captured by the first scroll event that finds it on screen and
     * then reused to read its top edge.
     */
    private View conditionHeaderView;

    /**
     * Adapter position of the condition header, set right after it is added as the last header of
     * the list.
     */
    private int headerPosition;
    /**
     * Measured in dp through DensityUtil.pxToDp; it keeps its previous value while the header view
     * cannot be found.
     */
    private int scrollSpace;// 距离listView顶部间距

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inspection_equipment);
        // The equipment type picker reports the chosen type through EventBus.
        EventBus.getDefault().register(this);
        handler = new EquipmentHandler(this);

        // Reads the building whose equipment is listed and the ids of any levels fixed by the
        // caller; each id is 0 when its extra is absent.
        buildingId = getIntent().getStringExtra("building_id");
        apartmentId = getIntent().getLongExtra("apartment_id", 0);
        floorId = getIntent().getLongExtra("floor_id", 0);
        locationId = getIntent().getLongExtra("location_id", 0);
        equipmentTypeId = getIntent().getLongExtra("equipment_type_id", 0);

        // Each fixed level must resolve to a stored record. Otherwise a toast names the level,
        // using its configured display name or the default string, and the activity finishes
        // before any view is set up.
        if (apartmentId != 0) {
            apartment = BuildingManager.getInstance().getApartment(apartmentId);
            if (apartment == null) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
        }
        if (floorId != 0) {
            floor = BuildingManager.getInstance().getFloor(floorId);
            if (floor == null) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
            // A fixed floor is accepted only together with a fixed apartment. For example,
            // floor_id 5 with apartment_id 0 ends here, with the apartment named in the error.
            if(apartmentId == 0){
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
        }
        if (locationId != 0) {
            location = BuildingManager.getInstance().getLocation(locationId);
            if (location == null) {
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
            // A fixed location needs both a fixed apartment and a fixed floor. The apartment is
            // checked first, so when both are missing the toast names the apartment.
            if(apartmentId == 0){
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
            if(floorId == 0){
                ToastHelper.showToastDefault(getApplicationContext(),
                        String.format(
                                getString(R.string.query_error_format),
                                StringUtils.isEmpty(EwinApplication
                                        .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName()));
                PageNavigator.finishActivitySlide(this);
                return;
            }
        }
        // A fixed type that cannot be loaded ends the activity with its own error string rather
        // than the level format.
        if (equipmentTypeId != 0) {
            equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(
                    equipmentTypeId);
            if (equipmentType == null) {
                ToastHelper.showResourceToastDefault(getApplicationContext(),
                        R.string.query_equipment_type_error);
                PageNavigator.finishActivitySlide(this);
                return;
            }
            // Seeds the last_* ids that both type buttons pass to the type picker.
            lastEquipmentTypeId = equipmentType.getEquipmentTypeId();
            lastSubSystemTypeId = equipmentType.getSubSystemTypeId();
            lastSystemTypeId = equipmentType.getSystemTypeId();
        }

        // Null when the extra is absent; the id list below is filled only when this list has
        // entries.
        selectedEquipments = (List<Equipment>) getIntent()
                .getSerializableExtra("equipments");

        // Starts at offset 0 with a limit of pageSize (20); applyQueryCondition fills in the rest
        // before the first query.
        queryCondition = new EquipmentQueryCondition(pageIndex * pageSize,
                pageSize);
        queryCondition.setBuildingId(buildingId);

        // Collects the ids of the passed-in picks, so those rows show as picked once
        // showQueryResult hands the id list to the adapter.
        if (selectedEquipments != null && selectedEquipments.size() > 0) {
            for (Equipment equipment : selectedEquipments) {
                selectedEquipmentIds.add(equipment.getEquipmentId());
            }
        }
        progressDialog = new ProgressDialogUtil(this);

        // These run last because initViews starts the first query, which needs the progress
        // dialog, queryCondition and the selected ids prepared above.
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This page-start call and the page-end call in onPause are reported as a pair to the
        // analytics agent, under this class's simple name.
        MobclickAgent.onPageStart(SelectEquipmentActivity.class
                .getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a finished activity stops receiving
        // type-picker events.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView commonTitleView = (CommonTitleView) this
                .findViewById(R.id.title);
        commonTitleView.setTitleText(getString(R.string.select_equipment));

        // Back leaves without setting a result.
        commonTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.finishActivitySlide(SelectEquipmentActivity.this);
            }
        });
        commonTitleView.setRightText(getString(R.string.confirm));

        // Confirm returns RESULT_OK with the shared selectedEquipments list under the "equipments"
        // extra, including picks made and undone on this screen.
        commonTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("equipments",
                        (Serializable) selectedEquipments);
                setResult(Activity.RESULT_OK, intent);
                PageNavigator.finishActivitySlide(SelectEquipmentActivity.this);
            }
        });
    }

    private void initViews() {

        queryConditionLayout = (LinearLayout) this
                .findViewById(R.id.query_condition);

        apartmentButton = (RelativeLayout) this
                .findViewById(R.id.apartment_button);
        floorButton = (RelativeLayout) this.findViewById(R.id.floor_button);
        locationButton = (RelativeLayout) this
                .findViewById(R.id.location_button);
        equipmentTypeButton = (RelativeLayout) this
                .findViewById(R.id.equipment_type_button);

        apartmentNameView = (TextView) this.findViewById(R.id.apartment_name);
        floorNameView = (TextView) this.findViewById(R.id.floor_name);
        locationNameView = (TextView) this.findViewById(R.id.location_name);
        equipmentTypeView = (TextView) this
                .findViewById(R.id.equipment_type);

        // Labels start from the passed-in records when there are any; createHeaderView later
        // applies the same rules to the header copies.
        if (apartment != null) {
            apartmentNameView.setText(apartment.getApartmentName());
        } else {
            // When no apartment is set, the label is EwinApplication.getApartmentShowName() if that is
            // non-empty, otherwise the apartment string.
            apartmentNameView.setText(StringUtils.isEmpty(EwinApplication
                    .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication.getApartmentShowName());
        }

        if (floor != null) {
            floorNameView.setText(floor.getFloorName());
        } else {
            // The floor label falls back the same way, using EwinApplication.getFloorShowName().
            floorNameView.setText(StringUtils.isEmpty(EwinApplication
                    .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        }
        if (location != null) {
            locationNameView.setText(location.getLocationName());
        } else {
            // The location label falls back the same way, using EwinApplication.getLocationShowName().
            locationNameView.setText(StringUtils.isEmpty(EwinApplication
                    .getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
        }

        // The type label has no configurable display name and falls back to the equipment_type
        // string.
        if (equipmentType != null) {
            equipmentTypeView
                    .setText(equipmentType.getEquipmentTypeName());
        } else {
            equipmentTypeView
                    .setText(getString(R.string.equipment_type));
        }

        listView = (PullToRefreshListView) this.findViewById(R.id.list_view);

        // Shows the pinned condition bar while the list header is scrolled up to or past the top
        // of the list, and hides it otherwise.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Converts the header's adapter position into a child index among the visible
                // rows; for example, headerPosition 1 with firstVisibleItem 0 gives child 1. While
                // the header is scrolled off, the index is negative, getChildAt returns null, and
                // the lookup is tried again on the next scroll.
                if (conditionHeaderView == null) {
                    conditionHeaderView = listView.getRefreshableView()
                            .getChildAt(headerPosition - firstVisibleItem);
                }
                // Reads the header's top edge in pixels and converts it to dp; a header scrolled
                // above the top of the list gives a negative value.
                if (conditionHeaderView != null) {
                    scrollSpace = DensityUtil
                            .pxToDp(getApplicationContext(),
                                    conditionHeaderView
                                            .getTop());
                }
                // Zero counts as being at the top, so the bar appears as soon as the header
                // touches the list edge.
                isHeaderAtTop = scrollSpace <= 0;
                Log.d("space", "space:" + scrollSpace);

                if (isHeaderAtTop) {
                    if (!isQueryConditionShown) {
                        queryConditionLayout.setVisibility(View.VISIBLE);
                        isQueryConditionShown = true;
                    }
                } else {
                    if (isQueryConditionShown) {
                        queryConditionLayout.setVisibility(View.GONE);
                        isQueryConditionShown = false;
                    }
                }
            }
        });

        // Toggles the picked state of the tapped equipment row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Row positions include the list's header views, so the header count is
                // subtracted; with 2 headers, position 2 is the first equipment. Taps on headers
                // give a negative index and are ignored, as are positions past the end of the
                // adapter's list.
                int index = position
                        - listView.getRefreshableView()
                        .getHeaderViewsCount();
                if (index < 0 || index >= equipmentAdapter.getEquipments().size()) {
                    return;
                }
                Equipment equipment = equipmentAdapter.getEquipments().get(
                        index);
                // A tap on a picked row unpicks it, and a tap on any other row picks it.
                if (selectedEquipmentIds.contains(equipment.getEquipmentId())) {
                    unselectEquipmentById(equipment.getEquipmentId());
                } else {
                    selectEquipment(equipment);
                }
            }
        });

        // Only pull-up is handled, and it asks for the next page; pull-down does nothing.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before loading so that applyQueryCondition computes the offset of the
                // next page; going from 0 to 1 gives offset 20.
                pageIndex += 1;
                loadMoreEquipments();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Added once, before showQueryResult first sets an adapter on the list.
        View headerView = createHeaderView();
        listView.getRefreshableView().addHeaderView(headerView);
        // The new header is the last one, so its position is the header count minus one; the
        // scroll listener uses this to find the header view.
        headerPosition = listView.getRefreshableView().getHeaderViewsCount() - 1;

        // A fixed apartment disables this button; otherwise it opens the apartment list in the
        // shared popup.
        apartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectEquipmentActivity.this.apartmentId != 0) {
                    return;
                }

                PopupWindow popupWindow = createPopupWindow(createApartmentPopupView());
                showPopup(popupWindow, apartmentPopupType);
            }
        });

        floorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectEquipmentActivity.this.floorId != 0) {
                    return;
                }
                // Floors are listed per apartment, so an apartment must be chosen first;
                // createFloorPopupView reads the apartment's id.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication
                                            .getApartmentShowName()));
                    return;
                }
                PopupWindow popupWindow = createPopupWindow(createFloorPopupView());
                showPopup(popupWindow, floorPopupType);
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectEquipmentActivity.this.locationId != 0) {
                    return;
                }
                // Locations are listed per floor, so both parent levels must be chosen; the
                // apartment is checked first.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication
                                            .getApartmentShowName()));
                    return;
                }

                if (floor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                                            .getFloorShowName()));
                    return;
                }

                PopupWindow popupWindow = createPopupWindow(createLocationPopupView());
                showPopup(popupWindow, locationPopupType);
            }
        });

        // Opens the type picker with the last chosen type ids, unless the caller fixed the type.
        equipmentTypeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SelectEquipmentActivity.this.equipmentTypeId != 0) {
                            return;
                        }
                        // The type picker answers through EventBus; onEvent applies the chosen
                        // type.
                        Intent intent = new Intent(getApplicationContext(),
                                SelectEquipmentTypeActivity.class);
                        intent.putExtra("add_equipment_type", true);
                        intent.putExtra("last_system_type", lastSystemTypeId);
                        intent.putExtra("last_subsystem_type",
                                lastSubSystemTypeId);
                        intent.putExtra("last_equipment_type",
                                lastEquipmentTypeId);
                        PageNavigator.startActivitySlide(
                                SelectEquipmentActivity.this, intent);
                    }
                });

        // First query, run with the initial filters while pageIndex is still 0.
        reloadEquipments();
    }

    /**
     * 取消已选择的设备
     *
     * @param equipmentId
     */
    private void unselectEquipmentById(String equipmentId) {
        // List.remove(Object) drops the first equal id, and the adapter receives the same list
        // again to refresh its marks.
        selectedEquipmentIds.remove(equipmentId);
        equipmentAdapter.setSelectedIds(selectedEquipmentIds);

        // Matches by id rather than by object, so a passed-in entry that is a different object
        // from the listed row is still removed; only the first match is removed.
        for (int i = 0; i < selectedEquipments.size(); i++) {
            if (selectedEquipments.get(i).getEquipmentId()
                    .equals(equipmentId)) {
                selectedEquipments.remove(i);
                break;
            }
        }
    }

    /**
     * 选中设备
     *
     * @param equipment
     */
    private void selectEquipment(Equipment equipment) {
        // No duplicate check is done here; the item click handler calls this only for ids not yet
        // in selectedEquipmentIds.
        selectedEquipmentIds.add(equipment.getEquipmentId());
        selectedEquipments.add(equipment);
        equipmentAdapter.setSelectedIds(selectedEquipmentIds);
    }

    /**
     * 获取PopupWindow实例
     */
    protected PopupWindow createPopupWindow(View popupView) {
        // One PopupWindow serves all three lists. It is built on first use at full width and
        // content height, and later calls only swap its content view. Each call reapplies focus,
        // the background and a dismiss listener that does nothing.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setContentView(popupView);
        }

        // A focusable window with a background drawable can be closed by the back key or by a tap
        // outside it.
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
     * 显示popupwindow
     */
    protected void showPopup(PopupWindow popupWindow, int popupType) {
        // If a popup is open, a tap on the button of the same kind closes it, and a tap on another
        // kind closes it and reopens it with the new content. For example, with the apartment list
        // open, tapping floor dismisses the window, shows it again with the floor list, and sets
        // currentPopupType to 1.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (currentPopupType == popupType) {
                this.popupWindow.dismiss();
            } else {
                this.popupWindow.dismiss();
                this.popupWindow = popupWindow;
                this.popupWindow.showAsDropDown(queryConditionLayout);
            }
        } else {
            // The popup drops down from the pinned condition bar, whichever bar's button was
            // tapped.
            this.popupWindow = popupWindow;
            this.popupWindow.showAsDropDown(queryConditionLayout);
        }
        currentPopupType = popupType;
    }

    /**
     * 创建属地选择的popupView
     *
     * @return View
     */
    private View createApartmentPopupView() {
        // Lists the apartments returned for the building. All three popup views inflate this one
        // layout and use its apartment_list ListView, each with its own adapter.
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popview_select_apartment, null);
        final List<Apartment> apartments = BuildingManager.getInstance()
                .getApartmentsByBuildingId(buildingId);
        final BuildingApartmentAdapter apartmentAdapter = new BuildingApartmentAdapter(
                getApplicationContext(), apartments);
        ListView listView = (ListView) view
                .findViewById(R.id.apartment_list);
        // Passes the current choice, which may be null, for the adapter to mark.
        apartmentAdapter.setSelectedApartment(apartment);
        listView.setAdapter(apartmentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Positions map straight to the adapter's list, because this popup list has no
                // headers.
                apartment = apartmentAdapter.getApartments().get(position);
                apartmentNameView.setText(apartment.getApartmentName());
                // 顶部属地選擇
                headerApartmentNameView.setText(apartment
                        .getApartmentName());

                // 切換属地时，楼层、位置均清空
                floor = null;
                location = null;
                floorNameView
                        .setText(StringUtils.isEmpty(EwinApplication
                                .getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                                .getFloorShowName());
                headerFloorNameView
                        .setText(StringUtils.isEmpty(EwinApplication
                                .getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                                .getFloorShowName());
                locationNameView.setText(StringUtils.isEmpty(EwinApplication
                        .getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
                headerLocationNameView
                        .setText(StringUtils.isEmpty(EwinApplication
                                .getLocationShowName()) ? getString(R.string.location)
                                : EwinApplication.getLocationShowName());

                // The new apartment changes the filter, so the list restarts from page 0 once the
                // popup closes.
                pageIndex = 0;
                popupWindow.dismiss();
                reloadEquipments();

            }
        });
        return view;
    }

    /**
     * 创建楼层选择的popupView
     *
     * @return View
     */
    private View createFloorPopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popview_select_apartment, null);
        // Requires a chosen apartment; both floor buttons check this before calling.
        final List<Floor> floors = BuildingManager.getInstance()
                .getFloorsByApartmentId(apartment.getApartmentId());
        final BuildingFloorAdapter floorAdapter = new BuildingFloorAdapter(
                getApplicationContext(), floors);
        ListView listView = (ListView) view
                .findViewById(R.id.apartment_list);
        floorAdapter.setSelectedFloor(floor);
        listView.setAdapter(floorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                floor = floorAdapter.getFloors().get(position);
                floorNameView.setText(floor.getFloorName());
                // 顶部楼层選擇
                headerFloorNameView.setText(floor.getFloorName());

                // A location belongs to one floor, so choosing a floor clears the location and
                // resets both location labels; the apartment is kept.
                location = null;
                locationNameView
                        .setText(StringUtils.isEmpty(EwinApplication
                                .getLocationShowName()) ? getString(R.string.location) : EwinApplication.getLocationShowName());
                headerLocationNameView.setText(StringUtils
                        .isEmpty(EwinApplication.getLocationShowName()) ? getString(R.string.location)
                        : EwinApplication.getLocationShowName());
                popupWindow.dismiss();

                pageIndex = 0;
                reloadEquipments();
            }
        });
        return view;
    }

    private View createLocationPopupView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popview_select_apartment, null);
        // Requires a chosen floor; both location buttons check this before calling.
        List<Location> locations = BuildingManager.getInstance()
                .getLocationsByFloorId(floor.getFloorId());
        final BuildingSelectAdapter locationAdapter = new BuildingSelectAdapter(
                getApplicationContext(), locations);
        ListView listView = (ListView) view
                .findViewById(R.id.apartment_list);
        locationAdapter.setSelectedLocation(location);
        listView.setAdapter(locationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // Choosing a location clears no other level; it then closes the popup and reloads
                // from page 0.
                location = locationAdapter.getLocations().get(position);
                locationNameView.setText(location.getLocationName());
                // 顶部位置選擇
                headerLocationNameView.setText(location
                        .getLocationName());

                popupWindow.dismiss();

                pageIndex = 0;
                reloadEquipments();
            }
        });
        return view;
    }

    /**
     * Copies the current choices into the shared queryCondition, turning each null choice into 0;
     * the type filter is set only by a passed-in or picked type.
     */
    private void applyQueryCondition() {
        queryCondition
                .setApartmentId(apartment == null ? 0 : apartment
                        .getApartmentId());

        queryCondition
                .setFloorId(floor == null ? 0 : floor.getFloorId());
        queryCondition
                .setLocationId(location == null ? 0 : location
                        .getLocationId());

        queryCondition
                .setEquipmentTypeId(equipmentType == null ? 0
                        : equipmentType.getEquipmentTypeId());

        // Status values 1 and 0 are sent with every query.
        queryCondition.setInStatus(new int[]{1, 0});
        // Offset from the current page, so page 2 gives 40; the limit of pageSize was set in the
        // constructor.
        queryCondition.setOffset(pageIndex * pageSize);
    }

    /**
     * 重新加载查询结果
     */
    private void reloadEquipments() {
        // The condition is written on the main thread before the worker starts, so the worker
        // reads a complete condition.
        applyQueryCondition();
        progressDialog.show(getString(R.string.querying_equipment));
        // The worker replaces queriedEquipments with the newly fetched list and signals
        // MSG_QUERY_DONE; showQueryResult then closes the progress dialog and updates the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                queriedEquipments = EquipmentManager.getInstance()
                        .listEquipmentsByCondition(queryCondition);
                handler.sendEmptyMessage(MSG_QUERY_DONE);
            }
        }).start();
    }

    /**
     * Fetches the page at pageIndex without a progress dialog; the pull-up stays in its refreshing
     * state until showEquipments calls onRefreshComplete.
     */
    private void loadMoreEquipments() {
        applyQueryCondition();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Equipment> moreEquipments = EquipmentManager
                        .getInstance().listEquipmentsByCondition(queryCondition);
                // The page travels in msg.obj, so queriedEquipments is changed only on the main
                // thread, in showEquipments.
                Message msg = new Message();
                msg.what = MSG_LOAD_MORE;
                msg.obj = moreEquipments;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 显示列表
     *
     * @param equipments
     */
    private void showEquipments(List<Equipment> equipments) {
        // A null or empty page adds nothing, but the refresh is still completed below.
        if (equipments != null && equipments.size() > 0) {
            queriedEquipments.addAll(equipments);
        }
        // The adapter normally already exists from the first query; one is created here only if
        // this page arrives first.
        if (equipmentAdapter == null) {
            equipmentAdapter = new InspectionEquipmentAdapter(
                    SelectEquipmentActivity.this, queriedEquipments);
            listView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(queriedEquipments);
        }
        // onRefreshComplete is posted to run 300 ms later instead of being called here.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 300);
    }

    /**
     * 显示查询结果
     */
    private void showQueryResult() {
        // Hides the dialog shown by reloadEquipments, then points the adapter at the newly fetched
        // list.
        progressDialog.dismiss();
        if (equipmentAdapter == null) {
            equipmentAdapter = new InspectionEquipmentAdapter(
                    SelectEquipmentActivity.this, queriedEquipments);
            // The id list is handed over only when the adapter is created; later selection changes
            // pass it again through setSelectedIds.
            equipmentAdapter.setSelectedIds(selectedEquipmentIds);
            listView.setAdapter(equipmentAdapter);
        } else {
            equipmentAdapter.setEquipments(queriedEquipments);
        }
    }

    /**
     * Ids of the last chosen type levels; they stay 0 until a type is passed in or picked.
     */
    private long lastEquipmentTypeId = 0;
    private long lastSubSystemTypeId = 0;
    private long lastSystemTypeId = 0;

    /**
     * Builds the in-list copy of the condition bar, labels it from the current choices as
     * initViews does, and wires its buttons to the same popups and picker.
     */
    private View createHeaderView() {
        View view = getLayoutInflater().inflate(
                R.layout.activity_select_equipment_header, null);

        headerApartmentButton = (RelativeLayout) view
                .findViewById(R.id.header_apartment_button);
        headerFloorButton = (RelativeLayout) view
                .findViewById(R.id.header_floor_button);
        headerLocationButton = (RelativeLayout) view
                .findViewById(R.id.header_location_button);
        headerEquipmentTypeButton = (RelativeLayout) view
                .findViewById(R.id.header_equipment_type_button);

        headerApartmentNameView = (TextView) view
                .findViewById(R.id.header_apartment_name);
        headerFloorNameView = (TextView) view
                .findViewById(R.id.header_floor_name);
        headerLocationNameView = (TextView) view
                .findViewById(R.id.header_location_name);
        headerEquipmentTypeView = (TextView) view
                .findViewById(R.id.header_equipment_type);

        if (apartment != null) {
            headerApartmentNameView.setText(apartment.getApartmentName());
        } else {
            headerApartmentNameView.setText(StringUtils
                    .isEmpty(EwinApplication.getApartmentShowName()) ? getString(R.string.apartment)
                    : EwinApplication.getApartmentShowName());
        }

        if (floor != null) {
            headerFloorNameView.setText(floor.getFloorName());
        } else {
            headerFloorNameView.setText(StringUtils.isEmpty(EwinApplication
                    .getFloorShowName()) ? getString(R.string.floor) : EwinApplication.getFloorShowName());
        }
        if (location != null) {
            headerLocationNameView.setText(location.getLocationName());
        } else {
            headerLocationNameView
                    .setText(StringUtils.isEmpty(EwinApplication
                            .getLocationShowName()) ? getString(R.string.location) : EwinApplication
                            .getLocationShowName());
        }

        if (equipmentType != null) {
            headerEquipmentTypeView.setText(equipmentType
                    .getEquipmentTypeName());
        } else {
            headerEquipmentTypeView
                    .setText(getString(R.string.equipment_type));
        }

        // Unlike the pinned bar, the header buttons other than the apartment button do not check
        // whether a level was fixed by the caller.
        headerApartmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SelectEquipmentActivity.this.apartmentId != 0) {
                    return;
                }
                PopupWindow popupWindow = createPopupWindow(createApartmentPopupView());
                showPopup(popupWindow, apartmentPopupType);

            }
        });

        headerFloorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks only that an apartment is chosen, because createFloorPopupView needs its
                // id.
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication
                                            .getApartmentShowName()));
                    return;
                }

                PopupWindow popupWindow = createPopupWindow(createFloorPopupView());
                showPopup(popupWindow, floorPopupType);
            }
        });

        headerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apartment == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getApartmentShowName()) ? getString(R.string.apartment) : EwinApplication
                                            .getApartmentShowName()));
                    return;
                }

                if (floor == null) {
                    ToastHelper.showToastDefault(getApplicationContext(),
                            String.format(getString(R.string.plz_select_format),
                                    StringUtils.isEmpty(EwinApplication
                                            .getFloorShowName()) ? getString(R.string.floor) : EwinApplication
                                            .getFloorShowName()));
                    return;
                }

                PopupWindow popupWindow = createPopupWindow(createLocationPopupView());
                showPopup(popupWindow, locationPopupType);
            }
        });

        headerEquipmentTypeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the same intent as the pinned type button, with the last chosen
                        // type ids.
                        Intent intent = new Intent(getApplicationContext(),
                                SelectEquipmentTypeActivity.class);
                        intent.putExtra("add_equipment_type", true);
                        intent.putExtra("last_system_type", lastSystemTypeId);
                        intent.putExtra("last_subsystem_type",
                                lastSubSystemTypeId);
                        intent.putExtra("last_equipment_type",
                                lastEquipmentTypeId);
                        PageNavigator.startActivitySlide(
                                SelectEquipmentActivity.this, intent);
                    }
                });
        return view;
    }

    /**
     * Applies the type chosen in the equipment type picker, as a type passed in is applied, and
     * reloads the list from the first page. A type passed in stays, as the title bar's type
     * button keeps it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectInspectionEquipmentEvent event) {
        // Only equipment-type events are handled, and none while the caller has fixed the type.
        if (event.getEventType() != SelectInspectionEquipmentEvent.SelectEquipmentType || equipmentTypeId != 0) {
            return;
        }
        // The event value is cast to EquipmentType, and its three level ids become the ones the
        // type buttons send to the picker next time.
        equipmentType = (EquipmentType) event.getValue();
        lastEquipmentTypeId = equipmentType.getEquipmentTypeId();
        lastSubSystemTypeId = equipmentType.getSubSystemTypeId();
        lastSystemTypeId = equipmentType.getSystemTypeId();
        equipmentTypeView.setText(equipmentType.getEquipmentTypeName());
        headerEquipmentTypeView.setText(equipmentType.getEquipmentTypeName());
        // A new type changes the filter, so the list restarts from the first page.
        pageIndex = 0;
        reloadEquipments();
    }

    /**
     * Static and holding only a weak reference, so a message still queued after the activity is
     * gone does not keep the activity in memory; such messages are dropped.
     */
    static class EquipmentHandler extends Handler {
        private WeakReference<SelectEquipmentActivity> activityRef;

        public EquipmentHandler(SelectEquipmentActivity activity) {
            activityRef = new WeakReference<SelectEquipmentActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_QUERY_DONE:
                    activityRef.get().showQueryResult();
                    break;
                case MSG_LOAD_MORE:
                    // loadMoreEquipments puts an ArrayList of Equipment into msg.obj, which is why
                    // this cast is unchecked.
                    List<Equipment> equipments = (List<Equipment>) msg.obj;
                    activityRef.get().showEquipments(equipments);
                    break;
            }
        }
    }
}
