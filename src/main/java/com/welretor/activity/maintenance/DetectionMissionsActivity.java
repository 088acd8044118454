package com.welretor.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectDetectionLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.event.DetectionEvent;
import com.welretor.fragment.DetectionHistoryMissionsFragment;
import com.welretor.fragment.DetectionMissionsFragment;
import com.welretor.util.DetectionUnreadStore;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 检测任务列表
 */
public class DetectionMissionsActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private static int titleType = 2;
    private String moduleName = "detection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection);
        EventBus.getDefault().register(this);
        initTitle();
        initTabs();
        registerSyncCallback();
        EwinApplication.getInstance().getNotificationManager().cancel(2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //删除检测任务通知
        EwinApplication.getInstance().getNotificationManager().cancel(2000);
        refreshTabTitle();
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(DetectionMissionsActivity.this);
            }
        });
        titleView.setTitleText(RecordTypeHelper.getRecordTypeName(titleType, getApplication()));
        initMenu(titleView, moduleName);
    }

    private void initTabs() {
        Button scanButton = (Button) findViewById(R.id.scan);
        Button tempButton = (Button) findViewById(R.id.temp);
        tempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetectionMissionsActivity.this, SelectDetectionLocationActivity.class);
                intent.putExtra("type", 2);
                PageNavigator.startActivitySlide(DetectionMissionsActivity.this, intent);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetectionMissionsActivity.this, ScanActivity.class);
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(DetectionMissionsActivity.this, intent);
            }
        });

        DetectionMissionsFragment missionsFragment = new DetectionMissionsFragment();
        DetectionHistoryMissionsFragment historyMissionsFragment = new DetectionHistoryMissionsFragment();

        Map<String, Object> missionsTabs = new HashMap<String, Object>(2);
        missionsTabs.put("title", getString(R.string.undone));
        missionsTabs.put("content", missionsFragment);
        Map<String, Object> historyMissionsTabs = new HashMap<String, Object>(2);
        historyMissionsTabs.put("title", getString(R.string.dong_be_over));
        historyMissionsTabs.put("content", historyMissionsFragment);
        List<Map<String, Object>> fragments = new ArrayList<Map<String, Object>>();
        fragments.add(missionsTabs);
        fragments.add(historyMissionsTabs);

        MissionSlidePageAdapter adapter = new MissionSlidePageAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        viewPager.setCurrentItem(0);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorColor(R.color.red);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorTextColor(R.color.red);
        tabStrip.setDividerColor(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        PageNavigator.finishActivitySlide(this);
    }

    public void refreshTabTitle() {
        if (DetectionUnreadStore.getCount() == 0) {
            tabStrip.setTabTitle(0, this.getString(R.string.undone));
        } else {
            String oldTitle = viewPager.getAdapter().getPageTitle(0).toString();
            int oldCount = 0;
            if (oldTitle.contains("(")) {
                oldCount = Integer.parseInt(oldTitle.substring(oldTitle.indexOf("(") + 1, oldTitle.indexOf(")")));
            }
            if (oldCount != DetectionUnreadStore.getCount()) {
                tabStrip.setTabTitle(0, String.format(this.getString(R.string.undone_count),
                    DetectionUnreadStore.getCount()));
            }
        }
    }

    private void registerSyncCallback() {
        TaskListener callback = new TaskListener() {
            @Override
            public void onProgress(int result, int total) {
                DetectionUnreadStore.setCount(total);
                EventBus.getDefault().post(new DetectionEvent(110));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int flag, String bodyMessage) {

            }
        };
        DetectionUnreadStore.fetchUnreadCount(callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetectionEvent event) {
        switch (event.getEventType()) {
        case 110:
            refreshTabTitle();
            break;
        }
    }
}
