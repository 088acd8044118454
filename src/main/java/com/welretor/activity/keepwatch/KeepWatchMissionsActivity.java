/*
 * Shows the user's keep-watch missions in a two-tab pager, with the undone-missions fragment first
 * and the history fragment second, plus buttons that open a location picker and a scanner. The
 * undone tab's title carries a count held in KeepWatchCounter. refreshTabTitle is called on
 * resume, whenever the counter listener reports progress, and when a KeepWatchMissionsEvent of
 * type 1 arrives. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * so events are only delivered between those calls. createRecords builds a KeepWatchRecord on a
 * background thread for each location on each mission's patrol line.
 */
package com.welretor.activity.keepwatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectKeepWatchLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.event.KeepWatchMissionsEvent;
import com.welretor.fragment.KeepWatchHistoryMissionFragment;
import com.welretor.fragment.KeepWatchMissionsFragment;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.KeepWatchCounter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepWatchMissionsActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ProgressDialogUtil progressDialog;
    /**
     * Passed to initMenu so the shared title-bar menu knows which screen it is on.
     */
    private String sourceTag = "keep_watch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_watch);
        // Paired with the unregister in onDestroy; onEvent receives nothing outside that window.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialogUtil(this);
        initTitleBar();
        initViewPager();
        // Must follow initViewPager because onProgress calls refreshTabTitle, which dereferences
        // tabStrip and viewPager.
        registerCountListener();

        EwinApplication.getInstance().getNotificationManager().cancel(6000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up count changes made while another screen was in front.
        refreshTabTitle();
        MobclickAgent.onPageStart(KeepWatchMissionsActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(KeepWatchMissionsActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView)findViewById(R.id.title);
        titleView.setTitleText(R.string.keep_watch);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(KeepWatchMissionsActivity.this);
            }
        });
        initMenu(titleView, sourceTag);
    }

    private void initViewPager() {
        Button scanBtn = (Button)findViewById(R.id.scan);
        Button tempBtn = (Button)findViewById(R.id.temp);
        tempBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(KeepWatchMissionsActivity.this, SelectKeepWatchLocationActivity.class);
                intent.putExtra("type", 6);
                PageNavigator.startActivitySlide(KeepWatchMissionsActivity.this, intent);
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(KeepWatchMissionsActivity.this, intent);
            }
        });

        KeepWatchMissionsFragment missionsFragment = new KeepWatchMissionsFragment();
        KeepWatchHistoryMissionFragment historyMissionFragment = new KeepWatchHistoryMissionFragment();

        // MissionSlidePageAdapter reads each page from these raw maps under the keys "title" and
        // "content". Their order in pageParamsList becomes the tab order, and refreshTabTitle
        // relies on index 0 being the undone tab.
        Map pageParams1 = new HashMap(2);
        pageParams1.put("title", getString(R.string.undone));
        pageParams1.put("content", missionsFragment);
        Map pageParams2 = new HashMap(2);
        pageParams2.put("title", getString(R.string.dong_be_over));
        pageParams2.put("content", historyMissionFragment);

        List<Map<String, Object>> pageParamsList = new ArrayList<Map<String, Object>>();
        pageParamsList.add(pageParams1);
        pageParamsList.add(pageParams2);

        MissionSlidePageAdapter adapter = new MissionSlidePageAdapter(getSupportFragmentManager(), pageParamsList);
        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.pagerSlider);

        // Must come after setAdapter, because the strip builds its tabs from the pager's adapter.
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        viewPager.setCurrentItem(0);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorColor(R.color.red);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorTextColor(R.color.red);
        tabStrip.setDividerColor(R.color.transparent);
    }

    /**
     * 自动生成校验记录
     */
    private void createRecords() {
        // The dialog is shown and the missions are fetched on the calling thread; only the
        // per-location loop runs on the worker thread.
        progressDialog.show("生成数据中");
        final List<KeepWatchMission> missions = KeepWatchService.getInstance().getAllMissions();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int k = 0; k < missions.size(); k++) {
                    KeepWatchMission mission = missions.get(k);
                    Log.d("createKeepWatchRecord", "begin create KeepWatchRecord by missionId is " + mission.getKeepWatchMissionId());
                    long[] range = mission.getTimeSlot(new Date());
                    // Every record of one mission in the current time slot shares this tag. For
                    // example, mission 42 with slot start 1700000000000 gives "42_1700000000000",
                    // while detailUniqueTag is a fresh random 16-character string for each record.
                    String uniqueTag = mission.getKeepWatchMissionId() + "_" + range[0];

                    for (PatrolLineLocation location : KeepWatchService.getInstance().getLineLocations(mission.getPatrolLineId())) {
                        Date now = new Date();
                        String detailUniqueTag = StringUtils.randomString(16);
                        KeepWatchRecord record = new KeepWatchRecord();
                        // The id is the negated creation time in milliseconds, for example
                        // -1700000000123, and the same Date is used for the execute time.
                        record.setId(-now.getTime());
                        record.setLocationId(location.getLocationId());
                        record.setExecuteTime(now);
                        record.setNote(mission.getMissionId() + "-" + location.getLocationId());
                        record.setUniqueTag(uniqueTag);
                        record.setDetailUniqueTag(detailUniqueTag);
                        // Result code 0 is the value KeepWatchRecordDetailActivity colours green.
                        record.setResultCode(0);
                        record.setPostStatus(-1);
                        record.setExecutorId(EwinApplication.getUserUniqueId());
                        record.setKeepWatchMissionId(mission.getKeepWatchMissionId());
                        record.setPatrolLineId(mission.getPatrolLineId());
                        KeepWatchService.getInstance().saveRecordProgress(record);
                    }

                    Log.d("createKeepWatchRecord", "record count:" + KeepWatchService.getInstance().getUnuploadedCount());
                    // The event is posted only after the last mission has been processed. With an
                    // empty mission list the loop body never runs and nothing is posted. Type 1
                    // reaches onEvent on the main thread because of its MAIN thread mode.
                    if (k == missions.size() - 1) {
                        Log.d("createKeepWatchRecord", "createKeepWatchRecord done");
                        EventBus.getDefault().post(new KeepWatchMissionsEvent(1));
                    }
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-out finish as the title bar's back button.
        PageNavigator.finishActivitySlide(KeepWatchMissionsActivity.this);
    }

    private void refreshTabTitle() {

        // When the count is zero, the plain undone title is restored with no bracketed number.
        if (KeepWatchCounter.getCount() == 0) {
            String title = getString(R.string.undone);
            tabStrip.setTabTitle(0, title);
        } else {
            // The current count is read back from the adapter's page title. For example,
            // "Undone(3)" with a counter value of 5 parses oldCount as 3 and rewrites the title
            // through undone_count. Integer.parseInt throws if the text between the brackets is
            // not a number.
            String undoneTitle = viewPager.getAdapter().getPageTitle(0).toString();
            // the count currently shown in the tab title, between the brackets
            int oldCount = 0;
            if (undoneTitle.contains("(")) {
                oldCount = Integer.parseInt(undoneTitle.substring(undoneTitle.indexOf("(") + 1, undoneTitle.indexOf(")")));
            }

            // The tab is only rewritten when the number actually changed.
            if (oldCount != KeepWatchCounter.getCount()) {
                tabStrip.setTabTitle(0, String.format(getString(R.string.undone_count), KeepWatchCounter.getCount()));
            }
        }
    }

    private void registerCountListener() {
        // Only onProgress acts: it stores the success value as the new count and refreshes the
        // tab. A failure leaves the previous count untouched.
        KeepWatchCounter.fetchUnreadCount(new TaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int success) {
                KeepWatchCounter.setCount(success);
                refreshTabTitle();
            }

            @Override
            public void onFailed(int type, String failureTag) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepWatchMissionsEvent event) {
        // Type 1 refreshes the tab count. Type 2 closes the progress dialog and toasts the number
        // of records not yet uploaded. Other types are ignored.
        switch (event.getEventType()) {
            case 1:
                refreshTabTitle();
                break;
            case 2:
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), "一共生成巡查记录条数为：" + KeepWatchService.getInstance().getUnuploadedCount());
                break;
            default:
                break;
        }
    }
}
