/*
 * Shows the Infoget building list as a paginated pull-to-refresh list, fed by BuildingInfoManager
 * pages and by InfogetEvent messages on the EventBus. Results arrive as events: 9121 replaces the
 * list, 9122 appends a page, 9923 shows a load-failed toast, and 115 offers a dialog to open
 * AddEquipmentActivity for an equipment found with status -10. isLoading keeps loads from
 * overlapping and is cleared by each of those result handlers, while currentPage tracks the page
 * last requested. Creating the screen also fetches the QR code count from the server, wires the
 * scan and add buttons, and starts a background search for status -10 equipment.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Headers;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.adapter.InfogetListAdapter;
import com.welretor.bean.InfogetItem;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.Location;
import com.welretor.event.InfogetEvent;
import com.welretor.manager.BuildingInfoManager;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.task.BuildingListTask;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据采集
 */
public class InfogetMissionActivity extends BaseActivity {

    private static String logTag = InfogetMissionActivity.class.getSimpleName();
    private static String moduleName = "Infoget";

    private static Logger logger = Logger.getLogger(logTag);

    /**
     * Timestamp in milliseconds that onPullDownToRefresh compares with the clock. Because it is
     * static, it is shared by every instance of this screen.
     */
    private static long lastRefreshTime;
    /**
     * A 1-based page index. loadNextPage increments it and rolls it back when the next page is
     * empty, and every refresh resets it to 1.
     */
    private int currentPage = 1;

    /**
     * Set when a load starts and cleared by showItems, appendItems and showLoadFailed. While it is
     * set, pull and scroll callbacks cannot start a second load.
     */
    private boolean isLoading = false;
    private PullToRefreshListView listView;
    private InfogetListAdapter adapter;
    private View noMissionView;

    /**
     * Holds work-config value 22, read in onCreate. When it is 0 the temp button opens
     * AddEquipmentActivity; any other value shows a toast instead.
     */
    private int qrcodeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_infoget_mission_list);

        // loadQrcodeCount stores its server result in shared preferences, not in this field, so
        // the field keeps the config value.
        qrcodeCount = EwinApplication.getWorkConfig(22);
        loadQrcodeCount();

        initTitleBar();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InfogetMissionActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InfogetMissionActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.data_acquisition);
        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PageNavigator.finishActivitySlide(InfogetMissionActivity.this);
            }
        });
    }

    private void initViews() {

        noMissionView = findViewById(R.id.no_mission);
        List<Building> buildings = BuildingManager.getInstance().getAllBuildings();
        // The empty view is first decided from the locally stored buildings, and showItems updates
        // it again after each refresh.
        if (buildings == null || buildings.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
        } else {
            noMissionView.setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) findViewById(R.id.list);
        View footer = getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        listView.getRefreshableView().addFooterView(footer);

        // The adapter starts with page 1 from the local manager, so stored data is visible before
        // the refresh started below completes.
        adapter = new InfogetListAdapter(this, BuildingInfoManager.getInstance()
                .getBuildingInfoList(currentPage));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                try {
                    // List positions include header views, so the header count is subtracted to
                    // get the adapter index, and the range check ignores taps on the footer. For
                    // example, with one header, position 3 maps to item 2.
                    int index = position - listView.getRefreshableView().getHeaderViewsCount();
                    if (index > -1 && index < adapter.getCount()) {
                        InfogetItem item = (InfogetItem) adapter.getItem(index);
                        Intent intent = new Intent(getApplicationContext(),
                                EquipmentsManageActivity.class);
                        // Only the building id of the tapped item is placed in the intent.
                        intent.putExtra("building_id", item.getBuilding().getBuildingId());
                        PageNavigator.startActivitySlide(InfogetMissionActivity.this, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> prl) {
                // A pull within 10 seconds of lastRefreshTime skips the task and, after 1 second,
                // re-posts page 1 from local data as event 9121. For example, a pull 4000 ms after
                // the last refresh takes this path. The delay keeps the refresh indicator visible
                // before showItems completes it.
                if (System.currentTimeMillis() - lastRefreshTime < 10000) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentPage = 1;
                            EventBus.getDefault().post(new InfogetEvent(
                                    9121, BuildingInfoManager.getInstance()
                                    .getBuildingInfoListWithCounts(currentPage)));
                        }
                    }, 1000);
                } else {
                    refreshFirstPage();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadNextPage();
            }
        });

        // Reaching the last item also requests the next page, so the same load can be triggered
        // here and by pull-up; isLoading drops the second request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadNextPage();
            }
        });
        // Starts in the refreshing state, so the first load goes through the pull-down listener
        // above.
        listView.setRefreshing();

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                // Scanner type 4 is started without asking for a result.
                intent.putExtra("type", 4);
                PageNavigator.startActivitySlide(InfogetMissionActivity.this, intent);
            }
        });

        findViewById(R.id.temp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a count of 0 opens AddEquipmentActivity directly.
                if (qrcodeCount == 0) {
                    Intent intent = new Intent(getApplicationContext(), AddEquipmentActivity.class);
                    PageNavigator.startActivitySlide(InfogetMissionActivity.this, intent);

                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });

        findInitEquipment();
    }

    /**
     * MAIN thread mode lets the background thread in findInitEquipment post event 115, whose
     * handler builds a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InfogetEvent event) {
        switch (event.getEventType()) {
            case 9121:
                // Unchecked cast: whoever posts type 9121 or 9122 must put a List<InfogetItem> in
                // the event.
                showItems((List<InfogetItem>) event.getValue());
                break;

            case 9122:
                List<InfogetItem> list = (List<InfogetItem>) event.getValue();
                appendItems(list);
                break;

            case 9923:
                showLoadFailed();
                break;

            case 115:
                // Event 115 carries a two-element array, with the AddEquipmentActivity intent at
                // index 0 and the message text at index 1, as built in findInitEquipment.
                Object[] params = (Object[]) event.getValue();
                showFindEquipmentDialog((Intent) params[0], (String) params[1]);
                break;

            default:
                break;
        }
    }

    private void appendItems(List<InfogetItem> items) {

        // A page with fewer than 10 items is treated as the end: a toast is shown and pull-up is
        // disabled, so a page of 7 items stops further paging. An empty list adds nothing and
        // leaves the mode unchanged, but the refresh still completes.
        if (items.size() > 0) {
            adapter.addItems(items);
            if (items.size() < 10) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }

        listView.onRefreshComplete();
        isLoading = false;
    }

    /**
     * The page is read synchronously from BuildingInfoManager and delivered as event 9122, so it
     * goes through the same onEvent path as other results.
     */
    private void loadNextPage() {

        if (isLoading) {
            return;
        }
        isLoading = true;
        currentPage++;
        List<InfogetItem> list = BuildingInfoManager.getInstance()
                .getBuildingInfoListWithCounts(currentPage);
        // An empty page rolls currentPage back, so the next attempt asks for the same page again.
        // For example, if page 3 is empty, currentPage stays at 2.
        if (list.size() == 0) {
            currentPage--;
        }
        EventBus.getDefault().post(new InfogetEvent(9122, list));
    }

    private void showItems(List<InfogetItem> items) {

        // Returning early still completes the refresh and clears isLoading when the result is
        // empty.
        if (items == null || items.size() == 0) {
            noMissionView.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            isLoading = false;
            return;
        } else {
            noMissionView.setVisibility(View.GONE);

            // A first page of 10 or more items enables both pull directions so loadNextPage can
            // run; fewer items keep only pull-down.
            if (items.size() >= 10) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            adapter.setItems(items);
            listView.onRefreshComplete();
            isLoading = false;
        }
    }

    private void showLoadFailed() {
        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_failed);
        listView.onRefreshComplete();
        isLoading = false;
    }

    /**
     * Resets to page 1 and runs BuildingListTask on a new cached thread pool. isLoading stays set
     * until showItems or showLoadFailed clears it.
     */
    private void refreshFirstPage() {

        if (isLoading) {
            return;
        }
        isLoading = true;
        currentPage = 1;
        BuildingListTask buildingListTask = new BuildingListTask();
        buildingListTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void loadQrcodeCount() {
        // The random tag pairs the run log line with its success or failure line.
        String logMessage = "load queryQrcode Count,RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRunLog(moduleName,
                "api/equipment/qrcode/count", logMessage));
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        HttpClient.getQuery("api/equipment/qrcode/count", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers resp, String response) {

                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(moduleName,
                        "api/equipment/qrcode/count", resp, response, logMessage));

                // The body is parsed as a plain integer and saved under "permission_qrcode_count".
                // A non-numeric body makes parseInt throw NumberFormatException inside this
                // callback.
                int count = Integer.parseInt(response);
                SharedPreferencesUtil.putInt(getApplicationContext(),
                        "permission_qrcode_count", count);
            }

            @Override
            public void onFailure(int statusCode, Headers resp, Exception e, String response) {

                logger.debug(KeepWatchLogFormatter.buildFailureLog(moduleName,
                        "api/equipment/qrcode/count", resp, response, statusCode, logMessage));
            }
        });
    }

    private void showFindEquipmentDialog(final Intent intent, String message) {

        // Confirming starts the prepared AddEquipmentActivity intent, and cancelling does nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object param) {
                PageNavigator.startActivitySlide(InfogetMissionActivity.this, intent);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.setTitle(getString(R.string.remind));
        confirmDialog.setMessage(message);
        confirmDialog.show();
    }

    // 查找初始设备
    private void findInitEquipment() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Only the first equipment with status -10 is used; its location, apartment
                    // and QR code id fill the intent extras.
                    List<Equipment> equipments = EquipmentManager.getInstance().listByStatus(-10);
                    if (equipments.size() > 0) {
                        Location location = BuildingManager.getInstance().getLocation(
                                EquipmentManager.getInstance().getLocationId(equipments.get(0).getEquipmentId()));
                        // No dialog is posted when the location lookup returns null. Any exception
                        // in these lookups is printed and swallowed, so startup continues.
                        if (location != null) {
                            Apartment apartment = BuildingManager.getInstance().getApartmentOfLocation(location.getLocationId());
                            String qrcodeId = EquipmentManager.getInstance().getQrcodeId(
                                    equipments.get(0).getEquipmentId());
                            Intent intent = new Intent(getApplicationContext(), AddEquipmentActivity.class);
                            intent.putExtra("qrcode_id", qrcodeId);
                            intent.putExtra("building_id", apartment.getBuildingId());
                            intent.putExtra("apartment_id", apartment.getApartmentId());
                            intent.putExtra("floor_id", location.getFloorId());
                            intent.putExtra("location_id", location.getLocationId());
                            // Posted as event 115 so that onEvent builds the dialog on the main
                            // thread. The message puts the location path into the
                            // find_init_equipment_tip format string.
                            EventBus.getDefault().post(new InfogetEvent(115, new Object[]{intent, String
                                    .format(getString(R.string.find_init_equipment_tip), BuildingManager
                                            .getInstance().getLocationPath(location.getLocationId()))}));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // start() runs the database lookups on a new thread, so they do not block onCreate.
        thread.start();
    }
}
