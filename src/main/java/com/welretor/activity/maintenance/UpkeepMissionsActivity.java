/*
 * Shows upkeep missions in a two-tab pager, pending first and history second, with buttons that
 * open the scan screen and the location picker. onCreate registers with EventBus, builds the title
 * bar and the pager, then asks UpkeepPrefs to refresh the pending count. The listener for that
 * refresh stores the total in UpkeepPrefs and posts an UpkeepEvent. The subscriber and onResume
 * both call refreshTabTitle, which rewrites the first tab's title from the stored count, so the
 * count must be saved before the event goes out.
 */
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
import com.welretor.activity.common.SelectUpkeepLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.event.UpkeepEvent;
import com.welretor.fragment.UpkeepHistoryMissionsFragment;
import com.welretor.fragment.UpkeepMissionsFragment;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.UpkeepPrefs;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpkeepMissionsActivity extends BaseFragmentActivity {

    /**
     * Static, so it is shared by every instance; RecordTypeHelper turns it into the title text.
     */
    private static int recordType = 3;
    private ViewPager viewPager;
    private PagerSlidingTabStrip slidingTabs;
    private String pageType = "upkeep";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upkeep);
        // Registered here and unregistered in onDestroy; without that pairing the bus would keep
        // holding and delivering events to a destroyed activity.
        EventBus.getDefault().register( this);
        initTitleBar();
        initViews();
        registerStatusCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister( this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UpkeepMissionsActivity.class.getSimpleName());
        EwinApplication.getInstance().getNotificationManager().cancel(3000);
        // Runs on every return to the screen, so a count stored while the activity was paused
        // still reaches the tab.
        refreshTabTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UpkeepMissionsActivity.class.getSimpleName());
    }

    private  void initTitleBar() {

        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(UpkeepMissionsActivity.this);
            }
        });

        titleView.setTitleText(RecordTypeHelper.getRecordTypeName(recordType,getApplication()));

        initMenu(titleView, pageType);
    }

    private void initViews() {

        Button scanButton = (Button) findViewById(R.id.scan);
        Button tempButton = (Button) findViewById(R.id.temp);
        tempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpkeepMissionsActivity.this, SelectUpkeepLocationActivity.class);
                // Passes the same value 3 that recordType holds as the type extra.
                intent.putExtra("type", 3);
                PageNavigator.startActivitySlide(UpkeepMissionsActivity.this, intent);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(UpkeepMissionsActivity.this, ScanActivity.class);
                i.putExtra("type",13);
                PageNavigator.startActivitySlide(UpkeepMissionsActivity.this,i);
            }
        });

        // The order of mapDataList fixes the tab order. refreshTabTitle assumes position 0 is the
        // pending tab, so the pending entry must stay first.
        final UpkeepMissionsFragment undoneMissionFragment = new UpkeepMissionsFragment();
        final UpkeepHistoryMissionsFragment doneMissionFragment = new UpkeepHistoryMissionsFragment();
        Map<String,Object> undoneMissionMap = new HashMap<String, Object>(2);
        undoneMissionMap.put("title",getString(R.string.undone)); // 未完成任务
        undoneMissionMap.put("content",undoneMissionFragment);
        Map<String,Object> doneMissionMap = new HashMap<String, Object>(2);
        doneMissionMap.put("title",getString(R.string.dong_be_over)); // 已完成任务
        doneMissionMap.put("content", doneMissionFragment);
        List<Map<String,Object>> mapDataList = new ArrayList<Map<String, Object>>();
        mapDataList.add(undoneMissionMap);
        mapDataList.add(doneMissionMap);

        MissionSlidePageAdapter pagerAdapter = new MissionSlidePageAdapter(getSupportFragmentManager(),mapDataList);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        /**
         * 动态tab.
         */
        slidingTabs = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
        slidingTabs.setViewPager(viewPager);

        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        viewPager.setCurrentItem(0);

        // slidingTabs样式
        slidingTabs.setIndicatorHeight(4);
        slidingTabs.setIndicatorColor(R.color.red);
        slidingTabs.setUnderlineHeight(0);
        slidingTabs.setIndicatorTextColor(R.color.red);
        slidingTabs.setDividerColor(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        PageNavigator.finishActivitySlide(this);
    }

    /**
     * Rewrites only tab 0. A stored count of 0 restores the plain label; otherwise the number now
     * shown is parsed out of the adapter's title for page 0, and the tab is retitled only when
     * that number differs.
     */
    public void refreshTabTitle() {
        if (UpkeepPrefs.getCount() == 0) {
            slidingTabs.setTabTitle(0, getString(R.string.undone));
        } else {
            String oldTitle = viewPager.getAdapter().getPageTitle(0).toString();
            int oldCount = 0;
            // Takes the text between the first '(' and the first ')' as the old count, so a title
            // ending in '(5)' gives 5. A title with no '(' counts as 0, and any text found there
            // must parse as an int.
            if (oldTitle.contains("(")) oldCount = Integer.parseInt(oldTitle.substring(oldTitle.indexOf("(") + 1, oldTitle.indexOf(")")));
            // For example, if the old title shows 5 and UpkeepPrefs now holds 7, the tab gets the
            // undone_count format filled with 7; if both are 5, nothing is written.
            if (oldCount != UpkeepPrefs.getCount()) {
                slidingTabs.setTabTitle(0, String.format(getString(R.string.undone_count), UpkeepPrefs.getCount()));
            }
        }
    }

    private void registerStatusCallback() {
        UpkeepPrefs.refreshUnreadCount(new TaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int currentDataCount, int allDataCount) {
                // allDataCount, not currentDataCount, becomes the stored total. It is saved before
                // the event is posted because refreshTabTitle reads it back from UpkeepPrefs.
                UpkeepPrefs.setCount(allDataCount);
                EventBus.getDefault().post(new UpkeepEvent(UpkeepEvent.RefreshMissionCount));
            }

            @Override
            public void onFailed(int errorCode, String msg) {
            }
        });
    }

    /**
     * Delivered on the main thread, because refreshTabTitle touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpkeepEvent event) {
        // Only event type 110 triggers a refresh; any other UpkeepEvent is ignored here.
        if (event.getEventType() == 110) refreshTabTitle();
    }
}
