package com.welretor.activity.meter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.FloorGroupedEquipmentAdapter;
import com.welretor.dao.Equipment;
import com.welretor.event.MeterEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.task.UnreadMeterTask;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Meters of the type in "own_code" that have no reading yet, in pages of 10; a tap opens the
 * reading screen, and a saved reading reloads the list.
 */
public class UnReadingMeterEquipmentActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;

    private String meterType;
    private int page = 1;
    private PullToRefreshListView listView;
    private View noEquipmentsView;
    private FloorGroupedEquipmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_reading_meter_equipment);
        EventBus.getDefault().register(this);
        meterType = getIntent().getStringExtra("own_code");

        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        // e.g. "水表未抄"
        titleView.setTitleText(MeterRecordApi.getMeterName(meterType) + "\u672a\u6284");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(UnReadingMeterEquipmentActivity.this);
            }
        });

        noEquipmentsView = findViewById(R.id.no_equipments);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new FloorGroupedEquipmentAdapter(this, new ArrayList<Equipment>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                Equipment equipment = adapter.getEquipments().get(index);
                // The list carries only id and name; the stored meter has the rest.
                Equipment stored = EquipmentManager.getInstance().getEquipment(equipment.getEquipmentId());
                if (stored != null) {
                    equipment = stored;
                }
                Intent intent = new Intent(UnReadingMeterEquipmentActivity.this, MeterReadingActivity.class);
                intent.putExtra("equipment", equipment);
                if (equipment.getEquipmentTypeId() != null) {
                    intent.putExtra("meter_type", equipment.getEquipmentTypeId().intValue());
                }
                intent.putExtra("is_scan", false);
                PageNavigator.startActivitySlide(UnReadingMeterEquipmentActivity.this, intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadPage();
            }
        });
        listView.setRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UnReadingMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UnReadingMeterEquipmentActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadPage() {
        final int requestedPage = page;
        new UnreadMeterTask(requestedPage, PAGE_SIZE, meterType, null, 0, 0, 0, 0, new UnreadMeterTask.EquipmentCallback() {
            @Override
            public void onSuccess(final List<Equipment> equipments) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEquipments(requestedPage, equipments);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestedPage > 1) {
                            page--;
                        }
                        listView.onRefreshComplete();
                        ToastHelper.showResourceToastDefault(getApplicationContext(),
                                statusCode == 0 ? R.string.no_network_tip : R.string.server_error);
                    }
                });
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Page 1 replaces the list and later pages extend it; a short page turns off pulling up.
     */
    private void showEquipments(int requestedPage, List<Equipment> equipments) {
        listView.onRefreshComplete();
        List<Equipment> shown = requestedPage == 1 ? new ArrayList<Equipment>() : adapter.getEquipments();
        if (equipments != null) {
            shown.addAll(EquipmentManager.getInstance().resolveLocations(equipments));
        }
        adapter.setEquipments(shown);
        listView.setMode(equipments == null || equipments.size() < PAGE_SIZE
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        noEquipmentsView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A saved reading (type 2) may take a meter off this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeterEvent event) {
        if (event.getEventType() == 2) {
            listView.setRefreshing();
        }
    }
}
