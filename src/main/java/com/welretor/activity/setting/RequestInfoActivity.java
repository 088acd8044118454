/*
 * Shows stored traffic usage records in a list, with a header grid of request status counts above
 * them. Both data sets are loaded from TrafficStore once, when the screen is created. The title's
 * right action opens a detail screen with a slide transition.
 */
package com.welretor.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.RequestStatusAdapter;
import com.welretor.adapter.TrafficStatusAdapter;
import com.welretor.bean.RequestStatus;
import com.welretor.dao.TrafficStatus;
import com.welretor.repository.TrafficStore;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;

import java.util.List;

public class RequestInfoActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_status);
        initTitle();
        // initTrafficList sets listView before calling addStatusHeader, which needs that field to
        // attach the header.
        initTrafficList();
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText("流量使用情况");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(RequestInfoActivity.this);
            }
        });
        titleView.setRightText("详细");
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TrafficStatusDetailActivity.class);
                PageNavigator.startActivitySlide(RequestInfoActivity.this, intent);
            }
        });
    }


    private void initTrafficList() {
        listView = (ListView) findViewById(R.id.traffic_list);

        List<TrafficStatus> entities = TrafficStore.listTrafficStatuses();
        TrafficStatusAdapter adapter = new TrafficStatusAdapter(getApplicationContext(), entities);
        listView.setAdapter(adapter);

        // The header joins the list view, so the status grid scrolls together with the traffic
        // rows.
        addStatusHeader();
    }

    private void addStatusHeader() {
        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.activity_request_info_header, null);
        NoScrollGridView gridView = (NoScrollGridView) header.findViewById(R.id.status_grid);
        // Filler items are appended straight onto this list, so the returned list must accept
        // additions.
        List<RequestStatus> entities = TrafficStore.listRequestStatusCounts();
        // pad the grid so the last row is full (4 columns)
        int remit = entities.size() % 4;
        // For example, 6 status entries give 6 % 4 = 2, so 2 fillers built with -1 and 0 are
        // added, making 8 cells in two full rows; 8 entries give 0 and nothing is added.
        if (remit != 0) {
            for (int i = 0; i < 4 - remit; i++) {
                entities.add(new RequestStatus(-1, 0));
            }
        }
        RequestStatusAdapter adapter = new RequestStatusAdapter(RequestInfoActivity.this, entities);
        gridView.setAdapter(adapter);

        listView.addHeaderView(header);
    }


}
