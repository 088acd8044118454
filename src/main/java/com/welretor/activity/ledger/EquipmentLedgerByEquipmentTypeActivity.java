/*
 * Lists the equipments that match a query condition passed in the intent, under a header
 * describing the matched location. The condition's in-status is set to 0 or 1. An initial query
 * runs on a background thread behind a progress dialog, and each pull-up queries the next offset
 * window on another thread. Worker threads never touch views; they post
 * EquipmentLedgerByEquipmentTypeEvent objects that onEvent receives on the main thread. onEvent
 * dispatches them to handlers that fill the adapter and close the dialog or the refresh indicator.
 * isLoading and the mutable queryCondition are the state these paths share.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.maintenance.EquipmentMaintenanceRecordActivity;
import com.welretor.adapter.EquipmentLedgerAdapter;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Equipment;
import com.welretor.dao.Location;
import com.welretor.event.EquipmentLedgerByEquipmentTypeEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EquipmentLedgerByEquipmentTypeActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private EquipmentLedgerAdapter adapter;

    private EquipmentQueryCondition queryCondition;
    private TextView locationNameView, equipmentCountView, qrcodeCountView;
    private Location location;

    private ProgressDialogUtil progressDialog;
    /**
     * Blocks overlapping pull-up queries; it is set on the main thread in loadNextPage and cleared
     * only by the two handlers for pull-up results.
     */
    private boolean isLoading = false;
    /**
     * Page of the last pull-up, starting at zero; the first pull-up moves it to 1 and queries from
     * offset pageIndex * pageSize.
     */
    private int pageIndex = 0;
    private int pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_type_ledger);
        // Registered before any worker thread starts, so the initial results event always has a
        // subscriber.
        EventBus.getDefault().register(this);
        // The launching intent must carry a condition extra, because the next line calls a method
        // on it.
        queryCondition = (EquipmentQueryCondition) getIntent().getSerializableExtra("condition");
        // The same condition object is reused and mutated by every later query, so this status
        // filter applies to the initial load and to all pages.
        queryCondition.setInStatus(new int[]{0, 1});

        progressDialog = new ProgressDialogUtil(this);

        initTitleBar();
        initViewAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(R.string.equipment_list);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentLedgerByEquipmentTypeActivity.this);
            }
        });
    }

    private void initViewAndLoad() {
        listView = (PullToRefreshListView) findViewById(R.id.equipment_list);
        adapter = new EquipmentLedgerAdapter(this);
        listView.setAdapter(adapter);
        // Adding a header shifts list positions by one, which the item click handler undoes.
        listView.getRefreshableView().addHeaderView(createHeaderView());
        listView.getRefreshableView().addFooterView(createFooterView());

        // Only pull-up is handled; a pull-down starts no query.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // do nothing
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the one header, tapping the first equipment row reports position 1, which
                // maps to adapter index 0. The header maps to -1 and the footer to
                // adapter.getCount(), and both are rejected.
                position = position - listView.getRefreshableView().getHeaderViewsCount();
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }

                Equipment equipment = (Equipment) adapter.getItem(position);
                // Rows without an equipment id cannot open a maintenance record screen and are
                // skipped.
                if (equipment == null || StringUtils.isEmpty(equipment.getEquipmentId())) {
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), EquipmentMaintenanceRecordActivity.class);
                intent.putExtra("equipment_id", equipment.getEquipmentId());
                // The qrcode id is passed on only when the condition carries a non-empty one.
                if (!StringUtils.isEmpty(queryCondition.getQrcodeId())) {
                    intent.putExtra("qrcode_id", queryCondition.getQrcodeId());
                }
                PageNavigator.startActivitySlide(EquipmentLedgerByEquipmentTypeActivity.this, intent);
            }
        });

        // Dismissed only in onInitialDataLoaded, when the initial results event arrives.
        progressDialog.show(getString(R.string.getting_data));

        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Runs with whatever offset and limit the condition arrived with; only
                // loadNextPage sets them.
                ArrayList<Equipment> equipments = EquipmentManager.getInstance().listEquipmentsWithRelationsByCondition(queryCondition);
                Log.d("EquipmentQuery", "init equipment,consume time:" + (System.currentTimeMillis() - start));
                // Type 112 carries the initial list back to the main thread through onEvent.
                EventBus.getDefault().post(new EquipmentLedgerByEquipmentTypeEvent(112, equipments));
            }
        }.start();

    }

    private void loadNextPage() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        new Thread() {
            @Override
            public void run() {
                // pageIndex and the condition are changed on this worker thread. For example, the
                // second pull-up sets pageIndex to 2 and the offset to 20 with a limit of 10.
                pageIndex++;
                queryCondition.setOffset(pageIndex * pageSize);
                queryCondition.setLimit(10);
                List<Equipment> equipments = EquipmentManager.getInstance().listEquipmentsWithRelationsByCondition(queryCondition);
                // An empty page posts type 110 with no list, which shows the load-done toast;
                // otherwise type 111 carries the rows to be appended.
                if (equipments.size() == 0) {
                    EventBus.getDefault().post(new EquipmentLedgerByEquipmentTypeEvent(110));
                } else {
                    EventBus.getDefault().post(new EquipmentLedgerByEquipmentTypeEvent(111, equipments));
                }
            }
        }.start();
    }

    private View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.activity_equipment_list_header, null);
        locationNameView = (TextView) view.findViewById(R.id.location_name);
        equipmentCountView = (TextView) view.findViewById(R.id.equipment_count);
        qrcodeCountView = (TextView) view.findViewById(R.id.qrcode_count);
        View locationRl = view.findViewById(R.id.location_info_rl);

        // Without a qrcode id, the location comes from the condition's location id string parsed
        // as a long; otherwise it is looked up by qrcode.
        if (StringUtils.isEmpty(queryCondition.getQrcodeId())) {
            location = BuildingManager.getInstance().getLocation(Long.valueOf(queryCondition.getLocationId()));
        } else {
            location = BuildingManager.getInstance().getLocationByCode(queryCondition.getQrcodeId());
        }
        // With no matching location, the header keeps its layout defaults and the location row
        // gets no click listener.
        if (location != null) {
            locationNameView.setText(location.getName());
            equipmentCountView.setText("" + EquipmentManager.getInstance().countEquipmentAtLocation(location.getLocationId()));
            qrcodeCountView.setText("" + EquipmentManager.getInstance().countQrcodesAtLocation(location.getLocationId()));
            locationRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EquipmentLedgerByEquipmentTypeActivity.this, LocationRecordActivity.class);
                    intent.putExtra("location_id", location.getLocationId());
                    PageNavigator.startActivitySlide(EquipmentLedgerByEquipmentTypeActivity.this, intent);
                }
            });
        }

        return view;
    }

    private View createFooterView() {
        return getLayoutInflater().inflate(R.layout.activity_base_detail_footer, null);
    }

    public void onNoMoreData() {
        // Clearing isLoading in each pull-up result handler re-enables loadNextPage;
        // onRefreshComplete stops the pull-up indicator.
        isLoading = false;
        ToastHelper.showToastDefault(getApplication(), getString(R.string.load_done));
        listView.onRefreshComplete();
    }

    private void onMoreDataLoaded(List<Equipment> equipments) {
        isLoading = false;
        adapter.appendEquipments(equipments);
        listView.onRefreshComplete();
    }

    private void onInitialDataLoaded(List<Equipment> equipments) {
        adapter.replaceEquipments(equipments);
        progressDialog.dismiss();
    }

    /**
     * Delivered on the main thread so the handlers can update the adapter, list and dialog
     * whatever thread posted the event; unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EquipmentLedgerByEquipmentTypeEvent event) {
        switch (event.getEventType()) {
            case 110:
                onNoMoreData();
                break;
            case 111:
                List<Equipment> moreEquipments = (List<Equipment>) event.getValue();
                onMoreDataLoaded(moreEquipments);
                break;
            case 112:
                List<Equipment> equipments = (List<Equipment>) event.getValue();
                onInitialDataLoaded(equipments);
                break;
            default:
                break;
        }
    }
}
