/*
 * Base screen for one equipment's maintenance record list. onCreate inflates the shared list
 * layout and reads the equipment id from the launching intent. It then calls registerEvents,
 * builds the title bar and calls loadData. onDestroy calls unregisterEvents after the framework
 * teardown. Subclasses supply the title text and own the event subscription and the filling of
 * listView.
 */
package com.welretor.activity.ledger;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;

public abstract class BaseEquipmentMaintenanceRecordActivity extends BaseActivity {
    protected String equipmentId;
    protected PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_maintenance_record_list);
        // Null when the launching intent carries no equipment_id extra.
        equipmentId = getIntent().getStringExtra("equipment_id");
        listView = (PullToRefreshListView) findViewById(R.id.list);

        // Registration comes before loadData, so a subclass is already subscribed when its loading
        // posts an event.
        registerEvents();
        initTitleBar();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

    private void initTitleBar() {
        CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(getTitleText());
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(BaseEquipmentMaintenanceRecordActivity.this);
            }
        });
    }

    protected abstract String getTitleText();

    protected abstract void registerEvents();

    protected abstract void unregisterEvents();

    protected abstract void loadData();
}
