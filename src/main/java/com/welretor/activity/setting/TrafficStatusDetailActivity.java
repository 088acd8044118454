/*
 * Lists logged requests page by page in a ListView, reading each page synchronously from
 * TrafficStore and appending it to TrafficDetailAdapter. onCreate loads page 1 and installs a
 * scroll listener. The listener calls loadNextPage each time the last row comes into view, until a
 * short page sets allLoaded. The page counter and allLoaded are the state shared by these two
 * paths.
 */
package com.welretor.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.TrafficDetailAdapter;
import com.welretor.dao.TrafficDetail;
import com.welretor.repository.TrafficStore;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;

import java.util.List;

/**
 * Every recorded request with its traffic, newest first, 30 at a time; scrolling to the end loads
 * the next 30.
 */
public class TrafficStatusDetailActivity extends BaseActivity {
    private static final int PAGE_SIZE = 30;

    private TrafficDetailAdapter adapter;
    /**
     * Number of the last page requested, starting at 1; loadNextPage raises it before each query.
     */
    private int page = 1;
    private boolean allLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_status);
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText("流量详细");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(TrafficStatusDetailActivity.this);
            }
        });

        List<TrafficDetail> details = TrafficStore.listTrafficDetails(page);
        // A page shorter than PAGE_SIZE is taken as the end. With 75 records, pages 1 and 2 return
        // 30 each and page 3 returns 15, so allLoaded becomes true and scrolling stops loading.
        allLoaded = details.size() < PAGE_SIZE;
        adapter = new TrafficDetailAdapter(getApplicationContext(), details);
        ListView listView = (ListView) findViewById(R.id.traffic_list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty list from counting as scrolled to the end,
                // since 0 + 0 >= 0 would otherwise hold.
                if (!allLoaded && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        page++;
        List<TrafficDetail> details = TrafficStore.listTrafficDetails(page);
        // When the record count is an exact multiple of 30, the extra page comes back empty; it
        // still sets allLoaded, and the empty check below skips adding it.
        allLoaded = details.size() < PAGE_SIZE;
        if (!details.isEmpty()) {
            adapter.addDetails(details);
        }
    }
}
