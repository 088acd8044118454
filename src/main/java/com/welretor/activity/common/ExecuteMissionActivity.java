/*
 * Lets a worker pick, from one list, the pending repair, patrol, inspection, detection and upkeep
 * work found at a scanned QR code or a location, and turns checked entries into records stored
 * locally and queued for upload. onCreate reads the intent extras, and ItemLoader then builds the
 * list on a background thread. The list comes back to the main thread through EventBus events,
 * which create the adapter and refresh the counters. The same subscriber carries LocationHelper
 * results; the coordinates are kept in currentLocation and read by RecordSaver. On submit,
 * saveRecords routes each checked item by its relation type to a RecordSaver method, which
 * persists the record through the managers and posts refresh events; an upload task then starts
 * and the page closes.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.ExecuteMissionAdapter;
import com.welretor.bean.BaseMission;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.bean.ExecuteMissionMenu;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.Location;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.Picture;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.User;
import com.welretor.event.DetectionFragmentEvent;
import com.welretor.event.DetectionHistoryFragmentEvent;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.event.InspectionMissionDetailEvent;
import com.welretor.event.InspectionMissionsFragmentEvent;
import com.welretor.event.KeepWatchMissionDetailEvent;
import com.welretor.event.KeepWatchMissionsFragmentEvent;
import com.welretor.event.MaintenanceMissionDetailEvent;
import com.welretor.event.MalfunctionMissionHistoryListEvent;
import com.welretor.event.MalfunctionMissionListEvent;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.MatchMissionListEvent;
import com.welretor.event.RepairMissionListEvent;
import com.welretor.event.UpkeepFragmentEvent;
import com.welretor.event.UpkeepHistoryFragmentEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MissionExecutorManager;
import com.welretor.manager.MissionManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.RuleManager;
import com.welretor.manager.UserManager;
import com.welretor.task.UploadFailedMissionTask;
import com.welretor.util.DateUtils;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.InspectionViewHelper;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.LocationHelper;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.MissionFactory;
import com.welretor.util.MissionLoader;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.RepairMalfunctionCounter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UpkeepPrefs;
import com.welretor.view.CommonTitleView;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the state shared by ItemLoader and RecordSaver, the two inner helpers. These are qrcodeId,
 * locationId, mission, maintenanceType and the latest coordinates.
 */
public class ExecuteMissionActivity extends BaseAppCompatActivity {

    /**
     * Request codes for pages that return one extra item under the "equipment" key;
     * onActivityResult adds that item to the adapter for any request code once the result is
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD_EQUIPMENT = 110;
    public static final int REQUEST_CODE_SCAN_EQUIPMENT = 111;
    public static final int REQUEST_CODE_SELECT_EQUIPMENT = 112;

    /**
     * Created only in showItemList, after loading finishes, so every caller checks it for null
     * before use.
     */
    private ExecuteMissionAdapter adapter;
    /**
     * 选择全部checkbox
     */
    private CheckBox selectAllCheckBox;
    /**
     * 结果描述
     */
    private TextView resultDesTextView;
    /**
     * 提交按钮
     */
    private Button postButton;
    /**
     * 进度条布局
     */
    private View progressLayout;
    /**
     * 列表view
     */
    private RecyclerView recyclerView;
    /**
     * 无数据布局
     */
    private LinearLayout noDataLayout;
    /**
     * 保存事件记录
     */
    private RecordSaver recordSaver;
    /**
     * Keeps its own copies of qrcodeId and locationId, taken when the page is created, and its own
     * rule and field caches; it is created once per page.
     */
    private ItemLoader itemLoader;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * 设备列表
     */
    protected List<Equipment> equipments;
    /**
     * Written by the loading thread in loadItems and read on the main thread by showItemList once
     * event 10091 arrives.
     */
    private List<ExecuteMissionItem> items;
    /**
     * 当前地址,{经度，纬度}
     */
    protected double currentLocation[] = {-1, -1};
    /**
     * 二维码编号
     */
    protected String qrcodeId;
    /**
     * 位置ID
     */
    protected long locationId;
    /**
     * 是否临时任务
     */
    private boolean isTempMission;
    /**
     * 类型
     */
    private int maintenanceType;
    /**
     * 传入的维修任务
     */
    private BaseMission mission;
    /**
     * 执行
     */
    private final String executeType = "Execute";
    /**
     * 常态待巡
     */
    private final String keepWatchType = "KeepWatch";
    /**
     * 设备巡查
     */
    private final String inspectionEquipmentType = "Inspection-Equipment";
    /**
     * 维修
     */
    private final String repairType = "Repair";
    /**
     * 检测
     */
    private final String detectionType = "Detection";
    /**
     * 保养
     */
    private final String upkeepType = "Upkeep";
    /**
     * 巡查
     */
    private final String inspectionLocationType = "Inspection-Location";

    /**
     * 跳转参数
     */
    public interface ExtraKeys {
        /**
         * 是否临时任务
         */
        String isTempMission = "is_temp_mission";
        /**
         * 二维码标签
         */
        String qrcodeId = "qrcode_id";
        /**
         * 位置ID
         */
        String locationId = "location_id";
        /**
         * 维保类型Id
         */
        String maintenanceType = "maintenance_type";
        /**
         * 任务
         */
        String mission = "mission";
    }

    /**
     * 初始化参数
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The EventBus subscription must exist before loading starts, because the loading thread
        // reports its result only through events.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.acyivity_execute_equipment_type);
        // Missing extras fall back to null, 0 and false. A maintenanceType of 0 on a temporary
        // mission makes loadItemsByType return an empty list.
        qrcodeId = getIntent().getStringExtra(ExtraKeys.qrcodeId);
        locationId = getIntent().getLongExtra(ExtraKeys.locationId, 0);
        isTempMission = getIntent().getBooleanExtra(ExtraKeys.isTempMission, false);
        maintenanceType = getIntent().getIntExtra(ExtraKeys.maintenanceType, 0);
        mission = (BaseMission) getIntent().getSerializableExtra(ExtraKeys.mission);
        // When no location id was passed, it is looked up from the QR code, so the loaders can
        // always fall back to a location-based query.
        if (locationId == 0) {
            locationId = EquipmentManager.getInstance().getLocationIdByQrcode(qrcodeId);
        }

        equipments = new ArrayList<>();
        recordSaver = new RecordSaver();
        itemLoader = new ItemLoader(qrcodeId, locationId);

        progressDialogUtil = new ProgressDialogUtil(this);

        // Both callbacks post to the main thread. Success sends type 1 with the tag and failure
        // sends type 3 with the message, and both end in updateLocationText.
        LocationHelper.getInstance(getApplication()).addCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(String uniqueTag, double[] latlng) {
                // Replaces the {-1, -1} starting array. RecordSaver treats -1 in a coordinate as
                // "no fix yet" and then queues a location request for the record.
                currentLocation = latlng;
                EventBus.getDefault().post(new ExecuteEquipmentsEvent(1, uniqueTag));
                Log.d("Location", "end location,time:" + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
            }

            @Override
            public void onLocationFailed(int code, String message) {
                EventBus.getDefault().post(new ExecuteEquipmentsEvent(3, message));
            }
        });
        // The title bar and the views must be set up before initViews starts loading, because the
        // loading result touches these views.
        initTitleBar();
        initViews();
    }

    /**
     * 返回调用页面的回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra is read only on RESULT_OK. A cancelled page passes a null data intent, and
        // that intent is never touched.
        if (resultCode == RESULT_OK) {
            ExecuteMissionItem item = (ExecuteMissionItem) data.getSerializableExtra("equipment");
            if (requestCode == REQUEST_CODE_SCAN_EQUIPMENT || requestCode == REQUEST_CODE_ADD_EQUIPMENT) {
                adapter.addItem(item);
            } else {
                adapter.addItem(item);
            }
        }
    }

    /**
     * 关闭页面，释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events posted after the page closes no
        // longer reach it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.mission_execute);
        // The title bar's back arrow goes through the same confirm dialog as the hardware back
        // key.
        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * 初始化部分控件
     */
    private void initViews() {
        postButton = (Button) findViewById(R.id.post_btn);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_cb);
        progressLayout = findViewById(R.id.progress_ll);
        resultDesTextView = (TextView) findViewById(R.id.result_des_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_ll);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1);
        recyclerView.setLayoutManager(manager);
        // Stays disabled until showItemList has an adapter to check or uncheck.
        selectAllCheckBox.setEnabled(false);
        // Checking or unchecking the box checks or unchecks every row, and updateSelectedCount
        // then refreshes the button and the text.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAllItems();
                } else {
                    deselectAllItems();
                }
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmitDialog();
            }
        });
        // Loading runs last, once every view it will update has been found.
        loadItems();
    }

    /**
     * 处理列表及定位相关的事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExecuteEquipmentsEvent event) {
        // Delivered on the main thread, so the loading thread and the location callbacks can post
        // here directly. Unlisted event types are ignored.
        int eventType = event.getEventType();
        switch (eventType) {
            case 10087:
                selectAllItems();
                break;
            case 10088:
                deselectAllItems();
                break;
            case 10092:
                updateSelectedCount();
                break;
            case 10093:
                showNoData();
                break;
            // Type 1 carries the record tag from a successful fix and type 3 carries the failure
            // message. The adapter shows either string as the location text.
            case 1:
            case 3:
                updateLocationText((String) event.value);
                break;
            case 10091:
                showItemList();
                break;
            case 10086:
                // Handles items that other pages post directly, as opposed to items returned
                // through onActivityResult.
                addItem((ExecuteMissionItem) event.value);
                break;
        }
    }

    /**
     * 显示无数据布局
     */
    private void showNoData() {
        // Shows the empty layout without hiding the list or the progress layout; showItemList
        // still runs after it.
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新选中数量
     */
    private void updateSelectedCount() {
        // Does nothing until the adapter exists. For example, 3 checked rows enable the post
        // button and format 3 into the count text, and 0 checked rows disable the button.
        if (adapter != null) {
            int selectedCount = adapter.getCheckedCount();
            if (selectedCount > 0) {
                postButton.setEnabled(true);
                resultDesTextView.setText(String.format(getString(R.string.select_maintenance_equipment_count), selectedCount));
            } else {
                postButton.setEnabled(false);
                resultDesTextView.setText(R.string.non_select_maintenance_equipment);
            }
        }
    }

    /**
     * 显示项目列表
     */
    private void showItemList() {
        // Builds a new adapter from the loaded items, so it runs once per load, and only after the
        // loading thread has stored the items field.
        progressLayout.setVisibility(View.GONE);
        selectAllCheckBox.setEnabled(true);
        // The adapter receives the QR code as well as the items.
        adapter = new ExecuteMissionAdapter(this, items, qrcodeId);
        recyclerView.setAdapter(adapter);
        updateSelectedCount();
    }

    /**
     * 加载列表
     */
    private void loadItems() {
        // Database loading runs off the main thread. The thread touches no views and reports back
        // only through EventBus.
        new Thread() {
            @Override
            public void run() {
                // A temporary mission loads one kind of work, chosen by maintenanceType; otherwise
                // every pending mission at the code or location is loaded.
                if (isTempMission) {
                    items = loadTempMissionItems();
                } else {
                    items = loadMissionItems();
                }
                // A size of 1 or less means at most the location header, so nothing is executable.
                // For example, a location with no missions gives [locationItem], which has size 1.
                // Event 10091 is posted in every case, so the list is still built.
                if (items == null || items.size() <= 1) {
                    EventBus.getDefault().post(new ExecuteEquipmentsEvent(10093));
                }
                EventBus.getDefault().post(new ExecuteEquipmentsEvent(10091));
            }

        }.start();
    }

    /**
     * 加载条目列表
     *
     * @return 条目列表
     */
    private List<ExecuteMissionItem> loadMissionItems() {
        // The location header is put ahead of all the section menus and their items, at index 0.
        List<ExecuteMissionItem> items = itemLoader.loadAllItems();
        Location location = BuildingManager.getInstance().getLocation(locationId);
        if (location != null) {
            // The header is added only when the location exists, so a bad location id leaves a
            // list of menus and items with no header.
            items.add(0, new ExecuteMissionItem(location));
        }
        return items;
    }

    /**
     * 加载临时任务列表
     *
     * @return 条目列表
     */
    private List<ExecuteMissionItem> loadTempMissionItems() {
        // Uses the activity's locationId, not the ItemLoader copy, to find the header location.
        List<ExecuteMissionItem> items = itemLoader.loadItemsByType(maintenanceType);
        Location location = BuildingManager.getInstance().getLocation(locationId);
        // The header is prepended here even when getLocation returns null.
        items.add(0, new ExecuteMissionItem(location));
        return items;
    }

    /**
     * 全选
     */
    private void selectAllItems() {
        // Safe to call before loading ends: the check is skipped and only the count text is
        // refreshed.
        if (adapter != null) {
            adapter.checkAll();
        }
        updateSelectedCount();
    }

    /**
     * 全不选
     */
    private void deselectAllItems() {
        if (adapter != null) {
            adapter.uncheckAll();
        }
        updateSelectedCount();
    }

    /**
     * 添加项
     *
     * @param item 将要添加的项
     */
    public void addItem(ExecuteMissionItem item) {
        // Public so that code holding the activity can append a row. The selection count is
        // refreshed even when no adapter exists yet.
        if (adapter != null) {
            adapter.addItem(item);
        }
        updateSelectedCount();
    }

    /**
     * 把定位结果交给列表
     *
     * @param locationName 定位结果
     */
    private void updateLocationText(String locationName) {
        // Forwards the string unchanged, whether it came from a fix or from an error message.
        if (adapter != null) {
            adapter.updateLocationText(locationName);
        }
    }

    /**
     * 显示退出提示
     */
    private void showExitDialog() {
        // Only onCancel closes the page; onConfirm leaves the user on it.
        ConfirmDialog confirmDialog = new ConfirmDialog(ExecuteMissionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object object) {
            }

            @Override
            public void onCancel() {
                // Closes with the slide transition and saves nothing, so checked rows are
                // discarded.
                PageNavigator.finishActivitySlide(ExecuteMissionActivity.this);
            }
        }, getString(R.string.continues), getString(R.string.give_up));
        confirmDialog.setMessage(getString(R.string.give_up_maintenance_tip));
        // Touching outside or pressing back dismisses the dialog and keeps the page open.
        confirmDialog.setCancelable(true);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setTitle(getString(R.string.dialog_tip_title));
        confirmDialog.show();
    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // Replaces the default finish, so leaving the page always goes through the give-up dialog.
        showExitDialog();
    }

    /**
     * 显示提交维保结果提示
     */
    private void showSubmitDialog() {
        // The message is a per-type count of the rows that are checked when the dialog opens.
        ConfirmDialog confirmDialog = new ConfirmDialog(ExecuteMissionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object object) {
                // Records are generated only after this confirmation. Cancelling leaves the
                // selection as it was.
                submitRecords();
            }

            @Override
            public void onCancel() {
            }

        }, R.string.confirm, R.string.cancel);
        confirmDialog.setTitle(getString(R.string.plz_confirm));
        confirmDialog.setMessage(buildSubmitSummary());
        confirmDialog.show();
    }

    /**
     * 提交维保结果
     */
    private void submitRecords() {
        // Saving runs on the calling main thread, between show and dismiss of the progress dialog.
        progressDialogUtil.show("正在生成维保记录");
        // Every checked record is written locally before the upload task starts, so the task can
        // find them in the queue.
        saveRecords();
        progressDialogUtil.dismiss();
        // Starts the upload in the background; the page does not wait for it.
        new UploadFailedMissionTask().execute();
        // 0 is Snackbar.LENGTH_LONG. The page closes only when the snackbar is dismissed, so the
        // user sees the queued message first.
        Snackbar.make(findViewById(R.id.root), "维保记录已加入上传队列", 0).addCallback(
                new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        PageNavigator.finishActivitySlide(ExecuteMissionActivity.this);
                    }
                }).show();
    }

    /**
     * 构造提交摘要
     *
     * @return 提交摘要
     */
    private String buildSubmitSummary() {
        // Counts checked rows by relation type. The mapping matches saveRecords, except that types
        // 1 and 10 share one counter here.
        int keepWatchCount = 0;
        int inspectionLocationCount = 0;
        int detectionCount = 0;
        int upkeepCount = 0;
        int repairCount = 0;
        for (ExecuteMissionItem item : adapter.getCheckedItems()) {
            // Rows with any other relation type are not counted.
            switch (item.relationType) {
                case 6:
                    keepWatchCount++;
                    break;
                // Equipment inspection (1) and location inspection (10) are both reported under
                // the single inspection line.
                case 1:
                case 10:
                    inspectionLocationCount++;
                    break;
                case 2:
                    detectionCount++;
                    break;
                case 3:
                    upkeepCount++;
                    break;
                case 4:
                    repairCount++;
                    break;
            }
        }

        // For example, 2 patrol rows and 1 inspection row give the header, then
        // "巡更记录:共2条\t巡查记录:共1条\t" and a newline.
        StringBuilder summaryBuilder = new StringBuilder("本次提交维保记录如下：\n");
        if (keepWatchCount > 0) {
            summaryBuilder.append("巡更记录:" + "共" + keepWatchCount + "条");
            summaryBuilder.append("\t");
        }
        if (inspectionLocationCount > 0) {
            summaryBuilder.append("巡查记录:" + "共" + inspectionLocationCount + "条");
            summaryBuilder.append("\t");
        }

        // A newline is added only when both entries of a pair are present, so a single entry stays
        // on a line with the next pair.
        if (keepWatchCount > 0 && inspectionLocationCount > 0) {
            summaryBuilder.append("\n");
        }

        if (detectionCount > 0) {
            summaryBuilder.append("检测记录:" + "共" + detectionCount + "条");
            summaryBuilder.append("\t");
        }
        if (upkeepCount > 0) {
            summaryBuilder.append("保养记录:" + "共" + upkeepCount + "条");
            summaryBuilder.append("\t");
        }

        if (detectionCount > 0 && upkeepCount > 0) {
            summaryBuilder.append("\n");
        }

        if (repairCount > 0) {
            summaryBuilder.append("维修记录:" + "共" + repairCount + "条");
            summaryBuilder.append("\t");
        }

        return summaryBuilder.toString();
    }

    /**
     * 保存所有纪录
     */
    private void saveRecords() {
        // Each checked row produces at most one record, in adapter order. Rows whose type is not
        // listed produce nothing.
        for (ExecuteMissionItem item : adapter.getCheckedItems()) {
            // Types 2 and 3 share one saver, which stores the type itself as the record's
            // maintenance type.
            switch (item.relationType) {
                case 1://设备巡查
                    recordSaver.saveEquipmentInspectionRecord(item);
                    break;
                case 2://检测
                case 3://保养
                    recordSaver.saveMaintenanceRecord(item);
                    break;
                case 4://维修
                    recordSaver.saveMalfunctionRecord(item);
                    break;
                case 6://巡更
                    recordSaver.saveKeepWatchRecord(item);
                    break;
                case 10://位置巡查
                    recordSaver.saveLocationInspectionRecord(item);
                    break;
            }
        }
    }

    /**
     * 当前地址
     *
     * @return {经度，纬度}
     */
    protected double[] getCurrentLocation() {
        // Returns the live array, which a later fix may replace; it starts as {-1, -1}.
        return currentLocation;
    }

    /**
     * 创建并保存各类执行记录
     */
    private class RecordSaver {

        /**
         * 保存巡更记录
         *
         * @param item 执行对象
         * @return 巡更记录，不在工作时间内时为null
         */
        @Nullable
        KeepWatchRecord saveKeepWatchRecord(ExecuteMissionItem item) {
            // Links the record to its pictures and rule records. The mission-level uniqueTag is
            // shared by other records, so each record gets its own tag.
            String detailUniqueTag = StringUtils.randomString(16);
            KeepWatchMission keepWatchMission = (KeepWatchMission) item.mission;
            KeepWatchRecord record;
            Date now = new Date();
            String uniqueTag;
            // A negative mission id marks a temporary patrol. For example, id -5 gives the tag
            // "temp_5".
            if (keepWatchMission.getKeepWatchMissionId() < 0) {
                uniqueTag = "temp_" + (keepWatchMission.getKeepWatchMissionId() * -1);
            } else {
                // A scheduled patrol is recorded only inside a work time. The tag joins the
                // mission id and the start of the current slot; for example, mission 12 with slot
                // start 3600 gives "12_3600".
                if (keepWatchMission.isWorkTime(new Date())) {
                    long[] timeSlot = keepWatchMission.getTimeSlot(new Date());
                    uniqueTag = keepWatchMission.getKeepWatchMissionId() + "_" + timeSlot[0];
                } else {
                    // Outside work time nothing is saved and no event is posted; saveRecords
                    // ignores the null.
                    return null;
                }
            }
            record = new KeepWatchRecord();
            // The negative current time gives a local id that cannot collide with positive ids.
            record.setId(-now.getTime());
            // The item's own Picture objects are changed in place and reused: they get type 3 and
            // a link to this record's detail tag.
            if (item.pictures != null && item.pictures.size() > 0) {
                List<Picture> pictures = new ArrayList<>();
                for (Picture picture : item.pictures) {
                    picture.setCreateTime(new Date());
                    picture.setType(3);
                    picture.setRelationId(detailUniqueTag);
                    pictures.add(picture);
                }
                record.setPictures(pictures);
            }
            record.setLocationId(locationId);
            record.setExecuteTime(now);
            record.setNote(item.note);
            record.setUniqueTag(uniqueTag);
            record.setDetailUniqueTag(detailUniqueTag);
            record.setResultCode(0);
            // Each chosen rule option becomes a rule record linked by the detail tag. The key is
            // the rule id and the value is the symbol id, and maintenance type 6 is used.
            if (item.ruleOptionMap != null && item.ruleOptionMap.size() > 0) {
                List<RuleRecord> ruleRecords = new ArrayList<>();
                Iterator<Map.Entry<Long, Long>> iterator = item.ruleOptionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Long> entry = iterator.next();
                    RuleRecord ruleRecord = new RuleRecord();
                    ruleRecord.setUniqueTag(record.getDetailUniqueTag());
                    // Keep-watch rule records are stored with maintenance type 6.
                    ruleRecord.setMaintenanceTypeId(6);
                    ruleRecord.setRuleId(entry.getKey());
                    ruleRecord.setSymbolId(entry.getValue());
                    ruleRecords.add(ruleRecord);
                }
                record.setRuleRecords(ruleRecords);
            }
            record.setPostStatus(-1);
            record.setExecutorId(EwinApplication.getUserUniqueId());
            record.setKeepWatchMissionId(keepWatchMission.getKeepWatchMissionId());
            if (getCurrentLocation() != null) {
                record.setLongitude(getCurrentLocation()[0]);
                record.setLatitude(getCurrentLocation()[1]);
            }
            if (keepWatchMission.getKeepWatchMissionId() > 0) {
                record.setPatrolLineId(keepWatchMission.getPatrolLineId());
                KeepWatchService.getInstance().saveRecordProgress(record);
                KeepWatchMission saveMission = KeepWatchService.getInstance().getMissionById(keepWatchMission.getKeepWatchMissionId());
                EventBus.getDefault().post(new KeepWatchMissionsFragmentEvent(9119, saveMission));
                EventBus.getDefault().post(new KeepWatchMissionDetailEvent(KeepWatchMissionDetailEvent.RefreshRecord, null, null, record));
            } else {
                record.setPatrolLineId(0L);
                KeepWatchService.getInstance().saveRecordAsLoop(record);
            }
            // -1 is the starting latitude, so no fix arrived before saving. The request is keyed
            // by the detail tag, which the location callback later posts as event type 1.
            if (record.getLatitude() == -1) {
                LocationHelper.getInstance(getApplicationContext()).addRequest(record.getDetailUniqueTag(), 6);
            }
            // Writes one debug line joining the location id, both tags and the mission id, so a
            // saved record can be traced in the log.
            EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, keepWatchType, "create keepwatch record, locationId:" + locationId + ",detailUniqueTag:" + detailUniqueTag + "uniqueTag:" + uniqueTag + ",missionId:" + record.getKeepWatchMissionId()));
            return record;
        }

        /**
         * 保存维修记录
         *
         * @param item 维修项
         * @return 维修记录
         */
        MalfunctionRecord saveMalfunctionRecord(ExecuteMissionItem item) {
            // A record prepared on the item is used as it is; otherwise a default record is built
            // with result 0.
            MalfunctionMission mission = (MalfunctionMission) item.mission;
            MalfunctionRecord record = item.malfunctionRecord;
            // The default record comes from createMalfunctionRecord, with no pictures and result
            // 0.
            if (record == null) {
                record = createMalfunctionRecord(item);
            }
            // Result 0 writes circulation step 6 and any other result writes step 7, both with the
            // record's note, before the record itself is saved.
            if (record.getResult() == 0) {
                MalfunctionMissionUtil.saveCirculationInfo(mission.getTroubleId(), 6, record.getNote(), 0);
            } else {
                MalfunctionMissionUtil.saveCirculationInfo(mission.getTroubleId(), 7, record.getNote(), 0);
            }
            // The record is stored here, after its circulation info was written.
            MalfunctionManager.getInstance().saveRecord(record);
            // A positive mission id is an existing fault. Its detail is reloaded so that the
            // posted events carry the stored copy.
            if (mission.getMissionId() > 0) {
                MalfunctionMission targetMission = MalfunctionManager.getInstance().getMissionDetail(mission.getTroubleId());
                if (record.getResult() == 0) {
                    // Result 0 sets trouble status 4 when the saved permission flag for this
                    // account is 1, and status 2 otherwise. Only then is a history entry posted.
                    if (SharedPreferencesUtil.getInt(EwinApplication.getInstance(), "malfunction_done_confirm_permission", EwinApplication.getAccountCompanyKey()) == 1) {
                        //拥有确认维修完成权限
                        MalfunctionManager.getInstance().updateTroubleStatus(mission.getTroubleId(), 4);
                    } else {
                        //不具有确认权限
                        MalfunctionManager.getInstance().updateTroubleStatus(mission.getTroubleId(), 2);
                    }
                    Log.d("EventBus", "发送新增维修历史的消息,接收人:MalfunctionMissionHistoryFragment");
                    EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9117, targetMission));
                }
                Log.d("EventBus", "发送维修任务信息变更的消息,接收人:MalfunctionMissionFragment");
                EventBus.getDefault().post(new MalfunctionMissionListEvent(9119, targetMission));
                Log.d("EventBus", "发送更新维修任务信息的消息,接收人:MalfunctionProcessActivity");
                EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
            } else {
                //临时任务
                mission.setTroubleStatus(2);
                // A temporary fault is stored as a new mission with status 2. The current user is
                // its only executor, and it takes the item's equipment id, or null when the row
                // has no equipment.
                mission.setExecutors(Collections.singletonList(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId())));
                mission.setEquipmentId(item.equipment != null ? item.equipment.getEquipmentId() : null);
                MalfunctionManager.getInstance().saveMission(mission);
                Log.d("EventBus", "发送新增维修历史的消息,接收人:MalfunctionMissionHistoryFragment");
                EventBus.getDefault().post(new MalfunctionMissionHistoryListEvent(9117, mission));
            }
            // Runs for both existing and temporary faults. The counter is lowered by 1 for each
            // saved repair record.
            EventBus.getDefault().post(new MatchMissionListEvent(MatchMissionListEvent.RefreshMission));
            // Lowers the stored repair counter by one for every repair record saved, whichever
            // branch ran above.
            RepairMalfunctionCounter.decreaseCount(1);
            Log.d("EventBus", "发送更新维修任务数字的消息,接收人:RepairMissionsActivity");
            EventBus.getDefault().post(new RepairMissionListEvent());
            MobclickAgent.onEvent(getApplicationContext(), "ExecuteRepairMission");
            EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, repairType, " create repair record,locationId:" + locationId + ",equipmentId:" + record.getEquipmentId() + "uniqueTag:" + record.getUniqueTag() + ",missionId:" + record.getTroubleId()));
            return record;
        }

        /**
         * 创建维修纪录
         *
         * @param item 条目
         * @return 维修记录
         */
        private MalfunctionRecord createMalfunctionRecord(ExecuteMissionItem item) {
            // Builds the default repair record used when the item carries none.
            MalfunctionRecord record;
            record = new MalfunctionRecord();
            MalfunctionMission mission = (MalfunctionMission) item.mission;
            // Negative time-based ids mark records that exist only on the device.
            record.setRecordId(-System.currentTimeMillis());
            // Result 0 is the value that saveMalfunctionRecord reads when choosing circulation
            // step 6.
            record.setResult(0);
            List<Picture> pictures = new ArrayList<>();
            record.setCreateTime(new Date());
            // The trouble id is filled from the mission's getMissionId, while
            // saveMalfunctionRecord reads getTroubleId for its own calls.
            record.setTroubleId(mission.getMissionId());
            record.setPictures(pictures);
            record.setReasonId(0);
            record.setReplacementStatus(0);
            record.setExecutorId(EwinApplication.getUserUniqueId());
            record.setUniqueTag(StringUtils.randomString(16));
            record.setPostStatus(-1);
            record.setLocationId(mission.getLocationId());
            // Copies whatever coordinates are current, including -1 when no fix has arrived.
            if (getCurrentLocation() != null) {
                record.setLongitude(getCurrentLocation()[0]);
            record.setLatitude(getCurrentLocation()[1]);
            }
            record.setEquipmentId(mission.getEquipmentId());
            return record;
        }

        /**
         * 创建巡查记录
         *
         * @param item 记录条目
         * @return 创建的巡查记录
         */
        @Nullable
        InspectionRecord saveLocationInspectionRecord(ExecuteMissionItem item) {
            // Builds a location inspection record for a line mission, or for a standalone mission
            // with a non-positive id.
            Date now = new Date();
            String detailUniqueTag = StringUtils.randomString(16);
            InspectionMission inspectionMission = (InspectionMission) item.mission;
            // The mission key comes from InspectionViewHelper, unlike the time-slot tags built by
            // the patrol and equipment savers.
            String uniqueTag = InspectionViewHelper.buildMissionKey(inspectionMission);
            InspectionRecord record = new InspectionRecord();
            // As in the patrol saver, the item's pictures are changed in place and get type 4 and
            // this record's detail tag.
            if (item.pictures != null && item.pictures.size() > 0) {
                List<Picture> pictures = new ArrayList<>();
                for (Picture picture : item.pictures) {
                    picture.setCreateTime(new Date());
                    picture.setType(4);
                    picture.setRelationId(detailUniqueTag);
                    pictures.add(picture);
                }
                record.setPictures(pictures);
            }
            record.setLocationId(locationId);
            record.setExecuteTime(now);
            record.setNote(item.note);
            record.setUniqueTag(uniqueTag);
            record.setDetailUniqueTag(detailUniqueTag);
            // The list is always set on the record, and is empty when no option was chosen.
            List<RuleRecord> ruleRecords = new ArrayList<>();
            if (item.ruleOptionMap != null && item.ruleOptionMap.size() > 0) {
                Iterator<Map.Entry<Long, Long>> iterator = item.ruleOptionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Long> entry = iterator.next();
                    RuleRecord ruleRecord = new RuleRecord();
                    ruleRecord.setUniqueTag(record.getDetailUniqueTag());
                    ruleRecord.setMaintenanceTypeId(1);
                    ruleRecord.setRuleId(entry.getKey());
                    ruleRecord.setSymbolId(entry.getValue());
                    ruleRecords.add(ruleRecord);
                }
            }
            record.setResultCode(0);
            record.setRuleRecords(ruleRecords);
            record.setPostStatus(-1);
            record.setExecutorId(EwinApplication.getUserUniqueId());
            record.setInspectionMissionId(inspectionMission.getInspectionMissionId());
            record.setInspectionLineId(inspectionMission.getInspectionLineId());
            // Type 1 marks a location inspection; the equipment saver uses type 0.
            record.setType(1);
            if (getCurrentLocation() != null) {
                record.setLongitude(getCurrentLocation()[0]);
                record.setLatitude(getCurrentLocation()[1]);
            }
            // A positive mission id saves against the line and refreshes the mission list and
            // detail pages. Otherwise the record is saved as standalone and no page event is
            // posted.
            if (inspectionMission.getInspectionMissionId() > 0) {
                InspectionManager.getInstance().saveLineRecord(record);
                InspectionMission mission = InspectionManager.getInstance().getMissionById(inspectionMission.getInspectionMissionId());
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, mission));
                EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.RefreshRecord, record, null, null, null));
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildLocationRecordLog("LocationInspection", "mission", (long) record.getLocationId(), (long) mission.getInspectionMissionId()));
            } else {
                // A standalone record is logged with mission id 0.
                InspectionManager.getInstance().saveStandaloneLocationRecord(record);
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildLocationRecordLog("LocationInspection", "mission", (long) record.getLocationId(), 0L));
            }
            // Posted after either branch, so match lists reload whichever way the record was
            // stored.
            EventBus.getDefault().post(new MatchMissionListEvent(MatchMissionListEvent.RefreshMission));
            // Checks the longitude of the shared array rather than the record's own value.
            if (getCurrentLocation()[0] == -1) {
                LocationHelper.getInstance(getApplicationContext()).addRequest(record.getDetailUniqueTag(), 1);
            }
            EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, inspectionLocationType, " create inspection location record,locationId:" + locationId + ",detailUniqueTag:" + detailUniqueTag + "uniqueTag:" + uniqueTag + ",missionId:" + record.getInspectionMissionId()));
            return record;
        }

        /**
         * 保存设备巡查记录
         *
         * @param item 记录条目
         * @return 创建的设备巡查
         */
        @Nullable
        InspectionRecord saveEquipmentInspectionRecord(ExecuteMissionItem item) {
            // One timestamp feeds the execute time and, for a scheduled mission, the slot lookup,
            // so both agree.
            Date date = new Date();
            InspectionMission mission = (InspectionMission) item.mission;
            InspectionRecord record = new InspectionRecord();
            String detailUniqueTag = StringUtils.randomString(16);
            record.setInspectionMissionId(mission.getInspectionMissionId());
            // A temporary inspection is stored with line id 0.
            if (mission.getInspectionMissionId() > 0) {
                record.setInspectionLineId(mission.getInspectionLineId());
            } else {
                record.setInspectionLineId(0L);
            }
            // The item must carry an equipment; location rows are never routed here.
            record.setEquipmentId(item.equipment.getEquipmentId());
            record.setExecutorId(EwinApplication.getUserUniqueId());
            record.setExecuteTime(date);
            // Fills item.fieldRecords and item.fieldStatus, which the next lines copy onto the
            // record. fieldStatus is true when any numeric reading is out of range.
            fillFieldRecords(item, record.getDetailUniqueTag(), 1);
            if (item.fieldStatus) {
                record.setFieldStatus(1);
            } else {
                record.setFieldStatus(0);
            }
            record.setEquipmentFields(item.fieldRecords);
            String uniqueTag;
            // For example, mission 8 with slot start 7200 gives "8_7200".
            if (mission.getInspectionMissionId() > 0) {
                long[] timeSlot = mission.getTimeSlot(date);
                uniqueTag = mission.getInspectionMissionId() + "_" + timeSlot[0];
            } else {
                // A temporary record is tagged with "temp_" and the current time in milliseconds.
                uniqueTag = "temp_" + date.getTime();
            }
            record.setUniqueTag(uniqueTag);
            record.setDetailUniqueTag(detailUniqueTag);
            record.setType(0);
            record.setNote(item.note);
            if (getCurrentLocation() != null) {
                record.setLongitude(getCurrentLocation()[0]);
                record.setLatitude(getCurrentLocation()[1]);
            }
            // Pictures here are cloned, so the item's own objects keep their old type and link. A
            // clone that fails is logged and left out.
            if (item.pictures != null && item.pictures.size() > 0) {
                List<Picture> pictures = new ArrayList<>();
                for (Picture picture : item.pictures) {
                    try {
                        // Each copy gets picture type 4 and a link to the record, then is added to
                        // the record's list.
                        Picture targetPicture = picture.clone();
                        targetPicture.setType(4);
                        targetPicture.setRelationId(record.getDetailUniqueTag());
                        pictures.add(targetPicture);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                record.setPictures(pictures);
            }
            List<RuleRecord> ruleRecords = new ArrayList<>();
            if (item.ruleOptionMap != null && item.ruleOptionMap.size() > 0) {
                Iterator<Map.Entry<Long, Long>> iterator = item.ruleOptionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Long> entry = iterator.next();
                    RuleRecord ruleRecord = new RuleRecord();
                    ruleRecord.setUniqueTag(record.getDetailUniqueTag());
                    ruleRecord.setMaintenanceTypeId(1);
                    ruleRecord.setRuleId(entry.getKey());
                    ruleRecord.setSymbolId(entry.getValue());
                    ruleRecords.add(ruleRecord);
                }
            }
            record.setRuleRecords(ruleRecords);
            record.setPostStatus(-1);
            record.setResultCode(0);
            // A scheduled mission is saved with its line points and refreshes the mission pages. A
            // temporary one is saved only as an equipment record.
            if (mission.getInspectionMissionId() > 0) {
                InspectionManager.getInstance().saveLineRecordWithPoints(record);
                InspectionMission saveMission = InspectionManager.getInstance().getMissionById(mission.getInspectionMissionId());
                EventBus.getDefault().post(new InspectionMissionsFragmentEvent(9119, saveMission));
                EventBus.getDefault().post(new InspectionMissionDetailEvent(InspectionMissionDetailEvent.RefreshRecord, record, null, null, null));
            } else {
                InspectionManager.getInstance().saveEquipmentRecord(record);
            }
            // Picture copies are written separately after the record is saved, and only when at
            // least one clone succeeded.
            if (record.getPictures() != null && record.getPictures().size() > 0) {
                PictureManager.getInstance().savePictures(record.getPictures());
            }
            // -1 is the starting longitude. The location request is keyed by the record's detail
            // tag with type 1.
            if (record.getLongitude() == -1) {
                LocationHelper.getInstance(getApplicationContext()).addRequest(record.getDetailUniqueTag(), 1);
            }
            EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, inspectionEquipmentType, "create inspection equipment record,equipmentId:" + record.getEquipmentId() + ",detailUniqueTag:" + detailUniqueTag + "uniqueTag:" + uniqueTag + ",missionId:" + record.getInspectionMissionId()));
            return record;
        }

        /**
         * 创建维保记录
         *
         * @param item 维保条目
         * @return 保存的维保记录
         */
        @Nullable
        MaintenanceRecord saveMaintenanceRecord(ExecuteMissionItem item) {
            // For example, time 5000 ms and equipment "E1" give "5000000-E1". The tag links the
            // record's fields, pictures and rule records.
            String uniqueTag = System.currentTimeMillis()*1000 + "-" + item.equipment.getEquipmentId();
            Date date = new Date();
            MaintenanceMission mission = (MaintenanceMission) item.mission;
            MaintenanceRecord record = new MaintenanceRecord();
            record.setUniqueTag(uniqueTag);
            record.setNote(item.note);
            record.setMaintenanceTime(new Date());
            // The maintenance type is the relation type of the field records, as the upload reads
            // them. This fills item.fieldStatus, which the next lines read.
            fillFieldRecords(item, record.getUniqueTag(), item.relationType);
            if (item.fieldStatus) {
                record.setStatusTypeId(2);
            } else {
                record.setStatusTypeId(1);
            }
            record.setEquipmentFields(item.fieldRecords);
            record.setMissionCycle(item.missionCycle);
            record.setScanTime(DateUtils.toDate(System.currentTimeMillis()));
            record.setMaintenanceTypeId(item.relationType);
            // Existing missions keep their id. Quick maintenance gets a random negative 16-digit
            // id, and the negative sign marks it as local.
            if (item.mission != null && item.mission.getMissionId() > 0) {
                record.setMissionId(item.mission.getMissionId());
            } else {
                // The negative random id marks a mission that exists only on the device.
                record.setMissionId(StringUtils.randomNumber(16) * -1L);
            }
            record.setUniqueId(EwinApplication.getUserUniqueId());
            User user = UserManager.getInstance().findUser(EwinApplication.getUserUniqueId());
            if (user != null) {
                record.setUserName(user.getUserName());
            }
            record.setPostStatus(-1);
            record.setEquipmentId(item.equipment.getEquipmentId());
            if (getCurrentLocation() != null) {
                record.setLongitude(getCurrentLocation()[0]);
                record.setLatitude(getCurrentLocation()[1]);
            }
            if (item.pictures != null && item.pictures.size() > 0) {
                List<Picture> pictures = new ArrayList<>();
                for (Picture picture : item.pictures) {
                    try {
                        Picture targetPicture = picture.clone();
                        targetPicture.setType(6);
                        targetPicture.setRelationId(record.getUniqueTag());
                        pictures.add(targetPicture);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                record.setPictures(pictures);
            }

            List<RuleRecord> ruleRecords = new ArrayList<>();
            if (item.ruleOptionMap != null && item.ruleOptionMap.size() > 0) {
                Iterator<Map.Entry<Long, Long>> iterator = item.ruleOptionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Long> entry = iterator.next();
                    RuleRecord ruleRecord = new RuleRecord();
                    ruleRecord.setUniqueTag(record.getUniqueTag());
                    // Maintenance rule records use type 14, whatever the detection or upkeep type.
                    ruleRecord.setMaintenanceTypeId(14);
                    ruleRecord.setRuleId(entry.getKey());
                    ruleRecord.setSymbolId(entry.getValue());
                    ruleRecords.add(ruleRecord);
                }
            }
            record.setRuleRecords(ruleRecords);
            // Logs "mission" with the mission id, or "temp" with 0.
            if(item.mission!=null&&item.mission.getMissionId()>0){
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildEquipmentRecordLog("Maintenance", "mission", record.getEquipmentId(),item.mission.getMissionId()));
            }else{
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildEquipmentRecordLog("Maintenance", "temp", record.getEquipmentId(),0L));
            }
            // The record is saved before the mission counters change, so it is stored even if a
            // later step fails.
            MissionManager.getInstance().saveMaintenanceRecord(record);
            // 经度为-1时，请求位置
            if (getCurrentLocation()[0] == -1) {
                LocationHelper.getInstance(getApplicationContext()).addRequest(record.getUniqueTag(), 14);
            }
            // Only existing missions track progress. Each saved record adds one to the completed
            // quantity.
            if (mission != null&&mission.getMissionId()>0) {
                mission.setCompletedQuantity(mission.getCompletedQuantity() + 1);
                // For example, 3 of 3 devices done marks the mission status 1. Type 3 then goes to
                // upkeep history and lowers the upkeep count; any other type goes to detection
                // history and lowers the detection count.
                if (mission.getCompletedQuantity() >= mission.getEquipmentQuantity()) {
                    mission.setUpdateTime(new Date());
                    mission.setMissionStatus(1);
                    // Maintenance type 3 is upkeep; any other type is treated as detection here.
                    if (mission.getMaintenanceTypeId() == 3) {
                        EventBus.getDefault().post(new UpkeepHistoryFragmentEvent(UpkeepHistoryFragmentEvent.AddMission, mission));
                        UpkeepPrefs.reduceCount(1);
                    } else {
                        EventBus.getDefault().post(new DetectionHistoryFragmentEvent(15, mission));
                        DetectionUnreadStore.decreaseCount(1);
                    }
                }
                //任务中未指定执行人时，把当前用户作为任务执行人
                List<User> executorList = MissionExecutorManager.getInstance().loadExecutors(mission.getMissionId(), mission.getMaintenanceTypeId());
                // With no executors stored for the mission, the current user is stored as its only
                // executor.
                if (executorList == null || executorList.size() == 0) {
                    MissionExecutorManager.getInstance().assignExecutors(mission.getMissionId(), mission.getMaintenanceTypeId(), Collections.singletonList(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId())));
                    mission.setExecutors(Collections.singletonList(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId())));
                }
                // Saved after the counters and executors change, so the fragment and detail events
                // that follow carry the updated mission.
                MissionManager.getInstance().saveMission(mission);
                if (mission.getMaintenanceTypeId() == 3) {
                    EventBus.getDefault().post(new UpkeepFragmentEvent(9119, mission));
                } else {
                    EventBus.getDefault().post(new DetectionFragmentEvent(9119, mission));
                }
                // Details are filled before the detail page event is posted.
                MissionManager.getInstance().fillMissionDetails(mission);
                EventBus.getDefault().post(new MaintenanceMissionDetailEvent(9116, mission));
            } else {
                // Quick maintenance builds a one-device mission that is already complete, posts it
                // to the matching history list and stores it.
                MaintenanceMission tempMission = buildTempMaintenanceMission(item.equipment, date, StringUtils.randomNumber(16) * -1L, item.relationType);
                if (item.relationType == 3) {
                    EventBus.getDefault().post(new UpkeepHistoryFragmentEvent(UpkeepHistoryFragmentEvent.AddMission, tempMission));
                } else {
                    EventBus.getDefault().post(new DetectionHistoryFragmentEvent(15, tempMission));
                }
                MissionManager.getInstance().saveMissionDetails(tempMission);

            }
            // Type 2 logs as detection and anything else logs as upkeep.
            if(item.relationType==2){
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, detectionType, "create detection record,equipmentId:" + record.getEquipmentId() + "uniqueTag:" + uniqueTag + ",missionId:" + record.getMissionId()));
            }else{
                EwinApplication.getLogger().debug(KeepWatchLogFormatter.buildRunLog(executeType, upkeepType, "create upkeep record,equipmentId:" + record.getEquipmentId() + "uniqueTag:" + uniqueTag + ",missionId:" + record.getMissionId()));
            }
            return record;
        }

        /**
         * 为快速维保创建一个临时任务
         *
         * @param equipment   设备
         * @param date        时间
         * @param missionId   任务ID
         * @param maintenanceType 维保类型
         * @return 临时任务
         */
        private MaintenanceMission buildTempMaintenanceMission(Equipment equipment, Date date, long missionId,
                                                               int maintenanceType) {
            // Builds the single-device mission that stands for quick maintenance, so it can be
            // shown in history.
            MaintenanceMission mission = new MaintenanceMission();
            mission.setMissionId(missionId);
            mission.setEquipmentTypeId(equipment.getEquipmentTypeId());
            mission.setMaintenanceTypeId(maintenanceType);
            mission.setExecutorIds(String.valueOf(EwinApplication.getUserUniqueId()));
            mission.setCreatorId(EwinApplication.getUserUniqueId());
            mission.setCreateTime(date);
            mission.setCutoffTime(date);
            mission.setUpdateTime(new Date());
            // 1 of 1 completed, so the mission is stored as already finished.
            mission.setCompletedQuantity(1);
            mission.setEquipmentQuantity(1);
            mission.setExecutors(Collections.singletonList(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId())));
            mission.setStatus(0);
            mission.setMissionStatus(1);
            Building building;
            // The building is resolved from the QR code when one exists, and from the location
            // otherwise. An empty building id is stored when neither resolves.
            if (!StringUtils.isEmpty(qrcodeId)) {
                building = BuildingManager.getInstance().getBuildingByCode(qrcodeId);
            } else {
                building = BuildingManager.getInstance().getBuildingOfLocation(locationId);
            }
            mission.setBuildingId(building != null ? building.getBuildingId() : "");
            return mission;
        }

        /**
         * 填充设备字段记录实体
         *
         * @param item         任务条目
         * @param relationId   关联ID
         * @param relationType 执行任务类型
         */
        private void fillFieldRecords(ExecuteMissionItem item, String relationId, int relationType) {
            // Turns each filled field of the item into a field record linked by relationId and
            // relationType. It also flags out-of-range numeric readings.
            List<EquipmentField> fieldList = item.fieldsResult;
            List<EquipmentFieldRecord> fieldRecords = new ArrayList<>();
            boolean hasError = false;
            if (fieldList != null && fieldList.size() > 0) {
                for (EquipmentField equipmentField : fieldList) {
                    EquipmentFieldRecord fieldRecord = new EquipmentFieldRecord();
                    // Fields with an empty value produce no record and are not range-checked.
                    if (StringUtils.isEmpty(equipmentField.getFieldValue())) {
                        continue;
                    }
                    fieldRecord.setFieldCode(equipmentField.getFieldCode());
                    fieldRecord.setFieldValue(equipmentField.getFieldValue());
                    fieldRecord.setFieldName(equipmentField.getFieldName());
                    fieldRecord.setRelationId(relationId);
                    fieldRecord.setRelationType(relationType);
                    fieldRecord.setFieldId(equipmentField.getFieldId());
                    // Falls back to a lookup by type id when the field has no type object. The
                    // type code stays unset if that lookup also fails.
                    EquipmentFieldType fieldType = equipmentField.getFieldType();
                    if (fieldType == null) {
                        fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(equipmentField.getFieldTypeId());
                    }
                    if (fieldType != null) {
                        fieldRecord.setFieldTypeCode(fieldType.getFieldTypeCode());
                    }
                    fieldRecords.add(fieldRecord);

                    /*
                     * 只关注数字异常
                     */
                    if (equipmentField.getFieldTypeId() == 1L) {
                        // Fields of type id 1 are parsed as numbers, so a non-numeric value throws
                        // NumberFormatException out of the save.
                        double currentValue = Double.parseDouble(equipmentField.getFieldValue());
                        // 低于最小值或者高于最大值
                        if ((!StringUtils.isEmpty(equipmentField.getMinFieldValue()) &&
                                currentValue < Double.parseDouble(equipmentField.getMinFieldValue()))
                                || (!StringUtils.isEmpty(equipmentField.getMaxFieldValue()) &&
                                currentValue > Double.parseDouble(equipmentField.getMaxFieldValue()))) {
                            // For example, value "12.5" with min "0" and max "10" sets the flag.
                            // An empty min or max skips that side of the check.
                            hasError = true;
                        }
                    }
                }
            }
            // Replaces any earlier results on the item and reports whether any reading was out of
            // range.
            item.fieldRecords = fieldRecords;
            item.fieldStatus = hasError;
        }
    }

    /**
     * 加载待执行的任务条目
     */
    private class ItemLoader {
        /**
         * 规则缓存，按维保类型、设备类型和周期分组
         */
        private Map<String, List<Rule>> missionMap = new HashMap<>();
        /**
         * 设备字段缓存
         */
        private Map<String, List<EquipmentField>> fieldMap = new HashMap<>();
        /**
         * 二维码编号
         */
        private String qrcodeId;
        /**
         * 位置ID
         */
        private long locationId;

        /**
         * Keeps its own copy of the location id. loadMalfunctionItems may change it, and the
         * loaders that run after it see the new value.
         */
        ItemLoader(String qrcodeId, long locationId) {
            this.qrcodeId = qrcodeId;
            this.locationId = locationId;
        }

        /**
         * @param type 维保类型
         * @return 返回条目表
         */
        private List<ExecuteMissionItem> loadItemsByType(int type) {
            // Types 2 and 3 share the maintenance loader, and 1 and 10 share the inspection
            // loader.
            switch (type) {
                case 2:
                case 3:
                    return loadMaintenanceItems(type);
                case 4:
                    return loadRepairItems();
                case 6:
                    return loadTemporaryKeepWatchItems();
                case 1:
                case 10:
                    return loadLocationInspectionItems();
            }
            // Any other type gives an empty list, and loadItems then shows the no-data layout.
            return new ArrayList<>();
        }

        /**
         * 加载临时巡更条目
         *
         * @return 临时巡更任务
         */
        private List<ExecuteMissionItem> loadTemporaryKeepWatchItems() {
            // The list is a menu plus one temporary patrol row, or empty when the location cannot
            // be found.
            List<ExecuteMissionItem> items = new ArrayList<>();
            Location location;
            if (!StringUtils.isEmpty(qrcodeId)) {
                location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            } else {
                location = BuildingManager.getInstance().getLocation(locationId);
            }

            // The location is looked up by QR code when one is set, but the rules always use the
            // stored location id.
            if (location != null) {
                // Loads the location's patrol rules, which the patrol row carries onto its record.
                List<Rule> rules = RuleManager.getInstance().getRulesByLocation(locationId, 6);
                KeepWatchMission mission = MissionFactory.createKeepWatchMission(getApplicationContext());
                ExecuteMissionItem locationItem = new ExecuteMissionItem(location, getString(R.string.temp_keep_watch), 6, mission.getMissionId());
                locationItem.mission = mission;
                locationItem.rules = rules;
                items.add(locationItem);

                // The menu count is taken after the row is added, so it is 1.
                ExecuteMissionMenu missionMenu = new ExecuteMissionMenu(getString(R.string.keep_watch), false, items.size(), 6);
                items.add(0, new ExecuteMissionItem(missionMenu));
            }
            return items;
        }

        /**
         * 加载维修条目
         *
         * @return 维修记录项
         */
        private List<ExecuteMissionItem> loadRepairItems() {
            // Builds a menu, one "other repair" row for the location, and one row per equipment.
            // All rows share a single temporary repair mission.
            List<ExecuteMissionItem> items = new ArrayList<>();
            Location location;
            if (!StringUtils.isEmpty(qrcodeId)) {
                location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            } else {
                location = BuildingManager.getInstance().getLocation(locationId);
            }
            // One temporary repair mission, built from the code and the location, is shared by
            // every row in this list.
            MalfunctionMission mission = MissionFactory.createMalfunctionMission(qrcodeId, location.getLocationId(), getApplicationContext(), 0L);
            List<Equipment> equipments;
            // Equipment comes from the QR code when one is set, and from the location otherwise.
            if (!StringUtils.isEmpty(qrcodeId)) {
                equipments = EquipmentManager.getInstance().listByQrcodeStatus(qrcodeId, 0);
            } else {
                equipments = EquipmentManager.getInstance().listByLocationStatusRange(locationId, 1, 0);
            }
            for (Equipment equipment : equipments) {
                ExecuteMissionItem item = new ExecuteMissionItem(equipment, 4, mission.getMissionId());
                item.mission = mission;
                // The key only caches field lists for repair, for example "4_12_6" for equipment
                // type 12. Rows of the same type share one list.
                String cacheKey = "4_" + equipment.getEquipmentTypeId() + "_6";
                if (fieldMap.get(cacheKey) == null) {
                    List<EquipmentField> fieldList = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), 4);
                    fieldMap.put(cacheKey, fieldList);
                    item.fields = fieldList;
                } else {
                    item.fields = fieldMap.get(cacheKey);
                }
                items.add(item);
            }
            // The location row is placed above the equipment rows.
            ExecuteMissionItem locationItem = new ExecuteMissionItem(location, "其它维修", 4, mission.getMissionId());
            locationItem.mission = mission;
            items.add(0, locationItem);
            // For example, 3 equipments give a menu count of 4 and the order [menu, location row,
            // e1, e2, e3].
            ExecuteMissionMenu missionMenu = new ExecuteMissionMenu(getString(R.string.repair), false, items.size(), 4);
            items.add(0, new ExecuteMissionItem(missionMenu));
            return items;
        }

        /**
         * 加载位置巡查
         *
         * @return 巡查条目
         */
        private List<ExecuteMissionItem> loadLocationInspectionItems() {
            // Puts the location inspection section first when the location exists, then the
            // equipment inspection section, with its rows built from a temporary mission.
            List<ExecuteMissionItem> items = new ArrayList<>();
            Location location = !StringUtils.isEmpty(qrcodeId) ? BuildingManager.getInstance().getLocationByCode(qrcodeId) : BuildingManager.getInstance().getLocation(locationId);
            // Without a location the whole location section is left out, and only the equipment
            // section remains.
            if (location != null) {
                ExecuteMissionMenu missionMenu = new ExecuteMissionMenu(getString(R.string.location_inspection), false, items.size(), 10);
                items.add(0, new ExecuteMissionItem(missionMenu));
                List<Rule> rules = RuleManager.getInstance().getRulesByLocation(locationId, 1);
                InspectionMission mission = MissionFactory.createLocationInspectionMission(getApplicationContext());
                ExecuteMissionItem locationItem = new ExecuteMissionItem(location, getString(R.string.temp_inspection), 10, mission.getMissionId());
                locationItem.mission = mission;
                locationItem.rules = rules;
                items.add(locationItem);
            }
            // The menu count is the list size at that moment, not the number of equipment rows
            // that follow.
            ExecuteMissionMenu missionMenu = new ExecuteMissionMenu(getString(R.string.equipment_inspection), false, items.size(), 1);
            items.add(new ExecuteMissionItem(missionMenu));
            // The temporary equipment inspection mission leads buildEquipmentInspectionItems into
            // its branch that lists all equipment.
            InspectionMission mission = MissionFactory.createEquipmentInspectionMission(getApplicationContext());
            items.addAll(buildEquipmentInspectionItems(mission));
            return items;
        }

        /**
         * 加载维保条目项
         *
         * @param maintenanceType 维保类型，2为检测，否则为保养
         * @return 条目项
         */
        private List<ExecuteMissionItem> loadMaintenanceItems(int maintenanceType) {
            // The negative time-based id sends buildMaintenanceItems into its branch that lists
            // all equipment. Cycle 0 selects the rules and the cache keys.
            MaintenanceMission mission = new MaintenanceMission(System.currentTimeMillis() * -1);
            mission.setMaintenanceTypeId(maintenanceType);
            mission.setMissionCycle(0);
            // Loads one row per equipment at the code or location under that temporary mission.
            List<ExecuteMissionItem> items = buildMaintenanceItems(mission);
            String title = (maintenanceType == 2) ? getString(R.string.detection) : getString(R.string.upkeep);
            // The menu count equals the number of equipment rows, and the menu is put first.
            ExecuteMissionMenu missionMenu = new ExecuteMissionMenu(title, false, items.size(), maintenanceType);
            items.add(0, new ExecuteMissionItem(missionMenu));
            return items;
        }

        /**
         * 加载所有条目列表
         *
         * @return 条目列表
         */
        private List<ExecuteMissionItem> loadAllItems() {
            // Sections come in a fixed order: repair, patrol, location inspection, equipment
            // inspection, detection, then upkeep. Each section is added only when it has rows,
            // with its own menu first.
            List<ExecuteMissionItem> items = new ArrayList<>();
            List<ExecuteMissionItem> repairItems = loadMalfunctionItems();
            ExecuteMissionMenu repairMenu;
            // Repair loads first because it may change the location id, which the later sections
            // then use.
            if (repairItems != null && repairItems.size() > 0) {
                repairMenu = new ExecuteMissionMenu(getString(R.string.repair), true, repairItems.size(), 4);
                items.add(new ExecuteMissionItem(repairMenu));
                items.addAll(repairItems);
            }

            // Patrol rows come from the missions at the code or location, with the loader's
            // current location id.
            List<ExecuteMissionItem> keepWatchItems = loadKeepWatchMissionItems();
            if (keepWatchItems != null && keepWatchItems.size() > 0) {
                ExecuteMissionMenu keepWatchMenu = new ExecuteMissionMenu(getString(R.string.keep_watch), true, keepWatchItems.size(), 6);
                items.add(new ExecuteMissionItem(keepWatchMenu));
                items.addAll(keepWatchItems);
            }

            // Location inspection rows, one per mission line, with the location's rules attached.
            List<ExecuteMissionItem> inspectionItems = loadInspectionMissionItems();
            if (inspectionItems != null && inspectionItems.size() > 0) {
                ExecuteMissionMenu inspectionMenu = new ExecuteMissionMenu(getString(R.string.location_inspection), true, inspectionItems.size(), 10);
                items.add(new ExecuteMissionItem(inspectionMenu));
                items.addAll(inspectionItems);
            }

            // Equipment inspection rows are the line's equipment minus the mission's equipment.
            List<ExecuteMissionItem> equipmentInspectionItems = loadEquipmentInspectionItems();
            if (equipmentInspectionItems != null && equipmentInspectionItems.size() > 0) {
                ExecuteMissionMenu equipmentInspectionMenu = new ExecuteMissionMenu(getString(R.string.equipment_inspection), true, equipmentInspectionItems.size(), 1);
                items.add(new ExecuteMissionItem(equipmentInspectionMenu));
                items.addAll(equipmentInspectionItems);
            }

            // Detection missions are type 2; each adds one row per available equipment.
            List<ExecuteMissionItem> detectionItems = loadDetectionMaintenanceItems();
            if (detectionItems != null && detectionItems.size() > 0) {
                ExecuteMissionMenu detectionMenu = new ExecuteMissionMenu(getString(R.string.detection), true, detectionItems.size(), 2);
                items.add(new ExecuteMissionItem(detectionMenu));
                items.addAll(detectionItems);
            }

            // Upkeep missions are type 3; each adds one row per available equipment.
            List<ExecuteMissionItem> upKeepItems = loadRepairMaintenanceItems();
            if (upKeepItems != null && upKeepItems.size() > 0) {
                ExecuteMissionMenu upKeepMenu = new ExecuteMissionMenu(getString(R.string.upkeep), true, upKeepItems.size(), 3);
                items.add(new ExecuteMissionItem(upKeepMenu));
                items.addAll(upKeepItems);
            }


            // The list holds no location header; loadMissionItems adds it after this returns.
            return items;
        }

        /**
         * 加载维修任务
         *
         * @return 维修任务
         */
        private List<ExecuteMissionItem> loadMalfunctionItems() {
            // A mission passed in the intent becomes the only repair row. Otherwise the missions
            // are queried by code or by location.
            List<BaseMission> missions;
            // The passed mission must be a MalfunctionMission, or the cast below throws.
            if (mission != null) {
                MalfunctionMission malfunctionMission = (MalfunctionMission) mission;
                // The loader's location id moves to the mission's location, or to the location of
                // the mission's equipment, so the later sections load work at that place.
                if (malfunctionMission.getLocationId() != 0) {
                    locationId = malfunctionMission.getLocationId();
                } else {
                    if (!StringUtils.isEmpty(malfunctionMission.getEquipmentId())) {
                        locationId = EquipmentManager.getInstance().getLocationId(malfunctionMission.getEquipmentId());
                    }
                }
                // Only the passed mission is used, even when a QR code is set.
                missions = Arrays.asList(mission);
            } else {
                // The missions are looked up by QR code when one is set, and by location id
                // otherwise.
                if (!StringUtils.isEmpty(qrcodeId)) {
                    missions = MissionLoader.getMalfunctionMissions(qrcodeId);
                } else {
                    missions = MissionLoader.getMalfunctionMissionsAt(locationId);
                }
            }
            return buildMalfunctionItems(missions);
        }

        /**
         * Makes one row per mission. The row is keyed by equipment when the mission has one, and
         * by location otherwise.
         */
        private List<ExecuteMissionItem> buildMalfunctionItems(List<BaseMission> missions) {
            List<ExecuteMissionItem> items = new ArrayList<>();
            for (BaseMission baseMission : missions) {
                MalfunctionMission malfunctionMission = (MalfunctionMission) baseMission;
                // A mission whose equipment or location can no longer be found is left out with no
                // row.
                if (!StringUtils.isEmpty(malfunctionMission.getEquipmentId())) {
                    final Equipment equipment = EquipmentManager.getInstance().getEquipment(malfunctionMission.getEquipmentId());
                    if (equipment != null) {
                        ExecuteMissionItem missionItem = new ExecuteMissionItem(equipment, 4, malfunctionMission.getTroubleId());
                        missionItem.mission = malfunctionMission;
                        items.add(missionItem);
                    }
                } else {//无设备时按位置生成条目
                    // A fault with no equipment is shown as a row for its location, with an empty
                    // title.
                    Location location = BuildingManager.getInstance().getLocation(malfunctionMission.getLocationId());
                    if (location != null) {
                        ExecuteMissionItem equipmentMissionItem = new ExecuteMissionItem(location, "", 4, malfunctionMission.getTroubleId());
                        equipmentMissionItem.mission = malfunctionMission;
                        items.add(equipmentMissionItem);
                    }
                }
            }
            return items;
        }

        /**
         * 加载巡查条目列表
         *
         * @return 巡查条目表
         */
        private List<ExecuteMissionItem> loadInspectionMissionItems() {
            // Loads missions and location by QR code when one is set, and by the loader's location
            // id otherwise.
            List<BaseMission> missions;
            Location location;
            if (!StringUtils.isEmpty(qrcodeId)) {
                missions = MissionLoader.getLocationInspectionMissions(qrcodeId);
                location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            } else {
                missions = MissionLoader.getLocationInspectionMissionsAt(locationId);
                location = BuildingManager.getInstance().getLocation(locationId);
            }
            return buildInspectionItems(missions, location);
        }

        /**
         * A missing location gives no rows, even when missions exist.
         */
        private List<ExecuteMissionItem> buildInspectionItems(List<BaseMission> missions, Location location) {
            if (location == null) {
                return new ArrayList<>();
            }
            // The rule list is loaded once and shared by every row. It is queried with type 7
            // here, while the temporary inspection loader uses 1.
            List<Rule> rules = RuleManager.getInstance().getRulesByLocation(locationId, 7);
            List<ExecuteMissionItem> locationItems = new ArrayList<>();
            for (BaseMission baseMission : missions) {
                InspectionMission inspectionMission = (InspectionMission) baseMission;
                // Each row is titled with the mission's line name, so the mission must carry its
                // line.
                ExecuteMissionItem locationItem = new ExecuteMissionItem(location, inspectionMission.getInspectionLine().getInspectionLineName(), 10, inspectionMission.getMissionId());
                locationItem.mission = inspectionMission;
                locationItem.rules = rules;
                locationItems.add(locationItem);
            }
            return locationItems;
        }

        /**
         * 加载常态待巡任务
         *
         * @return 常态待巡任务
         */
        private List<ExecuteMissionItem> loadKeepWatchMissionItems() {
            // Loads missions and location by QR code when one is set, and by the loader's location
            // id otherwise.
            List<BaseMission> missions;
            Location location;
            if (!StringUtils.isEmpty(qrcodeId)) {
                missions = MissionLoader.getKeepWatchMissions(qrcodeId);
                location = BuildingManager.getInstance().getLocationByCode(qrcodeId);
            } else {
                missions = MissionLoader.getKeepWatchMissionsAt(locationId);
                location = BuildingManager.getInstance().getLocation(locationId);
            }
            return buildKeepWatchItems(missions, location);

        }

        /**
         * A missing location gives no rows. Each patrol mission gives one row titled with its
         * patrol line name.
         */
        private List<ExecuteMissionItem> buildKeepWatchItems(List<BaseMission> missions, Location location) {
            if (location == null) {
                return new ArrayList<>();
            }
            // The location's patrol rules are loaded once and shared by all rows.
            List<Rule> rules = RuleManager.getInstance().getRulesByLocation(locationId, 6);
            List<ExecuteMissionItem> locationItems = new ArrayList<>();
            for (BaseMission baseMission : missions) {
                KeepWatchMission keepWatchMission = (KeepWatchMission) baseMission;
                ExecuteMissionItem locationItem = new ExecuteMissionItem(location, keepWatchMission.getPatrolLine().getPatrolLineName(), 6, keepWatchMission.getMissionId());
                locationItem.mission = keepWatchMission;
                locationItem.rules = rules;
                locationItems.add(locationItem);
            }
            return locationItems;
        }

        /**
         * 加载保养任务
         *
         * @return 保养条目
         */
        private List<ExecuteMissionItem> loadRepairMaintenanceItems() {
            // Collects the type 3 missions, by QR code or by location, and makes one row per
            // available equipment for each.
            List<BaseMission> missions = new ArrayList<>();
            if (!StringUtils.isEmpty(qrcodeId)) {
                missions.addAll(MissionLoader.getMaintenanceMissions(3, qrcodeId));
            } else {
                missions.addAll(MissionLoader.getUpkeepMissionsAt(locationId));
            }
            List<ExecuteMissionItem> allItems = new ArrayList<>();
            for (BaseMission baseMission : missions) {
                allItems.addAll(buildMaintenanceItems((MaintenanceMission) baseMission));
            }
            return allItems;
        }

        /**
         * 加载检测任务
         *
         * @return 检测任务
         */
        private List<ExecuteMissionItem> loadDetectionMaintenanceItems() {
            // Collects the type 2 missions, by QR code or by location, and makes one row per
            // available equipment for each.
            List<BaseMission> missions = new ArrayList<>();
            if (!StringUtils.isEmpty(qrcodeId)) {
                missions.addAll(MissionLoader.getMaintenanceMissions(2, qrcodeId));
            } else {
                missions.addAll(MissionLoader.getDetectionMissionsAt(locationId));
            }
            List<ExecuteMissionItem> allItems = new ArrayList<>();
            for (BaseMission baseMission : missions) {
                allItems.addAll(buildMaintenanceItems((MaintenanceMission) baseMission));
            }
            return allItems;
        }

        /**
         * Makes one row per equipment for a maintenance mission, with rules and fields cached per
         * type and cycle.
         */
        private List<ExecuteMissionItem> buildMaintenanceItems(MaintenanceMission mission) {
            List<ExecuteMissionItem> items;
            // An existing mission lists only the equipment still available to it, filtered by its
            // equipment type.
            if (mission.getMissionId() > 0) {
                List<Equipment> equipments;
                if (!StringUtils.isEmpty(qrcodeId)) {
                    equipments = MissionManager.getInstance().getAvailableEquipments(qrcodeId, mission.getMissionId(), mission.getEquipmentTypeId());
                } else {
                    equipments = MissionManager.getInstance().getAvailableEquipmentsByType(locationId, mission.getMissionId(), mission.getEquipmentTypeId());
                }
                items = new ArrayList<>();
                if (equipments != null && equipments.size() > 0) {
                    ExecuteMissionItem item;
                    for (Equipment equipment : equipments) {
                        item = new ExecuteMissionItem(equipment, mission.getMaintenanceTypeId(), mission.getMissionId());
                        item.missionCycle = mission.getMissionCycle();
                        item.mission = mission;
                        // For example, type 3, equipment type 12 and cycle 0 give "3_12_0". Rows
                        // sharing the key share one rule list and one field list.
                        String cacheKey = mission.getMaintenanceTypeId() + "_" + equipment.getEquipmentTypeId() + "_" + mission.getMissionCycle();
                        if (missionMap.get(cacheKey) == null) {
                            List<Rule> ruleList;
                        ruleList = RuleManager.getInstance().getRulesByEquipmentType(equipment.getEquipmentTypeId(),
                                mission.getMaintenanceTypeId(), mission.getMissionCycle());
                            missionMap.put(cacheKey, ruleList);
                            item.rules = ruleList;
                        } else {
                            item.rules = missionMap.get(cacheKey);
                        }
                        if (fieldMap.get(cacheKey) == null) {
                            List<EquipmentField> fieldList = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), mission.getMaintenanceTypeId());
                            fieldMap.put(cacheKey, fieldList);
                            item.fields = fieldList;
                        } else {
                            item.fields = fieldMap.get(cacheKey);
                        }
                        items.add(item);
                    }
                }
            } else {
                // A temporary mission lists all equipment at the code or location with status 0,
                // whatever its type.
                List<Equipment> equipments;
                if (!StringUtils.isEmpty(qrcodeId)) {
                    equipments = EquipmentManager.getInstance().listByQrcodeStatus(qrcodeId, 0);
                } else {
                    equipments = EquipmentManager.getInstance().listByLocationStatusRange(locationId, 1, 0);
                }
                items = new ArrayList<>();
                if (equipments != null && equipments.size() > 0) {
                    ExecuteMissionItem item;
                    for (Equipment equipment : equipments) {
                        item = new ExecuteMissionItem(equipment, mission.getMaintenanceTypeId(), mission.getMissionId());
                        item.missionCycle = mission.getMissionCycle();
                        item.mission = mission;
                        // The key has the same form as above, so rules and fields loaded here are
                        // reused for rows of the same type and cycle.
                        String cacheKey = mission.getMaintenanceTypeId() + "_" + equipment.getEquipmentTypeId() + "_" + mission.getMissionCycle();
                        if (missionMap.get(cacheKey) == null) {
                            List<Rule> ruleList = RuleManager.getInstance().getRulesByEquipmentType(equipment.getEquipmentTypeId(),
                                    mission.getMaintenanceTypeId(), mission.getMissionCycle());
                            missionMap.put(cacheKey, ruleList);
                            item.rules = ruleList;
                        } else {
                            item.rules = missionMap.get(cacheKey);
                        }
                        if (fieldMap.get(cacheKey) == null) {
                            List<EquipmentField> fieldList = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), mission.getMaintenanceTypeId());
                            fieldMap.put(cacheKey, fieldList);
                            item.fields = fieldList;
                        } else {
                            item.fields = fieldMap.get(cacheKey);
                        }
                        items.add(item);
                    }
                }
            }
            return items;
        }

        /**
         * 加载设备巡查项
         *
         * @return 经过处理的条目列表
         */
        private List<ExecuteMissionItem> loadEquipmentInspectionItems() {
            // Lists the equipment inspection missions by QR code or by location, and joins their
            // rows into one list.
            List<ExecuteMissionItem> items = new ArrayList<>();
            List<BaseMission> missions;
            if (!StringUtils.isEmpty(qrcodeId)) {
                missions = MissionLoader.getEquipmentInspectionMissions(qrcodeId);
            } else {
                missions = MissionLoader.getEquipmentInspectionMissionsAt(locationId);
            }
            for (BaseMission baseMission : missions) {
                InspectionMission inspectionMission = (InspectionMission) baseMission;
                items.addAll(buildEquipmentInspectionItems(inspectionMission));
            }
            return items;
        }

        /**
         * 构建设备任务条目
         *
         * @param mission 巡查任务
         * @return 条目列表
         */
        private List<ExecuteMissionItem> buildEquipmentInspectionItems(InspectionMission mission) {
            // Makes one equipment inspection row per equipment, with rules and fields cached per
            // equipment type.
            List<ExecuteMissionItem> items = new ArrayList<>();
            List<Equipment> equipments;
            // For an existing mission, the rows are the line's equipment minus the equipment the
            // mission query returns.
            if (mission.getMissionId() > 0) {
                List<Equipment> missionEquipments;
                if (!StringUtils.isEmpty(qrcodeId)) {
                    missionEquipments = InspectionManager.getInstance().getMissionEquipments(mission, qrcodeId);
                    equipments = InspectionManager.getInstance().getEquipmentsForLine(mission.getInspectionLineId(), qrcodeId);
                } else {
                    equipments = InspectionManager.getInstance().getEquipmentsForLineAndLocation(mission.getInspectionLineId(), locationId);
                    missionEquipments = InspectionManager.getInstance().getMissionEquipmentsByLocation(mission, locationId);
                }
                if (equipments != null && equipments.size() > 0) {
                    // Runs only when the line has equipment, so a null or empty line list passes
                    // through and gives no rows.
                    equipments = excludeEquipments(equipments, missionEquipments);
                }
            } else {
                // A temporary mission lists all equipment at the code or location with type 0L and
                // status 0.
                equipments = (!StringUtils.isEmpty(qrcodeId)) ? EquipmentManager.getInstance().listByQrcodeTypeStatus(qrcodeId,
                        0L, 0)
                        : EquipmentManager.getInstance().listByLocationTypeStatusRange(locationId, 0L, 1, 0);
            }
            if (equipments != null && equipments.size() > 0) {
                for (Equipment equipment : equipments) {
                    ExecuteMissionItem item = new ExecuteMissionItem(equipment, 1, mission.getMissionId());
                    item.mission = mission;
                    // The key always uses type 1 and cycle 6, the same values as the rule query
                    // below.
                    String cacheKey = "1_" + equipment.getEquipmentTypeId() + "_6";
                    if (missionMap.get(cacheKey) == null) {
                        List<Rule> ruleList = RuleManager.getInstance().getRulesByEquipmentType(equipment.getEquipmentTypeId(),
                                1, 6);
                        missionMap.put(cacheKey, ruleList);
                        item.rules = ruleList;
                    } else {
                        item.rules = missionMap.get(cacheKey);
                    }
                    if (fieldMap.get(cacheKey) == null) {
                        List<EquipmentField> fieldList = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), 1);
                        fieldMap.put(cacheKey, fieldList);
                        item.fields = fieldList;
                    } else {
                        item.fields = fieldMap.get(cacheKey);
                    }
                    items.add(item);
                }
            }
            return items;
        }

        /**
         * 排除所有列表中的列表
         *
         * @param all     完整列表
         * @param excludes 被排除的列表
         * @return 排除之后的设备列表
         */
        private List<Equipment> excludeEquipments(List<Equipment> all, List<Equipment> excludes) {
            // Keeps the order of the full list and drops each entry that the exclude list
            // contains, as judged by Equipment.equals.
            List<Equipment> equipments = new ArrayList<>();
            for (Equipment equipment : all) {
                if (!excludes.contains(equipment)) {
                    equipments.add(equipment);
                }
            }
            return equipments;
        }
    }
}
